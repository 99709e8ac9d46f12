package com.samsung.android.sdk.professionalaudio;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Samsung professional audio SDK's processor, the audio engine behind the
 * service. It "discovers" the APBs listed in the JSON file named by the system property
 * stub.apbs, applies the commands v&lt;n&gt;, c&lt;n&gt;, h=&lt;ip&gt;&amp;c=&lt;n&gt;,
 * b&lt;n&gt; and p, and answers queryData from the list and that state. Prints one line for each
 * call that changes its state; it connects to nothing and plays no sound.
 */
public class SapaProcessor {
    public interface StatusListener {
        void onKilled();
    }

    final StatusListener mListener;
    private final String mList;
    private final List<JSONObject> mDevices = new ArrayList<>();
    private boolean mActive;
    private String mHost;
    private int mChannel;
    private int mVolume;
    private int mBuffer;

    /**
     * The context and plugin arguments are ignored in this stub, whereas the SDK's processor uses
     * the plugin it is given to run its audio processing. Devices come only from the file named by
     * stub.apbs, and an unreadable or malformed file leaves the list empty.
     */
    public SapaProcessor(Context context, Object plugin, StatusListener listener) {
        mListener = listener;
        String list = "";
        String path = System.getProperty("stub.apbs");
        try {
            if (path != null) {
                list = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
                JSONArray apbs = new JSONArray(list);
                for (int i = 0; i < apbs.length(); i++) {
                    mDevices.add(apbs.getJSONObject(i).getJSONObject("config"));
                }
            }
        } catch (IOException | JSONException ex) {
            System.out.println("sapa: no device list: " + ex);
        }
        mList = list;
        mHost = mDevices.isEmpty() ? null : mDevices.get(0).optString("ipaddress");
    }

    public boolean activate() {
        mActive = SapaService.sRunning && SapaService.sProcessors.contains(this);
        System.out.println("sapa: activate: " + mActive + ", host " + mHost);
        return mActive;
    }

    public void deactivate() {
        mActive = false;
        System.out.println("sapa: deactivate");
    }

    public void sendCommand(String command) {
        if (command.startsWith("h=")) {
            int channelAt = command.indexOf("&c=");
            mHost = command.substring(2, channelAt);
            mChannel = Integer.parseInt(command.substring(channelAt + 3));
        } else if (command.equals("p")) {
            mActive = false;
        } else if (command.startsWith("c")) {
            mChannel = Integer.parseInt(command.substring(1));
        } else if (command.startsWith("v")) {
            mVolume = Integer.parseInt(command.substring(1));
        } else if (command.startsWith("b")) {
            mBuffer = Integer.parseInt(command.substring(1));
        } else {
            throw new IllegalArgumentException("Unknown command: " + command);
        }
        System.out.println("sapa: " + command + ": host " + mHost + ", channel " + mChannel
                + ", volume " + mVolume + ", buffer " + mBuffer + " ms, active " + mActive);
    }

    public ByteBuffer queryData(String key, int id) {
        JSONObject device = null;
        List<String> addresses = new ArrayList<>();
        for (JSONObject apb : mDevices) {
            addresses.add(apb.optString("ipaddress"));
            if (apb.optString("ipaddress").equals(mHost)) {
                device = apb;
            }
        }
        switch (id) {
            case 0:
                return number(mActive && device != null ? 1 : 0);
            case 1:
                return device == null ? null : number("mono".equals(device.optString("waioMode")) ? 1 : 2);
            case 2:
                return number(mBuffer);
            case 3:
                return device == null ? null : text(device.optString("waioSerialNumber"));
            case 4:
                return text(mHost);
            case 5:
                return mDevices.isEmpty() ? null : text(mList);
            case 6:
                return mDevices.isEmpty() ? null : text(String.join(",", addresses));
            default:
                return null;
        }
    }

    private static ByteBuffer number(int value) {
        return ByteBuffer.wrap(new byte[] {(byte) value});
    }

    private static ByteBuffer text(String value) {
        return value == null ? null : ByteBuffer.wrap(value.getBytes(StandardCharsets.UTF_8));
    }
}
