/*
 * Keeps a process-wide flag of whether the screen is interactive and forwards screen-on,
 * screen-off and user-present broadcasts to listeners. The constructor seeds the flag from
 * PowerManager and registers a single receiver on the application context, which nothing here
 * unregisters. Each broadcast updates the flag and then notifies every listener in turn. The
 * copy-on-write list lets a listener add or remove listeners during a dispatch without disturbing
 * the loop.
 */
package com.android.launcher3.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the screen turns on or off.
 */
public class ScreenOnTracker {

    public static final MainThreadInitializedObject<ScreenOnTracker> INSTANCE =
            new MainThreadInitializedObject<>(ScreenOnTracker::new);

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveScreenEvent(intent);
        }
    };
    private final CopyOnWriteArrayList<ScreenOnListener> mListeners =
            new CopyOnWriteArrayList<>();
    private final Context mContext;
    private boolean mIsScreenOn;

    private ScreenOnTracker(Context context) {
        // Keeps the application context so the receiver and the singleton never hold on to an
        // activity.
        mContext = context.getApplicationContext();
        PowerManager pm = mContext.getSystemService(PowerManager.class);
        // When there is no PowerManager, the screen is assumed to be on.
        mIsScreenOn = pm == null || pm.isInteractive();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mReceiver, filter);
    }

    private void onReceiveScreenEvent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            mIsScreenOn = true;
            dispatchScreenOnChanged();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            mIsScreenOn = false;
            dispatchScreenOnChanged();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            for (ScreenOnListener listener : mListeners) {
                listener.onUserPresent();
            }
        }
    }

    private void dispatchScreenOnChanged() {
        for (ScreenOnListener listener : mListeners) {
            listener.onScreenOnChanged(mIsScreenOn);
        }
    }

    public boolean isScreenOn() {
        return mIsScreenOn;
    }

    public void addListener(ScreenOnListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(ScreenOnListener listener) {
        mListeners.remove(listener);
    }

    /** Told when the screen turns on or off, and when the user unlocks the device. */
    public interface ScreenOnListener {
        void onScreenOnChanged(boolean isOn);

        default void onUserPresent() {
        }
    }
}
