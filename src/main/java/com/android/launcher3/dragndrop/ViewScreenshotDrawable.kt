/*
 * A drawable that draws its view live on each draw call, between canvas save and restore, and
 * stores alpha and color filter in a private Paint.
 */
package com.android.launcher3.dragndrop

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View

class ViewScreenshotDrawable(val content: View) : Drawable() {

    private val mPaint = Paint()

    override fun draw(canvas: Canvas) {
        canvas.save()
        content.draw(canvas)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        mPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.colorFilter = colorFilter
    }

    /**
     * UNKNOWN makes no promise about transparency.
     */
    override fun getOpacity(): Int = PixelFormat.UNKNOWN
}
