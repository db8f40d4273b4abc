/*
 * Converts launcher folder icons between a small footprint and an enlarged multi-cell footprint,
 * and supplies small queries used around that conversion. convertFolder picks the direction from
 * the folder's current grid state: shrinking goes through toSmallFolder, while enlarging first
 * picks one of three mutually exclusive layout options with setBigFolderType, then either resizes
 * in place with toBigFolder or, for a single-span hotseat folder, moves the icon to a workspace
 * page with toBigFolderForHotseat. Both resize paths ask the CellLayout to clear room, write the
 * new cell and span into the FolderInfo, the view tag and the layout params, then hand a commit
 * callback to ResizeFolderByMenuAnimUtils.buildConvertAnim. When the folder preview is scrolled
 * past its first page, the conversion waits in a scroll-end runnable until the preview snaps back.
 * One shared flag, isConvertAnimating, is set through setIsFolderConvertAnimating and makes
 * longClickEnable return false while it is true.
 */
package com.android.launcher3.folder.big

import android.animation.Animator
import android.graphics.Rect
import android.view.View
import android.widget.Toast

import com.android.common.util.AppFeatureUtils
import com.android.common.util.FontManager
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager
import com.android.launcher.layout.FocusHoverAnimManager
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.wallpaper.WallpaperUtil
import com.android.launcher3.BaseActivity
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.Workspace
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.resizeanimaton.ResizeFolderByMenuAnimUtils
import com.android.launcher3.folder.resizeanimaton.ResizeStateByMenu
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.CellAndSpan
import com.android.statistics.FolderStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.launchercommon.statistics.StatisticsHelper

import java.util.ArrayList
import java.util.Arrays

import kotlin.jvm.JvmStatic
import kotlin.math.absoluteValue
import kotlin.math.hypot

object FolderManager {
    private const val TAG = "FolderManager"
    const val RESIZE_FOLDER_ICON_ENABLE = false

    /**
     * Delay in milliseconds before the workspace snaps to the page that received a folder moved
     * out of the hotseat.
     */
    private const val SNAP_ADDED_PAGE_DELAY: Long = 100
    /**
     * Shared across all icons; read by longClickEnable and isFolderConvertAnimating, written only
     * by setIsFolderConvertAnimating.
     */
    private var isConvertAnimating = false

    /**
     * 转换大小文件夹
     */
    @JvmStatic
    fun convertBigFolder(folderIcon: FlexibleFolderIcon, bigFolderType: Int) {
        val focusFrameAnimManager: FocusHoverAnimManager? = folderIcon.getFocusFrameAnimManager()
        if (focusFrameAnimManager != null) {
            focusFrameAnimManager.resetAllFlagImmediately(false)
        }

        // 处理当前文件夹在哪一页的情况
        val curPreviewPage = folderIcon.previewItemManager.mPreviewPage
        //文件夹图标的快照偏移
        if (curPreviewPage > 0) {
            // The runnable is registered before snapToFirstPage starts scrolling, so the
            // conversion runs only once the preview is back on page 0; doClosingAnim stays true
            // for the length of that scroll.
            folderIcon.previewVerifier.doClosingAnim = true
            folderIcon.touchController?.setMScrollEndRunnable {
                folderIcon.previewVerifier.doClosingAnim = false
                // The option is written only if it is missing, so a folder that already carries
                // the requested type is not written to the model again.
                if (!folderIcon.info.hasOption(bigFolderType)) {
                    setBigFolderType(folderIcon, bigFolderType)
                }
                // Passing true here stops toBigFolder from shifting the animation start one cell
                // left in RTL layouts.
                toBigFolder(folderIcon, true)
            }
            folderIcon.snapToFirstPage()
        } else {
            if (!folderIcon.info.hasOption(bigFolderType)) {
                setBigFolderType(folderIcon, bigFolderType)
            }
            toBigFolder(folderIcon, true)
        }
    }

