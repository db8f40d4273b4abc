/*
 * Every prefix-then-value form except info forwards to print, which writes a debug line; info
 * writes the same text at info level. The depth overload appends Debug.getCallers instead of a
 * value. A change to print changes six public names at once.
 */
package com.android.common.util;

import android.util.Log;

/**
 * Log lines built from a prefix (a StringBuilder or text the caller started) followed by one more
 * value; the logWithCallers form with a depth appends the caller chain.
 */
public final class CallerLogger {
    private CallerLogger() {
    }

    private static void print(Object value, String tag, Object prefix) {
        // String.valueOf only reads the prefix, so a StringBuilder prefix keeps its contents, and
        // a null prefix or value prints as null.
        Log.d(tag, String.valueOf(prefix) + value);
    }

    public static void logWithCallers(Object value, String tag, Object prefix) {
        print(value, tag, prefix);
    }

    /**
     * Java picks this overload only for an int second argument; a String second argument selects
     * the value-tag-prefix form.
     */
    public static void logWithCallers(Object message, int depth, String tag) {
        Log.d(tag, String.valueOf(message) + android.os.Debug.getCallers(depth));
    }

    public static void info(Object value, String tag, Object prefix) {
        Log.i(tag, String.valueOf(prefix) + value);
    }

    public static void logAppendedText(Object value, String tag, Object prefix) {
        print(value, tag, prefix);
    }

    public static void appendAndLog(Object value, String tag, Object prefix) {
        print(value, tag, prefix);
    }

    public static void log(Object value, String tag, Object prefix) {
        print(value, tag, prefix);
    }

    public static void a(Object value, String tag, Object prefix) {
        print(value, tag, prefix);
    }

    public static void appendLog(Object value, String tag, Object prefix) {
        print(value, tag, prefix);
    }

    public static void logWith(Object value, String tag, Object prefix) {
        print(value, tag, prefix);
    }
}
