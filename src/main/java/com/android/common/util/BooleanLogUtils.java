/*
 * Three names write the same debug line under the tag, the text followed by the value, so a
 * Boolean prints as true, false or null.
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class BooleanLogUtils {
    private BooleanLogUtils() {
    }

    public static void log(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }

    public static void logBoolean(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }

    public static void logWithValue(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }
}