    /**
     * 转换大/小文件夹
     */
    @JvmStatic
    fun convertFolder(folderIcon: FlexibleFolderIcon) {
        val folderInfo = folderIcon.info
        // 文件夹转换时需要暂停关联的动画
        val focusFrameAnimManager: FocusHoverAnimManager? = folderIcon.getFocusFrameAnimManager()
        if (focusFrameAnimManager != null) {
            focusFrameAnimManager.resetAllFlagImmediately(false)
        }
        // A folder that already has the 2x2 grid is treated as big and is shrunk; any other folder
        // is enlarged.
        if (folderInfo.hasGrid2x2()) { // 需要变成小文件夹
            // 处理当前文件夹在哪一页的情况
            val curPreviewPage = folderIcon.previewItemManager.mPreviewPage
            if (curPreviewPage > 0) {
                folderIcon.previewVerifier.doClosingAnim = true
                folderIcon.touchController?.setMScrollEndRunnable {
                    folderIcon.previewVerifier.doClosingAnim = false
                    toSmallFolder(folderIcon)
                }
                // Same deferral as in convertBigFolder, except the reset scroll comes from the
                // snapReset extension in FolderFunctionGuide.
                with(FolderFunctionGuide) { folderIcon.snapReset() }
            } else {
                toSmallFolder(folderIcon)
            }
            // The statistic is recorded at once, even when the shrink itself is still waiting for
            // the scroll to end.
            FolderStatisticsManager.getInstance().statSomFolderConvert(folderInfo)
        } else { // 变成大文件夹
            // For desktop folders a temporary copy with the maximum spans is tested against
            // rotation rearrangement; if it would not fit, a toast is shown and the method returns
            // before any option or span changes.
            if (folderInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                val cellLayout = folderIcon.parent?.parent as? OplusCellLayout
                val tmpInfo = folderInfo.obtain()
                tmpInfo.setSpanXY(folderInfo.maxSpanX, folderInfo.maxSpanY)
                val itemInfos = ArrayList<ItemInfo>(listOf(tmpInfo))
                // 屏幕旋转后超出范围了, 直接return.
                if (ScreenRotationHelper.getInstance()
                        .isOutOfBoundsAfterScreenRotationWithReArrange(cellLayout, itemInfos)
                ) {
                    ScreenRotationHelper.getInstance()
                        .showOutOfBoundsToast(folderIcon.getContext())
                    LogUtils.i(TAG, "convert to bit folder isOutOfBoundsAfterScreenRotation return")
                    return
                }
            }
            // Keeps the layout of an earlier conversion: 8 is used when it is set or when none of
            // 8, 16 and 32 is set; otherwise 16 wins over 32. For example, an info carrying only
            // option 32 converts with 32.
            var bigFolderType = 8
            // 再次转换时优先与上一次转换后的布局保持一致
            if (!folderIcon.folderInfo.hasOption(8)) {
                if (folderIcon.folderInfo.hasOption(16)) {
                    bigFolderType = 16
                } else if (folderIcon.folderInfo.hasOption(32)) {
                    bigFolderType = 32
                }
            }
            setBigFolderType(folderIcon, bigFolderType)
            // A hotseat folder one cell wide cannot grow where it sits, so it is moved onto a
            // workspace page instead of being resized in place.
            if (folderInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT && folderInfo.spanX == 1) {
                toBigFolderForHotseat(folderIcon)
            } else {
                toBigFolder(folderIcon, false)
            }
            FolderStatisticsManager.getInstance().statBigFolderConvert(folderInfo)
        }
        StatisticsHelper.getInstance(folderIcon.context).onEventChangeElement("3", "1")
    }

    /**
     * 紧凑排列时填补空格；若拖拽动画正在运行，则在动画结束后再填补。
     */
    @JvmStatic
    fun fillEmptyCellIfNeed(folderIcon: FolderIcon?, launcher: Launcher) {
        // A null icon is a no-op; any other value must be a FlexibleFolderIcon for the cast below.
        if (folderIcon == null) return
        val icon = folderIcon as FlexibleFolderIcon
        if (!LayoutUtilsManager.isCompactArrangement()) {
            return
        }
        // The screen is looked up by the folder's screenId; if the result is not an
        // OplusCellLayout, the runnable does nothing.
        val cellLayout = launcher.workspace.getScreenWithId(icon.info.screenId)
        val alignRunnable = Runnable {
            LogUtils.d("Folder", TAG, "fillEmptyAfterCreateOrAddToFolder.")
            if (cellLayout is OplusCellLayout) {
                cellLayout.fillEmptyAfterCreateOrAddToFolder(true)
            }
        }
        val dragAnim = launcher.dragLayer.dragAnim
        // While a drag animation runs, the fill waits for its end; a cancelled animation triggers
        // no fill, since onAnimationCancel is empty.
        if (dragAnim != null) {
            LogUtils.d("Folder", TAG, "fillEmptyCellIfNeed, dragAnim is Running.")
            dragAnim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    alignRunnable.run()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        } else {
            alignRunnable.run()
        }
    }

