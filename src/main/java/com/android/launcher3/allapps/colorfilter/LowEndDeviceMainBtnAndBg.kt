/*
 * Draws the main colour button on each frame, and a focus ring around it while keyboard focus is
 * on that button. The paints are set from outside, and each setter redraws. It also tests whether
 * a touch falls on the bar.
 */
package com.android.launcher3.allapps.colorfilter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/**
 * The main colour button and its background of the colour filter panel, drawn without effects on
 * low-end devices. The background is the view's own background colour; the button is the colour
 * filter icon at the main button's centre.
 */
class LowEndDeviceMainBtnAndBg(
    private val container: OplusColorFilterContainerView,
    context: Context
) : View(context) {

    private var focusBorderPaint: Paint? = null
    private var shadowPaint: Paint? = null

    fun setFocusBorderPaint(paint: Paint) {
        focusBorderPaint = paint
        invalidate()
    }

    fun setShadowPaint(paint: Paint) {
        shadowPaint = paint
        invalidate()
    }

    /** Whether the point, in this view's coordinates, falls on the bar (centred vertically). */
    fun isEventWithinColorFilter(x: Float, y: Float): Boolean {
        val top = (height - container.colorFilterHeight) / 2f
        // The bar sits in the middle of the view's height. For example, a view height of 120 and a
        // bar height of 80 give a band from 20 to 100, across the full width.
        return x >= 0f && x <= width && y >= top && y <= top + container.colorFilterHeight
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The button sits one radius in from the trailing edge for the layout direction.
        val cx = if (container.isLTR) width - container.mainButtonRadius else container.mainButtonRadius
        val cy = height / 2f
        // A keyboardSelectedIndex equal to the sub-button count is the main button's slot, one
        // past the last sub-button.
        if (container.hasFocus() && container.keyboardSelectedIndex == container.subButtonInfoList.size) {
            val radius = container.mainButtonRadius
            shadowPaint?.let { canvas.drawCircle(cx, cy, radius, it) }
            focusBorderPaint?.let { canvas.drawCircle(cx, cy, radius + it.strokeWidth / 2, it) }
        }
        container.colorFilterHelper.drawMainButton(canvas, container.colorFilterIcon, cx, cy, 1f, 255f)
    }
}
