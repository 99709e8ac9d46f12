package com.fendador.afaudiolib.bll.event;

/**
 * Event that signals the audio back end's state, one of ControllerBase's STATE_* values.
 */
public class AudioStateEvent {
    public final int state;

    public AudioStateEvent(int state) {
        this.state = state;
    }
}
