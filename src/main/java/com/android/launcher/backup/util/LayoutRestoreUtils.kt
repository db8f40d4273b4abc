/*
 * Most functions forward unchanged, under the same names, to the restore utilities of the older
 * flow. The functions with bodies here choose the mode to restore into and the grid each mode
 * gets. For that they read the database layout map first and fall back to the mode's layout
 * setting or the backed-up grid. The record functions build per-mode grid snapshots and child
 * lists from the backup and from the loaded model, splitting stack and shortcut-container children
 * from folder children. Errors while recording are caught and logged per model and per item.
 */
package com.android.launcher.backup.util

import android.content.Context
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.UiConfig
import com.android.launcher.backup.mode.BackupDataModel
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo
import com.android.launcher.backup.mode.BackupRestoreContract.DrawerModeSetting
import com.android.launcher.backup.restore.OplusRestoreCellLayoutCompat
import com.android.launcher.backup.util.DatabaseLoaderCursor.DatabaseItemInfo
import com.android.launcher.mode.AbsLauncherMode
import com.android.launcher.mode.LauncherMode
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher3.LauncherSettings.Favorites
import com.android.launcher3.logging.FileLog
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.LogableGridOccupancy
import com.android.launcher3.widget.LauncherAppWidgetHost
import java.util.concurrent.CopyOnWriteArrayList
import com.android.launcher.backup.restore.LayoutRestoreUtils as BaseRestoreUtils

/**
 * Restore helpers of the backrestore flow. Unlike the older flow, the layout of every restored
 * mode is kept per mode (the database layout map, filled while the tables are generated), and
 * stacks and shortcut containers ("groups") are logged apart from folders. Steps shared with the
 * older flow go to [com.android.launcher.backup.restore.LayoutRestoreUtils].
 */
object LayoutRestoreUtils {
    private const val TAG = "BR-Launcher_LayoutRestoreUtils"

    /** Item types whose children are logged as a group: stacks and shortcut containers. */
    private const val ITEM_TYPE_STACK = 225
    private const val ITEM_TYPE_SHORTCUT_CONTAINER = 105

    /**
     * True only for the two group types; every other item type, folders included, counts as not a
     * group.
     */
    private fun isGroupType(itemType: Int): Boolean =
        itemType == ITEM_TYPE_STACK || itemType == ITEM_TYPE_SHORTCUT_CONTAINER

    @JvmStatic
    fun deleteDataInTableNewInstall(context: Context) =
        BaseRestoreUtils.deleteDataInTableNewInstall(context)

    @JvmStatic
    fun filterInvalidBackupDataModel(backupDataModel: BackupDataModel): Boolean =
        BaseRestoreUtils.filterInvalidBackupDataModel(backupDataModel)

    @JvmStatic
    fun notifyChangeSimpleModeStateIfNeeded(
        context: Context, restoreMode: LauncherMode, currentMode: LauncherMode
    ) = BaseRestoreUtils.notifyChangeSimpleModeStateIfNeeded(context, restoreMode, currentMode)

    @JvmStatic
    fun setDrawerModeSetting(context: Context, drawerModeSetting: DrawerModeSetting?) =
        BaseRestoreUtils.setDrawerModeSetting(context, drawerModeSetting)

    @JvmStatic
    fun stopCurrentLoadTask(context: Context) = BaseRestoreUtils.stopCurrentLoadTask(context)

    /**
     * The single-argument overload that JvmOverloads makes for Java passes debug as false.
     */
    @JvmStatic
    @JvmOverloads
    fun getDesensitizationKey(item: DatabaseItemInfo, debug: Boolean = false): String? =
        BaseRestoreUtils.getDesensitizationKey(item, debug)

    /**
     * A mode this device lacks (Simple or Drawer) is replaced by the default mode: Drawer when it
     * is the default and supported, Standard otherwise. Other modes are kept.
     */
    @JvmStatic
    fun getDefaultAndSupportModeWhenNotSupportInLocal(restoreMode: LauncherMode): LauncherMode {
        // Example: restoring Simple on a device without Simple support counts as unsupported;
        // Standard, and Drawer where it is supported, are returned unchanged.
        val unsupported = (restoreMode === LauncherMode.Simple && !FeatureOption.isSupportSimpleModeLauncher)
                || (restoreMode === LauncherMode.Drawer && !FeatureOption.isSupportDrawerModeLauncher)
        if (!unsupported) {
            return restoreMode
        }
        // Drawer is chosen only when it is both the device default and supported; otherwise the
        // result is Standard.
        val defaultMode = if (AppFeatureUtils.isDefaultDrawerMode() && FeatureOption.isSupportDrawerModeLauncher) {
            LauncherMode.Drawer
        } else {
            LauncherMode.Standard
        }
        FileLog.d(TAG, "onRestoring: $restoreMode not supported locally, use $defaultMode")
        return defaultMode
    }

