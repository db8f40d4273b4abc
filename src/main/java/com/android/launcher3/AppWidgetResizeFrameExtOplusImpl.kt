/*
 * Default resize-frame extension. Its factory method returns this same instance whatever base is
 * given. The snapped-rect hook sets the rect's height in place, and custom host views supply their
 * own padding.
 */
package com.android.launcher3

import android.graphics.Rect

import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.oplus.ext.core.IExtCreator

open class AppWidgetResizeFrameExtOplusImpl :
    IAppWidgetResizeFrameExt, IExtCreator<IAppWidgetResizeFrameExt> {
    override fun createExtWith(base: Any?): IAppWidgetResizeFrameExt {
        return this
    }

    override fun getSnappedRectRelativeToDragLayerExitPoint(src: Rect, height: Int, widgetView: LauncherAppWidgetHostView) {
        // Mutates src in place; for example, top 100 and height 300 give bottom 400.
        src.bottom = src.top + height
    }

    override fun updateCustomWidgetPadding(src: Rect, widgetView: LauncherAppWidgetHostView): Rect {
        return if (widgetView is CustomLauncherAppWidgetHostView) {
            widgetView.customWidgetPadding
        } else {
            // Non-custom views keep the incoming rect unchanged.
            src
        }
    }
}
