/*
 * Writes one debug log line built from two label-value pairs. Every public method funnels into
 * log, so the other names differ only in how callers refer to them.
 */
package com.android.launcher.controller;

import com.oplus.basecommon.log.LogUtils;

/** Logs two labelled values. */
public class DualBoolLogHelper {

    public static void log(String label1, Object value1, String label2, Object value2,
            String tag) {
        // The parts are joined with no separators, so labels must carry their own spacing, and a
        // null value prints as "null". For example, ("a=", true, " b=", false) logs "a=true
        // b=false".
        LogUtils.d(tag, label1 + value1 + label2 + value2);
    }

    public static void a(String label1, Object value1, String label2, Object value2, String tag) {
        log(label1, value1, label2, value2, tag);
    }

    public static void logDualBool(String label1, Object value1, String label2, Object value2,
            String tag) {
        log(label1, value1, label2, value2, tag);
    }

    public static void logFlags(String label1, Object value1, String label2, Object value2,
            String tag) {
        log(label1, value1, label2, value2, tag);
    }

    public static void logTwoBooleans(String label1, Object value1, String label2,
            Object value2, String tag) {
        log(label1, value1, label2, value2, tag);
    }
}
