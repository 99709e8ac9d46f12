package com.samsung.android.sdk.professionalaudio;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Samsung professional audio service, the one daemon of the device: it starts,
 * stops and holds the registered processors. Stopping it deactivates them and tells their
 * listeners. Prints one line for each call that changes its state.
 */
public class SapaService {
    static boolean sRunning;
    static final List<SapaProcessor> sProcessors = new ArrayList<>();

    public SapaService() throws InstantiationException {
    }

    public void start(int flags) {
        sRunning = true;
        System.out.println("sapa: start, flags " + flags);
    }

    public void stop(boolean force) {
        sRunning = false;
        List<SapaProcessor> stopped = new ArrayList<>(sProcessors);
        sProcessors.clear();
        System.out.println("sapa: stop" + (force ? ", forced" : ""));
        for (SapaProcessor processor : stopped) {
            processor.deactivate();
            processor.mListener.onKilled();
        }
    }

    public void register(SapaProcessor processor) {
        sProcessors.add(processor);
        System.out.println("sapa: register");
    }

    public void unregister(SapaProcessor processor) {
        if (sProcessors.remove(processor)) {
            System.out.println("sapa: unregister");
        }
    }
}
