package com.samsung.android.sdk.professionalaudio;

import android.content.Context;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Stand-in for the Samsung professional audio SDK's entry point: it runs on Samsung devices only
 * and offers none of the optional features.
 */
public class Sapa {
    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!Build.MANUFACTURER.contains("samsung")) {
            throw new SsdkUnsupportedException("Not a Samsung device: " + Build.MANUFACTURER);
        }
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }
}
