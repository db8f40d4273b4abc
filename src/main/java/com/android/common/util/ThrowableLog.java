/*
 * Writes text then value at error level straight to the platform log.
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class ThrowableLog {
    private ThrowableLog() {
    }

    public static void log(String text, Object value, String tag) {
        Log.e(tag, text + value);
    }
}
