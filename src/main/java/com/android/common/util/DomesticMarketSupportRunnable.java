package com.android.common.util;

import com.oplus.basecommon.log.LogUtils;

/** Logging helpers of timed work. */
public class DomesticMarketSupportRunnable {

    /** Logs how long something took: the message, then the cost in milliseconds. */
    public static void logCost(long costMillis, String message, String tag) {
        LogUtils.d(tag, message + costMillis);
    }
}
