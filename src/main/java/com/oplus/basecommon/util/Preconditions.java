/*
 * Each check throws IllegalStateException when it fails: assertNotNull tests for null and gives no
 * message, and the thread checks compare the current looper with the main looper.
 */
package com.oplus.basecommon.util;

import android.os.Looper;

/**
 * Checks of a caller's argument and thread; each throws when it does not hold.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static void assertNotNull(Object o) {
        if (o == null) {
            throw new IllegalStateException();
        }
    }

    public static void assertUIThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Should be called from UI thread");
        }
    }

    /**
     * A thread with no looper passes, because its myLooper is null and so differs from the main
     * looper.
     */
    public static void assertWorkerThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException("Should not be called from the UI thread");
        }
    }
}
