/*
 * Provides helpers for resizing launcher icons inside a resize frame: the frame's handle radius,
 * whether the frame should fit the icon, and animating an icon to a new span. A single-span icon
 * in container -101 is not resized. Instead, toBigIconForHotseat picks candidate workspace pages,
 * and findCellAndAddBigIcon searches each page for a free area of the item's max span. When one is
 * found, it rewrites the item's cell, span, screen and container, removes the view from its old
 * place and adds it to that screen. After a success, the database is updated and the workspace
 * snaps to the new page once a short delay has passed.
 */
package com.android.launcher.layout.resizeframeanim

import android.widget.Toast
import com.android.common.util.IconUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher3.BaseActivity
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.folder.big.FolderManager
import com.android.launcher3.model.data.ItemInfo
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.JvmStatic

object ItemResizeFrameAnimUtils {
    /**
     * Milliseconds passed to postDelayed before snapping to the page that received the moved icon.
     */
    private const val SNAP_ADDED_PAGE_DELAY = 100L
    const val TAG = "ItemResizeFrameAnimUtils"

    data class LayoutGapParams(
        var from: Float,
        var to: Float
    )

    /**
     * Returns true only when a maxSpanX by maxSpanY area is free on the page at screenIndex and
     * addInScreen succeeds. It returns false if that index holds no CellLayout or no area fits.
     * The item's cell, span, screen and container are all written before removeItem and
     * addInScreen, so the view is re-added at the new spot.
     */
    @JvmStatic
    private fun findCellAndAddBigIcon(launcher: Launcher, bigIcon: BubbleTextView?, itemInfo: ItemInfo, screenIndex: Int, workspace: OplusWorkspace): Boolean {
        val cl = workspace.getChildAt(screenIndex) as? CellLayout
        if (cl == null) {
            if (LogUtils.isLoggableDebug()) {
                val sb = StringBuilder()
                sb.append("findCellAndAddBigIcon, cl is null! screenIndex=").append(screenIndex).append(",count=").append(workspace.getChildCount())
                LogUtils.d(TAG, sb.toString())
            }
            return false
        }

        // -201 marks the extra empty screen; commit it to get a real screen id
        var screenId: Int = workspace.getIdForScreen(cl!!)
        if (screenId == -201) {
            val intArrayExtraEmptyScreens = workspace.commitExtraEmptyScreens()
            // The first id returned by the commit becomes the item's screen id.
            screenId = intArrayExtraEmptyScreens.array[0]
        }
        val cellXY = intArrayOf(-1, -1)
        /**
         * Both coordinates are still checked to be non-negative after a true result before
         * anything is moved.
         */
        if (cl!!.findCellForSpan(cellXY, itemInfo.maxSpanX, itemInfo.maxSpanY)) {
            val foundCellX = cellXY[0]
            if (foundCellX >= 0) {
                val foundCellY = cellXY[1]
                if (foundCellY >= 0) {
                    itemInfo.setCellAndSpan(cellXY[0], cellXY[1], itemInfo.maxSpanX, itemInfo.maxSpanY)
                    itemInfo.screenId = screenId
                    itemInfo.container = -100
                    bigIcon?.applyItemInfoToIconParams()
                    if (LogUtils.isLoggableDebug()) {
                        val currentPage = workspace.mCurrentPage
                        val cellXYToString = cellXY.contentToString()
                        LogUtils.d(TAG, "findCellAndAddBigIcon mCurrentPage=$currentPage,screenId=$screenId, cellXY = $cellXYToString")
                    }
                    launcher.removeItem(bigIcon, itemInfo, false)
                    launcher.getModelWriter().notifyTaskbarDelete(listOf(itemInfo))

                    // Only CellLayoutLayoutParams carry cell coordinates; any other params type is
                    // left untouched.
                    var lp = bigIcon?.getLayoutParams()
                    if (lp !is CellLayoutLayoutParams) {
                        lp = null
                    }

                    val layoutParams : CellLayoutLayoutParams? = lp as CellLayoutLayoutParams?
                    if (layoutParams != null) {
                        layoutParams.setAllCellAndSpan(itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY)
                    }
                    bigIcon?.updateMorphIcon()
                    return workspace.addInScreen(bigIcon, itemInfo)

                }

            }

        }
        return false
    }
    /**
     * Scales a dimension by the device icon size divided by the theme's badge baseline. Items
     * spanning more than one cell in both directions use the 2x2 dimension, and every other item
     * uses the 1xx one. For example, a 150 px icon with a baseline of 100 and a 20 px dimension
     * gives 30.
     */
    @JvmStatic
    fun getHandleRadius(launcher: Launcher, info: ItemInfo): Float {
        val iconDiameter = launcher.getDeviceProfile().icon().iconSizePx.toFloat()
        val badgeBaseLine = LauncherIconConfig.getInstance().badgeBaseLine
        return if (info.spanX > 1 && info.spanY > 1) {
            launcher.getResources().getDimensionPixelSize(R.dimen.handel_radius_2x2) * (iconDiameter / badgeBaseLine)
        } else {
            launcher.getResources().getDimensionPixelSize(R.dimen.handel_radius_1xx) * (iconDiameter / badgeBaseLine)
        }
    }

