/*
 * Debug-logs prefix then the int, though value is passed first: report(3, "n=", T) writes "n=3".
 */
package com.android.common.config;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log. */
public final class ReportAlarmListener {
    private ReportAlarmListener() {
    }

    public static void report(int value, String prefix, String tag) {
        Log.d(tag, prefix + value);
    }
}
