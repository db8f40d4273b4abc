/*
 * Debounces clicks with one static timestamp: a call made less than 500 ms after the last accepted
 * click reports a fast click, and any other call is accepted and becomes the new reference time.
 */
package com.android.common.util;

import kotlin.jvm.JvmStatic;

public final class FastClickUtil {
    private static final int FAST_CLICK_THRESHOLD = 500;

    public static final FastClickUtil INSTANCE = new FastClickUtil();

    private FastClickUtil() {
    }

    private static long mLastClickTime = 0;

    @JvmStatic
    public static final boolean isFastClick() {
        boolean isFastClick;
        long currentTimeMillis = System.currentTimeMillis();
        long interval = currentTimeMillis - mLastClickTime;
        // Only accepted clicks move the timestamp, so rapid repeated taps cannot extend the
        // window. Example: accepted at 1000, a call at 1400 is fast, and a call at 1600 is
        // accepted. A negative interval is also accepted.
        if (0 <= interval && interval < FAST_CLICK_THRESHOLD) {
            isFastClick = true;
        } else {
            isFastClick = false;
            mLastClickTime = currentTimeMillis;
        }
        return isFastClick;
    }

}
