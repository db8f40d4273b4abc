/*
 * Handles a child whose width is MATCH_PARENT and whose height is WRAP_CONTENT or fixed. After the
 * base measure, if the child's shape is close to the available area's (similarity above 0.8), the
 * height is kept and the width set to the available aspect ratio.
 */
package com.android.launcher3.widget.measure

import android.graphics.Point
import android.view.View

class WidthMatchParentHeightFixMeasureAlignSpecRule : MeasureAlignSpecRule() {

    override fun measure(
        child: View,
        availableParentWidth: Int,
        availableParentHeight: Int,
        measureScaleRatio: Float,
        spanXY: Point
    ) {
        val newMeasureScaleRatio = getExtraScaleRatio(measureScaleRatio, spanXY)
        super.measure(
            child, availableParentWidth, availableParentHeight, newMeasureScaleRatio, spanXY)
        val measuredWidth = child.measuredWidth
        val measuredHeight = child.measuredHeight
        val aspectRatioSimilarity =
            aspectRatioSimilarity(
                measuredWidth, measuredHeight, availableParentWidth, availableParentHeight
            )
        if (aspectRatioSimilarity > 0.80f) {
            // Integer math: height 280 with 320x300 available gives 89600/300 = 298.
            exactlyMeasure(child,
                (measuredHeight * availableParentWidth / availableParentHeight), measuredHeight)
        }
        measureAccordingBgSize(child)
    }
}
