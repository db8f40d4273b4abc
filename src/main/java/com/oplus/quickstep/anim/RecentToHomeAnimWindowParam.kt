/*
 * Carries a window animation's corner radius, animated and crop rectangles, plus volatile spring
 * values (velocity, minimum visible change, current and end value) that SwipeSpringAnimation reads
 * to resume a spring.
 */
package com.oplus.quickstep.anim

import android.graphics.RectF

/**
 * mini window params.
 *
 */
class RecentToHomeAnimWindowParam {
    /**
     *圆角
     */
    var windowCorner = 0f

    /**
     *动画框体
     */
    var animRectF = RectF()

    /**
     *窗口裁切框体
     */
    var cropRectF = RectF()

    @Volatile
    var velocity = 0.0f

    @Volatile
    var miniVisibilityChange = 1e-5f

    @Volatile
    var currentValue = 1f

    @Volatile
    var endValue = 1f

    /**
     * Depends only on animRectF, so a crop rect or spring values alone never make the params
     * valid.
     */
    val isValid: Boolean
        get() = !animRectF.isEmpty

    override fun toString(): String {
        return "windowCorner = $windowCorner, animRectF = $animRectF, cropRectF = $cropRectF"
    }
}