    /**
     *如果是热区变成大文件夹时, 找空间加到workspace中.
     */
    private fun findCellAndAddBigFolder(
        launcher: Launcher,
        bigIcon: FlexibleFolderIcon?,
        bigFolderInfo: FolderInfo,
        screenIndex: Int,
        workspace: OplusWorkspace
    ): Boolean {
        // ViewGroup.getChildAt returns null for an out-of-range index, so a missing page yields
        // false instead of an exception.
        val cl = workspace.getChildAt(screenIndex) as? CellLayout
        if (cl == null) {
            LogUtils.i(
                "Folder", TAG,
                "findCellAndAddBigFolder, cl is null! screenIndex=${screenIndex},count=${workspace.childCount}"
            )
            return false
        }
        var screenId = workspace.getIdForScreen(cl)
        // The extra empty screen has no real id yet; committing it gives one, and the first
        // committed id is used as the folder's screen.
        if (screenId == Workspace.EXTRA_EMPTY_SCREEN_ID) {
            screenId = workspace.commitExtraEmptyScreens().array[0]
        }
        val cellXY = intArrayOf(-1, -1)
        val spaceFound = cl.findCellForSpan(cellXY, bigFolderInfo.maxSpanX, bigFolderInfo.maxSpanY)
        // cellXY starts at -1, so a result that is still negative is rejected even if
        // findCellForSpan reported success.
        if (!spaceFound || cellXY[0] < 0 || cellXY[1] < 0) {
            return false
        }
        // The info gets its new desktop cell, span, screen and container before it is removed from
        // the hotseat, so removeItem, onRemoveItem and the taskbar update all receive the updated
        // info.
        bigFolderInfo.setCellAndSpan(
            cellXY[0],
            cellXY[1],
            bigFolderInfo.maxSpanX,
            bigFolderInfo.maxSpanY
        )
        bigFolderInfo.screenId = screenId
        bigFolderInfo.container = LauncherSettings.Favorites.CONTAINER_DESKTOP
        bigIcon?.applyItemInfoToIconParams()
        bigIcon?.updateFolderName(bigFolderInfo)
        bigIcon?.updateIndicator(bigFolderInfo)
        if (LogUtils.isLoggableDebug()) {
            val page = workspace.mCurrentPage
            val s = Arrays.toString(cellXY)
            LogUtils.d("Folder", TAG, "findCellAndAddBigFolder mCurrentPage=$page,screenId=$screenId, cellXY = $s")
        }
        launcher.removeItem(bigIcon, bigFolderInfo, false)
        launcher.hotseat.onRemoveItem(bigFolderInfo)
        // * 将Hotseat上的文件夹图标删除后从桌面任务栏上删除
        launcher.modelWriter.notifyTaskbarDelete(listOf(bigFolderInfo))
        // The view's layout params are set to the same cell and span so that addInScreen places
        // the existing view at the found position.
        val lp = bigIcon?.layoutParams
        (lp as? CellLayoutLayoutParams)?.setAllCellAndSpan(
            bigFolderInfo.cellX,
            bigFolderInfo.cellY,
            bigFolderInfo.spanX,
            bigFolderInfo.spanY
        )
        // Both the icon and its folder view are registered as listeners of the info before it is
        // added to the workspace; either may be null.
        bigFolderInfo.addListener(bigIcon)
        bigFolderInfo.addListener(bigIcon?.folder)
        // Add the folder to the workspace
        return workspace.addInScreen(bigIcon, bigFolderInfo)
    }

    @JvmStatic
    fun folderNameSwitchOff(): Boolean {
        // Returns true only when a font config exists and its text size scale is exactly 0.0f; a
        // null config gives false.
        val noCreate = FontManager.INSTANCE.getNoCreate()
        return if (noCreate == null) {
            false
        } else {
            noCreate.mTextSizeScale == 0.0f
        }
    }

