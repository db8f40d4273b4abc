/*
 * Static pass-throughs from the zoom window code to android.util.Log, one per level from verbose
 * to error. The private constructor means no instance is ever made.
 */
package com.oplus.zoom.common;

import android.util.Log;

/**
 * Logging of the zoom window code under its own tags.
 */
public final class LogD {
    private LogD() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
