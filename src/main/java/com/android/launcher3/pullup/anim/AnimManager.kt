/*
 * Builds ObjectAnimators for the pull-up views but does not start them, and all of them share one
 * path interpolator. alphaView makes a 200 ms fade from the view's current alpha to 0. The scale
 * methods make 350 ms animators that stretch an oval view to 1.2 times its width or 1.5 times its
 * height, or back to 1 when reversed.
 */
package com.android.launcher3.pullup.anim

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.PathInterpolator

/** The animators of the pull-up views. */
object AnimManager {

    private const val ALPHA_DURATION = 200L
    private const val SCALE_DURATION = 350L
    private const val OVAL_SCALE_X = 1.2f
    private const val OVAL_SCALE_Y = 1.5f

    @JvmField
    val COMMON_PATH_INTERPOLATOR = PathInterpolator(0.33f, 0f, 0.67f, 1f)

    /** Fades the view out. */
    @JvmStatic
    fun alphaView(view: View?): ObjectAnimator =
        ObjectAnimator.ofFloat(view, View.ALPHA, view?.alpha ?: 1f, 0f).apply {
            duration = ALPHA_DURATION
            interpolator = COMMON_PATH_INTERPOLATOR
        }

    /** Stretches the oval view horizontally (or back when reverse). */
    @JvmStatic
    fun scaleOvalViewX(view: View?, reverse: Boolean): ObjectAnimator =
        scale(view, View.SCALE_X, OVAL_SCALE_X, reverse)

    /** Stretches the oval view vertically (or back when reverse). */
    @JvmStatic
    fun scaleOvalViewY(view: View?, reverse: Boolean): ObjectAnimator =
        scale(view, View.SCALE_Y, OVAL_SCALE_Y, reverse)

    private fun scale(view: View?, property: android.util.Property<View, Float>, to: Float, reverse: Boolean) =
        ObjectAnimator.ofFloat(view, property, if (reverse) to else 1f, if (reverse) 1f else to).apply {
            duration = SCALE_DURATION
            interpolator = COMMON_PATH_INTERPOLATOR
        }
}
