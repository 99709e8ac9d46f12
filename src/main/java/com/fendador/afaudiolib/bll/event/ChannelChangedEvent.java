package com.fendador.afaudiolib.bll.event;

/**
 * Event that signals that a new audio channel is playing.
 */
public class ChannelChangedEvent {
    public final int channel;
    public final String channelName;

    public ChannelChangedEvent(int channel, String channelName) {
        this.channel = channel;
        this.channelName = channelName;
    }

    /**
     * When no name is given, the decimal channel number is used as the name, so channel 7 is named
     * "7".
     */
    public ChannelChangedEvent(int channel) {
        this(channel, String.valueOf(channel));
    }
}
