/*
 * Writes label then value at info level through LogUtils, not debug.
 */
package com.android.common.config;

import com.oplus.basecommon.log.LogUtils;

/** Logs a labelled value. */
public class ValueInfoLog {
    public static void log(String label, Object value, String tag) {
        LogUtils.i(tag, label + value);
    }
}
