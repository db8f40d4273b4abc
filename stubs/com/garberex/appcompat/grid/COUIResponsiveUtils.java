// Stand-in for the phone maker's UI widget library (not served): window size classes by width
// (small below 600dp, large from 840dp).
package com.garberex.appcompat.grid;

import android.content.Context;

public class COUIResponsiveUtils {
    private static final int MEDIUM_DP = 600;
    private static final int LARGE_DP = 840;

    private static float dp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static boolean isSmallScreen(Context context, int widthPx) {
        return dp(context, widthPx) < MEDIUM_DP;
    }

    public static boolean isSmallScreenDp(int widthDp) {
        return widthDp < MEDIUM_DP;
    }

    public static boolean isMediumScreen(Context context, int widthPx, int heightPx) {
        float dp = dp(context, widthPx);
        return dp >= MEDIUM_DP && dp < LARGE_DP;
    }

    public static boolean isLargeScreen(Context context, int widthPx, int heightPx) {
        return dp(context, widthPx) >= LARGE_DP;
    }
}
