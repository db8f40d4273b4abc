/*
 * Keeps a weak reference to the most recently created instance, so removeTask can finish it and
 * remove its task from anywhere in the process, and returns false when no instance is alive.
 */
package com.android.launcher3.proxy;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Activity in its own task through which the launcher starts cards' targets; removeTask closes that task.
 */
public class ProxyActivityStarter extends Activity {
    private static WeakReference<ProxyActivityStarter> sInstance = new WeakReference<>(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = new WeakReference<>(this);
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the reference; clearing it here would lose
        // that newer one.
        if (sInstance.get() == this) {
            sInstance.clear();
        }
        super.onDestroy();
    }

    public static boolean removeTask() {
        ProxyActivityStarter activity = sInstance.get();
        if (activity == null) {
            return false;
        }
        activity.finishAndRemoveTask();
        return true;
    }
}
