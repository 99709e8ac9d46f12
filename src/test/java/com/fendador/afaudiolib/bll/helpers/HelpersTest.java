/*
 * Tests the helpers under Robolectric without the library's base class. PREFS stores typed values,
 * trims batch values, skips blank keys, de-duplicates integer sets and clears on reset. LG logs
 * only when logging is on, cuts long tags, survives bad format strings, and makes temp files and
 * copies streams. ChannelsReceivedEvent and Channel are checked for sorting, name parsing and
 * equality.
 */
package com.fendador.afaudiolib.bll.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendador.afaudiolib.bll.event.ChannelsReceivedEvent;
import com.fendador.afaudiolib.dal.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void prefsKeepEachTypeUnderItsKey() {
        PREFS.putInt("int", 3);
        PREFS.putLong("long", 1L << 40);
        PREFS.putBoolean("bool", true);
        // A double written with putDouble reads back through getFloat as 0.5.
        PREFS.putDouble("double", 0.5);
        assertEquals(3, PREFS.getInt("int", 0));
        assertEquals(1L << 40, PREFS.getLong("long", 0));
        assertTrue(PREFS.getBoolean("bool", false));
        assertEquals(0.5f, PREFS.getFloat("double", 0), 0);

        // Batch values are trimmed, so " value " is stored as "value". A blank key is skipped
        // rather than stored.
        HashMap<String, String> batch = new HashMap<>();
        batch.put(" ", "blank key");
        batch.put("name", " value ");
        PREFS.putBatchStrings(batch);
        assertEquals("value", PREFS.getString("name", null));
        assertFalse(PREFS.contains(" "));

        // Duplicates collapse to {3, 5}. Putting an empty list leaves the earlier set in place. A
        // missing key returns the given default.
        PREFS.putIntegerSet("set", new ArrayList<>(Arrays.asList(5, 3, 5)));
        PREFS.putIntegerSet("set", new ArrayList<Integer>());
        assertEquals(new HashSet<>(Arrays.asList(3, 5)), new HashSet<>(PREFS.getIntegerSet("set", null)));
        assertEquals(Arrays.asList(7), PREFS.getIntegerSet("unset", new ArrayList<>(Arrays.asList(7))));

        PREFS.remove("int");
        assertFalse(PREFS.contains("int"));
        PREFS.reset();
        assertFalse(PREFS.contains("name"));
    }

    @Test
    public void lgLogsOnlyWhenDebuggableAndCopiesFiles() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // The test app is not debuggable, so nothing is logged until LOGGING_ENABLED is set.
        assertFalse(LG.IsDebuggable(app));
        LG.Info("Quiet", "nothing %d", 1);
        assertTrue(ShadowLog.getLogsForTag("Quiet").isEmpty());

        LG.LOGGING_ENABLED = true;
        try {
            LG.Info("Loud", "value %d", 1);
            assertEquals("value 1", ShadowLog.getLogsForTag("Loud").get(0).msg);
            // Two placeholders with one argument do not throw. A fixed error message is logged in
            // place of the text.
            LG.Info("Loud", "value %d %d", 1);
            assertEquals("Exception in logging formatting:", ShadowLog.getLogsForTag("Loud").get(1).msg);
            // The tag is cut to its first 22 characters, "AudioControllerWithALo".
            LG.Debug("AudioControllerWithALongTag", "cut");
            assertEquals("cut", ShadowLog.getLogsForTag("AudioControllerWithALo").get(0).msg);
        } finally {
            // LOGGING_ENABLED is static, so it is switched off in finally for the tests that
            // follow.
            LG.LOGGING_ENABLED = false;
        }

        File temp = LG.getTempFile(app, ".mp3");
        assertTrue(temp.getName().startsWith("LG_") && temp.getName().endsWith(".mp3"));
        // A null suffix gives no file, not a temp file with a default suffix.
        assertNull(LG.getTempFile(app, null));

        // 3000 bytes checks that all of the data is copied.
        byte[] data = new byte[3000];
        Arrays.fill(data, (byte) 7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LG.copyFile(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());
    }

    @Test
    public void channelEventsListTheirChannels() {
        // Channel numbers come back sorted, so {5, 1, 3} gives [1, 3, 5], and no APB channels are
        // made from them.
        ChannelsReceivedEvent numbers = new ChannelsReceivedEvent(new int[] {5, 1, 3}, 1, 2);
        assertEquals(Arrays.asList(1, 3, 5), numbers.getChannels());
        assertTrue(numbers.getApbChannels().isEmpty());

        ChannelsReceivedEvent apbChannels = new ChannelsReceivedEvent(new Channel[] {new Channel(0, 16, "12")}, 1, 1);
        assertTrue(apbChannels.getChannels().isEmpty());
        // A numeric name is also parsed into nameInt, here "12" into 12.
        assertEquals(Integer.valueOf(12), apbChannels.getApbChannels().get(0).nameInt);
        assertFalse(new ChannelsReceivedEvent(new Channel[0], 0, 2).hasChannels);
        // Two channels that differ only in name count as one set element, so name takes no part in
        // equality.
        assertEquals(1, new HashSet<>(Arrays.asList(new Channel(0, 16, "A"), new Channel(0, 16, "B"))).size());
    }
}
