/*
 * Handles layout params no other rule covers: it passes the ratio through getExtraScaleRatio,
 * measures with the base rule, then takes the background's measured size.
 */
package com.android.launcher3.widget.measure

import android.graphics.Point
import android.view.View

class CommonMeasureAlignSpecRule: MeasureAlignSpecRule() {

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
        measureAccordingBgSize(child)
    }
}
