/*
 * Three debug-log forms, all tag last, each writing the first piece followed by value.
 */
package com.android.common.config;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class DebugLogger {
    private DebugLogger() {
    }

    /**
     * String.valueOf makes + join strings, since prefix and value are both plain Objects.
     */
    public static void log(Object prefix, Object value, String tag) {
        Log.d(tag, String.valueOf(prefix) + value);
    }

    public static void logBoolean(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }

    public static void logValue(String text, Object value, String tag) {
        Log.d(tag, text + value);
    }
}
