/*
 * Builds "s1 value s2" lines and writes them to the debug log, or with i to the info log. concat
 * and joinLogParts only return the joined text and log nothing.
 */
package com.android.common.util;

import android.util.Log;

/** "text value text" log lines, and the plain joins some callers build them from. */
public final class AnimationLogHelper {
    private AnimationLogHelper() {
    }

    public static void log(String s1, Object value, String s2, String tag) {
        Log.d(tag, s1 + value + s2);
    }

    public static void logDebug(String s1, Object value, String s2, String tag) {
        log(s1, value, s2, tag);
    }

    public static void b(String s1, Object value, String s2, String tag) {
        log(s1, value, s2, tag);
    }

    public static void i(String s1, Object value, String s2, String tag) {
        Log.i(tag, s1 + value + s2);
    }

    public static String concat(Object v1, String s1, Object v2, String s2, Object v3) {
        // A null v1 or v2 appears as the text null in the result.
        return String.valueOf(v1) + s1 + v2 + s2 + v3;
    }

    public static String joinLogParts(String prefix, String s1, Object v1, String s2, Object v2) {
        return prefix + s1 + v1 + s2 + v2;
    }
}
