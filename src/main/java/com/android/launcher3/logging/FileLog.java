/*
 * Static helpers: d and i pass the message only to LogUtils.toFile, with i adding a true argument,
 * while e also writes it to the system log with Log.e before printing it through the file logger.
 */
package com.android.launcher3.logging;

import android.util.Log;

import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.OplusFileLog;

/**
 * Logs that also go to the launcher's log file.
 */
public final class FileLog {

    public static void d(String tag, String msg) {
        LogUtils.toFile(tag, msg);
    }

    public static void i(String tag, String msg) {
        LogUtils.toFile(tag, msg, true);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        OplusFileLog.INSTANCE.print(tag, msg);
    }
}