    /**
     * Returns true for item types 3, 0, 100 or 225 under the default theme. Type 100 is also true
     * whenever isOOSDefaultRoundRadius holds, whatever the theme, because && binds tighter than
     * ||.
     */
    @JvmStatic
    fun needFittingResizeFrame(info: ItemInfo): Boolean {
        return ((info.itemType == 3 || info.itemType == 0 || info.itemType == 100 || info.itemType == 225)
                && LauncherIconConfig.getInstance().isDefaultTheme
                || (info.itemType == 100 && IconUtils.isOOSDefaultRoundRadius()))
    }

    @JvmStatic
    fun resizeAnimToSpan(bubbleTextView: BubbleTextView, spanX: Int, spanY: Int) {
        val itemInfo = bubbleTextView.mInfo
        // A single-span item in container -101 leaves here for toBigIconForHotseat and never
        // reaches the resize preview.
        var isHotseatSingleSpan = itemInfo != null && itemInfo.container == -101
                && (itemInfo != null && itemInfo.spanX == 1)
        if (isHotseatSingleSpan) {
            toBigIconForHotseat(bubbleTextView)
            return
        }
        val resizeFrameAnimManager = bubbleTextView.getParams().getmFrame()?.frame?.getResizeFrameAnimManager()
        if (resizeFrameAnimManager == null) {
            return
        }
        val cellX = itemInfo.cellX
        val cellY = itemInfo.cellY
        // The grid is the view's grandparent; if it is not an OplusCellLayout, the method returns
        // without animating.
        val numColumns = (bubbleTextView.getParent()?.getParent() as? OplusCellLayout)?.countX
                ?: return
        val parent: OplusCellLayout = (bubbleTextView.getParent()?.getParent() as? OplusCellLayout)
                ?: return
        val numRows = parent.countY
        // When the new span would run past the grid edge, the start is pulled back so the item
        // ends at the edge. For example, with 4 columns, cellX 3 and spanX 2, x becomes 2;
        // otherwise the current cell is kept.
        resizeFrameAnimManager.doPreviewPositionChangeAnim(if (cellX + spanX > numColumns) numColumns - spanX else cellX, if (cellY + spanY > numRows) numRows - spanY else cellY, spanX, spanY, 0f, 0f, true)
        // After the preview, the frame gets its out-of-bounds handling if the span cannot fit in
        // the other orientation, and its unfinished-switch handling otherwise.
        val orientationCheckResult = ScreenRotationHelper.checkResizeInOtherOrientation(parent, itemInfo, spanX, spanY)
        if (!orientationCheckResult.canResize) {
            val handler = bubbleTextView.getParams().getmFrame()?.frame
            if (handler == null) {
                return
            }
            handler.dealWhenItemOutOfBounds()
        } else {
            val handler = bubbleTextView.getParams().getmFrame()?.frame
            if (handler == null) {
                return
            }
            handler.dealWhenItemNotFinishSwitch()
        }
    }

    /**
     * With an extra empty screen present, it tries the last two pages in order. Otherwise it tries
     * only the last page, and on failure adds an extra empty screen and calls itself, which then
     * takes the first branch. The outer call continues with added still false, so the database
     * update and snap run once, in the inner call. At the page limit, a toast is shown and nothing
     * moves.
     */
    @JvmStatic
    private fun toBigIconForHotseat(smallIcon: BubbleTextView) {
        val launcher = BaseActivity.fromContext(smallIcon.getContext()) as? Launcher ?: return
        val workspace = launcher.getWorkspace()
        val hasExtraEmptyScreens = workspace.hasExtraEmptyScreens()
        val itemInfo = smallIcon.mInfo
        var added = false
        if (hasExtraEmptyScreens) {
            // Try the last two pages, which include the extra empty screen
            for (screenIndex in workspace.getChildCount() - 2 until workspace.getChildCount()) {
                added = findCellAndAddBigIcon(launcher, smallIcon, itemInfo!!, screenIndex, workspace)
                if (added) {
                    break
                }
            }
        } else {
            added = findCellAndAddBigIcon(launcher, smallIcon, itemInfo!!, workspace.getChildCount() - 1, workspace)
            if (!added) {
                if (workspace.getChildCount() >= LauncherModeManager.getInstance().getMaxWorkspacePages()) {
                    Toast.makeText(launcher, launcher.getString(R.string.out_of_space_of_workspace_and_reduce_page), Toast.LENGTH_SHORT).show()
                    return
                }
                workspace.addExtraEmptyScreens()
                toBigIconForHotseat(smallIcon)
            }
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "toBigIconForHotseat: screenId = ${itemInfo.screenId}, itemInfo = $itemInfo")
        }
        if (added) {
            FolderManager.updateDatabase(launcher, itemInfo!!)

            // The page index is looked up from the item's new screen id in screenOrder when the
            // delayed task runs.
            workspace.postDelayed({
                workspace.snapToPage(workspace.screenOrder.indexOf(itemInfo.screenId))
            }, SNAP_ADDED_PAGE_DELAY)
        }
    }

    enum class LayoutParamType{
    CANVAS_TRANS_X,
    LEFT_MARGIN,
    TOP_MARGIN,
    WIDTH,
    HEIGHT,
    RADIUS,
    TRANS_X,
    TRANS_Y
    }
}
