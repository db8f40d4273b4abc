/*
 * Eight debug loggers that all forward to log. log takes both values first but prints each text
 * before its value. Because the forwarding methods add nothing, any change to log changes them
 * all.
 */
package com.android.common.util;

import android.util.Log;

/** Logs "text1 value1 text2 value2" for two (mostly index) values. */
public final class IndexLogger {
    private IndexLogger() {
    }

    public static void log(Object v1, Object v2, String s1, String s2, String tag) {
        // Example: log(3, 7, "from ", " to ", tag) writes "from 3 to 7"; null values print as
        // "null".
        Log.d(tag, s1 + v1 + s2 + v2);
    }

    public static void a(Object v1, Object v2, String s1, String s2, String tag) {
        log(v1, v2, s1, s2, tag);
    }

    public static void logValues(Object v1, Object v2, String s1, String s2, String tag) {
        log(v1, v2, s1, s2, tag);
    }

    public static void logIds(Object v1, Object v2, String s1, String s2, String tag) {
        log(v1, v2, s1, s2, tag);
    }

    public static void logValueChange(Object v1, Object v2, String s1, String s2, String tag) {
        log(v1, v2, s1, s2, tag);
    }

    public static void logTwoValues(Object v1, Object v2, String s1, String s2, String tag) {
        log(v1, v2, s1, s2, tag);
    }

    public static void logIndexPair(Object v1, Object v2, String s1, String s2, String tag) {
        log(v1, v2, s1, s2, tag);
    }

    public static void logTaskVisibility(Object v1, Object v2, String s1, String s2, String tag) {
        log(v1, v2, s1, s2, tag);
    }
}