    /**
     * The cell counts of [mode]: those its table was generated with when it was restored,
     * otherwise the mode's current layout setting.
     */
    @JvmStatic
    fun getTargetModeLayout(
        context: Context, databaseModeLayoutMap: Map<LauncherMode, IntArray>?, mode: LauncherMode
    ): IntArray {
        // Returns a copy, so a caller that edits the result leaves the map's array untouched. A
        // null map or a mode without an entry falls through to the setting.
        databaseModeLayoutMap?.get(mode)?.let { return it.copyOf() }
        // Builds a mode object only to read its current layout setting; nothing is saved here.
        return AbsLauncherMode.Builder(context).mode(mode).build().currentModeLayoutSetting
    }

    @JvmStatic
    fun saveTargetModeLayout(context: Context, mode: LauncherMode, layout: IntArray?) {
        // Two values are needed, cell X then cell Y. A null or shorter array skips the save and is
        // logged; values after the second are ignored.
        if (layout == null || layout.size < 2) {
            LogUtils.i(TAG, "onRestoring: saveTargetModeLayout skipped, mode: $mode, no layout")
            return
        }
        // layout[0] is saved as the X count and layout[1] as the Y count, so [5, 6] saves a 5 by 6
        // grid.
        AbsLauncherMode.Builder(context).mode(mode).build().setCurrentModeLayoutSetting(layout[0], layout[1])
        FileLog.d(TAG, "onRestoring: saveTargetModeLayout, mode: $mode, layout: ${layout.contentToString()}")
    }

    /**
     * Old-OS backups: Drawer and Standard each keep their own grid, and the drawer data is marked
     * to be loaded for the first time.
     */
    @JvmStatic
    fun saveDrawerAndStandardModeLayoutOldOS(context: Context, drawerLayout: IntArray?, standardLayout: IntArray?) {
        // The first-load flag is set even when neither layout is usable.
        LauncherSharedPrefs.setFirstLoadDrawerLauncherDataFlag(context, true)
        // All puts share one editor and are written together by a single asynchronous apply.
        val editor = LauncherSharedPrefs.getLauncherPrefs(context).edit()
        // Each grid is written only when it has at least two values; a missing grid leaves that
        // mode's stored keys as they were.
        if (standardLayout != null && standardLayout.size >= 2) {
            editor.putInt("LastStandardModeCellX", standardLayout[0])
                .putInt("LastStandardModeCellY", standardLayout[1])
        }
        if (drawerLayout != null && drawerLayout.size >= 2) {
            editor.putInt("LastDrawModeCellX", drawerLayout[0])
                .putInt("LastDrawModeCellY", drawerLayout[1])
        }
        editor.apply()
        FileLog.d(TAG, "onRestoring: saveDrawerAndStandardModeLayoutOldOS, drawer: "
                + drawerLayout?.contentToString() + ", standard: " + standardLayout?.contentToString())
    }

    /**
     * Saves the layout setting of every backed-up mode other than [restoreMode]: the grid its table
     * was generated with, or, for a mode without a table, its backed-up grid (Drawer and Standard
     * mapped to a grid this device supports).
     */
    @JvmStatic
    fun saveOtherModeLayout(
        context: Context, restoreDataList: List<BackupDataModel>,
        databaseModeLayoutMap: Map<LauncherMode, IntArray>?, restoreMode: LauncherMode
    ) {
        // Models without a mode are skipped, and so is restoreMode itself.
        for (dataModel in restoreDataList) {
            val mode = dataModel.mode ?: continue
            if (mode === restoreMode) {
                continue
            }
            // The backup's own parameter is used only when the map has no entry for the mode; a
            // model with neither is skipped.
            var layout = databaseModeLayoutMap?.get(mode)
            if (layout == null) {
                val parameter = dataModel.modeLayoutParameter ?: continue
                // Simple keeps the backed-up counts unchanged; Drawer, Standard and any other mode
                // go through the compatibility mapping, X count first.
                layout = if (mode === LauncherMode.Simple) {
                    intArrayOf(parameter.mCellXCount, parameter.mCellYCount)
                } else {
                    OplusRestoreCellLayoutCompat.getDrawerAndStandardCompatibleCellForRestore(
                        parameter.mCellXCount, parameter.mCellYCount)
                }
            }
            // Several models of the same mode each save in turn, so the last one in the list wins.
            AbsLauncherMode.Builder(context).mode(mode).build().setCurrentModeLayoutSetting(layout[0], layout[1])
            FileLog.d(TAG, "onRestoring: saveOtherModeLayout, mode: $mode, layout: ${layout.contentToString()}")
        }
    }

