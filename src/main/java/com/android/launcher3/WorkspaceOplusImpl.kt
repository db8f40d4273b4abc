/*
 * Workspace extension created through IExtCreator: createExtWith stores the host Workspace and
 * returns this instance as the IWorkspaceExt. markDragViewUnoccupied finds the CellLayout holding
 * a dragged item, records its screen id for card reordering and frees its cells.
 * onInterceptShouldFlingForVelocity narrows the default fling decision according to the overlay
 * translation and the type of display.
 */
package com.android.launcher3

import android.view.View
import com.android.common.util.ScreenUtils
import com.android.launcher3.card.reorder.CardReorderInject
import com.android.launcher3.celllayout.CellInfo
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.android.overlay.OverlayUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.ext.core.IExtCreator

class WorkspaceOplusImpl : IExtCreator<IWorkspaceExt>, IWorkspaceExt {
    companion object {
        private const val TAG = "WorkspaceOplusImpl"
        private const val NUM_SIX = 6
        private const val NUM_THREE = 3
        private const val NUM_TWELVE = 12
    }

    /**
     * Set by createExtWith and null until then, or when base is not a Workspace, so reads of it
     * through the host yield null.
     */
    private var mHost: Workspace<*>? = null

    override fun markDragViewUnoccupied(dragInfo: CellInfo?, dragObject: DropTarget.DragObject) {
        // Returns early when there is no drag info or it holds no cell.
        val cell: View? = dragInfo?.cell ?: return
        // Mark the view of unoccupied in CellLayout
        var layout = if (cell is LauncherAppWidgetHostView) {
            val contentViewParent = dragObject.dragView?.getContentViewParent()
            (contentViewParent?.parent) as? CellLayout
        } else {
            cell?.getParent()?.parent as? CellLayout
        }
        // Falls back to the current drag target layout when no CellLayout was found.
        if (layout == null) {
            layout = mHost?.mDragTargetLayout
            LogUtils.d(TAG, "markDragViewUnoccupied(), mark mDragTargetLayout.")
        }
        // Stores -1 when no layout was found at all, and the unoccupy call is then skipped.
        CardReorderInject.cardFromScreenId = layout?.getScreenId() ?: -1
        layout?.markCellsAsUnoccupiedForView(cell)
    }

    /**
     * Returns false whenever superResult is false; otherwise the allowed overlay offset depends on
     * the display type.
     */
    override fun onInterceptShouldFlingForVelocity(mOverlayTranslation: Float, superResult: Boolean, deviceProfile: DeviceProfile): Boolean {
        val screenWidth = deviceProfile.config().widthPx
        LogUtils.d(TAG, "onInterceptShouldFlingForVelocity:screenWidth:$screenWidth mOverlayTranslation " +
                "$mOverlayTranslation superResult $superResult")
        if (!ScreenUtils.hasLargeDisplayFeatures()) {
            // On displays without large-display features a fling is allowed below a third of the
            // width; e.g. a width of 1080 allows offsets under 360.
            return Math.abs(mOverlayTranslation) < screenWidth / NUM_THREE && superResult
        } else if (ScreenUtils.isTablet()) {
            // Tablets allow a twelfth of the width, or a third when the Google Assistant screen is
            // selected.
            val numInt = if (!OverlayUtils.selectedGoogleAssistantScreen()) {
                NUM_TWELVE
            } else {
                NUM_THREE
            }
            return Math.abs(mOverlayTranslation) < screenWidth / numInt && superResult
        } else if (ScreenUtils.isLargeDisplayDevice()) {
            val deviceProfile1 = mHost?.mLauncher?.getDeviceProfile()
            // On two-panel large displays with the overlay still offset, the limit is a sixth of
            // the width.
            if (deviceProfile1?.config()?.isTwoPanels == true && Math.abs(mOverlayTranslation).compareTo(0f) != 0) {
                LogUtils.d(TAG, "fling when OverlayTranslation still running")
                return Math.abs(mOverlayTranslation) < screenWidth / NUM_SIX && superResult
            }
        }
        // In all other cases a fling is allowed only when the overlay is fully at rest at 0.
        return Math.abs(mOverlayTranslation).compareTo(0f) == 0 && superResult
    }

    override fun createExtWith(base: Any?): IWorkspaceExt {
        mHost = base as? Workspace<*>
        return this
    }

}
