/*
 * Writes one debug line of the prefix's text followed by Debug.getCallers(depth), which names up
 * to depth calling methods.
 */
package com.android.common.util;

import android.util.Log;
import android.os.Debug;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class CallerInfoLogger {
    private CallerInfoLogger() {
    }

    public static void log(Object prefix, int depth, String tag) {
        Log.d(tag, String.valueOf(prefix) + Debug.getCallers(depth));
    }
}
