/*
 * Error-level log of text then value, tag last, so log("failed: ", e, T) writes both on one line.
 */
package com.android.common.config;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class ErrorLog {
    private ErrorLog() {
    }

    public static void log(String text, Object value, String tag) {
        Log.e(tag, text + value);
    }
}
