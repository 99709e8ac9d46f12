package com.fendador.afaudiolib.bll.event;

/**
 * Event that signals a change of audio focus, one of AudioManager's AUDIOFOCUS_* values.
 */
public class AudioFocusEvent {
    public final int focusChange;

    public AudioFocusEvent(int focusChange) {
        this.focusChange = focusChange;
    }
}
