/*
 * Writes debug lines to the system log under the caller's tag with a fixed marker in front.
 */
package com.oplus.onehanded.utils;

import android.util.Slog;

/**
 * One-handed mode logging; the debug variant logs only while DEBUG is set.
 */
public class OneHandedLogUtil {
    /**
     * It is public and non-final, so callers can switch debug output on at runtime.
     */
    public static boolean DEBUG = false;
    private static final String PRE_TAG = "OneHanded-->";

    public static void debugD(String tag, String msg) {
        if (DEBUG) {
            Slog.d(PRE_TAG + tag, msg);
        }
    }
}
