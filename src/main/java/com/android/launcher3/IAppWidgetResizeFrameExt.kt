/*
 * Extension hooks for the widget resize frame: one returns an adjusted padding rectangle, the
 * other adjusts snapping and returns nothing.
 */
package com.android.launcher3

import android.graphics.Rect
import com.android.launcher3.widget.LauncherAppWidgetHostView

interface IAppWidgetResizeFrameExt {
    fun updateCustomWidgetPadding(src: Rect, widgetView: LauncherAppWidgetHostView): Rect
    fun getSnappedRectRelativeToDragLayerExitPoint(src: Rect, height: Int, widgetView: LauncherAppWidgetHostView)

}