    /**
     * The grid this device uses for the data model's mode; it fills the axes a backup left at 0.
     */
    @JvmStatic
    fun getNewDrawerAndStandardSettingLayout(dataModel: BackupDataModel): IntArray {
        // A null mode or an unusable setting falls back to the default layout; unusable means
        // missing, shorter than two, or holding a zero or negative count.
        val mode = dataModel.mode
        if (mode != null) {
            // The application context is used, so callers need not pass a context.
            val context = LauncherApplication.getAppContext()
            val setting = AbsLauncherMode.Builder(context).mode(mode).build().currentModeLayoutSetting
            if (setting != null && setting.size >= 2 && setting[0] > 0 && setting[1] > 0) {
                return intArrayOf(setting[0], setting[1])
            }
        }
        val defaultLayout = UiConfig.getDefaultLayout()
        // Only the first two default values are copied into the new array.
        return intArrayOf(defaultLayout[0], defaultLayout[1])
    }

    /** Frees the widget ids the replaced table of [mode] held in the widget host. */
    @JvmStatic
    fun clearTargetModeWidgetsInWidgetHost(context: Context, mode: LauncherMode, appWidgetIds: IntArray?) {
        // Null or empty ids return before any widget host is created.
        if (appWidgetIds == null || appWidgetIds.isEmpty()) {
            return
        }
        LogUtils.d(TAG, "onRestoring: clearTargetModeWidgetsInWidgetHost, mode: $mode, ids: ${appWidgetIds.contentToString()}")
        // A new host is created on each call, and the ids are deleted one at a time.
        val host = LauncherAppWidgetHost(context)
        for (id in appWidgetIds) {
            // runCatching keeps one failing id from stopping the rest; each failure is logged with
            // its id.
            runCatching { host.deleteAppWidgetId(id) }.exceptionOrNull()?.let {
                LogUtils.d(TAG, "clearTargetModeWidgetsInWidgetHost id: $id, e: $it")
            }
        }
    }

