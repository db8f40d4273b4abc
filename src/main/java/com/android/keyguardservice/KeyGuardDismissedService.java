/*
 * A bound service that exposes a Messenger whose handler runs on the main looper. On message 100
 * it reads the keyguard's locked flag, wraps it as a lock or unlock ScreenLockState, and forwards
 * it to the shared monitor for this context.
 */
package com.android.keyguardservice;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

/**
 * The launcher's keyguard service: FastUnlockManager binds it and asks it (message 100) for the
 * screen lock state, which it hands to the ScreenLockStateMonitor's listeners.
 */
public class KeyGuardDismissedService extends Service {
    private static final int MSG_UPDATE_SCREEN_LOCK_STATE = 100;

    /**
     * Because the handler is on the main looper, requests are handled one at a time in arrival
     * order.
     */
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == MSG_UPDATE_SCREEN_LOCK_STATE) {
            boolean locked = getSystemService(KeyguardManager.class).isKeyguardLocked();
            ScreenLockStateMonitor.getInstance(this).onScreenLockStateChange(new ScreenLockState(
                    locked ? ScreenLockState.STATE_LOCK : ScreenLockState.STATE_UNLOCK, false));
        }
        // Returns true for every message, so other codes are consumed without any action.
        return true;
    }));

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, so all clients share one handler.
        return mMessenger.getBinder();
    }
}
