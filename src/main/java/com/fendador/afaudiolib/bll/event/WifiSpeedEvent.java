package com.fendador.afaudiolib.bll.event;

/**
 * Event that signals a bad spell of Wi-Fi speed or signal, or the recovery from one.
 */
public class WifiSpeedEvent {
    public final int linkSpeed;
    public final int signalLevel;
    public final boolean recovered;

    public WifiSpeedEvent(int linkSpeed, int signalLevel, boolean recovered) {
        this.linkSpeed = linkSpeed;
        this.signalLevel = signalLevel;
        this.recovered = recovered;
    }
}
