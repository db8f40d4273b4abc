/*
 * Builds a hotseat debug line as the bracketed module followed by the label and value, then writes
 * it at debug level under the tag. For example, module "expand", label "count=" and value 3 give
 * "[expand] count=3".
 */
package com.android.launcher;

import com.oplus.basecommon.log.LogUtils;

/** Logs a labelled value of the hotseat under a sub-module. */
public class HotseatLogHelper {

    public static void logValue(String label, Object value, String module, String tag) {
        LogUtils.d(tag, "[" + module + "] " + label + value);
    }
}
