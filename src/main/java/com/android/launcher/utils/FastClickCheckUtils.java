/*
 * Treats a call as a fast repeat click when it comes less than 200 ms after the last accepted
 * click, and only accepted clicks update lastClickTime.
 */
package com.android.launcher.utils;

import com.android.launcher.HomeActivity;

public class FastClickCheckUtils {
    private static long lastClickTime;
    private static final int limitMS = 200;
     
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        HomeActivity.logger(ConstantsUtils.APP_TAG, "timeD: " + timeD);
        // A repeat click inside the window leaves lastClickTime unchanged, so the 200 ms is
        // measured from the last accepted click. A zero or negative gap, such as from a clock set
        // back, counts as a normal click.
        if (0 < timeD && timeD < limitMS) {   
            return true;   
        }   
        lastClickTime = time;   
        return false;   
    }
}
