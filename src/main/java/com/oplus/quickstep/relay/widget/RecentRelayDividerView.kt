/*
 * Draws a thin vertical bar in the divider colour, centred in padding on both sides. The view's
 * width is the bar width plus both paddings, and its height comes from the parent, which here is
 * the dock icon size. The bar is inset 20 px at top and bottom. Its opacity is controlled by
 * paintAlpha, separately from the view's own alpha.
 */
package com.oplus.quickstep.relay.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewDebug
import com.android.launcher3.R

class RecentRelayDividerView(context: Context) : View(context) {
    private val mPadding: Int = context.resources.getDimensionPixelOffset(R.dimen.dock_view_header_divider_padding)
    private val mDividerWidth: Int = context.resources.getDimensionPixelOffset(R.dimen.dock_view_header_divider_width)

    @ViewDebug.ExportedProperty(category = "drawing")
    var paintAlpha: Float = alpha
        set(alpha) {
            if (field == alpha) return
            mDividerPaint.alpha = (255 * alpha).toInt()
            invalidate()
            field = alpha
        }
    private val mDividerPaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            color = resources.getColor(R.color.dock_view_header_divider_color, null)
        }
    }

    fun changeVisibility(show: Boolean) {
        // Paint alpha and visibility switch together: 1 and visible, or 0 and invisible.
        paintAlpha = if (show) 1f else 0f
        visibility = if (show) VISIBLE else INVISIBLE
    }

    public override fun onDraw(canvas: Canvas) {
        canvas.drawRect(
            mPadding.toFloat(),
            OFFSET_PX,
            mPadding.toFloat() + mDividerWidth,
            measuredHeight - OFFSET_PX,
            mDividerPaint
        )
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            mDividerWidth + mPadding * 2,
            MeasureSpec.getSize(heightMeasureSpec)
        )
    }

    companion object {
        private const val OFFSET_PX = 20f
    }
}