    @JvmStatic
    fun getDistanceForBg(bgRect: Rect, touchPointX: Float, touchPointY: Float): Float {
        // Returns the distance from the touch point to the nearest edge of bgRect, or 0 when the
        // point lies inside it. Width and height are halved with integer division. Example: rect
        // (0,0,100,100) has its center at (50,50); the point (130,140) gives dx = 80 - 50 = 30 and
        // dy = 90 - 50 = 40, so the result is 50.
        val bgRectCenterX = bgRect.centerX()
        val bgRectCenterY = bgRect.centerY()
        val distanceX = (touchPointX - bgRectCenterX).absoluteValue
        val distanceY = (touchPointY - bgRectCenterY).absoluteValue
        val dx = maxOf(0F, distanceX - bgRect.width() / 2).toDouble()
        val dy = maxOf(0F, distanceY - bgRect.height() / 2).toDouble()
        return hypot(dx, dy).toFloat()
    }


    @JvmStatic
    fun isBigFolderInfo(info: ItemInfo?): Boolean {
        // True only for a non-null info whose itemType is 3 and which reports extended grids.
        return info != null && isFolderInfo(info) && info.hasExtendedGrids()
    }

    @JvmStatic
    fun isFolderInfo(info: ItemInfo?): Boolean {
        return info != null && info.itemType == 3
    }

    @JvmStatic
    fun isSmallFolderIcon(view: View?): Boolean {
        // Null, any view that is not a FolderIcon, and an icon without folderInfo all return
        // false.
        if (view !is FolderIcon) {
            return false
        }
        val folderInfo = view.folderInfo
        return (folderInfo != null) && !folderInfo.hasExtendedGrids()
    }

    @JvmStatic
    fun FlexibleFolderIcon.longClickEnable(): Boolean {
        // Long click is refused while the icon scrolls or while any folder conversion animation is
        // running.
        return !this.isScrolling && !isConvertAnimating
    }

    @JvmStatic
    fun setBigFolderType(folderIcon: FlexibleFolderIcon, bigFolderType: Int) {
        val folderInfo = folderIcon.info
        // All three options are cleared without a model writer, and only the final set passes the
        // writer, so exactly one of 8, 16 and 32 is left set. The writer is null if the folder or
        // its delegate is null.
        folderInfo.setOption(8, false, null)
        folderInfo.setOption(16, false, null)
        folderInfo.setOption(32, false, null)
        folderInfo.setOption(
            bigFolderType,
            true,
            folderIcon.mFolder?.mLauncherDelegate?.modelWriter
        )
    }

    @JvmStatic
    fun supportBigFolder(): Boolean {
        // Checks the launcher mode that is active when called.
        return supportBigFolder(LauncherModeManager.getInstance().getCurLauncherMode())
    }

    @JvmStatic
    fun supportBigFolder(targetMode: LauncherMode): Boolean {
        // Big folders need the feature switched on, a mode other than Simple, and layout-upgrade
        // support, all three at once.
        return !AppFeatureUtils.isBigFolderDisabled()
                && targetMode != LauncherMode.Simple
                && LayoutUpgradeSwitchManager.supportBigFolder()
    }

    /*
     ****************************************************************************************************
     * 大小文件夹转换动画
     */

