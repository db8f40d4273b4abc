/*
 * Error-level log of text followed by value, tag last; a null value prints as "null".
 */
package com.android.common.config;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class LaunchLogger {
    private LaunchLogger() {
    }

    public static void logError(String text, Object value, String tag) {
        Log.e(tag, text + value);
    }
}
