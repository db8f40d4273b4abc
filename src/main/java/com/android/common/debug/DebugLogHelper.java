/*
 * Four names for one debug line with the value between two strings, tag last.
 */
package com.android.common.debug;

import android.util.Log;

/** Logs "text value text" under a tag. */
public final class DebugLogHelper {
    private DebugLogHelper() {
    }

    public static void log(String s1, Object value, String s2, String tag) {
        Log.d(tag, s1 + value + s2);
    }

    /**
     * This and the next two forward unchanged, so changing log changes all four: log("[", 4, "]",
     * T) writes "[4]".
     */
    public static void logConcat(String s1, Object value, String s2, String tag) {
        log(s1, value, s2, tag);
    }

    public static void logWithTag(String s1, Object value, String s2, String tag) {
        log(s1, value, s2, tag);
    }

    public static void logMessage(String s1, Object value, String s2, String tag) {
        log(s1, value, s2, tag);
    }
}
