/*
 * Base of the rules that AlignMeasureHelper.createMeasureAlignSpecRule picks from a child's layout
 * params. The default measure scales the available area by the given ratio and lets the child's
 * own layout params shape the spec. Subclasses call it first and may re-measure at an exact size
 * through exactlyMeasure. Each shown subclass ends with measureAccordingBgSize, so a background
 * view's size has the last word.
 */
package com.android.launcher3.widget.measure

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import com.android.launcher3.widget.RoundedCornerEnforcement
import com.android.launcher3.widget.WidgetAlignUtils
import com.oplus.basecommon.log.LogUtils
import kotlin.math.roundToInt

open class MeasureAlignSpecRule {

    open fun measure(
        child: View,
        availableParentWidth: Int,
        availableParentHeight: Int,
        measureScaleRatio: Float,
        spanXY: Point
    ) {
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        // Example: 400x300 available at ratio 0.95 gives 380x285. getChildMeasureSpec then yields
        // EXACTLY that size for MATCH_PARENT, AT_MOST that size for WRAP_CONTENT, and EXACTLY the
        // layout size for a fixed dimension.
        val childWidthMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(
                (availableParentWidth * measureScaleRatio).roundToInt(), View.MeasureSpec.EXACTLY)
        val childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            (availableParentHeight * measureScaleRatio).roundToInt(), View.MeasureSpec.EXACTLY)
        child.measure(
            ViewGroup.getChildMeasureSpec(childWidthMeasureSpec, 0, lp.width),
            ViewGroup.getChildMeasureSpec(childHeightMeasureSpec, 0, lp.height))
    }

    fun exactlyMeasure(child: View, measureWidth: Int, measureHeight: Int) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "measureChildWithMargins expectedWidth:" +
                    "$measureWidth expectedHeight:$measureHeight")
        }
        child.measure(
            View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(measureHeight, View.MeasureSpec.EXACTLY))
    }

    fun getExtraScaleRatio(measureScaleRatio: Float, spanXY: Point): Float {
        return if (WidgetAlignUtils.is4x2Widget(spanXY.x, spanXY.y)) {
            measureScaleRatio * 1.0f
        } else measureScaleRatio
    }

    /**
     * Looks inside child for a view with id android.R.id.background; if found, child is
     * re-measured exactly to that view's size from the preceding pass, otherwise the earlier
     * measure stands.
     */
    fun measureAccordingBgSize(child: View) {
        // 最后以背景的宽高为准
        val background: View? = RoundedCornerEnforcement.findBackground(child)
        if (background != null && background.id == android.R.id.background) {
            child.measure(
                View.MeasureSpec.makeMeasureSpec(background.measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(background.measuredHeight, View.MeasureSpec.EXACTLY)
            )
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "measureChildWithMargins backgroundWidth:" +
                        "${background.measuredWidth} backgroundHeight:${background.measuredHeight}")
            }
        }
    }

    private companion object {
        const val TAG = "AlignMeasureHelper"
    }
}
