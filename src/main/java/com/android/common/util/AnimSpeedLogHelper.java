/*
 * Writes debug lines that start with a prefix, often a StringBuilder the caller already filled,
 * followed by either one value or by v1, s1 and v2. Every public name forwards to one of the two
 * appendAndLog overloads, so the line format is defined only there.
 */
package com.android.common.util;

import android.util.Log;

/** Logs a line the caller started (StringBuilder or text) after appending the remaining values. */
public final class AnimSpeedLogHelper {
    private AnimSpeedLogHelper() {
    }

    public static void appendAndLog(Object prefix, Object value, String tag) {
        // String.valueOf only reads the prefix's current text, so a StringBuilder prefix stays as
        // the caller left it, and a null prefix prints as the text null.
        Log.d(tag, String.valueOf(prefix) + value);
    }

    public static void appendAndLog(Object prefix, Object v1, String s1, Object v2, String tag) {
        Log.d(tag, String.valueOf(prefix) + v1 + s1 + v2);
    }

    public static void appendAndLogDebug(Object prefix, Object v1, String s1, Object v2, String tag) {
        appendAndLog(prefix, v1, s1, v2, tag);
    }

    public static void appendFlagsAndLog(Object prefix, Object v1, String s1, Object v2, String tag) {
        appendAndLog(prefix, v1, s1, v2, tag);
    }

    public static void logWithFlags(Object prefix, Object v1, String s1, Object v2, String tag) {
        appendAndLog(prefix, v1, s1, v2, tag);
    }

    public static void log(Object prefix, Object value, String tag) {
        appendAndLog(prefix, value, tag);
    }

    public static void a(Object prefix, Object value, String tag) {
        appendAndLog(prefix, value, tag);
    }
}
