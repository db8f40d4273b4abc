/*
 * Debug-logs the value first and the text after it: log(5, " ms", T) writes "5 ms".
 */
package com.android.common.config;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class IntValueLogger {
    private IntValueLogger() {
    }

    public static void log(Object value, String text, String tag) {
        Log.d(tag, String.valueOf(value) + text);
    }
}
