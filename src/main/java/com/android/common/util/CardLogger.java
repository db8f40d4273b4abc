/*
 * Appends the value to the caller's builder and logs the result, so the builder keeps the value
 * afterwards.
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log. */
public final class CardLogger {
    private CardLogger() {
    }

    public static void log(StringBuilder prefix, Object value, String tag) {
        Log.d(tag, prefix.append(value).toString());
    }
}