    /**
     * Per backed-up mode: the desktop grids by screen and the hotseat items, the folder children by
     * folder id and the group children by group id. Null when nothing was recorded.
     */
    @JvmStatic
    @JvmOverloads
    fun recordBackupXmlDesktopItemPositions(backupDataModelList: CopyOnWriteArrayList<*>, debug: Boolean = false):
            List<Triple<LauncherMode, HashMap<Int, Pair<LogableGridOccupancy, LogableGridOccupancy?>>,
                    Triple<List<BackupItemInfo>, HashMap<Int, MutableList<BackupItemInfo>>,
                            HashMap<Int, MutableList<BackupItemInfo>>>>>? {
        // Each entry holds the mode, the screen grids, then the hotseat list, the folder map and
        // the group map, in that order.
        val result = ArrayList<Triple<LauncherMode, HashMap<Int, Pair<LogableGridOccupancy, LogableGridOccupancy?>>,
                Triple<List<BackupItemInfo>, HashMap<Int, MutableList<BackupItemInfo>>,
                        HashMap<Int, MutableList<BackupItemInfo>>>>>()
        for (model in backupDataModelList) {
            // Entries of any other type are ignored.
            if (model !is BackupDataModel) continue
            try {
                // Models for which the filter returns true are skipped.
                if (filterInvalidBackupDataModel(model)) continue
                val mode = model.mode ?: continue
                // Per screen: the grid by the item cells and, where the layout switches with the
                // rotation, the grid by the virtual (rotated) cells.
                val screenOccupancy = HashMap<Int, Pair<LogableGridOccupancy, LogableGridOccupancy?>>()
                // Read once per model; when false, the second grid of every screen is null.
                val withRotation = ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()
                val hotseatItems = ArrayList<BackupItemInfo>()
                val folderItems = HashMap<Int, MutableList<BackupItemInfo>>()
                val groupItems = HashMap<Int, MutableList<BackupItemInfo>>()
                // May be null: then no desktop grid is made and desktop items are not marked, but
                // hotseat, folder and group items are still collected.
                val cellCount = model.modeLayoutParameter
                val items = ArrayList<BackupItemInfo>()
                val layoutMap = model.layoutMap
                // Items from every layout key except 0 are flattened into one list before any of
                // them is sorted.
                for (i in 0 until layoutMap.size()) {
                    // Key 0 holds the screens, not items.
                    if (layoutMap.keyAt(i) == 0) continue
                    val list = layoutMap.valueAt(i) ?: continue
                    for (info in list) {
                        if (info is BackupItemInfo) {
                            // Each item is passed with its layout key to
                            // adjustBackupDataModelItemInfo before it is sorted.
                            BackupRestoreUtils.adjustBackupDataModelItemInfo(
                                LauncherApplication.getAppContext(), layoutMap.keyAt(i), info)
                            items.add(info)
                        }
                    }
                }
                // Group ids are gathered from all items first, so a child is matched even when it
                // comes before its group in the list; ids are narrowed to Int to compare with
                // container.
                val groupIds = items.filter { isGroupType(it.itemType) }.map { it.id.toInt() }.toSet()
                for (info in items) {
                    try {
                        // The checks run in order: desktop, hotseat, then group ids; every other
                        // container is treated as a folder.
                        when {
                            info.container == Favorites.CONTAINER_DESKTOP -> {
                                // A screen's grids are made on its first desktop item. The rotated
                                // grid swaps the counts, so a 4 by 6 backup gets a 6 by 4 rotated
                                // grid.
                                if (screenOccupancy[info.screenId] == null && cellCount != null) {
                                    screenOccupancy[info.screenId] = Pair(
                                        LogableGridOccupancy(cellCount.mCellXCount, cellCount.mCellYCount),
                                        if (withRotation) {
                                            LogableGridOccupancy(cellCount.mCellYCount, cellCount.mCellXCount)
                                        } else null
                                    )
                                }
                                // Every desktop item gets a key, so each marked cell carries the
                                // item's label.
                                val key = backupItemKey(info, debug)
                                screenOccupancy[info.screenId]?.let { grids ->
                                    grids.first.markCells(info.cellX, info.cellY, info.spanX, info.spanY, true, key)
                                    // A negative virtual cell skips the rotated grid; the spans
                                    // are reused unchanged there.
                                    if (info.vCellX >= 0 && info.vCellY >= 0) {
                                        grids.second?.markCells(info.vCellX, info.vCellY, info.spanX, info.spanY,
                                            true, key)
                                    }
                                }
                            }
                            info.container == Favorites.CONTAINER_HOTSEAT -> hotseatItems.add(info)
                            groupIds.contains(info.container) ->
                                groupItems.getOrPut(info.container) { ArrayList() }.add(info)
                            else -> folderItems.getOrPut(info.container) { ArrayList() }.add(info)
                        }
                    } catch (e: Throwable) {
                        // A failing item is logged and skipped; the rest of the model is still
                        // recorded.
                        LogUtils.d(TAG, "recordBackupXmlDesktopItemPositions item e:$e")
                    }
                }
                // A mode with all four collections empty is left out of the result.
                if (screenOccupancy.isNotEmpty() || hotseatItems.isNotEmpty() || folderItems.isNotEmpty()
                    || groupItems.isNotEmpty()) {
                    result.add(Triple(mode, screenOccupancy, Triple(hotseatItems, folderItems, groupItems)))
                }
            } catch (e: Throwable) {
                // A failing model is logged and skipped; the other models are still recorded.
                LogUtils.d(TAG, "recordBackupXmlDesktopItemPositions mode e:$e")
            }
        }
        // An empty result becomes null, so callers test for null rather than for an empty list.
        return if (result.isNotEmpty()) result else null
    }

    /**
     * When the key comes back null, a fixed mask is used instead, so no cell is marked without a
     * label.
     */
    private fun backupItemKey(info: BackupItemInfo, debug: Boolean): String =
        BaseRestoreUtils.getDesensitizationKey(info, debug) ?: "***"

    @JvmStatic
    @JvmOverloads
    fun recordBackupXmlHotseatItemPositions(items: List<BackupItemInfo>, debug: Boolean = false): String =
        BaseRestoreUtils.recordBackupXmlHotseatItemPositions(items, debug)

    @JvmStatic
    @JvmOverloads
    fun recordBackupXmlFolderItemPositions(items: List<BackupItemInfo>, debug: Boolean = false):
            HashMap<Int, LogableGridOccupancy> = BaseRestoreUtils.recordBackupXmlFolderItemPositions(items, debug)

    /** Group children are laid out like folder children. */
    @JvmStatic
    @JvmOverloads
    fun recordBackupXmlGroupItemPositions(items: List<BackupItemInfo>, debug: Boolean = false):
            HashMap<Int, LogableGridOccupancy> = BaseRestoreUtils.recordBackupXmlFolderItemPositions(items, debug)

