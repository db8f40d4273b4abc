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

    public static void logException(String msg, String tag, Throwable e) {
        LogUtils.e(tag, msg + e);
    }
}
