/*
 * Static debug helpers that write under the caller's tag. The five single-value methods all reach
 * log, and logJoined reaches logTwoValues, so each group writes identical text.
 */
package com.android.launcher;

import com.oplus.basecommon.log.LogUtils;

/** Logs a value together with the callers that led to it. */
public class CallerLog {

    public static void log(String prefix, String callerLabel, Object value, String callers,
            String tag) {
        // The text order differs from the parameter order: prefix, value, callerLabel, callers.
        // For example, ("x=", " by ", 3, "a,b") gives "x=3 by a,b".
        LogUtils.d(tag, prefix + value + callerLabel + callers);
    }

    public static void logCaller(String prefix, String callerLabel, Object value,
            String callers, String tag) {
        log(prefix, callerLabel, value, callers, tag);
    }

    public static void logValueWithCaller(String prefix, String callerLabel, Object value,
            String callers, String tag) {
        log(prefix, callerLabel, value, callers, tag);
    }

    public static void logValueWithCallers(String prefix, String callerLabel, Object value,
            String callers, String tag) {
        log(prefix, callerLabel, value, callers, tag);
    }

    public static void logReset(String prefix, String callerLabel, Object value, String callers,
            String tag) {
        log(prefix, callerLabel, value, callers, tag);
    }

    /** Logs two labelled values. */
    public static void logTwoValues(String label1, String label2, Object value1, Object value2,
            String tag) {
        // Both labels come first in the parameters, but the text interleaves them: label1, value1,
        // label2, value2.
        LogUtils.d(tag, label1 + value1 + label2 + value2);
    }

    /** Logs two labelled values, joined. */
    public static void logJoined(String label1, String label2, Object value1, Object value2,
            String tag) {
        logTwoValues(label1, label2, value1, value2, tag);
    }
}
