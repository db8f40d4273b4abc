/*
 * Logs a value followed by text at debug level; a(7, " done", tag) writes "7 done".
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class LongLogHelper {
    private LongLogHelper() {
    }

    public static void a(Object value, String text, String tag) {
        Log.d(tag, String.valueOf(value) + text);
    }
}
