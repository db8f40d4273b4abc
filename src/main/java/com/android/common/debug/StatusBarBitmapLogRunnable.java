package com.android.common.debug;

import com.oplus.basecommon.log.LogUtils;

/**
 * Error logs of a message built by the caller followed by the exception that caused it.
 */
public class StatusBarBitmapLogRunnable {
    public static void logException(Object e, StringBuilder msg, String tag) {
        LogUtils.e(tag, msg.append(e).toString());
    }

    public static void logError(Object e, StringBuilder msg, String tag) {
        logException(e, msg, tag);
    }

    public static void a(Object e, StringBuilder msg, String tag) {
        logException(e, msg, tag);
    }
}
