/*
 * Writes text, v1, v2 with no separator between the values, so logValue(1, 2, "n=", tag) gives
 * "n=12".
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class TaskbarLogHelper {
    private TaskbarLogHelper() {
    }

    public static void logValue(Object v1, Object v2, String text, String tag) {
        Log.d(tag, text + v1 + v2);
    }
}
