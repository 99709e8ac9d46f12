/*
 * Carries the channels in one of two forms, either raw channel numbers or Channel objects,
 * together with a host count and an audio mode. The constructor that is used fills one form and
 * leaves the other null, and hasChannels tests only the form that was filled.
 */
package com.fendador.afaudiolib.bll.event;

import com.fendador.afaudiolib.dal.Channel;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Event triggered when channels are received from API, streamer or APBridge.
 */
public class ChannelsReceivedEvent {
    public final boolean hasChannels;
    public final int[] channels;
    public final int hostCount;
    public final int apbAudioMode;
    public final Channel[] apbChannels;

    public ChannelsReceivedEvent(int[] supportedChannels, int streamerApCount, int mode) {
        channels = supportedChannels;
        hasChannels = channels != null && channels.length > 0;
        hostCount = streamerApCount;
        apbAudioMode = mode;
        apbChannels = null;
    }

    public ChannelsReceivedEvent(Channel[] channels, int apCount, int mode) {
        apbChannels = channels;
        this.channels = null;
        hasChannels = apbChannels != null && apbChannels.length > 0;
        hostCount = apCount;
        apbAudioMode = mode;
    }

    /**
     * Returns a new list on each call, empty when no Channel objects were given.
     */
    public List<Channel> getApbChannels() {
        List<Channel> chnls = new ArrayList<>();
        if (hasApbChannels()) {
            for (Channel channel : apbChannels) {
                chnls.add(channel);
            }
        }
        return chnls;
    }

    public boolean hasApbChannels() {
        return apbChannels != null && apbChannels.length > 0;
    }

    /**
     * Ints.asList wraps the array rather than copying it, so the sort also reorders this event's
     * channels array in place: [5, 2, 9] reads back as [2, 5, 9] afterwards. The returned list is
     * fixed-size, and it is empty when the event holds Channel objects.
     */
    public List<Integer> getChannels() {
        List<Integer> chnls = new ArrayList<>();
        if (channels != null) {
            chnls = Ints.asList(channels);
            if (chnls != null)
                Collections.sort(chnls);
        }
        if (chnls == null) {
            chnls = new ArrayList<>();
        }
        return chnls;
    }
}
