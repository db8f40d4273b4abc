/*
 * Debug and error forms of text plus value; log writes at debug level, e and logThrowable at error
 * level.
 */
package com.android.common.debug;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class DebugLog {
    private DebugLog() {
    }

    /**
     * Unlike the other two, e takes the tag first and the text second.
     */
    public static void e(String tag, String text, Object value) {
        Log.e(tag, text + value);
    }

    public static void log(String text, String tag, Object value) {
        Log.d(tag, text + value);
    }

    public static void logThrowable(String text, String tag, Object value) {
        Log.e(tag, text + value);
    }
}
