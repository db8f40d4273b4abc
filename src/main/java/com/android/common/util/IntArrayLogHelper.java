/*
 * Two identical debug loggers that print prefix before value despite the parameter order; an array
 * passed as value prints as its type and hash, not its elements.
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class IntArrayLogHelper {
    private IntArrayLogHelper() {
    }

    public static void appendAndLog(Object value, Object prefix, String tag) {
        Log.d(tag, String.valueOf(prefix) + value);
    }

    public static void logArray(Object value, Object prefix, String tag) {
        Log.d(tag, String.valueOf(prefix) + value);
    }
}
