/*
 * Writes one concatenated line either to the debug log or, for dumpValue and printInt, to the
 * given PrintWriter; the log methods take the tag last.
 */
package com.android.common.config;

import android.util.Log;

import java.io.PrintWriter;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class ConfigLogUtils2 {
    private ConfigLogUtils2() {
    }

    /**
     * String.valueOf is what makes the first + join strings, since both operands are plain
     * Objects; a null prints as "null".
     */
    public static void dumpValue(Object v1, String text, Object v2, PrintWriter writer) {
        writer.println(String.valueOf(v1) + text + v2);
    }

    public static void log(Object prefix, Object value, String text, String tag) {
        Log.d(tag, String.valueOf(prefix) + value + text);
    }

    public static void logWithCallers(String s1, Object value, String s2, String tag) {
        Log.d(tag, s1 + value + s2);
    }

    public static void printInt(Object v1, Object v2, Object v3, PrintWriter writer) {
        writer.println(String.valueOf(v1) + v2 + v3);
    }
}
