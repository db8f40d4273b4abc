package com.privilin.payPlugin;

import android.content.Context;

/** Sizes for the pay SDK's views, from dp and base text sizes. */
public class DensityUtils {
    public static int dip2px(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A base text size (sp) scaled by the user's font scale. */
    public static int scaleTextSize(int size, Context context) {
        return Math.round(size * context.getResources().getConfiguration().fontScale);
    }
}
