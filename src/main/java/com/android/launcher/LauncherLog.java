/*
 * Formats debug log lines from a label, a value, an optional suffix and an optional module, and
 * writes them through LogUtils under the tag. Every overload ends in one of two formatting paths.
 */
package com.android.launcher;

import com.oplus.basecommon.log.LogUtils;

/** Logs labelled values under a sub-module and a tag. */
public class LauncherLog {

    public static void logValue(String label, Object value, String module, String tag) {
        // An empty module drops the brackets: label "x=" with value 5 gives "x=5", while module
        // "drag" gives "[drag] x=5".
        LogUtils.d(tag, module.isEmpty() ? label + value : "[" + module + "] " + label + value);
    }

    public static void logValue(String label, Object value, String suffix, String module,
            String tag) {
        // The suffix is joined to the value before formatting, so value 5 with suffix "ms" logs
        // "x=5ms".
        logValue(label, String.valueOf(value) + suffix, module, tag);
    }

    public static void debugWithInt(String label, int value, String module, String tag) {
        logValue(label, value, module, tag);
    }

    public static void log(String label, Object value, String suffix, String tag) {
        LogUtils.d(tag, label + value + suffix);
    }

    public static void logWithId(String label, Object id, String suffix, String tag) {
        log(label, id, suffix, tag);
    }
}
