/*
 * Concatenates label1, value1, label2 and value2 in that order, adding no separators, and writes
 * the result at debug level.
 */
package com.android.common.util;

import com.oplus.basecommon.log.LogUtils;

/** Logs a debug message built from two labelled values, under the caller's tag. */
public class TwoValueDebugLog {
    public static void log(String label1, Object value1, String label2, Object value2, String tag) {
        LogUtils.d(tag, label1 + value1 + label2 + value2);
    }
}
