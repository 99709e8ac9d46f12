package com.fendador.afaudiolib.bll.app;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application; keeps its context for the helpers that have no other.
 */
public class ApplicationBase extends Application {
    protected static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return mAppContext;
    }
}
