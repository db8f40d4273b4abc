/*
 * Error-level LogUtils helpers; logError appends e into the caller's builder, so that builder
 * keeps the exception text afterwards.
 */
package com.android.common.debug;

import com.oplus.basecommon.log.LogUtils;

/**
 * Error logs of a message built by the caller followed by the exception that caused it.
 */
public class ExceptionLogger {
    public static void log(String msg, Throwable e, String tag) {
        LogUtils.e(tag, msg + e);
    }

    public static void logError(Object e, StringBuilder msg, String tag) {
        LogUtils.e(tag, msg.append(e).toString());
    }
}
