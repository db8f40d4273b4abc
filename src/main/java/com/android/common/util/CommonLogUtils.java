/*
 * Writes one LogUtils error line of the message followed by the throwable's text, without its
 * stack trace.
 */
package com.android.common.util;

import com.oplus.basecommon.log.LogUtils;

/** Error logs of a failure: the message followed by the exception. */
public final class CommonLogUtils {
    private CommonLogUtils() {
    }

    public static void logError(String msg, String tag, Throwable t) {
        LogUtils.e(tag, msg + t);
    }
}
