/*
 * Writes debug log lines built by joining a prefix, a value and an optional suffix. A null value
 * appears as the text "null".
 */
package com.android.launcher;

import com.oplus.basecommon.log.LogUtils;

/** Logs strings made by concatenation. */
public class LogConcatHelper {

    public static void logWithPrefix(String prefix, Object value, String tag) {
        LogUtils.d(tag, prefix + value);
    }

    public static void logConcat(String prefix, Object value, String suffix, String tag) {
        LogUtils.d(tag, prefix + value + suffix);
    }
}
