/*
 * Debounces clicks across the process through one shared timestamp.
 */
package com.oplus.compatui;

/** Tells a click that follows the last one too closely (within 500 ms) apart. */
public class FastClickUtil {
    private static final long FAST_CLICK_THRESHOLD = 500;
    private static long sLastClickTime;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        long interval = now - sLastClickTime;
        // Fast clicks keep the old time, so with 1000 ms accepted, 1300 is fast and 1600 passes; a
        // clock set back gives a negative interval, which passes.
        if (0 <= interval && interval < FAST_CLICK_THRESHOLD) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
