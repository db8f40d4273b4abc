/*
 * Reports the start and end of a drag of a card, or of a widget with a positive mCardType, to the
 * launcher's assistant drag callback. Both methods classify the drag the same way and take type,
 * id and host id from either the widget info (with host id fixed at 1) or the card info. The
 * widget info wins when both checks hold. Other drags and a null launcher send nothing, though the
 * check is still logged.
 */
package com.android.launcher3.dragndrop

import android.graphics.Rect

import com.android.launcher3.DropTarget
import com.android.launcher3.Launcher
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.oplus.basecommon.log.LogUtils

import kotlin.jvm.JvmStatic

object OplusDragUtil {
    private const val TAG = "OplusDragUtil"

    @JvmStatic
    fun notifyWidgetDragEndIfNeeded(launcher: Launcher?, d: DropTarget.DragObject, success: Boolean) {
        // A card drag is recognised by its view, so its dragInfo must be a LauncherCardInfo for
        // the casts below to succeed.
        val isGlobalDragCard = d.originalView is LauncherCardView
        val isGlobalDragWidget = d.dragInfo is LauncherAppWidgetInfo && (d.dragInfo as LauncherAppWidgetInfo).mCardType > 0

        LogUtils.i("Drag", TAG, "notifyWidgetDragEndIfNeeded, isGlobalDragCard = $isGlobalDragCard, isGlobalDragWidget $isGlobalDragWidget")

        if (isGlobalDragCard || isGlobalDragWidget) {
            // The result code is 0 on success and 1 on failure; the trailing 2 is passed
            // unchanged.
            val dragResultInfo = DragResultInfo(
               (if (isGlobalDragWidget) (d.dragInfo as LauncherAppWidgetInfo).mCardType else (d.dragInfo as LauncherCardInfo).mCardType),
               (if (isGlobalDragWidget) (d.dragInfo as LauncherAppWidgetInfo).appWidgetId else (d.dragInfo as LauncherCardInfo).mCardId),
                if (isGlobalDragWidget) 1 else (d.dragInfo as LauncherCardInfo).mHostId,
                if (success) 0 else 1,
                2
            )
            if (launcher != null) {
                launcher.assistantDragCallBack?.notifyWidgetDragEnd(dragResultInfo)
            }
        }
    }

    @JvmStatic
    fun notifyStartWidgetDragIfNeeded(launcher: Launcher?, d: DropTarget.DragObject) {
        val isGlobalDragCard = d.originalView is LauncherCardView
        val isGlobalDragWidget = d.dragInfo is LauncherAppWidgetInfo && (d.dragInfo as LauncherAppWidgetInfo).mCardType > 0

        LogUtils.i("Drag", TAG, "notifyStartWidgetDragIfNeeded, isGlobalDragCard = $isGlobalDragCard, isGlobalDragWidget $isGlobalDragWidget")

        if (isGlobalDragWidget || isGlobalDragCard) {
            // If the launcher or its drag layer is null, the rect stays all zero and the touch
            // point is used unshifted.
            val dragRect = Rect()
            if (launcher != null) {
                launcher.dragLayer?.getDescendantRectRelativeToSelf(d.dragView, dragRect)
            }
            // The touch position is made relative to the drag view's rect in the drag layer; for
            // example, touch 300 with left 100 gives 200.
            val touchX: Int = d.dragView.getTouchX() - dragRect.left
            val touchY: Int = d.dragView.getTouchY() - dragRect.top
            val widgetRect: Rect = if (isGlobalDragWidget) {
                (d.originalView as LauncherAppWidgetHostView).widgetCornerRect
            } else {
                (d.originalView as LauncherCardView).cardContentBounds
            }
            // The arguments run: type, id, host id, content size, touch point, content top-left,
            // then the fixed values 2 and 0.
            val dragCardInfo = DragCardInfo(
                (if (isGlobalDragWidget) (d.dragInfo as LauncherAppWidgetInfo).mCardType else (d.dragInfo as LauncherCardInfo).mCardType),
                (if (isGlobalDragWidget) (d.dragInfo as LauncherAppWidgetInfo).appWidgetId else (d.dragInfo as LauncherCardInfo).mCardId),
                (if (isGlobalDragWidget) 1 else (d.dragInfo as LauncherCardInfo).mHostId),
                widgetRect.width(),
                widgetRect.height(),
                touchX.toFloat(),
                touchY.toFloat(),
                widgetRect.left,
                widgetRect.top,
                2,
                0
            )
            if (launcher != null) {
                launcher.assistantDragCallBack?.notifyStartWidgetDrag(dragCardInfo)
            }
        }
    }
}
