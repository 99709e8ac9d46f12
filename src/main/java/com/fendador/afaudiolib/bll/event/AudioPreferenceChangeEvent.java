/*
 * Immutable event that names a changed preference key and says whether applying it needs a
 * restart; the one-argument constructor sets restartRequired to false.
 */
package com.fendador.afaudiolib.bll.event;

/**
 * <h1><b>AudioPreferenceChangeEvent</b></h1>
 * @apiviz.stereotype event
 */
public class AudioPreferenceChangeEvent {
    public final String key;
    public final boolean restartRequired;

    public AudioPreferenceChangeEvent(String prefKey) {
        key = prefKey;
        restartRequired = false;
    }

    public AudioPreferenceChangeEvent(String prefKey, boolean restart) {
        key = prefKey;
        restartRequired = restart;
    }
}
