/*
 * Creates a fresh centered, anti-aliased TextPaint for content-protect text, taking its color and
 * size from the owner view's resources on each invocation.
 */
package com.android.quickstep.views

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import com.android.launcher3.R
import kotlin.jvm.internal.Lambda

internal class ContentProtectTextPaint(
    private val owner: OplusTaskThumbnailViewImpl
) : Lambda<TextPaint>(0), Function0<TextPaint> {

    override fun invoke(): TextPaint {
        val textPaint = TextPaint(1)
        val oplusTaskThumbnailViewImpl = owner
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = oplusTaskThumbnailViewImpl.context.getColor(R.color.content_protect_text_color)
        // The size is rounded to whole pixels before widening to Float, so it equals
        // ContentProtectTextSize.
        textPaint.textSize = oplusTaskThumbnailViewImpl.resources.getDimensionPixelSize(R.dimen.oplus_content_protect_text_size).toFloat()
        // Derives a weight-500, non-italic face from the paint's current typeface.
        textPaint.typeface = Typeface.create(textPaint.typeface, 500, false)
        return textPaint
    }
}
