/*
 * Debug logging in two layouts: b writes prefix, v1, text, v2, so b("w=", 4, " h=", 8, tag) gives
 * "w=4 h=8"; log writes prefix then value.
 */
package com.android.common.util;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class LogFormatter {
    private LogFormatter() {
    }

    public static void b(Object prefix, Object v1, String text, Object v2, String tag) {
        Log.d(tag, String.valueOf(prefix) + v1 + text + v2);
    }

    public static void log(Object prefix, Object value, String tag) {
        Log.d(tag, String.valueOf(prefix) + value);
    }
}
