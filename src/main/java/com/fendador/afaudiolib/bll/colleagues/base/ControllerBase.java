/*
 * Collects the constants shared by the controller classes: REST endpoint templates, delays and
 * timeouts, buffer and sample-rate defaults, numeric query, state and mode codes, and preference
 * keys with their defaults. It also holds one process-wide flag, set and read through static
 * methods, that marks the internet as down.
 */
package com.fendador.afaudiolib.bll.colleagues.base;

/**
 * Default constants for controller classes.
 */
public abstract class ControllerBase {
    public static final String APB_MODE_STEREO = "stereo";
    public static final String APB_MODE_MONO = "mono";
    public static final String ANDROID_FLAG = "?android=1";
    public static final String REST_BASE_URI ="http://www.sample-vendor.example/wp-content/plugins/waio/api";
    /**
     * The %s placeholder is filled with String.format and the Android query flag follows it, so
     * formatting with 5 gives REST_BASE_URI plus "/ads/5?android=1"; REST_METRICS_URI follows the
     * same pattern under /track.
     */
    public static final String REST_ADS_URI = REST_BASE_URI + "/ads/%s" + ANDROID_FLAG;
    public static final String REST_METRICS_URI = REST_BASE_URI + "/track/%s" + ANDROID_FLAG;

    public static final String DEFAULT_AD_FILE = "ads.json";
    public static final int REPORT_PERMISSION_ACCESS_COURSE_LOCATION = 127;
    public static final int DEFAULT_AD_DELAY = 10 * 1000;
    public static final int DEFAULT_AD_RETRY_MS = 2 * 1000;
    public static final int DEFAULT_AD_RETRY_MULTI_MS = 4 * 1000;
    public static final int NATIVE_DISCOVERY_TIMEOUT_MS = 9500;
    /**
     * Derived from the native timeout, so changing NATIVE_DISCOVERY_TIMEOUT_MS moves this one too:
     * 9500 + 3000 = 12500 ms.
     */
    public static final int SAPA_DISCOVERY_TIMEOUT_MS = NATIVE_DISCOVERY_TIMEOUT_MS + 3000;
    public static final int NATIVE_DEFAULT_BUFFER_SIZE = 512;
    public static final int NATIVE_DEFAULT_SAMPLE_RATE = 44100;
    public static final int SAPA_CLIENT_QUERY_STATE = 0;
    public static final int SAPA_CLIENT_QUERY_MODE = 1;
    public static final int SAPA_CLIENT_QUERY_BUFFER = 2;
    public static final int SAPA_CLIENT_QUERY_SERIAL = 3;
    public static final int SAPA_CLIENT_QUERY_IP = 4;
    public static final int SAPA_CLIENT_QUERY_JSON = 5;
    public static final int SAPA_CLIENT_QUERY_IPADDRS = 6;
    /**
     * States are compared as ints: discovery, playing and dropout take 0 to 2, while timeout and
     * error use 1000 and 2000, so a new state code must not reuse any of these values.
     */
    public static final int STATE_DISCOVERING = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_DROPOUT = 2;
    public static final int STATE_TIMEOUT = 1000;
    public static final int STATE_ERROR = 2000;
    public static final int DISCOVERY_SERIAL_RETRIES = 5;
    /**
     * Integer mode codes, separate from the string forms APB_MODE_STEREO and APB_MODE_MONO.
     */
    public static final int MODE_UNKNOWN = 0;
    public static final int MODE_MONO = 1;
    public static final int MODE_STEREO = 2;
    public static final String SAPA_MANUF = "samsung";
    public static final int DEFAULT_AD_ID = 0;
    public static final String METRICS_API_SESSION_ID = "session_id";
    public static final int MAX_CHANNELS = 64;
    public static final int REPORT_CHANNEL_DEFAULT = -1;
    public static final int DEFAULT_PING_INTERVAL = 60;
    public static final String PREF_WIFI_DBG_ENABLED = "debugWifiEnabled";
    public static final String PREF_WIFI_SPEED = "wifiLinkSpeed";
    public static final String PREF_WIFI_LEVEL = "wifiSignalLevel";
    public static final String PREF_SAPA_ENABLED = "sapaEnabled";
    public static final String PREF_LAST_GOOD_APBS = "lastApbJsonArray";
    public static final String PREF_LAST_CONNECT_TIME = "lastConnectTimestamp";
    public static final String PREF_LAST_VOLUME = "lastVolume";
    public static final String PREF_BUFFER_SIZE_MS = "bufferLatency";
    public static final int PREF_BUFFER_SIZE_MS_DEFAULT = 75;
    public static final String STATUS_KEY = "status";
    public static final String STATUS_VALUE = "success";

    /**
     * Volatile, so a write made by the synchronized setter on one thread is seen by the
     * unsynchronized getter on any other thread; the flag stays false until
     * setIsInternetDown(true) is called.
     */
    protected static volatile boolean mIsInternetDisconnectedOnRouter = false;
    public static synchronized void setIsInternetDown(boolean isInternetDown) {
        mIsInternetDisconnectedOnRouter = isInternetDown;
    }
    public static boolean isInternetDown() {
        return mIsInternetDisconnectedOnRouter;
    }

    /**
     * Begins with & rather than ?, so it can only extend a URI that already carries a query, such
     * as one ending in ANDROID_FLAG.
     */
    public static final String EMBED_FLAG = "&embed=1";
}
