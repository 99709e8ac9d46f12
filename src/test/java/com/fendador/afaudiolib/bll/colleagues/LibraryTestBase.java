/*
 * Base class for the controller tests: before each test it resets the library's static singletons,
 * points the stub.apbs property at the APB list, builds a fresh Activity and hands it to
 * AudioController.init(). A recorder object on the shared bus collects every event type the tests
 * inspect, in posting order. Tests move time with idle(), which runs the paused main looper, and
 * read events back by type with posted().
 */
package com.fendador.afaudiolib.bll.colleagues;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fendador.afaudiolib.bll.event.AudioFocusEvent;
import com.fendador.afaudiolib.bll.event.AudioPreferenceChangeEvent;
import com.fendador.afaudiolib.bll.event.AudioStateEvent;
import com.fendador.afaudiolib.bll.event.AudioTypeEvent;
import com.fendador.afaudiolib.bll.event.ChannelSelectedEvent;
import com.fendador.afaudiolib.bll.event.ChannelsReceivedEvent;
import com.fendador.afaudiolib.bll.event.EventBus;
import com.fendador.afaudiolib.bll.event.VolumeChangeEvent;
import com.fendador.afaudiolib.bll.event.WifiSpeedEvent;
import com.fendador.afaudiolib.bll.event.WifiStatusEvent;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts each test as an app does: a fresh Activity handed to AudioController.init(), the
 * library's singletons cleared, the stand-ins reading stubs/apbs.json, and every event on the
 * bus recorded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LibraryTestBase {
    /**
     * Resolved against the working directory when the class loads.
     */
    protected static final String APBS = new File("stubs/apbs.json").getAbsolutePath();
    protected final List<Object> events = new ArrayList<>();
    protected Activity activity;

    private final Object mRecorder = new Object() {
        @Subscribe public void on(ChannelsReceivedEvent event) { events.add(event); }
        @Subscribe public void on(AudioStateEvent event) { events.add(event); }
        @Subscribe public void on(AudioTypeEvent event) { events.add(event); }
        @Subscribe public void on(AudioFocusEvent event) { events.add(event); }
        @Subscribe public void on(AudioPreferenceChangeEvent event) { events.add(event); }
        @Subscribe public void on(ChannelSelectedEvent event) { events.add(event); }
        @Subscribe public void on(VolumeChangeEvent event) { events.add(event); }
        @Subscribe public void on(WifiStatusEvent event) { events.add(event); }
        @Subscribe public void on(WifiSpeedEvent event) { events.add(event); }
    };

    @Before
    public void startFresh() throws Exception {
        // Singletons are cleared before init() so that it builds new controllers rather than
        // reusing those from the previous test.
        clearSingletons();
        System.setProperty("stub.apbs", APBS);
        activity = Robolectric.setupActivity(Activity.class);
        AudioController.init(activity);
        EventBus.get().register(mRecorder);
    }

    protected static void clearSingletons() throws Exception {
        AudioController.mInstance = null;
        AudioController.mDiscoveredApbCount.set(0);
        NativeController.mInstance = null;
        SapaController.mInstance = null;
        // A host switched to in an earlier test must not carry over. The device-info tests expect
        // the first APB at index 0.
        ChannelController.msActiveApbIdx = 0;
        // WifiController's instance field is reached through reflection, since this class cannot
        // assign it directly.
        Field wifi = WifiController.class.getDeclaredField("mInstance");
        wifi.setAccessible(true);
        wifi.set(null, null);
    }

    @After
    public void stop() {
        // The bus is static, so without this a finished test's recorder would keep collecting
        // later tests' events.
        EventBus.get().unregister(mRecorder);
    }

    /**
     * Advances the paused main looper's clock and runs every task that falls due. idle(0) runs
     * only tasks already due.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Keeps posting order, so index 0 is the first event of that type.
     */
    protected <T> List<T> posted(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event)) {
                found.add(type.cast(event));
            }
        }
        return found;
    }
}
