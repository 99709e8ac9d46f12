/*
 * Tracks Wi-Fi connectivity and link quality for the app through one lazily created instance from
 * get(). The constructor reads thresholds from preferences and registers a receiver for
 * connectivity changes. That receiver reports each change to an optional listener at once and to
 * the EventBus 2.5 s later. After startSpeedMonitoring, a self-rescheduling runnable polls link
 * speed and signal level and counts bad readings in static counters, which setWifiSpeedThreshold
 * also resets. When the state flips between bad and recovered it posts a WifiSpeedEvent on the UI
 * handler, and onDestroy stops polling, releases any Wi-Fi lock and unregisters the receiver.
 */
package com.fendador.afaudiolib.bll.colleagues;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fendador.afaudiolib.R;
import com.fendador.afaudiolib.bll.app.ApplicationBase;
import com.fendador.afaudiolib.bll.colleagues.base.ControllerBase;
import com.fendador.afaudiolib.bll.event.EventBus;
import com.fendador.afaudiolib.bll.event.WifiSpeedEvent;
import com.fendador.afaudiolib.bll.event.WifiStatusEvent;
import com.fendador.afaudiolib.bll.helpers.LG;
import com.fendador.afaudiolib.bll.helpers.PREFS;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class WifiController extends ControllerBase {
    /**
     * Called synchronously from the receiver's onReceive, before the delayed EventBus post of the
     * same event.
     */
    interface OnWifiStatusChangeListener {
        void onWifiStatusChange(WifiStatusEvent statusChangedEvent);
    }

    /**
     * Fallback reading from getWifiRssi when Wi-Fi is off or no connection info is available.
     */
    public static final int MIN_RSSI = -100;
    public static final int MAX_RSSI = 0;
    /**
     * The "what" of the debug messages carrying link speed and signal level under the two bundle
     * keys below.
     */
    public final static int MSG_WIFI_SIGNAL = 100;
    /**
     * Net count of bad readings that switches the poller into its bad branch; good readings count
     * down, so bad, bad, good, bad, bad gives 1, 2, 1, 2, 3 and is not yet bad.
     */
    public final static int MAX_BAD_SIGNAL_COUNT = 4;
    public final static int DEFAULT_MIN_WIFI_SPEED_THRESHOLD = 15;
    public static final String WIFI_KEY_LINK_SPEED = "wifiLinkSpeed";
    public static final String WIFI_KEY_SIGNAL_LEVEL = "wifiSignalLevel";
    /**
     * Static so the static setWifiSpeedThreshold can change it; read again on every poll through
     * isAcceptableWifiSpeed.
     */
    protected static AtomicInteger mWifiSpeedThresholdMpbs = new AtomicInteger(DEFAULT_MIN_WIFI_SPEED_THRESHOLD);
    protected static AtomicInteger mBadWifiSpeedCounter = new AtomicInteger(0);
    /**
     * Set when the counter reaches MAX_BAD_SIGNAL_COUNT, and cleared again after one pass of the
     * poller's bad branch.
     */
    protected static AtomicBoolean mBadWifiCondition = new AtomicBoolean(false);
    /**
     * Percent value from resources, passed as the fallback when the level preference is missing.
     */
    protected static int mWifiSignalThresholdDefault;
    /**
     * Together with the next flag, makes each transition post one event; a good event is only
     * posted after a bad one was.
     */
    protected static volatile boolean mGoodWifiEventTriggered;
    protected static volatile boolean mBadWifiEventTriggered;
    protected static boolean mDebuggingWifiEnabled;
    protected static boolean mIsMonitoringWifiSpeed;
    protected static boolean mIsSapaDevice;
    public static final String TAG = WifiController.class.getSimpleName();
    private static WifiController mInstance;
    /**
     * Assigned by startSpeedMonitoring; the poller's debug message targets it.
     */
    protected Handler mMessageHandler = null;
    /**
     * The no-argument Handler binds to the Looper of the thread constructing the singleton, so
     * that thread must have one.
     */
    protected Handler mDefaultHandler = new Handler();
    protected Handler mUIHandler = new Handler();
    protected WifiManager mWifiMgr;
    protected ConnectivityManager mConnMgr;
    protected WifiManager.WifiLock mWifiLock;
    protected Context mContext;
    protected OnWifiStatusChangeListener mWifiStatusChangedListener;
    /**
     * Last known result; isWifiConnected returns it unchanged if the lookup throws.
     */
    protected boolean mWiFiConnected = false;
    protected boolean mWiFiLockGranted = false;

    /**
     * Preference and resource reads happen before the receiver is registered; an unparsable speed
     * preference leaves the threshold at its current value.
     */
    private WifiController() {
        mContext =  ApplicationBase.getAppContext();
        if (mContext == null)
            throw new IllegalStateException("WifiController needs a valid context.");

        mIsSapaDevice = SapaController.isSapaManufacturer();
        mDebuggingWifiEnabled = PREFS.getBoolean(PREF_WIFI_DBG_ENABLED, true);
        mWifiSignalThresholdDefault = mContext.getResources().getInteger(R.integer.wifi_signal_level_percent_min);
        registerAsWifiReciever();

        try {
            mWifiSpeedThresholdMpbs.set(Integer.parseInt(PREFS.getString(PREF_WIFI_SPEED, String.valueOf(DEFAULT_MIN_WIFI_SPEED_THRESHOLD))));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized so that only one instance, and so only one registered receiver, is created.
     */
    public static synchronized WifiController get() {
        if (mInstance == null)
            mInstance = new WifiController();

        return mInstance;
    }

    /**
     * Each call creates a new high-performance lock. mWiFiLockGranted reflects whether acquire
     * took effect, and on any exception the lock is dropped and the flag stays false.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected void improveWifi() {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager != null) {
            try {
                mWiFiLockGranted = false;
                mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
                mWifiLock.acquire();
                mWiFiLockGranted = mWifiLock.isHeld();
            } catch (SecurityException e) {
                mWifiLock = null;
                e.printStackTrace();
            } catch (Exception e) {
                mWifiLock = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Reschedules itself on mDefaultHandler after 1 s normally, 10 s after posting a good event,
     * 15 s after posting a bad event and 3 s in the bad branch otherwise.
     */
    protected final Runnable mWifiLinkCheck = new Runnable() {
        @Override
        public void run() {
            int nextRecursiveDelay = 1000;
            final int linkSpeed = getWifiLinkSpeed();
            final int signalLevel = getSignalLevel();

            if (mDebuggingWifiEnabled) {
                Bundle data = new Bundle();
                data.putInt(WIFI_KEY_LINK_SPEED, linkSpeed);
                data.putInt(WIFI_KEY_SIGNAL_LEVEL, signalLevel);
                // Read on each poll, so toggling the debug flag takes effect without restarting
                // monitoring.
                Message msg = Message.obtain(mMessageHandler, MSG_WIFI_SIGNAL);
                msg.setData(data);
                msg.sendToTarget();
            }

            // A bad reading increments the counter and a good one decrements it, floored at 0;
            // reaching 4 sets the bad condition for the next poll.
            if (!mBadWifiCondition.get()) {
                int badConditionCount = 0;
                if (!isAcceptableWifiSpeed(linkSpeed, signalLevel)) {
                    badConditionCount = mBadWifiSpeedCounter.incrementAndGet();
                } else {
                    badConditionCount = mBadWifiSpeedCounter.decrementAndGet();
                    if (badConditionCount < 0) {
                        mBadWifiSpeedCounter.set(0);
                        badConditionCount = 0;
                    }
                }

                mBadWifiCondition.set(badConditionCount >= MAX_BAD_SIGNAL_COUNT);
                // Only fires after a bad event, so good readings at startup post nothing.
                if (!mBadWifiCondition.get() &&
                    mBadWifiEventTriggered && !mGoodWifiEventTriggered) {

                    mBadWifiEventTriggered = false;
                    mGoodWifiEventTriggered = true;
                    nextRecursiveDelay = 1000 * 10;
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                EventBus.get().post(new WifiSpeedEvent(linkSpeed, signalLevel, true));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    // Recovery starts counting from zero, needing four new net bad readings to
                    // report bad again.
                    mBadWifiSpeedCounter.set(0);
                }
            } else {
                nextRecursiveDelay = 3000;
                // Posts the bad event once per transition; further bad passes only slow polling to
                // 3 s.
                if (!mBadWifiEventTriggered) {
                    mBadWifiEventTriggered = true;
                    mGoodWifiEventTriggered = false;
                    nextRecursiveDelay =  1000 * 15;
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                EventBus.get().post(new WifiSpeedEvent(linkSpeed, signalLevel, false));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }

                // Cleared on every run of this branch, so the next run measures again. The
                // counter is left as is, so one more bad reading re-enters this branch.
                mBadWifiCondition.set(false);
            }

            // Runs until stopSpeedMonitoring removes the callback from this same handler.
            mDefaultHandler.postDelayed(this, nextRecursiveDelay);
        }
    };

    /**
     * Called once from the constructor; onDestroy is the matching unregister.
     */
    protected void registerAsWifiReciever() {
        if (mContext != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mWifiReceiver, filter);
        }
    }

    protected void unregisterWifiReciever() {
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mWifiReceiver);
            } catch (IllegalArgumentException ex) {
                LG.Error(TAG, "FAILED TO UNREGISTER: ", ex);
            } catch (Exception ex) {
                LG.Error(TAG, "FAILED TO UNREGISTER: ", ex);
            }
        }
    }

    /**
     * Polling stops first so no check runs while the lock and receiver are torn down.
     */
    public void onDestroy() {
        stopSpeedMonitoring();
        releaseWifiLock();
        unregisterWifiReciever();
    }

    public WifiController setStatusChangedListener(final OnWifiStatusChangeListener listener) {
        mWifiStatusChangedListener = listener;
        return this;
    }

    public boolean hasWifiLock() {
        return mWiFiLockGranted;
    }

    /**
     * The flag guards against releasing a lock that was never held.
     */
    public void releaseWifiLock() {
        if (mWifiLock != null && mWiFiLockGranted) {
            mWifiLock.release();
            mWiFiLockGranted = false;
        }
    }

    /**
     * Below HONEYCOMB_MR1 no lock is created, so hasWifiLock stays false.
     */
    public void obtainWifiLock() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            improveWifi();
        else
            mWifiLock = null;
    }

    public WifiManager getWifiManager() {
        if (mWifiMgr == null && mContext != null)
            mWifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        return mWifiMgr;
    }

    public ConnectivityManager getConnectivityManager() {
        if (mConnMgr == null && mContext != null)
            mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        return mConnMgr;
    }

    /**
     * True only when the active network is connected and of Wi-Fi type.
     */
    public boolean isWifiConnected() {
        try {
            if (mConnMgr == null)
                getConnectivityManager();

            if (mConnMgr != null) {
                NetworkInfo net = mConnMgr.getActiveNetworkInfo();
                mWiFiConnected = net != null && net.isConnected() && net.getType() == ConnectivityManager.TYPE_WIFI;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to get connectivity manager", ex);
        }

        return mWiFiConnected;
    }

    /**
     * Returns -1 when there is no Wi-Fi manager or connection info, which fails any positive
     * threshold.
     */
    public int getWifiLinkSpeed() {
        int speed = -1;
        WifiManager wmgr = getWifiManager();
        if (wmgr != null) {
            WifiInfo wifi = wmgr.getConnectionInfo();
            if (wifi != null)
                speed = wifi.getLinkSpeed();
        }

        return speed;
    }

    public int getWifiRssi() {
        int rssi = MIN_RSSI;
        WifiManager wmgr = getWifiManager();
        if (wmgr != null && wmgr.isWifiEnabled()) {
            WifiInfo wifi = wmgr.getConnectionInfo();
            if (wifi != null)
                rssi = wifi.getRssi();
        }

        return rssi;
    }

    public int getSignalLevel() {
        // calculateSignalLevel with 100 levels yields 0..99, and adding 1 to nonzero values gives
        // 0 or 2..100; for example, 99 becomes 100.
        int level = WifiManager.calculateSignalLevel(getWifiRssi(), 100);
        if (level > 0)
            level += 1;

        return level;
    }

    /**
     * On non-Sapa devices only speed counts. On Sapa devices the level must also exceed the level
     * threshold, so 20 Mbps at level 40 with thresholds 15 and 50 fails there but passes
     * elsewhere.
     */
    public boolean isAcceptableWifiSpeed(final int linkSpeedMbps, final int signalLevel) {
        final int MIN_MBPS = getWifiSpeedThreshold();
        // Reads the level preference on every call, so changes apply on the next poll.
        final int MIN_LVL = getWifiSignalLevelThreshhold(mWifiSignalThresholdDefault);

        boolean isAcceptable = linkSpeedMbps >= MIN_MBPS;
        return isAcceptable && mIsSapaDevice && signalLevel <= MIN_LVL ? false : isAcceptable;
    }

    public static boolean isWifiDebug() {
        return mDebuggingWifiEnabled;
    }

    public static boolean isConnectedViaWifi() {
        return WifiController.get().isWifiConnected();
    }

    /**
     * A non-positive value falls back to FAILSAFE. The value is not saved to preferences here, and
     * detection state is reset so the next poll starts fresh.
     */
    public static void setWifiSpeedThreshold(int newThreshold, int FAILSAFE) {
        int value;
        if (newThreshold > 0)
            value = newThreshold;
        else
            value = FAILSAFE;

        mWifiSpeedThresholdMpbs.set(value);
        mBadWifiCondition.set(false);
        mBadWifiSpeedCounter.set(0);
        mGoodWifiEventTriggered = false;
        mBadWifiEventTriggered = false;

        // Audio is restarted only when it is not currently playing.
        if (!AudioController.get().isAudioPlaying())
            AudioController.get().restartAudio();
    }

    public static int getWifiSpeedThreshold() {
        return mWifiSpeedThresholdMpbs.get();
    }

    /**
     * 50 is returned only when the stored value cannot be parsed; a missing preference yields
     * FAILSAFE.
     */
    public static int getWifiSignalLevelThreshhold(int FAILSAFE) {
        int ret = 50;
        try {
            ret = Integer.parseInt(PREFS.getString(PREF_WIFI_LEVEL, String.valueOf(FAILSAFE)));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Removing the callback first keeps repeated starts from running two polling chains; the first
     * check runs 1 s later.
     */
    public synchronized WifiController startSpeedMonitoring(Handler uiHandler, Handler bkgdHandler) {
        if (bkgdHandler != null)
            mDefaultHandler = bkgdHandler;

        mMessageHandler = uiHandler != null ? uiHandler : new Handler();
        if (mDefaultHandler == null)
            mDefaultHandler = new Handler();

        try {
            mDefaultHandler.removeCallbacks(mWifiLinkCheck);
            mDefaultHandler.postDelayed(mWifiLinkCheck, 1000 * 1);
            mIsMonitoringWifiSpeed = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Fallback handler on the calling thread's Looper, after the supplied or previous one
            // failed to post.
            mDefaultHandler = new Handler();
            try {
                mDefaultHandler.postDelayed(mWifiLinkCheck, 1000 * 1);
                mIsMonitoringWifiSpeed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this;
    }

    public boolean isMonitoringWifiSpeed() {
        return mIsMonitoringWifiSpeed;
    }

    public synchronized WifiController stopSpeedMonitoring() {
        // Removes callbacks only from the current mDefaultHandler.
        mDefaultHandler.removeCallbacks(mWifiLinkCheck);
        mIsMonitoringWifiSpeed = false;
        return this;
    }

    public static void setWifiSignalLevelThreshold(int percentThreshold) {
        // Stored as a string to match the parsing in getWifiSignalLevelThreshhold.
        PREFS.putString(PREF_WIFI_LEVEL, String.valueOf(percentThreshold));
    }

    /**
     * Wi-Fi disabled reports both flags false. Otherwise, connected means the active network is
     * Wi-Fi, and a missing Wi-Fi manager counts as enabled.
     */
    protected final BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean wifiConnected = false;
            boolean wifiEnabled = true;

            // The getter calls fill mWifiMgr and mConnMgr before those fields are dereferenced.
            if (getWifiManager() != null && !mWifiMgr.isWifiEnabled()) {
                wifiEnabled = wifiConnected = false;
            } else if (getConnectivityManager() != null) {
                NetworkInfo net = mConnMgr.getActiveNetworkInfo();
                if (net != null && net.isConnected() && net.getType() == ConnectivityManager.TYPE_WIFI)
                    wifiConnected = true;
            }

            final WifiStatusEvent wifiEvent = new WifiStatusEvent(wifiConnected, wifiEnabled);
            if (mWifiStatusChangedListener != null)
                mWifiStatusChangedListener.onWifiStatusChange(wifiEvent);

            // The same event object reaches the EventBus 2.5 s after the listener saw it, on the
            // UI handler's thread.
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.get().post(wifiEvent);
                }
            }, 1000 * 2 + 500);
        }
    };
}
