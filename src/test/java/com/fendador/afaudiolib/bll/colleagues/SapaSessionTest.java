/*
 * Tests the SAPA playback path. startSapa sets a Samsung manufacturer and enables the SAPA session
 * before starting audio. commandsSentBy captures standard output so tests can see the commands
 * sent to the SAPA processor while a block runs. The tests cover the full session lifecycle, the
 * stop service run on task removal, how queried text is cut, volume scaling, and the fallback for
 * a list that is not ASCII.
 */
package com.fendador.afaudiolib.bll.colleagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fendador.afaudiolib.bll.app.SapaStopService;
import com.fendador.afaudiolib.bll.event.AudioStateEvent;
import com.fendador.afaudiolib.bll.event.AudioTypeEvent;
import com.fendador.afaudiolib.bll.event.ChannelsReceivedEvent;
import com.samsung.android.sdk.professionalaudio.SapaProcessor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SapaSessionTest extends LibraryTestBase {
    private AudioController startSapa() {
        // Both must be set before startAudio, since start is what picks between SAPA and native.
        ShadowBuild.setManufacturer("samsung");
        SapaController.get(activity).setShouldStartSapaSession(true);
        AudioController audio = AudioController.get().startAudio();
        idle(100);
        return audio;
    }

    private List<String> types() {
        List<String> types = new ArrayList<>();
        for (AudioTypeEvent event : posted(AudioTypeEvent.class)) {
            types.add(event.type);
        }
        return types;
    }

    /** What the stand-in printed of the commands that the library sent while it ran. */
    private static String commandsSentBy(Runnable calls) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is global, so it is restored in finally. Otherwise a failing block would
        // leave every later test printing into this buffer.
        PrintStream original = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            calls.run();
        } finally {
            System.setOut(original);
        }
        return out.toString();
    }

    @Test
    public void aSamsungDeviceWithSapaEnabledPlaysThroughSapa() {
        AudioController audio = startSapa();
        assertTrue(audio.isSapaSession());
        assertEquals(Arrays.asList("sapa"), types());
        assertEquals(AudioController.STATE_PLAYING, posted(AudioStateEvent.class).get(0).state);
        assertEquals(5, posted(ChannelsReceivedEvent.class).get(0).apbChannels.length);
        assertTrue(audio.getDiscoveredApbs().contains("UTC"));
        assertEquals("127.0.0.11,127.0.0.12", audio.getSapaDiscoveredIps());

        // No idle runs inside the block, yet both channel commands appear, so SAPA channel changes
        // go out at once. 17 sends the host with index 1, and 16 on that same host sends only
        // channel index 0.
        String sent = commandsSentBy(() -> {
            audio.setChannel(17);
            audio.setChannel(16);
            audio.setVolume(0);
        });
        assertTrue(sent, sent.contains("sapa: h=127.0.0.12&c=1:"));
        assertTrue(sent, sent.contains("sapa: c0:"));
        assertTrue(sent, sent.contains("sapa: v0:"));
        assertEquals("127.0.0.12", audio.getDeviceIp());
        assertEquals("APB-0012", audio.getSerialNumber());
        assertEquals(AudioController.MODE_MONO, audio.getAudioMode());

        audio.setBufferedMs(90);
        assertEquals(90, audio.getBufferedMs());

        // Audio status reads 0 while paused and 1 while playing.
        audio.pauseAudio();
        assertEquals(0, audio.mSapaController.getAudioStatus());
        audio.restartAudio();
        assertEquals(1, audio.mSapaController.getAudioStatus());

        audio.forceNativeAudio();
        assertFalse(audio.isSapaSession());
        // Start posts "sapa", another "sapa" follows before the switch, and forceNativeAudio ends
        // the list with "native".
        assertEquals(Arrays.asList("sapa", "sapa", "native"), types());
    }

    @Test
    public void removingTheAppsTaskStopsSapa() {
        AudioController audio = startSapa();
        // Starting SAPA also starts SapaStopService. Removing the task stops the service itself
        // and the SAPA audio, and clears the device IP.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(SapaStopService.class.getName(), started.getComponent().getClassName());

        SapaStopService service = Robolectric.buildService(SapaStopService.class, started).create().get();
        service.onTaskRemoved(started);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, audio.mSapaController.getAudioStatus());
        assertNull(audio.getDeviceIp());

        // SAPA can be restarted after the service stopped it.
        audio.restartAudio();
        assertEquals(1, audio.mSapaController.getAudioStatus());
    }

    @Test
    public void aStoppedSessionStartsAgain() {
        SapaController sapa = startSapa().mSapaController;
        sapa.stopSapaAudio();
        assertEquals(0, sapa.getAudioStatus());
        assertTrue(sapa.startSapaAudio());
        assertEquals(1, sapa.getAudioStatus());
    }

    @Test
    public void queriedTextEndsAtTheBufferLimitOrItsFirstZero() {
        SapaController sapa = startSapa().mSapaController;
        // The id 4 buffer is flipped, so its text ends at the limit. The other buffer is not
        // flipped: its limit stays 32. Its text "APB-0012\0junk" must end at the zero byte, giving
        // "APB-0012".
        sapa.mSapaClient = new SapaProcessor(activity, null, null) {
            @Override
            public ByteBuffer queryData(String key, int id) {
                ByteBuffer buffer = ByteBuffer.allocate(32);
                buffer.put((id == 4 ? "127.0.0.12" : "APB-0012\0junk").getBytes(StandardCharsets.US_ASCII));
                return id == 4 ? (ByteBuffer) buffer.flip() : buffer;
            }
        };
        assertEquals("127.0.0.12", sapa.getConnectedApbIp());
        assertEquals("APB-0012", sapa.getConnectedApbSerial());
    }

    @Test
    public void volumeIsSentInTenthsOfTheMaximum() {
        SapaController sapa = startSapa().mSapaController;
        String sent = commandsSentBy(() -> {
            sapa.setSapaVolume(7, 15);
            sapa.setSapaVolume(1, 15);
            sapa.setSapaVolume(15, 15);
        });
        assertTrue(sent, sent.matches("(?s)sapa: v4:.*\nsapa: v0:.*\nsapa: v10:.*\n"));
    }

    @Test
    public void aListWithNonAsciiTextFallsBackToTheAddresses() throws Exception {
        Path list = Files.createTempFile("apbs", ".json");
        Files.write(list, new String(Files.readAllBytes(Paths.get(APBS)), "UTF-8").replace("Lobby", "Café").getBytes("UTF-8"));
        System.setProperty("stub.apbs", list.toString());
        AudioController audio = startSapa();
        assertEquals("127.0.0.11,127.0.0.12", audio.getDiscoveredApbs());
        assertTrue(posted(ChannelsReceivedEvent.class).isEmpty());
    }
}
