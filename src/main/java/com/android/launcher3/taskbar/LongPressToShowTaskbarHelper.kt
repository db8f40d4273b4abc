package com.android.launcher3.taskbar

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
