package com.fendador.afaudiolib.bll.event;

/**
 * Event that signals which back end plays the audio: "native" or "sapa".
 */
public class AudioTypeEvent {
    public final String type;

    public AudioTypeEvent(String type) {
        this.type = type;
    }
}
