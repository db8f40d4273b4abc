package com.android.common.util;

import com.oplus.basecommon.log.LogUtils;

import java.io.PrintWriter;

/**
 * Error logs of a message followed by the exception.
 */
public class ExceptionLogger {
    /** Dump line: prefix, label, then the value. */
    public static void printFloat(String prefix, String label, float value, PrintWriter writer) {
        writer.println(prefix + label + value);
    }

    public static void log(String msg, String tag, Throwable e) {
        LogUtils.e(tag, msg + e);
    }

    public static void logError(String msg, Throwable e, String tag) {
        log(msg, tag, e);
    }

    /** The same log with the tag before the exception. */
    public static void logError(String msg, String tag, Throwable e) {
        log(msg, tag, e);
    }

    /** The same log for callers that build the message first and pass the exception first. */
    public static void log(Throwable e, StringBuilder msg, String tag) {
        log(String.valueOf(msg), tag, e);
    }

    /** The same log for callers that pass the exception between the message and the tag. */
    public static void log(String msg, Throwable e, String tag) {
        log(msg, tag, e);
    }

    public static void logException(String msg, Throwable e, String tag) {
        log(msg, tag, e);
    }

    public static void logWithMessage(String msg, String tag, Throwable e) {
        log(msg, tag, e);
    }

    public static void logException(String msg, String tag, Throwable e) {
        LogUtils.e(tag, msg + e);
    }

    /** Short form some callers use; logs the same way as {@link #log}. */
    public static void b(String msg, String tag, Throwable e) {
        log(msg, tag, e);
    }
}
