/*
 * Writes one debug line under the given tag: label "ready=" with true in module "wp" logs "[wp]
 * ready=true".
 */
package com.android.launcher.wallpaper;

import com.oplus.basecommon.log.LogUtils;

/** Logs a flag with its label under a sub-module. */
public class LogAssertions {

    public static void logFlag(boolean flag, String label, String module, String tag) {
        LogUtils.d(tag, "[" + module + "] " + label + flag);
    }
}
