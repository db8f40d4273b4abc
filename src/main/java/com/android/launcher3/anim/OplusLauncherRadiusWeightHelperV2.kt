/*
 * Implements the radius-weight helper interface with a fixed result. Every override ignores its
 * arguments and returns SmoothRoundedManager's default G2 weight. Unlike the interpolating helper,
 * it keeps no progress or open state and never writes the shared common weight.
 */
package com.android.launcher3.anim

import android.graphics.RectF
import com.android.launcher3.util.SmoothRoundedManager
import com.android.quickstep.util.animation.CustomRectFSpringAnim

class OplusLauncherRadiusWeightHelperV2 : IRadiusWeightHelper {

    companion object {
        const val TAG = "OplusLauncherRadiusWeightHelperV2"

        /**
         * 获取默认G2权重值
         */
        @JvmStatic
        fun getDefaultG2Weight(): Float {
            // Read from the manager on every call rather than stored, so each caller gets the
            // manager's current value.
            return SmoothRoundedManager.getDefaultG2Weight()
        }
    }

    /**
     * 更新当前半径权重值，直接返回默认G2权重
     */
    override fun updateCurrentRadiusWeight(
        currentWidth: Float,
        iconViewWidth: Int,
        tartgetWidth: Int,
        isOpen: Boolean,
        type: Int,
        progress: Float,
        isFlexibleWindowScene: Boolean
    ): Float {
        return getDefaultG2Weight()
    }

    /**
     * 进度映射半径权重，直接返回默认G2权重
     */
    override fun updateRadiusWeightByProgress(
        progress: Float,
        startRadiusWeight: Float,
        endRadiusWeight: Float
    ): Float {
        return getDefaultG2Weight()
    }

    /**
     * 更新当前半径权重值，直接返回默认G2权重
     */
    override fun updateCurrentRadiusWeight(
        customRectFAnim: CustomRectFSpringAnim,
        iconViewRectF: RectF,
        screenRectF: RectF,
        isOpen: Boolean,
        type: Int,
        progress: Float,
        isFlexibleWindowScene: Boolean
    ): Float {
        return getDefaultG2Weight()
    }

}
