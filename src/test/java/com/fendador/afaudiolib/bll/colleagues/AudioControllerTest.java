package com.fendador.afaudiolib.bll.colleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.fendador.afaudiolib.bll.app.ApplicationBase;
import com.fendador.afaudiolib.bll.event.AudioFocusEvent;
import com.fendador.afaudiolib.bll.event.AudioPreferenceChangeEvent;
import com.fendador.afaudiolib.bll.event.AudioStateEvent;
import com.fendador.afaudiolib.bll.event.AudioTypeEvent;
import com.fendador.afaudiolib.bll.event.ChannelSelectedEvent;
import com.fendador.afaudiolib.bll.event.ChannelsReceivedEvent;
import com.fendador.afaudiolib.bll.event.VolumeChangeEvent;
import com.fendador.afaudiolib.bll.event.WifiStatusEvent;
import com.fendador.afaudiolib.bll.helpers.PREFS;
import com.fendador.afaudiolib.dal.Channel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioControllerTest extends LibraryTestBase {
    /**
     * Idles 100 ms so that discovery and its events have run before the test checks them.
     */
    private AudioController startAudio() {
        AudioController audio = AudioController.get().startAudio();
        idle(100);
        return audio;
    }

    private AudioManager audioManager() {
        return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void startBuildsTheControllersOnceAfterInit() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationBase);
        AudioController audio = AudioController.get();
        assertSame(audio, AudioController.get());
        // Initialisation alone takes the Wi-Fi lock.
        assertTrue(audio.mWifiController.hasWifiLock());
        // get(null) works here because the SapaController singleton already exists, and the
        // controller holds that same instance.
        assertSame(SapaController.get(null), audio.mSapaController);

        // Clearing both the instance and the stored Activity puts the class back in its pre-init
        // state, where get() must throw.
        AudioController.mInstance = null;
        AudioController.mMainActivity = null;
        try {
            AudioController.get();
            fail("get() before init()");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void startAudioDiscoversTheApbsAndPostsTheirChannels() throws Exception {
        AudioController audio = startAudio();
        ChannelsReceivedEvent received = posted(ChannelsReceivedEvent.class).get(0);
        StringBuilder names = new StringBuilder();
        for (Channel channel : received.apbChannels) {
            names.append(channel.channel).append('=').append(channel.name).append(' ');
        }
        // Channels are flattened host by host in list order, so the first APB's 0, 1, 2 come
        // before the second's 16, 17.
        assertEquals("0=Main hall 1=Lobby 2=Stage 16=Gym 17=Pool ", names.toString());
        assertEquals(2, received.hostCount);
        assertEquals(2, received.apbAudioMode);
        assertEquals("native", posted(AudioTypeEvent.class).get(0).type);
        assertEquals(AudioController.STATE_PLAYING, posted(AudioStateEvent.class).get(0).state);
        assertTrue(audio.isAudioPlaying());
        // The stored last good list is the file's text unchanged.
        assertEquals(new String(Files.readAllBytes(Paths.get(APBS)), "UTF-8"), AudioController.getLastGoodApbList());
        assertTrue(AudioController.getLastConnectTime() > 0);
    }

    @Test
    public void startAudioWithoutADevicePostsTheNoDeviceState() {
        // Without the list property, discovery finds nothing. Start ends in STATE_TIMEOUT with no
        // channel event and no playback.
        System.clearProperty("stub.apbs");
        AudioController audio = startAudio();
        assertEquals(AudioController.STATE_TIMEOUT, posted(AudioStateEvent.class).get(0).state);
        assertTrue(posted(ChannelsReceivedEvent.class).isEmpty());
        assertFalse(audio.isAudioPlaying());
    }

    @Test
    public void aChannelOfTheOtherApbSwitchesHostAndPlaysItsOwnChannel() {
        AudioController audio = startAudio();
        audio.setChannel(17);
        idle(400);
        assertEquals("127.0.0.12", audio.getDeviceIp());
        assertEquals("APB-0012", audio.getSerialNumber());
        assertEquals(1, audio.mNativeController.mCurrentChannel);
        assertEquals(AudioController.MODE_MONO, audio.getAudioMode());
        assertEquals(AudioController.MODE_MONO, audio.getApbAudioMode());

        // 65 is not in the channel list, so it is rejected at once and mCurrentChannel keeps 17.
        audio.setChannel(65);
        assertEquals(17, audio.mCurrentChannel);
        // 5 is also unknown. After the debounce, the host and the engine channel are still those
        // of 17.
        audio.setChannel(5);
        idle(400);
        assertEquals("APB-0012", audio.getSerialNumber());
        assertEquals(1, audio.mNativeController.mCurrentChannel);
    }

    @Test
    public void onlyTheLastChannelChangeInsideTheDebounceIsApplied() {
        AudioController audio = startAudio();
        audio.setChannel(17);
        idle(300);
        assertEquals("APB-0011", audio.getSerialNumber());
        audio.setChannel(16);
        idle(300);
        assertEquals("APB-0011", audio.getSerialNumber());
        idle(100);
        assertEquals("APB-0012", audio.getSerialNumber());
        assertEquals(0, audio.mNativeController.mCurrentChannel);
    }

    @Test
    public void volumeKeysMuteAndTheSliderSetTheStreamAndKeepTheUserVolume() {
        AudioController audio = AudioController.get();
        int max = audioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // An in-range volume returns true and sets both the music stream and the last user volume.
        // max + 1 and -1 are refused with false.
        assertTrue(audio.setVolume(4));
        assertEquals(4, audioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(4, audio.getLastUserVolume());
        assertFalse(audio.setVolume(max + 1));
        assertFalse(audio.setVolume(-1));

        AtomicInteger current = new AtomicInteger();
        // Volume up is handled: it raises 4 to 5, writes the result into the AtomicInteger and
        // sets the stream. Keys other than volume keys return false.
        assertTrue(audio.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null, current));
        assertEquals(5, current.get());
        assertEquals(5, audioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(audio.onKeyDown(KeyEvent.KEYCODE_A, null, current));
        audio.setVolume(max);
        audio.getLastUserVolume();
        // At the maximum, volume up stays at max rather than overflowing the stream range.
        audio.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null, current);
        assertEquals(max, current.get());

        audio.muteAudio();
        assertTrue(audio.isMuted());
        // Unmute restores the volume held before mute, here max.
        audio.unmuteAudio();
        assertEquals(max, audioManager().getStreamVolume(AudioManager.STREAM_MUSIC));

        SeekBar slider = new SeekBar(activity);
        audio.setVolumeControl(slider);
        assertEquals(max, slider.getMax());
        // Only a user-driven change (fromUser true) is simulated. idle(0) is needed because the
        // stream change and VolumeChangeEvent arrive through the main looper.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 3, true);
        idle(0);
        assertEquals(3, audioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, posted(VolumeChangeEvent.class).get(0).volume);
    }

    @Test
    public void pauseStopsTheEngineAndRestartResumesTheSelectedChannel() {
        AudioController audio = startAudio();
        audio.setChannel(2);
        audio.pauseAudio();
        assertFalse(audio.isAudioPlaying());
        assertFalse(audio.mNativeController.hasNativeAudio());

        audio.restartAudio();
        assertTrue(audio.isAudioPlaying());
        assertTrue(audio.mNativeController.hasNativeAudio());
        assertEquals(2, posted(ChannelSelectedEvent.class).get(0).channel);

        // forceNativeAudio posts a second "native" type even though native was already in use.
        audio.forceNativeAudio();
        assertEquals(2, posted(AudioTypeEvent.class).size());
        assertEquals("native", posted(AudioTypeEvent.class).get(1).type);
    }

    @Test
    public void theBufferLatencyPreferenceSetsTheEngineBuffer() {
        AudioController audio = AudioController.get();
        PREFS.putString("bufferLatency", "120");
        idle(0);
        assertEquals(120, audio.getBufferedMs());
        assertEquals("bufferLatency", posted(AudioPreferenceChangeEvent.class).get(0).key);

        // "0" and a non-number are both rejected. The buffer keeps 120 and no further preference
        // event is posted.
        PREFS.putString("bufferLatency", "0");
        PREFS.putString("bufferLatency", "fast");
        idle(0);
        assertEquals(120, audio.getBufferedMs());
        assertEquals(1, posted(AudioPreferenceChangeEvent.class).size());
    }

    @Test
    public void audioFocusChangesArePosted() {
        startAudio();
        // startAudio requests audio focus. Calling that request's listener stands in for the
        // system reporting a change.
        shadowOf(audioManager()).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, posted(AudioFocusEvent.class).get(0).focusChange);
    }

    @Test
    public void wifiBroadcastsPauseAndRestartAudioAndArePostedLater() {
        AudioController audio = startAudio();
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        wifi.setWifiEnabled(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertFalse(audio.mNativeController.hasNativeAudio());
        assertTrue(posted(WifiStatusEvent.class).isEmpty());
        idle(2500);
        WifiStatusEvent off = posted(WifiStatusEvent.class).get(0);
        assertFalse(off.enabled || off.connected);

        wifi.setWifiEnabled(true);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(2500);
        assertTrue(audio.mNativeController.hasNativeAudio());
        WifiStatusEvent on = posted(WifiStatusEvent.class).get(1);
        assertTrue(on.enabled && on.connected);
    }

    @Test
    public void deviceInfoDescribesTheDiscoveredApbs() {
        AudioController audio = startAudio();
        assertEquals("127.0.0.11", audio.getDeviceIp());
        assertEquals("APB-0011", audio.getSerialNumber());
        assertEquals(AudioController.MODE_STEREO, audio.getAudioMode());
        assertTrue(audio.getDiscoveredApbs().contains("127.0.0.12"));
        assertNull(audio.getSapaDiscoveredIps());
        assertEquals(Arrays.asList(0, 1, 2, 16, 17), audio.getChannelList());
        assertEquals(Arrays.asList(16, 17), audio.getChannelListMap().get("127.0.0.12"));
        assertFalse(audio.isExpressDevice());
    }

    @Test
    public void onDestroyStopsThePollReleasesWifiAndTheEngine() {
        AudioController audio = startAudio();
        audio.onDestroy();
        events.clear();
        idle(200);
        assertTrue(events.isEmpty());
        assertFalse(audio.isAudioPlaying());
        assertFalse(audio.mWifiController.hasWifiLock());
        assertEquals(0, audio.mNativeController.getAudioStatus());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }
}