    /**
     * 转换为大文件夹
     */
    private fun toBigFolder(folderIcon: FlexibleFolderIcon, isSameSizeChange: Boolean) {
        // Used only as a guard: the method returns silently when the context does not resolve to a
        // Launcher.
        BaseActivity.fromContext(folderIcon.context) as com.android.launcher.Launcher? ?: return
        val cellLayout = folderIcon.parent?.parent as? OplusCellLayout ?: return
        val lp = folderIcon.layoutParams as? CellLayoutLayoutParams ?: return
        val folderInfo: FolderInfo = folderIcon.info

        val oldCellX = folderInfo.cellX
        val oldCellY = folderInfo.cellY
        val oldSpanX = folderInfo.spanX
        val oldSpanY = folderInfo.spanY

        // The target cell is clamped so the enlarged span stays inside the grid. Example: countX
        // 4, cellX 3, maxSpanX 2 gives 3 + 2 = 5 > 4, so resizeCellX = 4 - 2 = 2; cellX 1 would
        // stay 1.
        val resizeCellX =
            if (folderInfo.cellX + folderInfo.maxSpanX > cellLayout.countX) cellLayout.countX - folderInfo.maxSpanX else folderInfo.cellX
        val resizeCellY =
            if (folderInfo.cellY + folderInfo.maxSpanY > cellLayout.countY) cellLayout.countY - folderInfo.maxSpanY else folderInfo.cellY

        val oldCellAndSpan =
            CellAndSpan(folderInfo.cellX, folderInfo.cellY, folderInfo.spanX, folderInfo.spanY)

        val resizeAndSpan =
            CellAndSpan(resizeCellX, resizeCellY, folderInfo.maxSpanX, folderInfo.maxSpanY)
        // createAreaForResizeVariableSizeHostView returns false when no room can be cleared, and
        // the else branch then keeps the small size.
        if (cellLayout.createAreaForResizeVariableSizeHostView(
                folderIcon, oldCellAndSpan, resizeAndSpan,
                false
            )
        ) {
            folderInfo.setCellAndSpan(
                resizeCellX,
                resizeCellY,
                folderInfo.maxSpanX,
                folderInfo.maxSpanY
            )
            // The view tag is updated as well as folderInfo, in case the tag holds a separate
            // ItemInfo.
            val itemInfo = folderIcon.tag as ItemInfo
            itemInfo.setCellAndSpan(
                resizeCellX,
                resizeCellY,
                folderInfo.maxSpanX, folderInfo.maxSpanY
            )
            lp.setAllCellAndSpan(resizeCellX, resizeCellY, folderInfo.spanX, folderInfo.spanY)
            // Handed to the animation builder; it frees the old cells in mTmpOccupied and commits
            // the resized view state.
            val resizeConvertCallback = Runnable {
                WallpaperUtil.updateTextColor(folderIcon.folderName)
                cellLayout.mTmpOccupied.markCells(oldCellAndSpan, false)
                cellLayout.commitViewResizeState(folderIcon)
            }
            // Anim
            val startCellXY = if (Utilities.isRtl(folderIcon.resources) && !isSameSizeChange) {
                intArrayOf(oldCellX - 1, oldCellY)
            } else {
                intArrayOf(oldCellX, oldCellY)
            }
            val endCellXY = intArrayOf(folderInfo.cellX, folderInfo.cellY)
            ResizeFolderByMenuAnimUtils.buildConvertAnim(
                folderIcon,
                startCellXY,
                endCellXY,
                cellLayout,
                resizeConvertCallback, ResizeStateByMenu.TO_BIG.state,
                0.15f,
                0.45f
            )

        } else { // 空间不够, 还原为小文件夹
            // Restores the old spans and makes them the new minimum spans; the big-folder option
            // written before the call remains set.
            folderInfo.setSpanXY(oldSpanX, oldSpanY)
            folderInfo.minSpanX = folderInfo.spanX
            folderInfo.minSpanY = folderInfo.spanY
            lp.setCellAndSpan(oldCellX, oldCellY, folderInfo.spanX, folderInfo.spanY)
        }
    }

