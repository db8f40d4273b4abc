/*
 * A holder for one static debug helper that cannot be instantiated.
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class ValueLogUtils {
    private ValueLogUtils() {
    }

    /**
     * Writes the text followed directly by the value; a null value prints as "null".
     */
    public static void logWithValue(String text, String tag, Object value) {
        Log.d(tag, text + value);
    }
}
