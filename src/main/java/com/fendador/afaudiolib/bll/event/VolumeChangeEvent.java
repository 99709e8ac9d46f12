package com.fendador.afaudiolib.bll.event;

/**
 * Event that signals a new volume set by the user.
 */
public class VolumeChangeEvent {
    public final int volume;

    public VolumeChangeEvent(int volume) {
        this.volume = volume;
    }
}
