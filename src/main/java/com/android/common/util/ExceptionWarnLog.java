/*
 * Logs at warn level and also passes e, so the platform log adds its stack trace.
 */
package com.android.common.util;

/** Logging helper. */
public class ExceptionWarnLog {
    /** Logs a caught exception after the message, under the tag. */
    public static void log(String msg, Throwable e, String tag) {
        android.util.Log.w(tag, msg + e, e);
    }
}
