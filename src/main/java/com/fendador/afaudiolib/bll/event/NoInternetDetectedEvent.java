/*
 * Holds one string, readable outside its package only through toString, which prints it as
 * lastFailedUrl='...'.
 */
package com.fendador.afaudiolib.bll.event;

/**
 * <h1><b>NoInternetDetectedEvent</b></h1>
 * @apiviz.stereotype event
 */
public class NoInternetDetectedEvent {
    final String lastFailedUrl;
    public NoInternetDetectedEvent(String lastFailedUrl) {
        this.lastFailedUrl = lastFailedUrl;
    }
    @Override
    public String toString() {return "NoInternetDetectedEvent{lastFailedUrl='" + lastFailedUrl + "'}";}
}
