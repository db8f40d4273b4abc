/*
 * Renders a stack group view as a drawable whose intrinsic size matches the view's workspace drag
 * bounds, captured once at construction. Drawing hides the view's title, shifts the canvas so the
 * card background starts at the origin, draws the view, then shows the title again and restores
 * the canvas.
 */
package com.android.launcher3.stack.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.android.launcher3.Utilities

class StackGroupDrawable(stackGroupView: StackGroupView) : Drawable() {
    private val mPaint = Paint()
    /**
     * Filled only in init, so the intrinsic size stays fixed even if the view later resizes.
     */
    private var mDragViewBounds = Rect()
    var mStackGroupView: StackGroupView? = stackGroupView

    init {
        mStackGroupView?.getWorkspaceVisualDragBounds(mDragViewBounds)
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        mStackGroupView?.apply {
            // The title is hidden only for this pass and turned back on after drawing.
            setDrawTitle(false)
            val cardPadding = configBgPadding
            val contentP = contentPadding
            val left = contentP.left - cardPadding
            val top = contentP.top - cardPadding
            // A negative child card margin falls back to the background padding. For example, with
            // content left 40 and padding 8, a margin of 12 gives 28, while a margin of -1 gives
            // 32, the same as the LTR offset.
            val contentLeft = indicatorHelper.getChildCardMarginEnd().let {
                contentP.left - if (it >= 0) it else cardPadding
            }
            // In RTL the horizontal offset uses the child card end margin instead of the background padding
            val rtl = Utilities.isRtl(resources)
            if (rtl) {
                canvas.translate(-contentLeft.toFloat(), -top.toFloat())
            } else {
                canvas.translate(-left.toFloat(), -top.toFloat())
            }
            draw(canvas)
            setDrawTitle(true)
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        mPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.UNKNOWN

    override fun getIntrinsicWidth(): Int = mDragViewBounds.width()

    override fun getIntrinsicHeight(): Int = mDragViewBounds.height()
}