    /**
     * The desktop grids by screen, the hotseat items, and the folder and group children by
     * container id, read from the loaded model.
     */
    @JvmStatic
    @JvmOverloads
    fun recordBgDataModelDesktopItemPositions(bgDataModel: BgDataModel, cellCounts: IntArray?, debug: Boolean = false):
            Triple<HashMap<Int, Pair<LogableGridOccupancy, LogableGridOccupancy?>>, List<ItemInfo>,
                    Pair<HashMap<Int, MutableList<ItemInfo>>, HashMap<Int, MutableList<ItemInfo>>>> {
        // The base call gives the screen grids, the hotseat items and, as its third part, the
        // children by container, which are split into folders and groups below.
        val base = BaseRestoreUtils.recordBgDataModelDesktopItemPositions(bgDataModel, cellCounts, debug)
        val folderItems = HashMap<Int, MutableList<ItemInfo>>()
        val groupItems = HashMap<Int, MutableList<ItemInfo>>()
        try {
            // Holds the model's lock while its stacks and view containers are read.
            synchronized(bgDataModel) {
                val groupIds = HashSet<Int>()
                // Stacks and view containers both become groups; their ids also decide which base
                // entries are left out of the folder map.
                for (stack in bgDataModel.stacks) {
                    groupIds.add(stack.id)
                    // getOrPut merges the contents when a stack and a view container share an id.
                    groupItems.getOrPut(stack.id) { ArrayList() }.addAll(stack.contents)
                }
                for (container in bgDataModel.viewContainers) {
                    groupIds.add(container.id)
                    groupItems.getOrPut(container.id) { ArrayList() }.addAll(container.contents)
                }
                // A base entry whose id belongs to a group stays only in the group map. The lists
                // are taken from the base result as they are, not copied.
                for ((containerId, items) in base.third) {
                    if (!groupIds.contains(containerId)) {
                        folderItems[containerId] = items
                    }
                }
            }
        } catch (e: Throwable) {
            // After a failure the maps keep what was filled so far, and the screen grids and
            // hotseat items are still returned.
            LogUtils.d(TAG, "recordBgDataModelDesktopItemPositions e:$e")
        }
        // The model keeps no rotated cells, so each screen has only the grid by the item cells.
        val screenOccupancy = HashMap<Int, Pair<LogableGridOccupancy, LogableGridOccupancy?>>()
        for ((screenId, grid) in base.first) {
            // Only the base grid goes in; the rotated slot is always null here.
            screenOccupancy[screenId] = Pair(grid, null)
        }
        return Triple(screenOccupancy, base.second, Pair(folderItems, groupItems))
    }

    @JvmStatic
    @JvmOverloads
    fun recordBgDataModelFolderItemPositions(items: List<ItemInfo>, debug: Boolean = false):
            HashMap<Int, LogableGridOccupancy> = BaseRestoreUtils.recordBgDataModelFolderItemPositions(items, debug)

    /**
     * Group children of the loaded model are recorded with the folder routine of the older flow.
     */
    @JvmStatic
    @JvmOverloads
    fun recordBgDataModelGroupItemPositions(items: List<ItemInfo>, debug: Boolean = false):
            HashMap<Int, LogableGridOccupancy> = BaseRestoreUtils.recordBgDataModelFolderItemPositions(items, debug)

    @JvmStatic
    @JvmOverloads
    fun recordBgDataModelHotseatItemPositions(prefix: String, items: List<ItemInfo>, debug: Boolean = false): String =
        BaseRestoreUtils.recordBgDataModelHotseatItemPositions(prefix, items, debug)

    @JvmStatic
    @JvmOverloads
    fun recordDbFolderItemPositions(items: List<DatabaseItemInfo>, debug: Boolean = false):
            HashMap<Int, LogableGridOccupancy> = BaseRestoreUtils.recordDbFolderItemPositions(items, debug)

    /**
     * Group children from the database are recorded with the folder routine of the older flow.
     */
    @JvmStatic
    @JvmOverloads
    fun recordDbGroupItemPositions(items: List<DatabaseItemInfo>, debug: Boolean = false):
            HashMap<Int, LogableGridOccupancy> = BaseRestoreUtils.recordDbFolderItemPositions(items, debug)

    /**
     * Context, prefix, items and debug are passed through unchanged, and the pair comes back from
     * the older flow as it is.
     */
    @JvmStatic
    @JvmOverloads
    fun recordDbHotseatItemPositions(context: Context, prefix: String, items: List<DatabaseItemInfo>,
                                     debug: Boolean = false): Pair<String, HashMap<Int, List<DatabaseItemInfo>>> =
        BaseRestoreUtils.recordDbHotseatItemPositions(context, prefix, items, debug)
}
