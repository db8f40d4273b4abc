/*
 * Passes the throwable to the logger as well, beside a line that already holds its text, at error
 * level.
 */
package com.android.common.util;

import com.oplus.basecommon.log.LogUtils;

/** Logs a failure with its throwable. */
public final class ThrowableErrorLog {
    private ThrowableErrorLog() {
    }

    public static void log(String label, Throwable throwable, String tag) {
        LogUtils.e(tag, label + throwable, throwable);
    }
}
