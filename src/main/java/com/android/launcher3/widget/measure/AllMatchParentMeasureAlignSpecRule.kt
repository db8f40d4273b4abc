/*
 * Measures a child whose width and height are both MATCH_PARENT: the base rule sizes it to the
 * scaled available area, then the background's measured size decides the final size.
 */
package com.android.launcher3.widget.measure

import android.graphics.Point
import android.view.View

class AllMatchParentMeasureAlignSpecRule : MeasureAlignSpecRule() {

    override fun measure(
        child: View,
        availableParentWidth: Int,
        availableParentHeight: Int,
        measureScaleRatio: Float,
        spanXY: Point
    ) {
        super.measure(child, availableParentWidth, availableParentHeight, measureScaleRatio, spanXY)
        measureAccordingBgSize(child)
    }
}
