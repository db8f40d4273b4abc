/*
 * Builds a new left-aligned, anti-aliased white Paint for text, sized by quick_startup_title_size.
 */
package com.android.quickstep.views

import android.graphics.Paint
import com.android.launcher3.R
import kotlin.jvm.internal.Lambda

internal class ThumbnailTextPaint(
    private val owner: OplusTaskThumbnailViewImpl
) : Lambda<Paint>(0), Function0<Paint> {

    override fun invoke(): Paint {
        val paint = Paint(1)
        val oplusTaskThumbnailViewImpl = owner
        paint.color = oplusTaskThumbnailViewImpl.resources.getColor(R.color.white, null)
        // Stroke width only matters for stroke styles; this paint keeps the default fill style.
        paint.strokeWidth = 3.0f
        // getDimension keeps fractional pixels, unlike the other text paints, which round.
        paint.textSize = oplusTaskThumbnailViewImpl.resources.getDimension(R.dimen.quick_startup_title_size)
        paint.textAlign = Paint.Align.LEFT
        return paint
    }
}
