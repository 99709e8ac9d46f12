/*
 * Indexes the channels that a set of APBs report, so callers can find which APB or host serves a
 * channel and can list channels in order. The constructor stores the array and runs loadFromApbs,
 * which numbers each APB by position and hands it to initChannelLists. That method records the
 * APB's channel span in mChannelRangeSet and fills mChannelApbMap, mHostChannelMap and
 * mAllChannels, which the lookups then read. The APB count, active index and express flag are
 * static, so they are shared by every instance and overwritten by each new controller.
 */
package com.fendador.afaudiolib.bll.colleagues;

import android.support.annotation.NonNull;

import com.fendador.afaudiolib.bll.event.ChannelsReceivedEvent;
import com.fendador.afaudiolib.bll.helpers.LG;
import com.fendador.afaudiolib.dal.Apb;
import com.fendador.afaudiolib.dal.Channel;
import com.google.common.collect.ContiguousSet;
import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ChannelController {
    public static final String TAG = ChannelController.class.getSimpleName();
    /**
     * Shared by every instance; each constructor sets it to its array's length.
     */
    protected static int msApbCount = 0;
    /**
     * Not checked when set; getActiveApb returns null when it falls outside mApbs.
     */
    protected static int msActiveApbIdx = 0;
    protected static boolean mIsExpressDevice = false;

    protected final Apb[] mApbs;
    protected HashMap<Integer, Integer> mChannelApbMap = new HashMap<>();
    /**
     * Holds one closed span per recorded APB, from its first to its last channel, and serves as a
     * quick reject before mHostChannelMap is searched.
     */
    protected RangeSet<Integer> mChannelRangeSet = TreeRangeSet.create();
    /**
     * Keyed by APB ipaddress, with that APB's channel numbers sorted; a later APB with the same
     * address replaces the earlier list.
     */
    protected HashMap<String, List<Integer>> mHostChannelMap = new HashMap<>();
    /**
     * Every recorded Channel in load order, which getApbChannels copies out.
     */
    protected List<Channel> mAllChannels = new ArrayList<Channel>();

    //
    // Constructor
    //
    public ChannelController(@NonNull Apb[] apbs) {
        mApbs = apbs;
        msApbCount = apbs.length;
        loadFromApbs();
    }

    @Override
    public String toString() {
        return "ChannelManager{" + " apbCount=" + msApbCount + ", mChannelRangeSet=" + mChannelRangeSet
                + ", mHostChannelMap=" + mHostChannelMap + "}";
    }

    //region Simple Accessors
    public boolean isExpressDevice() { return mIsExpressDevice; }

    public int getActiveApbIndex() {
        return msActiveApbIdx;
    }

    public Apb getActiveApb(){
        Apb activeApb = null;
        if (mApbs != null && msActiveApbIdx >= 0 && msActiveApbIdx < mApbs.length) {
            activeApb = mApbs[msActiveApbIdx];
        }
        return activeApb;
    }

    /**
     * Accepts any value, including one outside mApbs, and returns this so calls can be chained.
     */
    public ChannelController setActiveApbIndex(int activeIndex) {
        msActiveApbIdx = activeIndex;
        return this;
    }

    public Apb[] getApbs() { return mApbs;}

    public int getApbCount() {
        // -1 marks a missing array, as distinct from an empty one, which gives 0.
        int count = -1;
        if (mApbs != null) {
            count = mApbs.length;
        }
        return count;
    }

    public int getAudioMode() {
        // WAIOMODE_STEREO is returned only when there is no active APB.
        int mode = Apb.WAIOMODE_STEREO;
        final Apb activeApb = getActiveApb();
        if (activeApb != null) {
            mode = activeApb.getAudioMode();
        }
        return mode;
    }

    /**
     * Looks the channel up in mChannelApbMap and, when apbIndex is not null, stores the APB's
     * index there as a second result; returns null for an unknown channel or an index past the end
     * of mApbs.
     */
    public Apb apbForChannel(int channel, AtomicInteger apbIndex) {
        Apb apb = null;
        if (mChannelApbMap.containsKey(channel)) {
            int aIdx = mChannelApbMap.get(channel);
            if (mApbs != null && mApbs.length > aIdx) {
                apb = mApbs[aIdx];
                if (apbIndex != null) {
                    apbIndex.set(aIdx);
                }
            }
        }
        return apb;
    }

    public String hostForChannel(int channel) {
        String apbIp = null;
        // The range set only rejects channels outside every span; a channel inside a span may
        // still be missing from the host lists, so the linear search decides and returns the first
        // matching host, or null.
        if (mChannelRangeSet.contains(channel)) {
            for (Map.Entry<String, List<Integer>> entry : mHostChannelMap.entrySet()) {
                String tmpIP = entry.getKey();
                for (Integer apbChannel: entry.getValue()) {
                    if (apbChannel == channel) {
                        apbIp = tmpIP;
                        return apbIp;
                    }
                }
            }
        }
        return apbIp;
    }

    public int getHostCount() {
        return mHostChannelMap.size();
    }

    public ChannelController loadFromApbs() {
        int apbIdx = 0;

        if (mApbs != null && mApbs.length > 0) {
            // Taken from the first APB alone, and used by initChannelLists to decide whether
            // single-channel APBs are accepted.
            mIsExpressDevice = mApbs[0].isExpressDevice;
            // Only mAllChannels is cleared; the range set and both maps keep any earlier entries.
            mAllChannels.clear();

            int position = 0;
            for (Apb apb : mApbs) {
                // The APB's place in mApbs, which apbForChannel and getActiveApb index.
                apb.apbIndex = position++;
                if (apb.waioChannels != null && apb.waioChannels.length > 0) {
                    if (initChannelLists(apb)) {
                        apbIdx++;
                    }
                }
            }
        }
        LG.Debug(TAG, "THERE ARE %d VALID APBS", apbIdx);
        // Example: three APBs where one overlaps another give apbIdx 2 against msApbCount 3, so
        // the warning is logged.
        int diff = apbIdx - msApbCount;
        if (diff != 0) {
            LG.Warn(TAG, "VALID APBS DON'T MATCH ALL APBS FOUND!");
        }
        return this;
    }

    public ChannelsReceivedEvent getChannelReceivedEvent(int audioMode) {
        return new ChannelsReceivedEvent(getApbChannels(), getHostCount(), audioMode);
    }

    public List<Integer> getChannelList() {
        List<Integer> channelList = new ArrayList<>();

        if (mHostChannelMap != null  && !mHostChannelMap.isEmpty() ) {
            channelList = new ArrayList<>(mHostChannelMap.size());

            for (Map.Entry<String, List<Integer>> entry : mHostChannelMap.entrySet()) {
                for (Integer chnl: entry.getValue()) {
                    channelList.add(chnl);
                }
            }
        }
        if (!channelList.isEmpty()) {
            // Hosts come out in HashMap order, so sorting is what gives ascending channel numbers
            // across all hosts.
            Collections.sort(channelList);
        }

        return channelList;
    }

    public List<Integer> getFullChannelList() {
        List<Integer> channelList = new ArrayList<>();
        if ( mChannelRangeSet != null && !mChannelRangeSet.isEmpty() ) {
            Range<Integer> cRange;
            Iterator<Range<Integer>> cRangeIt;

            cRangeIt = mChannelRangeSet.asRanges().iterator();

            cRange = null;
            if (cRangeIt != null && cRangeIt.hasNext()) {
                cRange = cRangeIt.next();
            }

            while (cRange != null) {
                // Expands each span into every integer in it, so gaps inside an APB's channels
                // appear here: channels 1, 3, 4 give 1, 2, 3, 4, while getChannelList gives 1, 3,
                // 4.
                channelList.addAll(ImmutableList.copyOf(ContiguousSet.create(cRange, DiscreteDomain.integers())));
                // Get the next range if it exists...
                cRange = null;
                if (cRangeIt != null && cRangeIt.hasNext()) {
                    cRange = cRangeIt.next();
                }
            }
            LG.Info(TAG, "Channel list is: %s", channelList);
        }

        return channelList;
    }

    // Return the full channel list as an array, or null when there are no channels
    public int [] getChannels() {
        int [] channels = null;
        List<Integer> cnls = getFullChannelList();

        channels = (!cnls.isEmpty()) ? new int[cnls.size()] : null;
        if (channels != null) {
            int idx = 0;
            for (Integer i : cnls) {
                channels[idx] = i;
                idx++;
            }
        }
        return channels;
    }

    public Channel[] getApbChannels() {
        // Returns an empty array rather than null when nothing has been recorded.
        Channel[] apbChannels = new Channel[0];

        if (!mAllChannels.isEmpty()) {
            apbChannels = mAllChannels.toArray(new Channel[mAllChannels.size()]);
        }

        return apbChannels;
    }

    public boolean hasChannels() {
        // Counts the host lists, not the range set.
        return getChannelList().size() > 0;
    }

    public boolean hasChannel(int channel) {
        boolean hasChnl = false;
        if (mChannelRangeSet.contains(channel)) {
            for (Map.Entry<String, List<Integer>> entry : mHostChannelMap.entrySet()) {
                for (Integer chnl: entry.getValue()) {
                    if (chnl == channel) {
                        hasChnl = true;
                        break;
                    }
                }
            }
        }

        return hasChnl;
    }

    //
    // Initialization functions...
    //
    protected boolean initChannelLists(Apb apb) {
        int sz1, sz2;

        sz1 = 0;
        // Range count before this APB, compared at the end to learn whether it was recorded.
        if (mChannelRangeSet != null) {
            sz1 = mChannelRangeSet.asRanges().size();
        }

        Channel[] channelArray = apb.waioChannels;
        if (channelArray != null && channelArray.length > 0) {
            // Only the first and last entries set the span, so the array is taken as ordered by
            // channel number.
            Channel first = channelArray[0];
            Channel last = channelArray[channelArray.length - 1];
            Range<Integer> channelRange;
            int fChannel = first.channel;
            int lChannel = last.channel;

            // Skip the APB when its range descends, is a single channel (unless express) or
            // overlaps a known range
            if (fChannel > lChannel || (fChannel == lChannel) && !mIsExpressDevice
                    || mChannelRangeSet.intersects(Range.closed(fChannel, lChannel))) {
                // Overlapping and single-channel APBs are skipped without a log; only a descending
                // span is logged.
                if (fChannel > lChannel) {
                    LG.Error(TAG, "SOMETHING WENT HAYWIRE!");
                }
            } else {
                // Example: after [1..4], an APB with channels 5 to 8 adds [5..8] as a second
                // range, so the count grows; one with 3 to 6 intersects [1..4] and is skipped.
                channelRange = Range.closed(fChannel, lChannel);
                mChannelRangeSet.add(channelRange);

                List<Integer> listChannels = new ArrayList<>(channelArray.length);
                for (Channel channel : channelArray) {
                    // Each channel takes its APB's position so that mChannelApbMap and
                    // apbForChannel can index mApbs.
                    channel.apbIndex = apb.apbIndex;
                    listChannels.add(channel.channel);
                    mChannelApbMap.put(channel.channel, channel.apbIndex);
                    mAllChannels.add(channel);
                }
                Collections.sort(listChannels);
                mHostChannelMap.put(apb.ipaddress, listChannels);
            }
        }

        sz2 = mChannelRangeSet.asRanges().size();

        // True only when the range count grew, that is when the APB's channels were recorded.
        return (sz2 > sz1);
    }
}
