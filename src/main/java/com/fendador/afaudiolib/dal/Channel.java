/*
 * Holds one audio channel: its absolute number, its index within its device, and a display name.
 * Ordering, equality and hashing are all based on the absolute number alone.
 */
package com.fendador.afaudiolib.dal;

import java.util.Comparator;

public class Channel implements Comparator<Channel>, Comparable<Channel> {

    public int channel;

    public int apbIndex = 0;

    public String name;

    public Integer nameInt;


    protected int baseChannel;

    public int apbChannel;


    public Channel(int apbChannel, int channel, String name) {
        this.channel = channel;
        this.apbChannel = apbChannel;
        this.name = name;
        // Derives the device's base channel: for example, Channel(2, 19, "7") gives 17, and
        // nameInt becomes 7 below.
        this.baseChannel = channel - apbChannel;

        if (name != null && !name.isEmpty()) {
            try {
                // A non-numeric name leaves nameInt null.
                this.nameInt = Integer.valueOf(name);
            } catch (NumberFormatException nfex) {
                this.nameInt = null;
            }
        }
    }

    @Override
    public int compare(Channel rhs, Channel lhs) {
        // Sorts ascending by absolute channel number.
        return rhs.channel == lhs.channel ? 0 : rhs.channel > lhs.channel ? 1 : -1;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o != null && o instanceof Channel) {
            Channel rhs = (Channel) o;
            if (rhs != null && rhs.channel == this.channel) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return channel;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "channel=" + channel +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public int compareTo(Channel channel) {
        return compare(this, channel);
    }

    /**
     * Falls back to the one-based channel number when the name is null or empty, so channel 0
     * shows as "1".
     */
    public String getNameOrChannel(){
        String result  = String.valueOf(channel + 1);
        if (name != null && !name.isEmpty()){
            result = name.trim();
        }
        return result;
    }
}
