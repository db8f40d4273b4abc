/*
 * Writes s1, value and s2 joined as one debug line, tag last; nulls print as "null".
 */
package com.android.common.debug;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class DebugLogWriter {
    private DebugLogWriter() {
    }

    public static void logMessage(String s1, Object value, String s2, String tag) {
        Log.d(tag, s1 + value + s2);
    }
}
