/*
 * Provides small rotation checks: one tests a configuration-change bitmask for an orientation
 * change, and two predict landscape or portrait from a rotation value. Both predictions are false
 * on devices that are not tablets.
 */
package com.android.launcher.rotation.utils

import android.content.pm.ActivityInfo
import com.android.common.util.AppFeatureUtils

object RotationOrientationUtils {

    @JvmStatic
    fun isOrientationChanged(configDiff: Int): Boolean {
        // Takes the bitmask from configuration diffs and tests only the orientation bit.
        return configDiff and ActivityInfo.CONFIG_ORIENTATION != 0
    }

    /**
     * 预测是否是横屏
     *
     * @param rotation 当前旋转值
     *
     * @return isHorizontal
     */
    @JvmStatic
    fun isHorizontalScreen(rotation: Int): Boolean {
        // Rotation values 1 and 3 count as horizontal, and 0 and 2 as vertical.
        return (AppFeatureUtils.isTablet()
            && (rotation == 1
                || rotation == 3))
    }

    /**
     * 预测是否是竖屏
     *
     * @param rotation 当前旋转值
     *
     * @return isVertical
     */
    @JvmStatic
    fun isVerticalScreen(rotation: Int): Boolean {
        return (AppFeatureUtils.isTablet()
                && (rotation == 0
                || rotation == 2))
    }
}
