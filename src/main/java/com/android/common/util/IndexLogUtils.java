/*
 * Logs value then text at info level; for example, logInfo(4, " items", tag) gives "4 items".
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class IndexLogUtils {
    private IndexLogUtils() {
    }

    public static void logInfo(Object value, String text, String tag) {
        Log.i(tag, String.valueOf(value) + text);
    }
}
