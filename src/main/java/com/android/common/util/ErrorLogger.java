/*
 * Writes error-level lines of text then value; the forms differ in argument order.
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void e(String text, String tag, Object value) {
        Log.e(tag, text + value);
    }

    public static void logError(String text, Object value, String tag) {
        Log.e(tag, text + value);
    }

    /** Logs {@code text} and the exception under {@code tag}. */
    public static void logError(String text, String tag, Throwable e) {
        // Passing e again as the third argument makes Log print its stack trace after the line.
        Log.e(tag, text + e, e);
    }
}
