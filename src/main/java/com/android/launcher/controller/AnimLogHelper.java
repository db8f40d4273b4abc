/*
 * Appends a value, a label and a second value to the caller's message builder, then writes the
 * whole message as a debug log under the tag. b is a second name for the same call.
 */
package com.android.launcher.controller;

import com.oplus.basecommon.log.LogUtils;

/** Appends values to a message being built and logs it. */
public class AnimLogHelper {

    public static void appendFloatsAndLog(StringBuilder builder, Object value1, String label2,
            Object value2, String tag) {
        // The caller's builder is changed in place, so it still holds the appended text after the
        // call.
        builder.append(value1).append(label2).append(value2);
        LogUtils.d(tag, builder.toString());
    }

    public static void b(StringBuilder builder, Object value1, String label2, Object value2,
            String tag) {
        appendFloatsAndLog(builder, value1, label2, value2, tag);
    }
}
