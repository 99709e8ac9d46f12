package com.fendador.afaudiolib.bll.event;

/**
 * Event that signals a change of the Wi-Fi radio or connection.
 */
public class WifiStatusEvent {
    public final boolean connected;
    public final boolean enabled;

    public WifiStatusEvent(boolean connected, boolean enabled) {
        this.connected = connected;
        this.enabled = enabled;
    }
}
