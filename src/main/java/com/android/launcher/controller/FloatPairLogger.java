/*
 * Finishes a message the caller began in a StringBuilder by appending a value, a label and a
 * second value, then logs the message at debug level.
 */
package com.android.launcher.controller;

import com.oplus.basecommon.log.LogUtils;

/** Appends two labelled values to a message being built and logs it. */
public class FloatPairLogger {

    public static void appendAndLog(StringBuilder builder, Object value1, String label2,
            Object value2, String tag) {
        // The builder is changed in place, so any later reuse of it keeps this text.
        builder.append(value1).append(label2).append(value2);
        LogUtils.d(tag, builder.toString());
    }
}
