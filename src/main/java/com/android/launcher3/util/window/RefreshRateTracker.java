/*
 * Computes frame durations in whole milliseconds. The duration comes from the default display's
 * refresh rate, or from a fixed 120 Hz while a shared flag says the high rate is active.
 */
package com.android.launcher3.util.window;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

/**
 * The duration of one frame of the display; raised to the high refresh rate while an app
 * transition asked for it.
 */
public class RefreshRateTracker {

    private static final int HIGH_REFRESH_RATE = 120;
    /**
     * Volatile, so a value written on one thread is seen by readers on other threads. It is set
     * only through updateSingleFrameMsWithRate.
     */
    private static volatile boolean sHighRateActive;

    /** The duration of a frame at the display's refresh rate, in ms (at least 1). */
    public static int getSingleFrameMs(Context context) {
        // Used when no window manager or display is found, or when the rate reads 0 or less; it
        // gives 16 ms.
        float refreshRate = 60f;
        WindowManager wm = context.getSystemService(WindowManager.class);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null && display.getRefreshRate() > 0) {
                refreshRate = display.getRefreshRate();
            }
        }
        // The cast truncates: 60 Hz gives 1000/60 = 16, and 90 Hz gives 11. The floor of 1 keeps
        // rates above 1000 Hz from giving 0.
        return Math.max(1, (int) (1000 / refreshRate));
    }

    /** The duration of a frame, at the high rate when a transition raised it. */
    public static long getSingleFrameMsWithRate(Context context) {
        // 1000/120 is integer division, so the high rate gives 8 ms.
        return sHighRateActive ? Math.max(1, 1000 / HIGH_REFRESH_RATE) : getSingleFrameMs(context);
    }

    /** Notes whether the request for the high refresh rate succeeded. */
    public static void updateSingleFrameMsWithRate(Context context, boolean highRateActive) {
        // The context is not read; only the flag changes.
        sHighRateActive = highRateActive;
    }
}
