/*
 * Tests that Apb.getApbsFromJson turns a JSON list of device descriptions into Apb objects,
 * keeping only the valid entries and their channels. The tests also check that ChannelController,
 * built from those Apbs, maps channel numbers back to their Apb and host.
 */
package com.fendador.afaudiolib.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fendador.afaudiolib.bll.colleagues.ChannelController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ApbTest {
    /** One entry of an APB list, as the devices describe themselves. */
    static String apb(String ip, int base, String extra, String channels) {
        // The extra text is spliced in just before waioChannels so a test can add keys such as
        // useragent. The channels text is the body of the waioChannels object, mapping an APB
        // channel key to a name.
        return "{\"config\": {\"UTC\": \"now\", \"gateway\": \"127.0.0.1\", \"ipaddress\": \"" + ip + "\", "
                + "\"mac\": \"m\", \"netmask\": \"255.0.0.0\", \"proxyaddress\": \"\", \"proxyport\": 0, "
                + "\"waioMode\": \"stereo\", \"waioSerialNumber\": \"S" + base + "\", \"waioBaseChannel\": " + base + ", "
                + "\"waioDataPort\": 1, \"waioControlPort\": 2, " + extra + "\"waioChannels\": {" + channels + "}}}";
    }

    @Test
    public void anEntryMissingAKeyIsDroppedAlone() {
        // Five entries: a valid one, a JSON null, an object with no config, one with its mac key
        // cut out, and a valid one. Only the first and last are expected to survive.
        Apb[] apbs = Apb.getApbsFromJson("[" + apb("127.0.0.11", 0, "", "\"0\": \"A\"") + ", null, {\"other\": 1}, "
                + apb("127.0.0.12", 4, "", "\"0\": \"B\"").replace("\"mac\": \"m\", ", "") + ", "
                + apb("127.0.0.13", 8, "", "\"1\": \" C \", \"0\": \"\", \"16\": \"X\"") + "]");
        assertEquals(2, apbs.length);
        assertEquals("127.0.0.11", apbs[0].ipaddress);
        Apb third = apbs[1];
        assertEquals("127.0.0.13", third.ipaddress);
        // The third entry lists keys 1, 0 and 16; the test expects key 16 to be dropped and the
        // other two to come back ordered by channel, not as written.
        assertEquals(2, third.waioChannels.length);
        assertEquals(8, third.waioChannels[0].channel);
        // Key 0 with an empty name on base 8 gives channel 8, and the expected label for it is
        // "9".
        assertEquals("9", third.waioChannels[0].getNameOrChannel());
        assertEquals(9, third.waioChannels[1].channel);
        assertEquals(1, third.waioChannels[1].apbChannel);
        // The name " C " is expected back trimmed. Key 1 on base 8 is expected to give channel 9.
        assertEquals("C", third.waioChannels[1].name);
        assertSame(third, Apb.findApbByIp("127.0.0.13", apbs));
        assertNull(Apb.findApbByIp("127.0.0.14", apbs));
    }

    @Test
    public void expressDevicesAreMarkedPerEntryAndGetOneChannel() {
        // The useragent " AFl " with spaces marks only the first entry as express. The second
        // entry, in the same list, stays non-express.
        Apb[] apbs = Apb.getApbsFromJson("[" + apb("127.0.0.11", 0, "\"useragent\": \" AFl \", ", "") + ", "
                + apb("127.0.0.12", 4, "", "") + "]");
        assertTrue(apbs[0].isExpressDevice());
        // An express entry with no channels is expected to get exactly one channel, numbered 1,
        // while the non-express entry keeps none.
        assertEquals(1, apbs[0].waioChannels.length);
        assertEquals(1, apbs[0].waioChannels[0].channel);
        assertFalse(apbs[1].isExpressDevice());
        assertEquals(0, apbs[1].waioChannels.length);
        assertTrue(new ChannelController(apbs).isExpressDevice());

        // Channels given in descending order are expected to leave the controller with no
        // channels.
        Channel[] descending = {new Channel(1, 2, "B"), new Channel(0, 1, "A")};
        assertFalse(new ChannelController(new Apb[] {new Apb("now", "127.0.0.1", "127.0.0.11", "m", "255.0.0.0", "",
                "S0", "stereo", 0, 1, 1, 2, false, descending, true)}).hasChannels());
    }

    @Test
    public void textThatIsNoArrayOrHoldsNoApbGivesNull() {
        // The test expects null for a bare object, for text that is not JSON, and for an empty
        // array.
        assertNull(Apb.getApbsFromJson("{\"config\": {}}"));
        assertNull(Apb.getApbsFromJson("not json"));
        assertNull(Apb.getApbsFromJson("[]"));
    }

    @Test
    public void overlappingRangesAreRejectedAndChannelsLeadToTheirApbAndHost() {
        // Base 0 with keys 0 to 2 gives channels 0, 1, 2. Base 1 with keys 0 and 1 would give 1
        // and 2, which overlap, so that entry is expected to be rejected. Base 16 gives 16 and 17,
        // so there are two hosts.
        Apb[] apbs = Apb.getApbsFromJson("[" + apb("127.0.0.11", 0, "", "\"0\": \"A\", \"1\": \"B\", \"2\": \"C\"") + ", "
                + apb("127.0.0.12", 1, "", "\"0\": \"D\", \"1\": \"E\"") + ", "
                + apb("127.0.0.13", 16, "", "\"0\": \"F\", \"1\": \"G\"") + "]");
        ChannelController channels = new ChannelController(apbs);
        assertEquals(Arrays.asList(0, 1, 2, 16, 17), channels.getChannelList());
        assertEquals(2, channels.getHostCount());
        assertEquals("127.0.0.11", channels.hostForChannel(1));
        assertEquals("127.0.0.13", channels.hostForChannel(17));
        assertNull(channels.hostForChannel(5));
        assertFalse(channels.hasChannel(5));

        // The index holder is expected to receive 2, the position in the input array, counting the
        // rejected entry. A null holder is also accepted for a channel that has no Apb.
        AtomicInteger index = new AtomicInteger(-1);
        assertSame(apbs[2], channels.apbForChannel(17, index));
        assertEquals(2, index.get());
        assertNull(channels.apbForChannel(5, null));
    }
}
