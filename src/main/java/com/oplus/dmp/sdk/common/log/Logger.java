/*
 * Writes to the platform log with every tag prefixed, so the tag IndexInfo is logged as
 * DMP.IndexInfo; debug output depends on a static flag.
 */
package com.oplus.dmp.sdk.common.log;

import android.util.Log;

/**
 * Log of the search SDK, under one tag prefix.
 */
public class Logger {
    private static final String PREFIX = "DMP.";
    /**
     * False until init(true) is called, so debug lines are dropped by default.
     */
    private static boolean sDebug;

    /** Debug lines are written only once the SDK is set up with debug on. */
    public static void init(boolean debug) {
        sDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        // Info, warning and error lines are always written, whatever the debug flag says.
        Log.i(PREFIX + tag, msg);
    }

    /** The message formatted with its arguments (String.format). */
    public static void i(String tag, String format, Object... args) {
        // Formats even when the line is filtered out; a bad format string throws.
        Log.i(PREFIX + tag, String.format(format, args));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(PREFIX + tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }
}
