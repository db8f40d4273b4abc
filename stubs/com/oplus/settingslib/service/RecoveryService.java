// Stand-in for the settings library's com.oplus.settingslib.service.RecoveryService: a service the
// system settings starts to put an app's settings back to their defaults. Each start runs the
// app's doRecoveryOperation once, off the main thread, and the service then stops.
package com.oplus.settingslib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class RecoveryService extends Service {

    /** Puts the app's settings back; true when it succeeded. */
    public abstract boolean doRecoveryOperation(Context context);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(() -> {
            doRecoveryOperation(getApplicationContext());
            stopSelf(startId);
        }, "RecoveryService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
