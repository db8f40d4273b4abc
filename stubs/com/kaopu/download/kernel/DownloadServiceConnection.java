// Stand-in for the kaopu download library (com.kaopu.download), not served by a registry:
// binds its download service when the device has one.
package com.kaopu.download.kernel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class DownloadServiceConnection implements ServiceConnection {
    public static final String ACTION = "com.kaopu.download.DownloadService";
    private final Context context;
    private ServiceConnection listener;
    private IBinder service;

    public DownloadServiceConnection(Context context) {
        this.context = context;
    }

    /** Returns whether a download service was found to bind. */
    public boolean bindDownloadService(ServiceConnection listener) {
        this.listener = listener;
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public boolean isConnected() {
        return service != null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = binder;
        if (listener != null) listener.onServiceConnected(name, binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        if (listener != null) listener.onServiceDisconnected(name);
    }
}
