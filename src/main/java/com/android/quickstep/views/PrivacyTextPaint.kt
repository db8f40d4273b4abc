/*
 * Creates a centered, anti-aliased TextPaint for privacy text in encypt_text_color, sized from
 * color_encypt_text_size on the owner view's resources.
 */
package com.android.quickstep.views

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import com.android.launcher3.R
import kotlin.jvm.internal.Lambda

internal class PrivacyTextPaint(
    private val owner: OplusTaskThumbnailViewImpl
) : Lambda<TextPaint>(0), Function0<TextPaint> {

    override fun invoke(): TextPaint {
        val textPaint = TextPaint(1)
        val oplusTaskThumbnailViewImpl = owner
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = oplusTaskThumbnailViewImpl.context.getColor(R.color.encypt_text_color)
        // The size is rounded to whole pixels before conversion, matching EncyptTextSize.
        textPaint.textSize = oplusTaskThumbnailViewImpl.resources.getDimensionPixelSize(R.dimen.color_encypt_text_size).toFloat()
        // Derives a weight-500, non-italic face from the paint's current typeface.
        textPaint.typeface = Typeface.create(textPaint.typeface, 500, false)
        return textPaint
    }
}
