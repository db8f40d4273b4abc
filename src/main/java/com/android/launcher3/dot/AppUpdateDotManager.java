/*
 * Keeps a process-wide on/off flag for the app update dot, loaded once from shared preferences
 * when the singleton is built. Changes arrive through onAppUpdateDotChange, which posts to the
 * main thread to update the flag and then call every registered listener with null; listeners read
 * the new value back through isAppUpdateDotSwitchOpen.
 */
package com.android.launcher3.dot;

import android.content.Context;

import com.android.common.util.LauncherSharedPrefs;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Class to manage app update dot switch, and callback to notify listeners change.
 */
public class AppUpdateDotManager {
    /**
     * prefs key stores the open state of app update dot switch;
     */
    public static final String KEY_UPDATE_DOT_SWITCH_STATE = "update_dot_switch_state";
    public static final boolean DEFAULT_STATE = true;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AppUpdateDotManager sInstance;

    private Context mContext;
    private boolean mIsAppUpdateDotSwitchOpen = DEFAULT_STATE;

    private Set<Consumer<Void>> mListenerSet;

    private AppUpdateDotManager(Context context) {
        // Holding the application context keeps the singleton from retaining the first caller's
        // context for its whole lifetime.
        mContext = context.getApplicationContext();
        mListenerSet = new HashSet<>();
        initAppUpdateDotSwitchState();
    }

    public static AppUpdateDotManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppUpdateDotManager.class) {
                if (sInstance == null) {
                    sInstance = new AppUpdateDotManager(context);
                }
            }
        }
        return sInstance;
    }

    public void addOnChangeListener(Consumer<Void> listener) {
        mListenerSet.add(listener);
    }

    public boolean isAppUpdateDotSwitchOpen() {
        return mIsAppUpdateDotSwitchOpen;
    }

    public void onAppUpdateDotChange(boolean isOn) {
        // Because of the post, the flag is not yet updated when this returns; readers see the new
        // value only after the main thread runs the task.
        mContext.getMainThreadHandler().post(()-> {
            onAppUpdateDotChangeOnMainThread(isOn);
        });
    }

    public void removeListener(Consumer<Void> listener) {
        mListenerSet.remove(listener);
    }

    private void initAppUpdateDotSwitchState() {
        // Falls back to true when the key was never written.
        boolean isOn = LauncherSharedPrefs.getBoolean(mContext, KEY_UPDATE_DOT_SWITCH_STATE, DEFAULT_STATE);
        setIsAppUpdateDotSwitchOpen(isOn);
    }

    private void onAppUpdateDotChangeOnMainThread(boolean isOn) {
        setIsAppUpdateDotSwitchOpen(isOn);
        if (mListenerSet != null) {
            for (Consumer<Void> listener : mListenerSet) {
                listener.accept(null);
            }
        }
    }

    private void setIsAppUpdateDotSwitchOpen(boolean isOpen) {
        mIsAppUpdateDotSwitchOpen = isOpen;
    }
}
