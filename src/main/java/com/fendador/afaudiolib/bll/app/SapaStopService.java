/*
 * Stops the SapaService when the app's task is removed, then ends this service; onBind returns
 * null, so it cannot be bound.
 */
package com.fendador.afaudiolib.bll.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.AndroidRuntimeException;

import com.samsung.android.sdk.professionalaudio.SapaService;

public class SapaStopService extends Service {

    public SapaStopService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Errors from creating or stopping SapaService are swallowed so that stopSelf still runs.
        try {
            SapaService sapa = new SapaService();
            sapa.stop(true);
        } catch (InstantiationException | AndroidRuntimeException e) {

        }
        stopSelf();
    }
}
