/*
 * Lazily created singleton in which every operation does nothing: both isGameOpenPackage overloads
 * always return false, and the listener, reset, start and broadcast methods have empty bodies, so
 * callers can use it without checks.
 */
package com.android.launcher.custom;

import android.content.Context;

import com.android.launcher.Launcher;

public class OplusGameBounceUtils {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile OplusGameBounceUtils sInstance;

    public static OplusGameBounceUtils getInstance() {
        if (sInstance == null) {
            synchronized (OplusGameBounceUtils.class) {
                if (sInstance == null) {
                    sInstance = new OplusGameBounceUtils();
                }
            }
        }
        return sInstance;
    }

    private OplusGameBounceUtils() {
    }

    public boolean isGameOpenPackage(Object launcherModel) {
        return false;
    }

    public boolean isGameOpenPackage(String packageName) {
        return false;
    }

    public void registerGameBounceListener(Context context) {}

    public void unregisterGameBounceListener(Context context) {}

    public void resetGameBouncePackage() {}

    public static void onLauncherStarted(Launcher launcher) {}

    public static void sendRemovePackageBroadcast(Context context, String packageName) {}
}
