/*
 * Folder helpers for the launcher: they give preview item counts, gather notification dots for a
 * stacked preview, size a big folder's preview background, map folder ids to screens, detect
 * duplicate apps, record how a folder was created, and rebuild folder grid organizers after grid
 * settings change. updateAllFolders compares the shared device profile singleton with a freshly
 * built profile. It then either corrects stale organizers or first copies the new grid values into
 * the singleton and rebuilds every flexible folder page. All public functions are JvmStatic so
 * Java callers reach them without the object instance.
 */
package com.android.launcher3.folder

import android.view.View
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.Launcher
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.folder.big.stacked.StackedDotInfo
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils

object OplusFolderUtil {
    const val TAG = "OplusFolderUtil"

    /** Items a folder icon's preview shows: a big folder's slots with its stack, else the clipped grid's. */
    @JvmStatic
    fun getMaxNumItemsInFolderPreview(isBigFolder: Boolean): Int = if (isBigFolder)
        SizeSpacingConfig.MAX_ALL_PREVIEW_AND_STACKED else ClippedFolderIconLayoutRule.MAX_NUM_ITEMS_IN_PREVIEW

    /**
     * Collects the dot infos of the folder contents, walking from the last item back to the
     * first preview item and skipping items whose dot is hidden.
     */
    @JvmStatic
    fun getBFParamsDotInfos(
        launcher: Launcher,
        folderInfo: FolderInfo,
        firstParms: PreviewItemDrawingParams
    ): StackedDotInfo {
        // toMutableList builds a new list, so the indexed walk below reads a snapshot of the
        // contents.
        val contents = folderInfo.contents.toMutableList()
        val stackedDrawable = StackedDotInfo()
        // Walks backwards and stops at the first preview item. With contents [A, B, C, D], first
        // item B and no hidden dots, the walk adds D, C, then B and breaks, so A is never visited.
        // If B's dot is hidden, only D and C are added.
        for (i in contents.size - 1 downTo 0) {
            val content = contents[i]
            val dotInfo = launcher.getDotInfoForItem(content)
            // Items with a hidden dot add nothing, but one that is the first preview item still
            // ends the walk.
            if (content.targetComponent != null && OplusAppFilter.isHideDot(launcher, content.targetComponent)) {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG, "item.targetComponent = ${content.targetComponent}")
                }
                if (content == firstParms.item) {
                    break
                }
            } else if (content == firstParms.item) {
                // The dot info can be null, for example for an item with nothing to show, and then
                // nothing is added.
                dotInfo?.let { stackedDrawable.addDotInfo(dotInfo) }
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG, "getBFParamsDotInfos: content = $content, firstParms = ${firstParms.item}")
                }
                break
            } else {
                dotInfo?.let { stackedDrawable.addDotInfo(dotInfo) }
            }
        }
        return stackedDrawable
    }

    /**
     * Returns the preview background width and height for the given span, without the bubble paddings.
     */
    @JvmStatic
    fun getPreviewBgParam(
        cellWidth: Float,
        cellHeight: Float,
        toSpanX: Int,
        toSpanY: Int
    ): IntArray {
        // The span size is truncated to an int, for example a cellWidth of 100.5 with a span of 2
        // gives 201.
        var iconWidth = (cellWidth * toSpanX).toInt()
        var iconHeight = (cellHeight * toSpanY).toInt()
        // This needs a created launcher activity of this type, because the cast throws otherwise.
        val launcher: Launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher
        val spacingConfig: SizeSpacingConfig = launcher.deviceProfile.mWidgetSizeConfig
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                TAG, "doPreviewTransformAnim: qwe iconWidth=" + iconWidth
                    + ", iconHeight=" + iconHeight
                    + ", spacingConfig.getMIsLandscape()=" + spacingConfig.mIsLandscape
                    + ", spacingConfig.getMBgPaddingHorizontal()=" + spacingConfig.mBgPaddingHorizontal
                    + ", spacingConfig.getMBgPaddingTop()=" + spacingConfig.mBgPaddingTop
                    + ", spacingConfig.getMBgPaddingBottom()=" + spacingConfig.mBgPaddingBottom
                    + ",spacingConfig.getBubbleIconSize()=" + spacingConfig.bubbleIconSize
            )
        }
        // In portrait both horizontal paddings and the top and bottom paddings are removed. For
        // example, 400x400 with horizontal padding 20, top 30 and bottom 40 gives 360x330.
        if (!spacingConfig.mIsLandscape) {
            iconWidth -= 2 * spacingConfig.mBgPaddingHorizontal
            iconHeight -= spacingConfig.mBgPaddingTop + spacingConfig.mBgPaddingBottom
        } else {
            // In landscape the width becomes half the span plus the bubble icon size, and the
            // height loses twice the top padding. For example, 400 wide with a bubble size of 48
            // gives 248, and 400 high with top padding 30 gives 340.
            iconWidth = iconWidth / 2 + spacingConfig.bubbleIconSize
            iconHeight -= 2 * spacingConfig.mBgPaddingTop
        }
        return intArrayOf(iconWidth, iconHeight)
    }

    /**
     * Maps each folder id to its screen id, keeping only folders with item type 3 whose container
     * is not -101. Both ids are narrowed with toInt, and the map is empty when the model or its
     * data is null.
     */
    @JvmStatic
    fun getScreenInfoOfFolder(launcher: Launcher): MutableMap<Int, Int> {
        val mutableMapOf = mutableMapOf<Int, Int>()
        launcher.model?.mBgDataModel?.folders?.forEach {
            if (it.itemType == 3
                && it.container != -101
            ) {
                mutableMapOf[it.id.toInt()] = it.screenId.toInt()
            }
        }
        return mutableMapOf
    }

    /**
     * An item counts as a duplicate only if it has the same user, an equal non-null component and
     * an equal trimmed non-null title. The first match returns true, and an empty list gives
     * false.
     */
    @JvmStatic
    fun isExistInFolderContents(
        addItem: WorkspaceItemInfo,
        folderContents: List<WorkspaceItemInfo>
    ): Boolean {
        folderContents.forEach {
            val isSameComName = it.targetComponent?.equals(addItem.targetComponent) ?: false
            val isSameUserName = it.title?.trim()?.equals(addItem.title?.trim()) ?: false
            if (it.user == addItem.user && isSameComName && isSameUserName) {
                LogUtils.d("checkFolderAlreadyHasSameApplication", "addItem = $addItem --- alreadyItem = $it")
                return true
            }
        }
        return false
    }

    /**
     * Does nothing if either argument is null. Otherwise it stores false under "folderId_" plus
     * the folder id on every call, then sets the create type.
     */
    @JvmStatic
    fun updateFolderCreateType(info: FolderInfo?, launcher: Launcher?) {
        if (info != null && launcher != null) {
            LauncherSharedPrefs.getLauncherPrefs(launcher).edit()
                .putBoolean("folderId_" + info.id, false).apply()
            // A drag in page preview entered from the toggle bar counts as an edit drag
            if (launcher.stateManager.lastColorState == LauncherState.TOGGLE_BAR &&
                launcher.stateManager.state == LauncherState.PAGE_PREVIEW
            ) {
                info.mCreateType = FolderInfo.CreateType.EDIT_DRAG
            } else {
                info.mCreateType = FolderInfo.CreateType.NORMAL_DRAG
            }
        }
    }

    /**
     * Callback for mapOverItems. It rebuilds a flexible folder's organizer only when its column
     * count differs from the new profile's. The info parameter is not read. It returns false for
     * every item, as the other callback in this object does.
     */
    private fun applyFolderGridChange(
        newInv: OplusInvariantDeviceProfile,
        oldInv: InvariantDeviceProfile,
        info: ItemInfo,
        view: View
    ): Boolean {
        if (view is FlexibleFolderIcon) {
            view.folder?.let { folder ->
                folder.mContent?.let { folderPage ->
                    folderPage.mOrganizer?.let { organizer ->
                        if (organizer.mMaxCountX != newInv.numFolderColumns) {
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(TAG, "updateAllFolders: mMaxCountX = ${organizer.mMaxCountX}")
                            }
                            // This branch runs only when the old and new column count, row count
                            // and cell width are equal, so building from oldInv gives the new
                            // grid.
                            folderPage.mOrganizer = FolderGridOrganizer(oldInv)
                            // The page is laid out for the current item count, or for 0 when the
                            // folder has no info.
                            folderPage.setupContentDimensions(folder.info?.contents?.size ?: 0)
                        }
                    }
                }
            }
        }
        return false
    }

    @JvmStatic
    fun updateAllFolders(workspace: OplusWorkspace) {
        // oldInv is the shared singleton. newInv is built fresh from the current grid name so the
        // two can be compared.
        val oldInv: InvariantDeviceProfile = InvariantDeviceProfile.INSTANCE.get(workspace.context)
        val newInv: OplusInvariantDeviceProfile = OplusInvariantDeviceProfile(workspace.context, InvariantDeviceProfile.getCurrentGridName(workspace.context))

        val oldDeviceProfile = oldInv.getDeviceProfile(workspace.context)
        val newDeviceProfile = newInv.getDeviceProfile(workspace.context)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG,
                "updateAllFolders: oldInv.numFolderColumns = ${oldInv.numFolderColumns}, " +
                    "oldInv.numFolderRows = ${oldInv.numFolderRows}, " +
                    "oldInv.numAllAppsColumns = ${oldInv.numAllAppsColumns}, " +
                    "oldDeviceProfile.folder().folderCellWidthPx = ${oldDeviceProfile.folder().folderCellWidthPx}, " +
                    "newInv.numFolderColumns = ${newInv.numFolderColumns}, " +
                    "newInv.numFolderRows = ${newInv.numFolderRows}, " +
                    "newInv.numAllAppsColumns = ${newInv.numAllAppsColumns}, " +
                    "newDeviceProfile.folder().folderCellWidthPx = ${newDeviceProfile.folder().folderCellWidthPx}"
            )
        }
        // When rows, columns and cell width all match, only organizers whose column count has
        // fallen behind are rebuilt.
        if (oldInv.numFolderColumns == newInv.numFolderColumns && oldInv.numFolderRows == newInv.numFolderRows
            && oldDeviceProfile.folder().folderCellWidthPx == newDeviceProfile.folder().folderCellWidthPx
        ) {
            workspace.mapOverItems { itemInfo: ItemInfo, view: View ->
                applyFolderGridChange(newInv, oldInv, itemInfo, view)
            }
        } else {
            // Writes the new grid values into the singleton and its device profile in place, so
            // code that reads the singleton sees them. The cell height is copied but is not part
            // of the comparison above.
            oldInv.numFolderColumns = newInv.numFolderColumns
            oldInv.numFolderRows = newInv.numFolderRows
            oldDeviceProfile.folder().folderCellWidthPx = newDeviceProfile.folder().folderCellWidthPx
            oldDeviceProfile.folder().folderCellHeightPx = newDeviceProfile.folder().folderCellHeightPx

            // The cache is cleared only when the singleton is the Oplus subclass.
            if (oldInv is OplusInvariantDeviceProfile) {
                oldInv.clearDeviceProfileCache()
            }

            LogUtils.w(TAG, "updateAllFolders: numFolderRows = ${oldInv.numFolderRows}, " +
                "numFolderColumns = ${oldInv.numFolderColumns}, " +
                "folderCellWidthPx = ${oldDeviceProfile.folder()?.folderCellWidthPx}")

            // After the change, every flexible folder page gets a new organizer from the updated
            // singleton, whatever its current column count.
            workspace.mapOverItems { itemInfo: ItemInfo, view: View ->
                if (view is FlexibleFolderIcon) {
                    LogUtils.d("updateAllFolders", "folder = ${itemInfo.title}")
                    view.folder?.let { folder ->
                        folder.mContent?.let { folderPage ->
                            folderPage.mOrganizer = FolderGridOrganizer(oldInv)
                            folderPage.setupContentDimensions(folder.info?.contents?.size ?: 0)
                        }
                    }
                }
                // Returns false for each item, the same value applyFolderGridChange gives.
                false
            }
        }
    }
}
