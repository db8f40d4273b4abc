// Stand-in for the phone maker's settings library service that the system settings start to
// restore an app's own settings: each start runs the app's recovery once.
package com.oplus.settingslib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class RecoveryService extends Service {

    /** Restores the app's settings; true when they were restored. */
    public abstract boolean doRecoveryOperation(Context context);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        doRecoveryOperation(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
