/*
 * Two identical error-level forms writing text then value, tag in the middle; a Throwable value
 * shows only its toString.
 */
package com.android.common.debug;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class ThrowableLogger {
    private ThrowableLogger() {
    }

    public static void e(String text, String tag, Object value) {
        Log.e(tag, text + value);
    }

    public static void logThrowable(String text, String tag, Object value) {
        Log.e(tag, text + value);
    }
}
