/*
 * Draws the sub-buttons and a clear button, and enlarges hovered ones by a fixed 1.2 instead of
 * animating. The hover state lives here as one sub-button index and a main button scale, and each
 * update redraws.
 */
package com.android.launcher3.allapps.colorfilter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/**
 * The colour sub-buttons, the clear button and their background of the colour filter panel, drawn
 * without effects on low-end devices: hovered buttons are drawn larger, without animation.
 */
class LowEndDeviceSubBtnsAndBg(
    private val container: OplusColorFilterContainerView,
    context: Context
) : View(context) {

    private var focusBorderPaint: Paint? = null
    private var shadowPaint: Paint? = null
    private var mainButtonScale = 1f
    private var hoveredSubButtonIndex = -1

    fun setFocusBorderPaint(paint: Paint) {
        focusBorderPaint = paint
        invalidate()
    }

    fun setShadowPaint(paint: Paint) {
        shadowPaint = paint
        invalidate()
    }

    fun updateMainButtonHoverScale(isHover: Boolean) {
        mainButtonScale = if (isHover) HOVER_SCALE else 1f
        invalidate()
    }

    /** The button at oldIndex goes back to its size; the one at newIndex (if any) is enlarged. */
    fun updateSubButtonHoverScale(oldIndex: Int, newIndex: Int) {
        // Clears only when the old index is the one held, so a leave reported for another button
        // keeps the current hover; an out-of-range new index sets nothing.
        if (hoveredSubButtonIndex == oldIndex) {
            hoveredSubButtonIndex = -1
        }
        if (newIndex in container.subButtonInfoList.indices) {
            hoveredSubButtonIndex = newIndex
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = if (container.isLTR) width - container.mainButtonRadius else container.mainButtonRadius
        val cy = height / 2f
        val infos = container.subButtonInfoList
        val hovered = infos.getOrNull(hoveredSubButtonIndex)
        // The shared button info's scale is raised for this draw only and put back right after
        // drawSubButtons. For example, a scale of 1 is drawn at 1.2 and then restored to 1.
        val originalScale = hovered?.currentScale ?: 1f
        if (hovered != null) {
            // The selected button gets no hover shadow.
            if (hoveredSubButtonIndex != container.lastSelectedSubButtonIndex) {
                shadowPaint?.let {
                    canvas.drawCircle(hovered.targetCenterX, cy, container.subButtonRadius * HOVER_SCALE, it)
                }
            }
            hovered.currentScale = originalScale * HOVER_SCALE
        }
        container.colorFilterHelper.drawSubButtons(canvas, container, cx, cy)
        hovered?.currentScale = originalScale
        container.colorFilterHelper.drawMainButton(
            canvas, container.clearIcon, cx, cy, mainButtonScale, 255f
        )
    }

    private companion object {
        const val HOVER_SCALE = 1.2f
    }
}
