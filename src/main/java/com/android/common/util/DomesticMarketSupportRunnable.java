/*
 * Three static methods write the same LogUtils debug line: the message followed by the long in
 * decimal. They differ only in name, and none of them runs, times or schedules anything itself.
 */
package com.android.common.util;

import com.oplus.basecommon.log.LogUtils;

/** Logging helpers of timed work. */
public class DomesticMarketSupportRunnable {

    /** Logs how long something took: the message, then the cost in milliseconds. */
    public static void logCost(long costMillis, String message, String tag) {
        LogUtils.d(tag, message + costMillis);
    }

    /** Logs a value after its message. */
    public static void a(long value, String message, String tag) {
        LogUtils.d(tag, message + value);
    }

    /** Logs a timeout after its message. */
    public static void logTimeout(long timeoutMillis, String message, String tag) {
        LogUtils.d(tag, message + timeoutMillis);
    }
}
