/*
 * Models one networked audio device and builds arrays of them from a JSON array string.
 * getApbsFromJson reads each element's "config" object into the constructor's arguments. It also
 * turns the numbered entries of "waioChannels" into Channel objects offset by the base channel,
 * sorts them, and keeps each device that parsed without a JSONException. Callers then use the
 * returned array: findApbByIp picks one device by address, and containsChannel tests a channel
 * against a device's sorted range. Ordering, equality and hashing all rest on waioBaseChannel
 * alone.
 */
package com.fendador.afaudiolib.dal;

import com.fendador.afaudiolib.bll.helpers.LG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Apb implements Comparable<Apb>, Comparator<Apb> {

    /**
     * Numeric audio modes; findAudioMode only ever yields MONO or STEREO, so NOMODE is never
     * produced by the shown code.
     */
    public static final int WAIOMODE_NOMODE = 0;
    public static final int WAIOMODE_MONO = 1;
    public static final int WAIOMODE_STEREO = 2;

    public static final String WAIO_MODE_MONO = "mono";
    public static final String WAIO_MODE_STEREO = "stereo";

    /**
     * A config whose trimmed "useragent" equals this value marks the device as express in
     * getApbsFromJson.
     */
    public static final String EXPRESS_USER_AGENT = "AFl";

    public static final String TAG = Apb.class.getSimpleName();

    /**
     * Neither the constructor nor the parser sets this, so it stays 0 unless a caller assigns it;
     * here it is read only by toString.
     */
    public int apbIndex = 0;
    public String UTC;
    /**
     * Stored as 1 or 0 from the boolean constructor argument.
     */
    public int dhcp;
    public String gateway;
    public String ipaddress;
    public String mac;
    /**
     * Not set by the constructor or by getApbsFromJson.
     */
    public String name;
    public String netmask;
    public String proxyaddress;
    public int proxyport;
    public int waioBaseChannel;
    public int waioDataPort;
    public int waioControlPort;
    public String waioMode;
    public String waioSerialNumber;
    /**
     * getApbsFromJson sorts these ascending by mapped channel, and containsChannel depends on that
     * order.
     */
    public Channel[] waioChannels;
    /**
     * The constructor recomputes this from waioMode, so this default is overwritten on
     * construction.
     */
    public int audioMode = WAIOMODE_STEREO;
    public boolean isExpressDevice;

    public Apb(String UTC, String gateway, String ipaddress, String mac, String netmask, String proxyaddress,
               String waioSerialNumber, String waioMode, int proxyport, int waioBaseChannel,
               int waioDataPort, int waioControlPort, boolean dhcp, Channel[] waioChannels, boolean isExpressDevice) {
        this.UTC = UTC;
        this.gateway = gateway;
        this.ipaddress = ipaddress;
        this.mac = mac;
        this.netmask = netmask;
        this.proxyaddress = proxyaddress;
        this.waioSerialNumber = waioSerialNumber;
        this.waioMode = waioMode;
        this.audioMode = findAudioMode(this.waioMode);
        this.proxyport = proxyport;
        this.waioBaseChannel = waioBaseChannel;
        this.waioDataPort = waioDataPort;
        this.waioControlPort = waioControlPort;
        this.dhcp = dhcp ? 1 : 0;
        this.waioChannels = waioChannels;
        this.isExpressDevice = isExpressDevice;
    }

    public boolean isExpressDevice() {
        return isExpressDevice;
    }

    /**
     * Checks only that channel lies between the first and last entries, so with channels 17 and
     * 19, channel 18 also returns true; null or empty channels give false.
     */
    public boolean containsChannel(int channel) {
        boolean found = false;
        if (waioChannels != null && waioChannels.length > 0) {
            int MIN = waioChannels[0].channel;
            int MAX = waioChannels[waioChannels.length - 1].channel;
            if (channel >= MIN && channel <= MAX) {
                found = true;
            } else {
                found = false;
            }
        }
        return found;
    }

    public int getAudioMode() {
        return audioMode;
    }

    /**
     * Returns null, not an empty array, when the text is not a JSON array or no element yields an
     * Apb. A missing required string or int makes getString or getInt throw. The per-element catch
     * logs that and moves on, so one bad entry does not stop the rest.
     */
    public static Apb[] getApbsFromJson(String json) {
        Apb[] apbs = null;

        List<Apb> apbsFound = new ArrayList<Apb>();
        String UTC;
        boolean dhcp;
        String gateway;
        String ipaddr;
        String mac;
        String netmask;
        String proxy;
        String waioMode;
        String serial;
        boolean isExpressDevice = false;

        JSONArray jsonApbs = getValidJsonArray(json);

        if (jsonApbs != null && jsonApbs.length() > 0) {
            int count = jsonApbs.length();
            for (int i = 0; i < count; i++) {

                try {
                    // Null array elements are skipped without logging.
                    if (jsonApbs.isNull(i)) {
                        continue;
                    }

                    JSONObject root = jsonApbs.getJSONObject(i);
                    JSONObject config = null;
                    if (root != null) {
                        if (root.has("config")) {
                            config = root.getJSONObject("config");
                        }
                    }

                    // Elements without a "config" object produce no Apb.
                    if (config != null) {
                        UTC = config.getString("UTC");
                        gateway = config.getString("gateway");
                        ipaddr = config.getString("ipaddress");
                        mac = config.getString("mac");
                        netmask = config.getString("netmask");
                        proxy = config.getString("proxyaddress");
                        waioMode = config.getString("waioMode");
                        serial = config.getString("waioSerialNumber");

                        // The flag is declared outside the loop, so it is reset here; otherwise a
                        // previous express device would mark this one as express too.
                        isExpressDevice = false;
                        if (config.has("useragent")) {
                            String agent = config.getString("useragent");
                            if (agent.trim().equals(EXPRESS_USER_AGENT)) {
                                isExpressDevice = true;
                            }
                        }
                        boolean isUsingDhcp;
                        // "dhcp" is optional; only the value 1 means true, and an absent key means
                        // false.
                        if (config.has("dhcp")) {
                            isUsingDhcp = (1 == config.getInt("dhcp"));
                        } else {
                            isUsingDhcp = false;
                        }
                        int proxyport = config.getInt("proxyport");
                        int baseChannel = config.getInt("waioBaseChannel");
                        int dataPort = config.getInt("waioDataPort");
                        int ctlPort = config.getInt("waioControlPort");

                        JSONObject chnnls = config.getJSONObject("waioChannels");

                        if (chnnls != null) {
                            HashMap<Integer, String> availChannels = new HashMap<Integer, String>();
                            int channelIndex = 0;
                            // Only keys "0" through "15" are looked up; any other keys in
                            // waioChannels are ignored.
                            for (int n = 0; n < 16; n++) {
                                String node = String.valueOf(channelIndex);
                                String channel = null;

                                if (chnnls.has(node)) {
                                    channel = node;
                                }
                                if (channel != null) {
                                    String name = null;
                                    // A name that getString cannot return is logged and stored as
                                    // empty, so the channel is still kept.
                                    try {
                                        name = chnnls.getString(channel);
                                    } catch (JSONException jex) {
                                        LG.Error(TAG, "Failed to get channel name:", jex);
                                        name = null;
                                    }
                                    if (name != null) {
                                        name = name.isEmpty() ? "" : name.trim();
                                    } else {
                                        name = "";
                                    }
                                    if (!availChannels.containsKey(channelIndex)) {
                                        availChannels.put(channelIndex, name);
                                    }
                                }
                                channelIndex++;
                            }
                            Channel[] apbChannels = null;
                            if (!availChannels.isEmpty()) {
                                apbChannels = new Channel[availChannels.size()];
                                int index = 0;
                                // HashMap iteration order is unspecified, which is why the
                                // channels are sorted further down.
                                for (Map.Entry<Integer, String> entry : availChannels.entrySet()) {
                                    int apbChannel = entry.getKey();
                                    // Converts the device-local index to an absolute channel: with
                                    // waioBaseChannel 17, key "2" becomes channel 19.
                                    int mappedChannel = baseChannel + apbChannel;
                                    String channelName = entry.getValue();
                                    apbChannels[index] = new Channel(apbChannel, mappedChannel, channelName);
                                    index++;
                                }
                            }

                            //ALL EXPRESS APBS will have a 1 channel apbChannels[0].
                            if (isExpressDevice) {
                                if (apbChannels == null || apbChannels.length == 0) {
                                    apbChannels = new Channel[1];
                                    apbChannels[0] = new Channel(0, 1, "");
                                }
                                Channel chnlOne = apbChannels[0];
                                if (chnlOne.name == null || chnlOne.name.isEmpty()) {
                                    chnlOne.name = "";
                                }
                            }
                            // A non-express device without channels gets an empty array rather
                            // than null, so waioChannels is non-null for every parsed Apb.
                            if (apbChannels == null) {
                                apbChannels = new Channel[0];
                            }

                            List<Channel> sortedChannels = new ArrayList<Channel>(Arrays.asList(apbChannels));

                            // Sorts by mapped channel through Channel.compareTo, which gives the
                            // ascending order that containsChannel relies on.
                            Collections.sort(sortedChannels);
                            Channel[] sortedApbChannels = sortedChannels.toArray(new Channel[sortedChannels.size()]);
                            Apb apb = new Apb(UTC, gateway, ipaddr, mac, netmask, proxy, serial, waioMode,
                                    proxyport, baseChannel, dataPort, ctlPort,
                                    isUsingDhcp, sortedApbChannels, isExpressDevice);
                            apbsFound.add(apb);
                        }
                    }
                } catch (JSONException jex) {
                    LG.Warn(TAG, "FAILED TO PARSE APB:", jex);
                }
            }
        }

        if (!apbsFound.isEmpty()) {
            int APB_COUNT = apbsFound.size();
            apbs = apbsFound.toArray(new Apb[APB_COUNT]);
            LG.Debug(TAG, "PARSED APB JSON SUCCESS: TOTAL: %d", APB_COUNT);
        }
        return apbs;
    }

    /**
     * Logs and returns null when the text cannot be parsed as a JSON array, including null input.
     */
    protected static JSONArray getValidJsonArray(String json) {
        JSONArray apbs = null;

        try {
            apbs = new JSONArray(json);
        } catch (JSONException ex) {
            LG.Warn(TAG, "FAILED TO GET JSON ARRAY:", ex);
        }

        return apbs;
    }

    /**
     * Returns the first Apb whose ipaddress exactly equals ip; returns null when ip or list is
     * null, the list is empty, or nothing matches.
     */
    public static Apb findApbByIp(String ip, Apb[] list) {
        Apb found = null;
        if (ip != null && list != null && list.length > 0) {
            for (Apb apb : list) {
                if (apb.ipaddress != null && apb.ipaddress.equals(ip)) {
                    found = apb;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * A case-insensitive "mono" gives WAIOMODE_MONO; any other value, including null, falls back
     * to WAIOMODE_STEREO.
     */
    public static int findAudioMode(String waioMode) {
        return (waioMode != null && waioMode.equalsIgnoreCase(WAIO_MODE_MONO)) ? WAIOMODE_MONO : WAIOMODE_STEREO;
    }

    @Override
    public int compareTo(Apb lhs) {
        // A null argument sorts this instance first.
        return lhs == null ? -1 : compare(this, lhs);
    }

    @Override
    public int compare(Apb rhs, Apb lhs) {
        int order = -1;
        if (rhs != null && lhs != null) {

            int start = rhs.waioBaseChannel;
            int ostart = lhs.waioBaseChannel;

            if (start == ostart) {
                order = 0;
            } else if (start >= ostart) {
                order = 1;
            }
        }
        return order;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o != null && o instanceof Apb) {
            result = ((Apb) o).waioBaseChannel == this.waioBaseChannel;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return waioBaseChannel;
    }

    @Override
    public String toString() {
        // isExpressDevice is not part of this text.
        final StringBuilder sb = new StringBuilder("Apb{");
        sb.append("UTC='").append(UTC).append('\'');
        sb.append(", dhcp=").append(dhcp);
        sb.append(", gateway='").append(gateway).append('\'');
        sb.append(", ipaddress='").append(ipaddress).append('\'');
        sb.append(", mac='").append(mac).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", netmask='").append(netmask).append('\'');
        sb.append(", proxyaddress='").append(proxyaddress).append('\'');
        sb.append(", proxyport=").append(proxyport);
        sb.append(", waioBaseChannel=").append(waioBaseChannel);
        sb.append(", waioDataPort=").append(waioDataPort);
        sb.append(", waioControlPort=").append(waioControlPort);
        sb.append(", waioMode='").append(waioMode).append('\'');
        sb.append(", waioSerialNumber='").append(waioSerialNumber).append('\'');
        sb.append(", waioChannels=").append(Arrays.toString(waioChannels));
        sb.append(", apbIndex=").append(apbIndex);
        sb.append(", audioMode=").append(audioMode);
        sb.append('}');
        return sb.toString();
    }
}
