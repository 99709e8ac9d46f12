/*
 * Immutable event for a channel choice, with flags that tell whether it came from a click or from
 * a channel control. The shorter constructors chain to longer ones or fill in defaults: a missing
 * name becomes the channel number as text, so channel 7 gives "7", and a missing flag is false.
 */
package com.fendador.afaudiolib.bll.event;

/**
 * Event that signals user selection of new audio channel.
 */
public class ChannelSelectedEvent {
    public final int channel;
    public final String channelName;
    public final boolean fromClick;
    public final boolean fromChannelControl;

    public ChannelSelectedEvent(int channel, String channelName) {
        this.channel = channel;
        this.channelName = channelName;
        fromClick = false;
        fromChannelControl = false;
    }

    public ChannelSelectedEvent(int channel) {
        this(channel, String.valueOf(channel));
    }

    /**
     * The fromUser argument is stored as fromClick.
     */
    public ChannelSelectedEvent(int channel, String channelName, boolean fromUser) {
        this.channel = channel;
        this.channelName = channelName;
        this.fromClick = fromUser;
        fromChannelControl = false;
    }

    public ChannelSelectedEvent(int channel, String channelName, boolean fromUser, boolean fromChannelControl) {
        this.channel = channel;
        this.channelName = channelName;
        this.fromClick = fromUser;
        this.fromChannelControl = fromChannelControl;
    }

    /**
     * Same as the three-argument form, with the name built from the number.
     */
    public ChannelSelectedEvent(int channel, boolean fromUser) {
        this(channel, String.valueOf(channel), fromUser);
    }

    public ChannelSelectedEvent(int channel, boolean fromUser, boolean fromChannelControl) {
        this(channel, String.valueOf(channel), fromUser, fromChannelControl);
    }
}
