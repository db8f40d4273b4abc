package com.android.common.util;

/** Obfuscated logging helper. */
public class q_2 {
    /** Logs a caught exception after the message, under the tag. */
    public static void a(String msg, Throwable e, String tag) {
        android.util.Log.w(tag, msg + e, e);
    }
}
