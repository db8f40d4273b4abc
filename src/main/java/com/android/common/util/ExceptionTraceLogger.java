/*
 * Logs at error level with prefix first, even though it is the second parameter; a null prefix
 * prints as "null".
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class ExceptionTraceLogger {
    private ExceptionTraceLogger() {
    }

    public static void logException(Object value, Object prefix, String tag) {
        Log.e(tag, String.valueOf(prefix) + value);
    }
}
