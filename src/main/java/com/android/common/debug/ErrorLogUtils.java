/*
 * Two error-level overloads chosen by the second argument: a String tag selects text, tag, value,
 * while a Throwable selects text, e, tag.
 */
package com.android.common.debug;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class ErrorLogUtils {
    private ErrorLogUtils() {
    }

    public static void logError(String text, String tag, Object value) {
        Log.e(tag, text + value);
    }

    public static void logError(String text, Throwable e, String tag) {
        Log.e(tag, text + e);
    }
}
