/*
 * Most methods forward to the depth overload, which appends the caller chain from
 * Debug.getCallers. The three-object overload instead logs a plain message and value under a
 * stringified tag.
 */
package com.android.common.util;

import android.os.Debug;
import android.util.Log;

/** Logs a message followed by the chain of the given number of callers. */
public final class StackTraceLogger {
    private StackTraceLogger() {
    }

    public static void log(Object message, int depth, String tag) {
        Log.d(tag, String.valueOf(message) + Debug.getCallers(depth));
    }

    public static void log(Object message, Object value, Object tag) {
        // Java picks the int overload for log(msg, 5, "T"), so reaching this one takes a non-int
        // value or a non-String tag.
        Log.d(String.valueOf(tag), String.valueOf(message) + value);
    }

    public static void logWithStack(Object message, int depth, String tag) {
        log(message, depth, tag);
    }

    public static void logWithCallers(Object message, int depth, String tag) {
        log(message, depth, tag);
    }

    public static void logWithCaller(Object message, int depth, String tag) {
        log(message, depth, tag);
    }

    public static void logStackTrace(Object message, int depth, String tag) {
        log(message, depth, tag);
    }
}
