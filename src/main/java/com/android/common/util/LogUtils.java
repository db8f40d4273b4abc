/*
 * Passes tag and text straight to the platform debug log, with no formatting of its own.
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String tag, String text) {
        Log.d(tag, text);
    }
}
