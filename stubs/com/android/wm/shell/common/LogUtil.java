// Stand-in for the window manager shell's logging helper com.android.wm.shell.common.LogUtil
// (system UI).
package com.android.wm.shell.common;

import android.util.Log;

public class LogUtil {
    /** Logs the message with the value appended. */
    public static void log(StringBuilder msg, Object value, String tag) {
        Log.d(tag, msg.append(value).toString());
    }
}
