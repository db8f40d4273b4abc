/*
 * Pre-screens taskbar touch events. It swallows rapid repeated taps on subscribe items, closes
 * open floating views and the file manager when the touch lands outside the areas that should keep
 * them open, and otherwise lets the event continue. The fast-click check keeps the timestamp of
 * the last accepted tap in shared object state. isTouchFromGesture tests a gesture bit in the
 * event's edge flags.
 */
package com.android.launcher3.taskbar

import android.graphics.PointF
import android.view.MotionEvent
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.folder.Folder
import com.android.launcher3.hotseat.subscribe.SubscribeUtils
import com.android.launcher3.taskbar.filemanager.FileManagerUtils
import com.android.launcher3.taskbar.navbar.TaskbarNavbarUtils
import com.android.launcher3.views.ActivityContext
import kotlin.math.abs

object TaskbarTouchHelper {

    /**
     * The point which we previously received a down event for dragging.
     */
    @JvmStatic
    val lastRawPoint = PointF()

    @JvmStatic
    var isStillInTouch = false

    /**
     * If this flag is set to true, start dragging will be prevented.
     */
    @JvmStatic
    var forceNotStartDragAndDrop = false

    /**
     * If this flag is set to true, the unstashed touchable region is used for the taskbar.
     */
    @JvmStatic
    var forceUseUnstashedTouchableRegion = false

    @JvmStatic
    var hasDragAndDropEnable = false

    /**
     * Distinguish event source, under gesture operation.
     */
    @JvmStatic
    var isTouchFromGesture = false
    /**
     * Bit tested against MotionEvent.edgeFlags in isTouchFromGesture(ev).
     */
    const val EDGE_GESTURE = 512

    private const val FAST_CLICK_THRESHOLD = 500L
    /**
     * Starts at -1, so the first tap is always far outside the threshold and accepted.
     */
    private var lastSubscribeDownTime = -1L

    @JvmStatic
    fun interceptDispatchTouchEvent(
        ev: MotionEvent,
        dragLayer: OplusTaskbarDragLayer,
        activity: ActivityContext
    ): Boolean {
        // Swallow fast repeated clicks on subscribe items.
        if (SubscribeUtils.isEventOverTaskbarTypeItems(
                true, false, false, ev, dragLayer
            ) && isFastClick()
        ) {
            // Returning true consumes the event, so nothing below runs for a swallowed fast click.
            return true
        }
        // Close any open floating views of the matching types.
        val topOpenOrProgressView =
            AbstractFloatingView.getTopOpenViewWithType(
                activity,
                131073
            )
        if (topOpenOrProgressView != null) {
            val isEventOverSubscribeItems = SubscribeUtils.isEventOverTaskbarTypeItems(
                false, true, true, ev, dragLayer
            )
            val isEventOverNavContainer = TaskbarNavbarUtils.isEventOverNavContainer(ev, dragLayer)
            // A folder is kept open when the touch is inside it or over subscribe items, the nav
            // container or type-205 overlay items, unless it is on the folder's own icon. For
            // example, tapping the icon closes it now, tapping inside leaves it open, and tapping
            // a 205 item closes it after 150 ms.
            if (topOpenOrProgressView is Folder) { // A floating folder.
                val folderIcon = topOpenOrProgressView.folderIcon
                val eventOverFolderIcon = dragLayer.isEventOverView(folderIcon, ev)
                val eventOverFolder = dragLayer.isEventOverView(topOpenOrProgressView, ev)
                val eventOverOverlayItems = SubscribeUtils.isEventOverTaskbarSubscribeItem(
                    205, ev, dragLayer
                )
                if (!eventOverFolderIcon && (eventOverFolder || isEventOverSubscribeItems || isEventOverNavContainer
                            || eventOverOverlayItems)
                ) {
                    if (eventOverOverlayItems) {
                        closeFloatingFolderDelay(dragLayer, topOpenOrProgressView)
                    }
                } else {
                    topOpenOrProgressView.close(true)
                }
            } else {
                val eventOverOverlayItems = SubscribeUtils.isEventOverTaskbarSubscribeItem(
                    205, ev, dragLayer
                )
                // Any other floating view closes unless the touch is over type-205 items,
                // subscribe items or the nav container.
                if (!eventOverOverlayItems && !isEventOverSubscribeItems && !isEventOverNavContainer) {
                    topOpenOrProgressView.close(true)
                }
            }
        }
        val fileManager = FileManagerUtils.getInstance()
        // The visible file manager stays open only for touches over type-206 items or subscribe
        // items.
        if (fileManager.isFileManagerVisible) {
            val isEventOverShelfAppOverlayItems = SubscribeUtils.isEventOverTaskbarSubscribeItem(
                206, ev, dragLayer
            )
            val isEventOverSubscribeItems = SubscribeUtils.isEventOverTaskbarTypeItems(
                false, true, true, ev, dragLayer
            )
            if (!isEventOverShelfAppOverlayItems && !isEventOverSubscribeItems) {
                fileManager.closeFileManager()
            }
        }
        // Apart from the fast-click case, the event is never consumed here.
        return false
    }

    /**
     * Returns true if this click follows the previous one within the fast-click threshold.
     */
    private fun isFastClick(): Boolean {
        var fastClick = false
        // The timestamp moves only on accepted taps. With taps at 1000, 1300 and 1600 ms, 1300 is
        // fast (300 ≤ 500), but 1600 is accepted (600 > 500 from 1000). abs also treats a clock
        // that jumped backwards by more than 500 ms as a new tap.
        if (abs(System.currentTimeMillis() - lastSubscribeDownTime) > FAST_CLICK_THRESHOLD) {
            lastSubscribeDownTime = System.currentTimeMillis()
        } else {
            fastClick = true
        }
        return fastClick
    }

    /**
     * Closes the folder after a short delay, unless it is already closing.
     */
    private fun closeFloatingFolderDelay(dragLayer: OplusTaskbarDragLayer, folder: Folder) {
        // Nothing is scheduled when the drag layer has no parent or the folder is already closing.
        if (dragLayer.parent != null && !TaskbarUtils.isTaskbarFolderClosing(folder)) {
            dragLayer.handler.postDelayed({
                // Rechecked because the folder may have started closing during the 150 ms delay.
                if (!TaskbarUtils.isTaskbarFolderClosing(folder)) {
                    folder.close(true)
                }
            }, 150L)
        }
    }

    @JvmStatic
    fun isTouchFromGesture(ev: MotionEvent): Boolean {
        // Requires both a touch-source event and the EDGE_GESTURE bit. Mouse or other sources
        // return false even with the bit set.
        return ev.isTouchEvent && (ev.edgeFlags and EDGE_GESTURE) != 0
    }
}