    private fun toBigFolderForHotseat(folderIcon: FlexibleFolderIcon) {
        val launcher = (BaseActivity.fromContext(folderIcon.getContext()) as? Launcher) ?: return
        val workspace = launcher.workspace

        val folderInfo = folderIcon.info
        var succeeded = false
        // 找空间加到workspace中
        if (workspace.hasExtraEmptyScreens()) {
            workspace.apply {
                val endScreenIndex = childCount - 1 // 桌面最后一页
                // 先去倒数第2页找空位，找不到，再去最后一页
                for (index in (endScreenIndex - 1)..endScreenIndex) {
                    succeeded =
                        findCellAndAddBigFolder(launcher, folderIcon, folderInfo, index, this)
                    if (succeeded) {
                        break
                    }
                }
            }
        } else {
            // 桌面最后一页
            val screenIndex = workspace.childCount - 1
            succeeded =
                findCellAndAddBigFolder(launcher, folderIcon, folderInfo, screenIndex, workspace)
            // After the recursive call returns, succeeded here is still false, so the database
            // write and page snap are left to the inner call.
            if (!succeeded) { // 新建一页
                if (workspace.childCount < LauncherModeManager.getInstance().getMaxWorkspacePages()) {
                    workspace.addExtraEmptyScreens()
                    toBigFolderForHotseat(folderIcon) //递归添加进workspace
                } else {
                    // At the page limit, the folder stays in the hotseat and only a toast reports
                    // the lack of space.
                    Toast.makeText(
                        launcher,
                        launcher.getString(R.string.out_of_space_of_workspace_and_reduce_page),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Folder", TAG, "toBigFolderForHotseat: screenId = ${folderInfo.screenId}, folderInfo = $folderInfo")
        }
        // On success, the new position is saved, and after SNAP_ADDED_PAGE_DELAY the workspace
        // scrolls to the page whose index matches the folder's screenId in screenOrder.
        if (succeeded) {
            folderIcon.setConvertUseAdjustResponse(false)
            updateDatabase(launcher, folderInfo)
            workspace.postDelayed({
                workspace.snapToPage(workspace.screenOrder.indexOf(folderInfo.screenId))
            }, SNAP_ADDED_PAGE_DELAY)
        }
    }

    private fun toSmallFolder(smallIcon: FlexibleFolderIcon) {
        val cellLayout = smallIcon.parent?.parent as? OplusCellLayout ?: return
        val lp = smallIcon.layoutParams as? CellLayoutLayoutParams
            ?: return

        BaseActivity.fromContext(cellLayout.context) as com.android.launcher.Launcher? ?: return

        val folderInfo: FolderInfo = smallIcon.info
        // Transform the big folder back to its min span
        val oldCellAndSpan =
            CellAndSpan(folderInfo.cellX, folderInfo.cellY, folderInfo.spanX, folderInfo.spanY)
        // The cell stays fixed and only the span drops back to the stored minimum, so the small
        // folder keeps the top-left cell of the big one.
        val resizeCellAndSpan =
            CellAndSpan(
                folderInfo.cellX,
                folderInfo.cellY,
                folderInfo.minSpanX,
                folderInfo.minSpanY
            )
        //Create empty cells for resize
        if (cellLayout.createAreaForResizeVariableSizeHostView(
                smallIcon, oldCellAndSpan, resizeCellAndSpan,
                false
            )
        ) {
            // Spans are written to folderInfo, the view tag and the layout params, as in
            // toBigFolder.
            folderInfo.setSpanXY(folderInfo.minSpanX, folderInfo.minSpanY)
            val itemInfo = smallIcon.tag as ItemInfo
            itemInfo.setSpanXY(folderInfo.minSpanX, folderInfo.minSpanY)
            lp.setSpanXY(folderInfo.spanX, folderInfo.spanY)

            // Frees the cells of the old big span in mTmpOccupied and commits the shrunken view
            // state.
            val runnable = Runnable {
                cellLayout.mTmpOccupied.markCells(oldCellAndSpan, false)
                cellLayout.commitViewResizeState(smallIcon)
            }
            // Anim
            val startCellXY = if (Utilities.isRtl(smallIcon.resources)) {
                intArrayOf(folderInfo.cellX + 1, folderInfo.cellY)
            } else {
                intArrayOf(folderInfo.cellX, folderInfo.cellY)
            }
            val endCellXY = intArrayOf(folderInfo.cellX, folderInfo.cellY)
            ResizeFolderByMenuAnimUtils.buildConvertAnim(
                smallIcon,
                startCellXY,
                endCellXY,
                cellLayout,
                runnable, ResizeStateByMenu.TO_SMALL.state,
                0.15f,
                0.45f
            )
        }
    }

    fun isFolderConvertAnimating(): Boolean {
        return isConvertAnimating
    }

    fun setIsFolderConvertAnimating(isInConvertAnimating: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            // Logs the change from the old to the new value before it is stored.
            LogUtils.d(TAG, "setIsFolderConvertAnimating:$isConvertAnimating --> $isInConvertAnimating")
        }
        isConvertAnimating = isInConvertAnimating
    }


    /**
     * Writes container, screen, cell and span of the item to the launcher database through the
     * model writer.
     */
    fun updateDatabase(launcher: Launcher, itemInfo: ItemInfo) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Folder", TAG, "updateDatabase: itemInfo = $itemInfo")
        }
        launcher.modelWriter.modifyItemInDatabase(
            itemInfo,
            itemInfo.container,
            itemInfo.screenId,
            itemInfo.cellX,
            itemInfo.cellY,
            itemInfo.spanX,
            itemInfo.spanY
        )
    }

    /**
     * Sets the title on both the icon label and the folder's own name field.
     */
    fun FlexibleFolderIcon.updateFolderName(info: FolderInfo) {
        folderName.text = info.title
        folder.mFolderName.setText(info.title)
    }

    fun FlexibleFolderIcon.updateIndicator(info: FolderInfo) {
        // The dot count comes from the number of preview pages for the info; nothing happens when
        // the icon has no indicator.
        val count = FlexibleFolderIcon.getPreviewPageCount(info)
        indicator?.setDotsCount(count)
    }
}
