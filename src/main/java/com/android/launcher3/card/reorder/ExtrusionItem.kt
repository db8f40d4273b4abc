/*
 * Moves one item view that was pushed off its workspace page onto a later page. The view's
 * ItemInfo and layout params are read once, at construction. addToAfterPage starts the search on
 * the page after the item's current CellLayout. addToNextPage then checks one page per recursive
 * call, and calls addToNewPage to commit an extra empty screen once the search runs past the last
 * page, within the mode's page limit. addToScreen does the actual placement: it re-adds the view,
 * updates its params, may record a cell for the other orientation, and writes the move to the
 * database.
 */
package com.android.launcher3.card.reorder

import com.android.launcher.Launcher
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.WorkspaceLayoutManager
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.widget.LauncherAppWidgetHostView
import com.oplus.basecommon.log.LogUtils
import android.view.View
import java.util.ArrayList
import java.util.Arrays

/**
 * mCellLayout is the page the item sits on now, and the search for room starts on the page after
 * it.
 */
class ExtrusionItem(
    private var mLauncher: Launcher,
    private var mCellLayout: CellLayout,
    /**view.getTag() must be an ItemInfo, and the view's layout params must be CellLayoutLayoutParams*/
    var extrusionView: View,
) {
    companion object {
        private const val TAG = "LCR_ExtrusionItem"
    }

    val info: ItemInfo
    /**
     * Cell count the item covers, for example 4 for a 2x2 widget.
     */
    val area: Int
    val lp: CellLayoutLayoutParams
    /**
     * x and y are copied from lp once, so toString shows the position at construction even after
     * lp changes.
     */
    val x: Int
    val y: Int

    /**
     * A tag that is not an ItemInfo, or params of another type, makes these casts throw at
     * construction.
     */
    init {
        val tmpInfo = extrusionView.tag as ItemInfo
        info = tmpInfo
        area = tmpInfo.spanY * tmpInfo.spanX
        lp = extrusionView.layoutParams as CellLayoutLayoutParams
        x = lp.x
        y = lp.y
    }

    /**return true if added successfully*/
    private fun addToNewPage(): Boolean {
        var result = false
        val workspace: OplusWorkspace = mLauncher.workspace
        // New empty screens must be committed to get real screen ids, and an empty result means no
        // page was made.
        workspace.addExtraEmptyScreens()
        val screenIds = workspace.commitExtraEmptyScreens()
        if (screenIds.isEmpty()) {
            return false
        }
        // Only the first committed screen is used for the item.
        val newScreenId = screenIds.array[0]
        val newNextEmptyCellLayout = workspace.getScreenWithId(newScreenId) as? OplusCellLayout
        if (newNextEmptyCellLayout == null) {
            return false
        }
        // The cell starts at -1,-1, and findCellForSpan writes into it the top-left corner of a
        // free spanX by spanY area when it finds one.
        val cell = intArrayOf(-1, -1)
        val find = newNextEmptyCellLayout.findCellForSpan(cell, info.spanX, info.spanY)
        val index = workspace.indexOfChild(newNextEmptyCellLayout)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "addToNewPage(), $this, index=$index" +
                        ", count=${workspace.childCount}" +
                        ", newScreenId=$newScreenId" +
                        ", find=$find" +
                        ", emptyCell${cell.contentToString()}"
            )
        }
        if (find) {
            result = addToScreen(newNextEmptyCellLayout, newScreenId, cell)
        }
        return result
    }

    /**return true if added successfully*/
    private fun addToNextPage(nextPageIndex: Int): Boolean {
        var result = false
        val workspace: OplusWorkspace = mLauncher.workspace
        val nextCellLayout = workspace.getChildAt(nextPageIndex) as? OplusCellLayout
        // Example: with 3 pages and nextPageIndex 3, getChildAt returns null and 3 >= 2, so a new
        // page is made if the mode allows more than 3 pages. If the index is at or past that
        // limit, the null check below returns false instead.
        val isLastCellLayoutPage = nextCellLayout == null
                && (nextPageIndex >= workspace.childCount - 1)
                && (nextPageIndex < LauncherModeManager.getInstance().getMaxWorkspacePages())

        if (isLastCellLayoutPage) {
            return addToNewPage()
        }

        if (nextCellLayout == null) {
            LogUtils.d(
                TAG,
                "addToNextPage(), $this, nextPageIndex=$nextPageIndex" +
                        ", count=${workspace.childCount}" +
                        ", nextCellLayout already null, return."
            )
            return result
        }

        var nextCellLayoutScreenId = workspace.getIdForScreen(nextCellLayout)
        // A page that is still an extra empty screen has no lasting id, so it is committed first.
        // If the commit returns no ids, the id becomes -1 and addToScreen refuses it.
        if (WorkspaceLayoutManager.EXTRA_EMPTY_SCREEN_IDS.contains(nextCellLayoutScreenId)) {
            val screenIds = workspace.commitExtraEmptyScreens()
            val array = screenIds.array
            val committedScreenId = if (array.isEmpty()) -1 else array[0]
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "addToNextPage() reset for EmptyScreens, $this" +
                            ", $nextCellLayoutScreenId --> $committedScreenId" +
                            " ,intArray=${array.toConcatString()}" +
                            ", workspace.screenOrder=${workspace.screenOrder.toConcatString()}"
                )
            }
            nextCellLayoutScreenId = committedScreenId
        }

        val cell = intArrayOf(-1, -1)
        val find = nextCellLayout.findCellForSpan(cell, info.spanX, info.spanY)
        if (find) {
            result = addToScreen(nextCellLayout, nextCellLayoutScreenId, cell)
        } else {
            // The page is full, so the search moves one page on. It stops at a page with room, at
            // a missing page, or when a new page is made.
            result = addToNextPage(nextPageIndex + 1)
        }
        return result
    }

    /**return true if added successfully*/
    fun addToAfterPage(): Boolean {
        // The item is locked to the grid before any target page is chosen.
        lp.isLockedToGrid = true
        val workspace: OplusWorkspace = mLauncher.workspace
        return addToNextPage(workspace.indexOfChild(mCellLayout) + 1)
    }

    fun setUseTmpCoords(useTmpCoords: Boolean) {
        lp.setUseTmpCoords(useTmpCoords)
    }

    /**
     * The label prefix depends on the view's type; any view not matched here is logged as an icon.
     */
    override fun toString(): String {
        var log: String
        if (extrusionView is LauncherCardView) {
            log = "Card#${info.title}"
        } else if (extrusionView is LauncherAppWidgetHostView) {
            log = "Widget#${info.title}"
        } else if (extrusionView is FolderIcon) {
            log = "Folder#${info.title}, info.hasExtendedGrids = ${info.hasExtendedGrids()}"
        } else if (extrusionView is StackGroupView) {
            log = "Stack#${info.title}"
        } else {
            log = "Icon#${info.title}"
        }
        log = "{ $log(${extrusionView.hashCode()})" +
                ", id=${info.id}" +
                ", type=${info.itemType}" +
                ", x=${x}" +
                ", y=${y}" +
                ", cell[${info.cellX}, ${info.cellY}]" +
                ", span[${info.spanX}, ${info.spanY}]" +
                " }"
        return log
    }

    /**
     * @return true if success.
     * */
    private fun addToScreen(
        cellLayout: OplusCellLayout?,
        screenId: Int,
        cell: IntArray
    ): Boolean {
        // Without a model writer nothing is moved, and the view stays as it is.
        val modelWriter = mLauncher.modelWriter
        if (modelWriter == null) {
            return false
        }
        if (screenId < 0) {
            LogUtils.i(
                TAG,
                "addToScreen(${hashCode()}),false," +
                        "screenId=$screenId"
            )
            return false
        }

        extrusionView.visibility = View.VISIBLE
        var result = false
        if (cellLayout != null) {
            val index = mLauncher.workspace.indexOfChild(cellLayout)
            (extrusionView as? LauncherCardView)?.markKeepResumedStateOnDetach(true)
            // The info gets the target cell before addInScreen, so the info and the placement
            // agree.
            info.setCellXY(cell[0], cell[1])

            // -100: desktop container
            result = mLauncher.workspace.addInScreen(
                extrusionView,
                -100,
                screenId,
                cell[0],
                cell[1],
                info.spanX,
                info.spanY
            )

            // The params are set to the same cell and span whatever addInScreen returned.
            lp.setAllCellAndSpan(cell[0], cell[1], info.spanX, info.spanY)
            lp.isLockedToGrid = true
            // With rotation layout switching, the ItemInfos already on the target page are
            // gathered so a free cell for the other orientation can be found and stored in the
            // info.
            if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                val currentItems = ArrayList<ItemInfo>()
                mLauncher.getDragViewOnCellLayout(cellLayout.getScreenId()).forEach { item ->
                    (item.tag as? ItemInfo)?.let { currentItems.add(it) }
                }
                val vacantCell = IntArray(2)
                ScreenRotationHelper.findVacantCellInOtherOrientationWithBuild(
                    cellLayout,
                    vacantCell,
                    info.spanX,
                    info.spanY,
                    currentItems
                )
                info.setAnotherCellXY(vacantCell[0], vacantCell[1])
                extrusionView.tag = info
            }
            // This uses lp.cellX and lp.cellY, which the lines above set to the chosen cell, and
            // the same desktop container and target screen.
            modelWriter.moveItemInDatabase(info, -100, screenId, lp.cellX, lp.cellY)

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "addToScreen(${cellLayout.hashCode()})" +
                            ", $this" +
                            ", addTo=${Arrays.toString(cell)}" +
                            ", screenId:${info.screenId}" +
                            "-->$screenId" +
                            ", index=$index" +
                            ", result=$result"
                )
            }
        }
        // Stays false when cellLayout is null, even though the view was already made visible.
        return result
    }

}
