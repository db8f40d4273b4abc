package com.android.common.util;

import com.oplus.basecommon.log.LogUtils;

/**
 * Error logs of a message followed by the exception.
 */
public class ExceptionLogger {
    public static void log(String msg, String tag, Throwable e) {
        LogUtils.e(tag, msg + e);
    }

    public static void logException(String msg, String tag, Throwable e) {
        LogUtils.e(tag, msg + e);
    }
}
