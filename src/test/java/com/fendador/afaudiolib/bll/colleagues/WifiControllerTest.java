/*
 * Tests Wi-Fi speed monitoring and the acceptable-link rules. Speed state lives in static fields
 * on WifiController that clearSingletons does not reset, so each test resets them first. linkSpeed
 * feeds a Wi-Fi connection info with a chosen speed. monitor starts monitoring with a main-looper
 * Handler that records the link speed in every message. The tests then advance the looper to see
 * when bad-spell and recovery events fire.
 */
package com.fendador.afaudiolib.bll.colleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.fendador.afaudiolib.bll.event.WifiSpeedEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

public class WifiControllerTest extends LibraryTestBase {
    private final List<Integer> mSignalMessages = new ArrayList<>();

    /**
     * These statics outlive the controller instance, so a bad spell from one test would otherwise
     * leak into the next.
     */
    @Before
    public void clearSpeedState() {
        WifiController.mWifiSpeedThresholdMpbs.set(WifiController.DEFAULT_MIN_WIFI_SPEED_THRESHOLD);
        WifiController.mBadWifiSpeedCounter.set(0);
        WifiController.mBadWifiCondition.set(false);
        WifiController.mBadWifiEventTriggered = false;
        WifiController.mGoodWifiEventTriggered = false;
    }

    private void linkSpeed(int mbps) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setLinkSpeed(mbps);
        // RSSI is fixed at -40 so that only the link speed changes between readings.
        shadowOf(info).setRssi(-40);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private WifiController monitor() {
        // Records the speed carried by every message. It returns true, meaning handled, only for
        // MSG_WIFI_SIGNAL.
        Handler ui = new Handler(Looper.getMainLooper(), message -> {
            mSignalMessages.add(message.getData().getInt(WifiController.WIFI_KEY_LINK_SPEED));
            return message.what == WifiController.MSG_WIFI_SIGNAL;
        });
        return AudioController.get().mWifiController.startSpeedMonitoring(ui, null);
    }

    @Test
    public void monitoringPostsABadSpellAndItsRecovery() {
        linkSpeed(6);
        WifiController wifi = monitor();
        idle(4000);
        assertTrue(posted(WifiSpeedEvent.class).isEmpty());
        idle(1000);
        WifiSpeedEvent bad = posted(WifiSpeedEvent.class).get(0);
        assertFalse(bad.recovered);
        assertEquals(6, bad.linkSpeed);
        assertEquals(6, (int) mSignalMessages.get(0));

        linkSpeed(54);
        idle(15000);
        WifiSpeedEvent good = posted(WifiSpeedEvent.class).get(1);
        assertTrue(good.recovered);
        assertEquals(54, good.linkSpeed);
        assertEquals(2, posted(WifiSpeedEvent.class).size());

        wifi.stopSpeedMonitoring();
        mSignalMessages.clear();
        idle(20000);
        assertTrue(mSignalMessages.isEmpty());
    }

    @Test
    public void aBadSpellThatOutlastsItsEventStillRecovers() {
        linkSpeed(6);
        monitor();
        idle(25000);
        linkSpeed(54);
        idle(20000);
        assertEquals(2, posted(WifiSpeedEvent.class).size());
        assertTrue(posted(WifiSpeedEvent.class).get(1).recovered);
    }

    @Test
    public void goodReadingsCountTheBadOnesDownToZeroOnly() {
        linkSpeed(54);
        monitor();
        idle(2000);
        linkSpeed(6);
        idle(4000);
        assertTrue(posted(WifiSpeedEvent.class).isEmpty());
        idle(1000);
        assertFalse(posted(WifiSpeedEvent.class).get(0).recovered);
    }

    @Test
    public void speedAndOnSamsungSignalThresholdsDecideAnAcceptableLink() throws Exception {
        WifiController wifi = AudioController.get().mWifiController;
        // By default 15 Mbps passes and 14 fails regardless of signal, and signal 10 does not
        // matter off Samsung. After setWifiSpeedThreshold(0, 30), 30 is the lowest accepted speed.
        assertTrue(wifi.isAcceptableWifiSpeed(15, 10));
        assertFalse(wifi.isAcceptableWifiSpeed(14, 100));
        WifiController.setWifiSpeedThreshold(0, 30);
        assertFalse(wifi.isAcceptableWifiSpeed(29, 100));
        assertTrue(wifi.isAcceptableWifiSpeed(30, 100));

        ShadowBuild.setManufacturer("samsung");
        // Singletons are rebuilt so that the controller is created under the Samsung manufacturer,
        // where signal level also counts. Signal must exceed the threshold: 50 fails and 51
        // passes, and after setting 70, 70 fails and 71 passes.
        clearSingletons();
        wifi = AudioController.get().mWifiController;
        assertFalse(wifi.isAcceptableWifiSpeed(54, 50));
        assertTrue(wifi.isAcceptableWifiSpeed(54, 51));
        WifiController.setWifiSignalLevelThreshold(70);
        assertFalse(wifi.isAcceptableWifiSpeed(54, 70));
        assertTrue(wifi.isAcceptableWifiSpeed(54, 71));
    }
}
