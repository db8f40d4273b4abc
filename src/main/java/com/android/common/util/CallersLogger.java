/*
 * Writes one debug line of the prefix's text followed by the names of up to depth calling methods
 * from Debug.getCallers.
 */
package com.android.common.util;

import android.util.Log;
import android.os.Debug;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class CallersLogger {
    private CallersLogger() {
    }

    public static void logCallers(Object prefix, int depth, String tag) {
        Log.d(tag, String.valueOf(prefix) + Debug.getCallers(depth));
    }
}
