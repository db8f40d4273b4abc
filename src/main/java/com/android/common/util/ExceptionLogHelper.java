/*
 * Writes error-level lines of strings and values in fixed orders. The exception forms log only the
 * exception's text, with no stack trace. One logError overload only appends to a builder and logs
 * nothing.
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class ExceptionLogHelper {
    private ExceptionLogHelper() {
    }

    public static void log(Object v1, Object v2, String s1, String s2, String tag) {
        // The strings are passed after the values but printed first, as s1, v1, s2, v2.
        Log.e(tag, s1 + v1 + s2 + v2);
    }

    /** Logs {@code msg} followed by the exception, under {@code tag}. */
    public static void log(String msg, String tag, Throwable e) {
        logError(msg, tag, e);
    }

    public static void logError(Object v1, StringBuilder prefix, Object v2) {
        prefix.append(v1).append(v2);
    }

    /** Logs {@code msg} followed by the exception, under {@code tag}. */
    public static void logError(String msg, String tag, Throwable e) {
        Log.e(tag, msg + e);
    }

    public static void logException(Object value, Object prefix, String tag) {
        Log.e(tag, String.valueOf(prefix) + value);
    }
}
