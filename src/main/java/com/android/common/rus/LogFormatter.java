/*
 * Writes LogUtils debug lines of a label joined to a value, and logList prints a whole list
 * through its string form.
 */
package com.android.common.rus;

import com.oplus.basecommon.log.LogUtils;

/**
 * Debug logs of a label followed by a value.
 */
public class LogFormatter {
    public static void log(String label, Object value, String tag) {
        LogUtils.d(tag, label + value);
    }

    public static void logList(String label, java.util.List<?> values, String tag) {
        log(label, values, tag);
    }
}
