package com.fendador.afaudiolib.bll.event;

import com.squareup.otto.Bus;

/**
 * The app's one event bus: the controllers post on it and the screens register on it.
 */
public final class EventBus {
    private static final Bus mBus = new Bus();

    public static Bus get() {
        return mBus;
    }
}
