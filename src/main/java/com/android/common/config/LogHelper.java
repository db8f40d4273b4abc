/*
 * Two debug-log forms, tag last: text then value, and any object then value, where String.valueOf
 * makes + join strings.
 */
package com.android.common.config;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class LogHelper {
    private LogHelper() {
    }

    public static void logMessage(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }

    public static void logValue(Object prefix, Object value, String tag) {
        Log.d(tag, String.valueOf(prefix) + value);
    }
}
