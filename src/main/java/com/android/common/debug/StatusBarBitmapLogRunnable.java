/*
 * Static helpers only: three names append an exception to the caller's builder and log it at error
 * level, two write module-tagged debug lines.
 */
package com.android.common.debug;

import com.oplus.basecommon.log.LogUtils;

/**
 * Error logs of a message built by the caller followed by the exception that caused it, and
 * module-tagged debug logs of a message and a value.
 */
public class StatusBarBitmapLogRunnable {
    /**
     * Appends in place: a builder holding "decode failed: " keeps the exception text after the
     * call.
     */
    public static void logException(Object e, StringBuilder msg, String tag) {
        LogUtils.e(tag, msg.append(e).toString());
    }

    public static void logError(Object e, StringBuilder msg, String tag) {
        logException(e, msg, tag);
    }

    /** Debug log of a message and a value under a module tag and the caller's tag. */
    public static void logWithTags(String msg, Object value, String moduleTag, String tag) {
        LogUtils.d(moduleTag, tag, msg + value);
    }

    /**
     * Forwards unchanged to logWithTags, as logError and a do to logException.
     */
    public static void logValue(String msg, Object value, String moduleTag, String tag) {
        logWithTags(msg, value, moduleTag, tag);
    }

    public static void a(Object e, StringBuilder msg, String tag) {
        logException(e, msg, tag);
    }
}
