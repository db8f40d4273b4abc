/*
 * One shared paint for the stashed taskbar's long-press hot area. An extension on Paint builds the
 * animator that fades the paint in and out, and the area is drawn only while the paint's alpha is
 * above 0.
 */
package com.android.launcher3.taskbar

import android.animation.ValueAnimator
import android.graphics.Paint

/**
 * Holds the paint of the long-press hot area under the stashed taskbar, one for all renderers, so
 * the hot-area alpha animation and the renderer draw with the same paint.
 */
object LongPressToShowTaskbarHelper {
    private val hotAreaPaint = Paint()

    @JvmStatic
    fun getHotAreaPaint(): Paint = hotAreaPaint

    /** The hot area is only drawn while the alpha animation has raised the paint above 0. */
    @JvmStatic
    val shouldDraw: Boolean
        get() = hotAreaPaint.alpha > 0
}

/**
 * A new animation that shows the hot area once: the paint's alpha rises to opaque and falls back
 * to transparent; the caller starts it.
 */
fun Paint.updateHotAreaAlphaAnim(): ValueAnimator =
    ValueAnimator.ofInt(0, 255, 0).apply {
        duration = HOT_AREA_ALPHA_ANIM_DURATION
        // Here alpha is the receiving paint's, since the animator has none; halfway through the
        // 1000 ms the paint is fully opaque.
        addUpdateListener { alpha = it.animatedValue as Int }
    }

private const val HOT_AREA_ALPHA_ANIM_DURATION = 1000L
