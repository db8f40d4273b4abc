/*
 * Debug-logs value between s1 and s2 as a single line, with the tag passed last.
 */
package com.android.common.debug;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log. */
public final class DebugLogUtil {
    private DebugLogUtil() {
    }

    public static void logJoined(String s1, Object value, String s2, String tag) {
        Log.d(tag, s1 + value + s2);
    }
}
