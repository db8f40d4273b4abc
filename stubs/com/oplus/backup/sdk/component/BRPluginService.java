// Stand-in for the phone maker's backup and restore SDK (com.oplus.backup.sdk): the service that
// the backup app binds to reach an app's backup and restore plugins.
package com.oplus.backup.sdk.component;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BRPluginService extends Service {
    private final IBinder mBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
