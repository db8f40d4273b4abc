/*
 * Holds two static methods that write the same debug line: the value's string form, with null
 * written as null, followed by the text.
 */
package com.android.launcher.backup.statistics;

import android.util.Log;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class ResultLogger {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private ResultLogger() {
    }

    public static void log(Object value, String text, String tag) {
        Log.d(tag, String.valueOf(value) + text);
    }

    public static void logResult(Object value, String text, String tag) {
        Log.d(tag, String.valueOf(value) + text);
    }
}
