/*
 * Debug-logs the value before the text, matching the parameter order: logValue(3, " items", T)
 * writes "3 items".
 */
package com.android.common.config;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class ConfigDebugLogger {
    private ConfigDebugLogger() {
    }

    public static void logValue(Object value, String text, String tag) {
        Log.d(tag, String.valueOf(value) + text);
    }
}
