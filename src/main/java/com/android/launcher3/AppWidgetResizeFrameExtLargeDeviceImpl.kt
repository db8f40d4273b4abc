/*
 * Variant for large devices: it makes the snapped-rect hook a no-op, so the rect's bottom is left
 * as is. Widget padding is resolved the same way as in the parent.
 */
package com.android.launcher3

import android.graphics.Rect

import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.LauncherAppWidgetHostView

open class AppWidgetResizeFrameExtLargeDeviceImpl : AppWidgetResizeFrameExtOplusImpl() {
    override fun getSnappedRectRelativeToDragLayerExitPoint(
        src: Rect,
        height: Int,
        widgetView: LauncherAppWidgetHostView) {
    }

    override fun updateCustomWidgetPadding(
        src: Rect,
        widgetView: LauncherAppWidgetHostView
    ): Rect {
        return if (widgetView is CustomLauncherAppWidgetHostView) {
            widgetView.customWidgetPadding
        } else {
            super.updateCustomWidgetPadding(src, widgetView)
        }
    }
}
