/*
 * A debug form joining value between two strings, and an error form that finishes a caller's
 * builder.
 */
package com.android.common.debug;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class DebugLogger {
    private DebugLogger() {
    }

    public static void log(String s1, Object value, String s2, String tag) {
        Log.d(tag, s1 + value + s2);
    }

    /** Logs the message built so far followed by the exception, under {@code tag}. */
    public static void logException(Object e, StringBuilder msg, String tag) {
        // append mutates the caller's builder, so it still ends with e after the call.
        Log.e(tag, msg.append(e).toString());
    }
}
