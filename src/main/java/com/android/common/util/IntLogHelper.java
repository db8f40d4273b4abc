/*
 * Two debug loggers with opposite layouts: appendAndLog prints prefix then value, while log prints
 * value then text, so log(5, " px", tag) gives "5 px".
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class IntLogHelper {
    private IntLogHelper() {
    }

    public static void appendAndLog(Object prefix, Object value, String tag) {
        Log.d(tag, String.valueOf(prefix) + value);
    }

    public static void log(Object value, String text, String tag) {
        Log.d(tag, String.valueOf(value) + text);
    }
}
