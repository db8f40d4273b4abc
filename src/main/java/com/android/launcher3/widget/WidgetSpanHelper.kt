/*
 * Decides whether a widget sized 2x3 or 3x2 cells should be shown as 2x2, and rewrites its span
 * when it should. Both changeSpan overloads reach the same decision. The span must be in
 * fromWidgetSpan, and the provider's target cell size must not be. shouldChangeSpan must also find
 * the minimum width and height close to square. The provider-info overload records the outcome in
 * mIs23to22, while the item overload only rewrites span and minimum span. Each path past the first
 * span check writes a debug log naming the reason.
 */
package com.android.launcher3.widget

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.graphics.Point
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.oplus.basecommon.log.LogUtils
import kotlin.math.max
import kotlin.math.min

object WidgetSpanHelper {
    private const val TAG = "WidgetSpanHelper"
    private const val FEATURE_ENABLE = true
    private const val RESHAPE_THRESHOLD = 0.85f
    private const val NUMBER_2 = 2
    private const val NUMBER_3 = 3
    private const val NUMBER_4 = 4
    private const val NUMBER_6 = 6
    /**
     * Spans eligible for reshaping; the in checks rely on Point value equality, so (2,3) and (3,2)
     * match and (2,2) does not.
     */
    private val fromWidgetSpan = arrayOf(
        Point(NUMBER_2, NUMBER_3),
        Point(NUMBER_3, NUMBER_2)
    )
    /**
     * Written into both the span and the minimum span of a reshaped widget.
     */
    @JvmStatic
    val toWidgetSpan = Point(NUMBER_2, NUMBER_2)

    @JvmStatic
    val enableLayout = Point(NUMBER_4, NUMBER_6)

    @JvmStatic
    fun changeSpan(info: LauncherAppWidgetProviderInfo) {
        if (!FEATURE_ENABLE) {
            return
        }
        // Any other span returns here, leaving the info and its mIs23to22 flag unchanged.
        if (Point(info.spanX, info.spanY) !in fromWidgetSpan) {
            return
        }
        // A provider whose own target cell size is 2x3 or 3x2 keeps its span even when its minimum
        // size is near square.
        if (shouldChangeSpan(info.spanX, info.spanY, info.minHeight, info.minWidth) &&
            Point(info.targetCellWidth, info.targetCellHeight) !in fromWidgetSpan) {
            logShouldChangeSpan(
                info.label, info.spanX, info.spanY,
                info.minWidth, info.minHeight, info.component)
            info.spanX = toWidgetSpan.x
            info.spanY = toWidgetSpan.y
            info.minSpanX = info.spanX
            info.minSpanY = info.spanY
            info.mIs23to22 = true
        } else if (Point(info.targetCellWidth, info.targetCellHeight) in fromWidgetSpan) {
            info.mIs23to22 = false
            logTargetCellNotIs2x2(
                info.label, info.spanX, info.spanY,
                info.targetCellWidth, info.targetCellHeight, info.component)
        } else {
            info.mIs23to22 = false
            logNotChangeSpan(
                info.label, info.spanX, info.spanY, info.component)
        }
    }

    @JvmStatic
    fun shouldChangeSpan(spanX: Int, spanY: Int, minHeight: Int, minWidth: Int): Boolean {
        if (!FEATURE_ENABLE) {
            return false
        }
        return (Point(spanX, spanY) in fromWidgetSpan
                && shouldReshapeToSquareCellSizeXY(minHeight, minWidth))
    }

    /**
     * Compares the shorter minimum side with the longer one. For example, 280 by 300 gives 0.933,
     * above 0.85, so the widget is reshaped; 200 by 300 gives 0.667, so it is not. When both sides
     * are 0 the division yields NaN, and NaN > 0.85 is false.
     */
    private fun shouldReshapeToSquareCellSizeXY(minHeight: Int, minWidth: Int): Boolean {
        return min(minHeight, minWidth).toFloat() / max(minHeight, minWidth).toFloat() >
                RESHAPE_THRESHOLD
    }

    private fun logNotChangeSpan(label: String, spanX: Int, spanY: Int, component: ComponentName) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "label: $label This is a $spanX x$spanY should not to 2x2 widget. "
                        + "The ratio of the short side to the long side is less than 0.95 "
                        + "component: $component")
        }
    }

    private fun logShouldChangeSpan(label: String, spanX: Int, spanY: Int, minWidth: Int,
        minHeight: Int, component: ComponentName
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "label: $label minHeight=$minHeight minWidth=$minWidth This is a"
                        + " $spanX x$spanY should to 2x2 widget. component: $component")
        }
    }

    private fun logTargetCellNotIs2x2(label: String, spanX: Int, spanY: Int, targetCellWidth: Int,
        targetCellHeight: Int, component: ComponentName
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "label: $label This is a $spanX x$spanY should not to 2x2 widget. "
                        + "The targetCellWidth:$targetCellWidth, targetCellHeight:"
                        + "$targetCellHeight component: $component")
        }
    }

    /**
     * Makes the same decision for a placed item: span and minimum sizes come from the item, label
     * and target cell size from the provider. It tests the target cell first, yet reaches the same
     * three outcomes as the other overload, and it does not touch mIs23to22.
     */
    @JvmStatic
    fun changeSpan(itemInfo: LauncherAppWidgetInfo, providerInfo: AppWidgetProviderInfo) {
        if (!FEATURE_ENABLE) {
            return
        }
        if (Point(itemInfo.spanX, itemInfo.spanY) !in fromWidgetSpan) {
            return
        }
        if (Point(providerInfo.targetCellWidth, providerInfo.targetCellHeight) in fromWidgetSpan) {
            logTargetCellNotIs2x2(
                providerInfo.label, itemInfo.spanX, itemInfo.spanY,
                providerInfo.targetCellWidth, providerInfo.targetCellHeight, itemInfo.providerName)
        } else if (shouldChangeSpan(itemInfo.spanX, itemInfo.spanY, itemInfo.minHeight,
                itemInfo.minWidth)
        ) {
            logShouldChangeSpan(
                providerInfo.label, itemInfo.spanX, itemInfo.spanY, itemInfo.minWidth,
                itemInfo.minHeight, itemInfo.providerName)
            itemInfo.setSpanXY(toWidgetSpan.x, toWidgetSpan.y)
            itemInfo.minSpanX = toWidgetSpan.x
            itemInfo.minSpanY = toWidgetSpan.y
        } else {
            logNotChangeSpan(providerInfo.label, itemInfo.spanX, itemInfo.spanY, itemInfo.providerName)
        }
    }
}
