/*
 * Holds five text sizes computed once by passing 7, 8, 9, 10 and 13 to DensityUtils.scaleTextSize
 * with the first Context given. getInstance creates the shared instance lazily under the class
 * lock, and later calls return that same instance whatever Context they pass.
 */
package com.privilin.payPlugin.view;

import android.content.Context;

import com.privilin.payPlugin.DensityUtils;

public class SDKTextSize {
    /**
     * The field has the same name as the class; in expressions it means this field, while new
     * SDKTextSize(...) still names the type.
     */
    private static SDKTextSize SDKTextSize;

    private int tinyTextSize;//最小字号

    private int smallTextSize;//稍小字号

    private int mediumTextSize;//中等字号

    private int largeTextSize;//稍大字号

    private int xLargeTextSize;//最大字号

    private SDKTextSize(Context ctx) {
        tinyTextSize = DensityUtils.scaleTextSize(7, ctx);
        smallTextSize = DensityUtils.scaleTextSize(8, ctx);
        mediumTextSize = DensityUtils.scaleTextSize(9, ctx);
        largeTextSize = DensityUtils.scaleTextSize(10, ctx);
        xLargeTextSize = DensityUtils.scaleTextSize(13, ctx);
    }

    /**
     * 获取实例
     */
    public static synchronized SDKTextSize getInstance(Context ctx) {
        if (SDKTextSize == null) {
            SDKTextSize = new SDKTextSize(ctx);
        }
        return SDKTextSize;
    }

    /**
     * 获取中等文字大小
     */
    public final int getMediumTextSize() {
        return mediumTextSize;
    }

    /**
     * 获取稍大文字字号
     */
    public final int getLargeTextSize() {
        return largeTextSize;
    }

    /**
     * 获取最大文字字号
     */
    public final int getXLargeTextSize() {
        return xLargeTextSize;
    }

    /**
     * 获取最小文字字号
     */
    public final int getTinyTextSize() {
        return tinyTextSize;
    }

    public final int getSmallTextSize() {
        return smallTextSize;
    }

    /**
     * Returns the same value as getMediumTextSize; there is no separate normal size.
     */
    public final int getNormalTextSize() {
        return mediumTextSize;
    }
}
