/*
 * Runs the library end to end from an Activity, printing to standard output. It starts audio once
 * the controller is initialised and the Activity is on the bus. When the channel list arrives, it
 * prints the channels and selects the one named by the system property. After a 400 ms delay it
 * reports the device, sets a volume, pauses and tears everything down. A timeout state instead
 * tears down at once, and only the first three other states are printed.
 */
package com.fendador.afaudiolib.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.fendador.afaudiolib.bll.colleagues.AudioController;
import com.fendador.afaudiolib.bll.event.AudioStateEvent;
import com.fendador.afaudiolib.bll.event.AudioTypeEvent;
import com.fendador.afaudiolib.bll.event.ChannelsReceivedEvent;
import com.fendador.afaudiolib.bll.event.EventBus;
import com.fendador.afaudiolib.dal.Channel;
import com.squareup.otto.Subscribe;

/**
 * The shortest app that uses the library: it starts audio, prints what comes back, selects the
 * channel named by the system property example.channel, sets a volume, pauses and tears down.
 */
public class ExampleActivity extends Activity {
    /**
     * Counts the non-timeout states printed so far. With the post-increment, the values 0, 1 and 2
     * pass the check, so the fourth and later states are dropped.
     */
    private int mStatesShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must run before get(). The tests show that get() throws IllegalStateException
        // when no Activity has been handed in.
        AudioController.init(this);
        // Registering before startAudio means any event that startAudio posts reaches this
        // Activity, even if it is posted synchronously.
        EventBus.get().register(this);
        AudioController.get().startAudio();
    }

    @Override
    protected void onDestroy() {
        // The bus is a single static Bus that keeps its subscribers. Without unregistering, a
        // finished Activity would go on receiving events.
        EventBus.get().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onChannelsReceived(ChannelsReceivedEvent event) {
        for (Channel channel : event.getApbChannels()) {
            System.out.println("channel " + channel.channel + ": " + channel.getNameOrChannel());
        }
        final AudioController audio = AudioController.get();
        // Integer.getInteger falls back to 0 when the property is unset or not an integer.
        audio.setChannel(Integer.getInteger("example.channel", 0));
        // The tests see a channel change applied between 300 and 400 ms after the last setChannel
        // call. The 400 ms wait lets the switch land before the device is reported.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.out.println("playing from " + audio.getDeviceIp() + ", serial " + audio.getSerialNumber());
                audio.setVolume(5);
                System.out.println("volume " + audio.getSystemVolume());
                audio.pauseAudio();
                // The tests show onDestroy stops the discovery poll, releases the Wi-Fi lock and
                // the engine, and unregisters the broadcast receivers.
                audio.onDestroy();
                finish();
            }
        }, 400);
    }

    @Subscribe
    public void onAudioType(AudioTypeEvent event) {
        System.out.println("audio: " + event.type);
    }

    @Subscribe
    public void onAudioState(AudioStateEvent event) {
        if (event.state == AudioController.STATE_TIMEOUT) {
            System.out.println("state " + event.state + ": no device found");
            AudioController.get().onDestroy();
            finish();
        } else if (mStatesShown++ < 3) {
            System.out.println("state " + event.state);
        }
    }
}
