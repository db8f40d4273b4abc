/*
 * Writes one debug line under the given tag: the label directly followed by the value's string
 * form.
 */
package com.android.launcher;

import com.oplus.basecommon.log.LogUtils;

/** Logs a labelled value. */
public class ValueLogger {

    public static void logValue(String label, Object value, String tag) {
        LogUtils.d(tag, label + value);
    }
}
