/*
 * Three identical error-level loggers that write text then value straight to the platform log; for
 * example, log("failed: ", 3, tag) writes "failed: 3".
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class ExceptionLogger2 {
    private ExceptionLogger2() {
    }

    public static void log(String text, Object value, String tag) {
        Log.e(tag, text + value);
    }

    public static void logError(String text, Object value, String tag) {
        Log.e(tag, text + value);
    }

    public static void logException(String text, Object value, String tag) {
        Log.e(tag, text + value);
    }
}
