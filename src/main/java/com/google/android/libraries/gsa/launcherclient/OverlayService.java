/*
 * Owns a single bind to the overlay service for the whole process, and keeps the application
 * context so that no activity is held. connect and disconnect track mBound, so a repeated call is
 * a no-op. Each connection or loss flows through setOverlay to whichever launcher client is
 * current. A lost service is rebound automatically unless reconnection has been turned off.
 */
package com.google.android.libraries.gsa.launcherclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.overlay.OverlayProxy;

import java.lang.ref.WeakReference;

/**
 * The one connection of the launcher process to the overlay (assistant screen) service. It binds
 * and unbinds the service, keeps the overlay proxy while connected, and hands it to the current
 * launcher client.
 */
public class OverlayService implements ServiceConnection {
    private static final String TAG = "OverlayService";
    private static OverlayService sInstance;

    private final Context mContext;
    /** The current client; weak, so the service does not keep a destroyed launcher alive. */
    public WeakReference<LauncherClient> mClient;
    /** The connected overlay, null while disconnected. */
    public OverlayProxy mOverlay;
    private boolean mBound;
    private boolean mIgnoreReconnect;

    private OverlayService(Context context) {
        mContext = context;
    }

    public static synchronized OverlayService getInstance(Context context) {
        if (sInstance == null) {
            // The first caller's context decides the application context, and contexts passed
            // later are ignored.
            sInstance = new OverlayService(context.getApplicationContext());
        }
        return sInstance;
    }

    public LauncherClient getClient() {
        return mClient == null ? null : mClient.get();
    }

    public boolean isConnected() {
        return mOverlay != null;
    }

    /** Binds the overlay service (the reason is logged). */
    public void connect(String reason) {
        if (mBound) {
            return;
        }
        // Each new connect turns reconnection back on, so setIgnoreReconnect(true) must come after
        // connect to take effect.
        mIgnoreReconnect = false;
        Intent intent = OverlayProxy.getIntent(mContext);
        try {
            // bindService returns false when no service matches, which leaves mBound false so that
            // a later connect tries again.
            mBound = mContext.bindService(intent, this,
                    Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);
        } catch (SecurityException e) {
            Log.w(TAG, "connect failed", e);
            mBound = false;
        }
        Log.d(TAG, "connect reason=" + reason + ", bound=" + mBound);
    }

    public void disconnect() {
        if (mBound) {
            mContext.unbindService(this);
            mBound = false;
        }
    }

    /** Whether a lost connection stays lost instead of being bound again. */
    public void setIgnoreReconnect(boolean ignoreReconnect) {
        mIgnoreReconnect = ignoreReconnect;
    }

    /** Takes the overlay (null when gone) and gives it to the current client. */
    public void setOverlay(OverlayProxy overlay) {
        mOverlay = overlay;
        // With no client, or one that has been collected, the overlay is only kept in mOverlay.
        LauncherClient client = getClient();
        if (client != null) {
            client.setOverlay(overlay);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        setOverlay(OverlayProxy.Builder.create(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        setOverlay(null);
        if (!mIgnoreReconnect) {
            // disconnect must come first, because connect returns early while mBound is still
            // true.
            disconnect();
            connect("service disconnected");
        }
    }
}
