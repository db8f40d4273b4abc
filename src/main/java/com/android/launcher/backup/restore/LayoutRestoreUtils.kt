/*
 * Supports launcher layout restore in two ways: it decides which launcher mode and grid size to
 * restore and saves those choices into settings and shared preferences, and it builds readable
 * position snapshots of items so layouts can be compared in logs. The snapshot functions take
 * three item sources (backup models holding BackupItemInfo, the in-memory BgDataModel holding
 * ItemInfo, and database rows holding DatabaseItemInfo). They sort items into desktop grids per
 * screen, hotseat lists and per-container folder lists, and mark each cell in a
 * LogableGridOccupancy with a label. Labels come from the getItemInfoKey overloads, which reduce
 * each item type to one set of fields for a shared builder; getDesensitizationKey then masks that
 * label unless debug is set. The object keeps no mutable state of its own; each function works
 * only on its arguments, preferences and launcher singletons.
 */
package com.android.launcher.backup.restore

import android.content.Context
import android.net.Uri
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherModeUtil
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.UiConfig
import com.android.launcher.backup.mode.BackupDataModel
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo
import com.android.launcher.backup.mode.BackupRestoreContract.DrawerModeSetting
import com.android.launcher.backup.util.BackupRestoreUtils
import com.android.launcher.backup.util.DatabaseLoaderCursor.DatabaseItemInfo
import com.android.launcher.backup.util.LauncherDBUtils
import com.android.launcher.db.LayoutDataLoaderCursor
import com.android.launcher.mode.AbsLauncherMode
import com.android.launcher.mode.LauncherMode
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings.Favorites
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.logging.FileLog
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.util.Executors
import com.android.launcher3.util.LogableGridOccupancy
import com.android.launcher3.widget.LauncherAppWidgetHost
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stateless holder of JVM-static helpers; the only members besides functions are the log tag and
 * the content URI below.
 */
object LayoutRestoreUtils {
    private const val TAG = "BR-Launcher_LayoutRestoreUtils"

    /**
     * Content URI of the launcher settings provider's newinstall table, cleared by
     * deleteDataInTableNewInstall when a restore starts.
     */
    private val URI_NEW_INSTALL_CONTENT: Uri = Uri.parse("content://com.android.launcher.settings/newinstall")

    /**
     * Builds a LauncherAppWidgetHost for the given context and deletes each app widget id it
     * reports, so the host holds none of the ids it had before the restore; a null id array means
     * there is nothing to delete and only skips the loop.
     */
    @JvmStatic
    fun clearAllWidgetsInWidgetHost(context: Context) {
        val launcherAppWidgetHost = LauncherAppWidgetHost(context)
        val appWidgetIds = launcherAppWidgetHost.appWidgetIds
        if (appWidgetIds != null) {
            LogUtils.d(TAG, "onRestoreStart: clearAllWidgetsInWidgetHost, ids: ${appWidgetIds.contentToString()}")
            for (i in appWidgetIds!!) {
                launcherAppWidgetHost.deleteAppWidgetId(i)
            }
        }
    }

    @JvmStatic
    fun deleteDataInTableNewInstall(context: Context) {
        // Logs the target URI first so the log shows which table was cleared; the deletion itself,
        // including the meaning of the boolean flag, is handled by
        // LauncherDBUtils.deleteDataInTable.
        LogUtils.d(TAG, "onRestoreStart: deleteDataInTableNewInstall, url: $URI_NEW_INSTALL_CONTENT")
        LauncherDBUtils.deleteDataInTable(context, URI_NEW_INSTALL_CONTENT, true)
    }

    /**
     * check backup data is valid
     */
    @JvmStatic
    fun filterInvalidBackupDataModel(backupDataModel: BackupDataModel): Boolean {
        // Returns true when the model should be skipped and false when it is usable. The three
        // checks run in order (layout map missing, map content empty, mode layout parameter
        // empty), and the first one that matches returns at once, so each rejected model logs
        // exactly one reason.
        if (BackupDataModel.checkLayoutMapEmpty(backupDataModel)) {
            LogUtils.d(TAG, "filter: Mode:${backupDataModel.mode} true, No layoutMap data!")
            return true
        }
        if (BackupDataModel.isLayoutMapContentEmpty(backupDataModel)) {
            LogUtils.d(TAG, "filter: Mode:${backupDataModel.mode} true, layoutMap's content is empty!")
            return true
        }
        if (BackupDataModel.checkModeLayoutParameterEmpty(backupDataModel)) {
            LogUtils.d(TAG, "filter: Mode:${backupDataModel.mode} true, layoutMap's Parameter is empty!")
            return true
        }
        return false
    }

    /**
     * except simple mode and restoreMode, if others have mode exist
     */
    @JvmStatic
    fun getAnotherRestoreModesExceptSimple(
        restoreDataList: List<BackupDataModel?>,
        restoreMode: LauncherMode
    ): LauncherMode? {
        // Walks the list in order and returns the mode of the first non-null model whose mode is
        // neither Simple nor restoreMode. For example, with models [Simple, Standard, Drawer] and
        // restoreMode Standard, it returns Drawer; if the list holds only Simple and restoreMode
        // entries, it returns null.
        for (backupModeModule in restoreDataList) {
            if (backupModeModule != null && backupModeModule.mode !== LauncherMode.Simple && backupModeModule.mode !== restoreMode) {
                return backupModeModule.mode
            }
        }
        return null
    }

    @JvmStatic
    private fun getDefaultModeRestoreData(restoreDataList: List<BackupDataModel>): BackupDataModel? {
        // Returns the first model whose mode equals the device default: Drawer when
        // AppFeatureUtils reports a default drawer mode, otherwise Standard. Null means the backup
        // has no data for the default mode, which makes restoreAsDefaultMode fall back to the
        // default grid.
        for (backupModeModule in restoreDataList) {
            if (AppFeatureUtils.isDefaultDrawerMode()) {
                if (backupModeModule.mode === LauncherMode.Drawer) {
                    return backupModeModule
                }
            } else {
                if (backupModeModule.mode === LauncherMode.Standard) {
                    return backupModeModule
                }
            }
        }
        return null
    }

    @JvmStatic
    fun getDesensitizationKey(item: DatabaseItemInfo, debug: Boolean = false): String? {
        // In debug the full key is used; otherwise the key passes through getItemInfoShortKey, and
        // "***" replaces a null result (null key or a masking exception), so logs never contain an
        // unmasked key outside debug.
        var key: String? = if (debug) {
            getItemInfoKey(item)
        } else {
            getItemInfoShortKey(getItemInfoKey(item)) ?: "***"
        }
        // folders are prefixed with their id
        if (item.mItemType == 3) {
            // For example, a type-3 row with mId 12 and masked key "com*ain" is labelled
            // "12:com*ain", which ties it to the folder list keyed by that same id.
            key = "${item.mId}:$key"
        }
        return key
    }

    /*
     * restoreDrawAndStandard mode
     */
    @JvmStatic
    fun getDrawerAndStandardBackupLayout(
        restoreDataList: List<BackupDataModel>,
        restoreMode: LauncherMode, cellXCount: Int, cellYCount: Int
    ): IntArray {
        // Starts from the caller's cell counts and replaces them with the layout parameter of the
        // first backup model whose mode matches restoreMode and has a parameter. For example,
        // inputs 4x6 with a Standard backup of 5x6 give [5, 6]; with no matching model, or with a
        // match that has no parameter, the result stays [4, 6].
        var restoreCellCountX = cellXCount
        var restoreCellCountY = cellYCount
        val backupCellCountXY = intArrayOf(cellXCount, cellYCount)
        for (backupModeModule in restoreDataList) {
            if (restoreMode === backupModeModule.mode) {
                val layoutParameter = backupModeModule.modeLayoutParameter
                if (layoutParameter != null) {
                    restoreCellCountX = layoutParameter!!.mCellXCount
                    restoreCellCountY = layoutParameter!!.mCellYCount
                    backupCellCountXY[0] = restoreCellCountX
                    backupCellCountXY[1] = restoreCellCountY
                    LogUtils.d(
                        TAG,
                        "onRestoring: getDrawerAndStandardBackupLayout mode:" + restoreMode + ", backupCellCountXY: " + backupCellCountXY.contentToString()
                    )
                    // Stops at the first usable match, so later models with the same mode are
                    // ignored.
                    break
                }
            }
        }
        return backupCellCountXY
    }

    @JvmStatic
    private fun getItemInfoKey(info: BackupItemInfo?): String? {
        // Passes the backup item's fields straight to the shared key builder, converting id with
        // toInt. A null info throws here; the record loops catch such exceptions per item, so only
        // that item's mark is lost.
        return getItemInfoKey(
            info!!.id.toInt(),
            info.title,
            info.itemType,
            info.cardType,
            info.appWidgetProvider,
            info.appWidgetId,
            info.packageName,
            info.className,
            info.intent
        )
    }

    @JvmStatic
    private fun getItemInfoShortKey(key: String?): String? {
        // A null key returns null, which callers replace with "***"; an empty key is returned as
        // is because there is nothing to mask.
        if (key == null) return null
        try {
            if (key.isEmpty()) return key
            // Keeps roughly the first quarter and the last quarter of the key and collapses the
            // middle half into one "*". For example, "com.app/Main" (length 12) gives startIndex
            // 12/2/2 = 3 and endIndex 12 - (6 - 3) = 9, so indices 3 to 8 are replaced and the
            // result is "com*ain".
            val startIndex: Int = if ((key.length / 2) / 2 >= 0) ((key.length / 2) / 2) else 0
            var endIndex: Int =
                if ((key.length - ((key.length / 2) - startIndex)) >= 0) (key.length - ((key.length / 2) - startIndex)) else 0
            // Clamps endIndex to the string length so that replaceRange receives a valid range.
            if (endIndex > key.length) {
                endIndex = key.length
            }
            return key.replaceRange(startIndex, endIndex, "*")
        } catch (e: Throwable) {
            LogUtils.d(TAG, "getItemInfoShortKey e:$e")
            return null
        }
    }

    @JvmStatic
    fun notifyChangeSimpleModeStateIfNeeded(
        context: Context,
        restoreMode: LauncherMode,
        currentMode: LauncherMode
    ) {
        // Acts only on a switch into or out of Simple mode. Entering Simple also requires Simple
        // mode support on the device; leaving Simple always sends the notification. When both
        // modes are Simple, or neither is, nothing is sent.
        if (restoreMode === LauncherMode.Simple && currentMode !== LauncherMode.Simple) {
            if (FeatureOption.isSupportSimpleModeLauncher()) {
                FileLog.d(TAG, "onRestoring: notifySceneModeToChangeState true, current support simple")
                LauncherModeUtil.notifySceneModeToChangeState(context, true, true)
            }
        } else if (restoreMode !== LauncherMode.Simple && currentMode === LauncherMode.Simple) {
            FileLog.d(TAG, "onRestoring: notifySceneModeToChangeState false, restoreMode is not simple")
            LauncherModeUtil.notifySceneModeToChangeState(context, false, true)
        }
    }

    @JvmStatic
    fun recordBackupXmlDesktopItemPositions(
        backupDataModelList: CopyOnWriteArrayList<*>,
        debug: Boolean = false
    ): List<Triple<LauncherMode?, HashMap<Int, LogableGridOccupancy>, Pair<List<BackupItemInfo>, HashMap<Int, MutableList<BackupItemInfo>>>>>? {
        // Each result entry holds a mode, its desktop grids keyed by screenId, and a pair of the
        // hotseat items and the remaining items grouped by their container id. A folder's contents
        // therefore sit under that folder's id, ready for recordBackupXmlFolderItemPositions.
        val backupDataModelDesktopInfoList =
            ArrayList<Triple<LauncherMode?, HashMap<Int, LogableGridOccupancy>, Pair<List<BackupItemInfo>, HashMap<Int, MutableList<BackupItemInfo>>>>>()
        try {
            // Elements that are null or not BackupDataModel, and models rejected by
            // filterInvalidBackupDataModel, are skipped. Nested try blocks at the model, map-key
            // and item levels log a failure and continue with the next entry, so one bad item
            // never drops the whole snapshot.
            for (item in backupDataModelList!!) {
                if (item == null || item !is BackupDataModel) continue
                try {
                    if (filterInvalidBackupDataModel(item)) continue

                    val screenOccupancy = HashMap<Int, LogableGridOccupancy>()
                    val applicationItemList = ArrayList<BackupItemInfo>()
                    val folderItemList = HashMap<Int, MutableList<BackupItemInfo>>()

                    val cellCount = item.modeLayoutParameter
                    val layoutMapData = item.layoutMap
                    for (i in 0 until layoutMapData.size()) {
                        val key = layoutMapData.keyAt(i)
                        val infoList = layoutMapData.valueAt(i)
                        try {
                            // Layout map entries with key 0 or with no items are skipped entirely;
                            // for all other entries the key is passed along when each item is
                            // adjusted.
                            if (key != 0 && !infoList.isNullOrEmpty()) {
                                for (info in infoList) {
                                    try {
                                        if (info is BackupItemInfo) {
                                            // Adjustment runs before the container and cell fields
                                            // are read, so any changes it makes to the item decide
                                            // which bucket the item goes into and where it is
                                            // marked.
                                            BackupRestoreUtils.adjustBackupDataModelItemInfo(
                                                LauncherApplication.getAppContext(),
                                                key,
                                                info
                                            )
                                            if (info.container == Favorites.CONTAINER_DESKTOP) {
                                                // Desktop grids are created lazily, one per screen,
                                                // sized from the mode's layout parameter. Without a
                                                // parameter no grid is created, and the safe call
                                                // below skips the mark, so that mode's desktop items
                                                // are not recorded.
                                                if (screenOccupancy[info.screenId] == null && cellCount != null) {
                                                    screenOccupancy[info.screenId] =
                                                        LogableGridOccupancy(cellCount.mCellXCount, cellCount.mCellYCount)
                                                }
                                                screenOccupancy[info.screenId]?.markCells(
                                                    info.cellX,
                                                    info.cellY,
                                                    info.spanX,
                                                    info.spanY,
                                                    true,
                                                    getDesensitizationKey(info, debug)
                                                )
                                            } else if (info.container == Favorites.CONTAINER_HOTSEAT) {
                                                // Despite the list's name, only hotseat items are
                                                // collected here; the result exposes it as the first
                                                // element of the pair.
                                                applicationItemList.add(info)
                                            } else {
                                                // Every container other than desktop or hotseat gets
                                                // its own list, keyed by the container id.
                                                if (folderItemList[info.container] == null) {
                                                    folderItemList[info.container] = ArrayList<BackupItemInfo>()
                                                }
                                                folderItemList[info.container]?.add(info)
                                            }
                                        }
                                    } catch (e: Throwable) {
                                        LogUtils.d(TAG, "recordBackupXmlDesktopItemPositions mode mapKey item e:$e")
                                    }
                                }

                            }
                        } catch (e: Throwable) {
                            LogUtils.d(TAG, "recordBackupXmlDesktopItemPositions mode mapKey e:$e")
                        }
                    }
                    // A mode is reported only if at least one screen grid, hotseat item or
                    // container list was produced.
                    if (screenOccupancy.keys.size > 0 || applicationItemList.size > 0 || folderItemList.keys.size > 0) {
                        val mode = item.mode
                        backupDataModelDesktopInfoList.add(
                            Triple(
                                mode,
                                screenOccupancy,
                                Pair(applicationItemList, folderItemList)
                            )
                        )
                    }
                } catch (e: Exception) {
                    LogUtils.d(TAG, "recordBackupXmlDesktopItemPositions mode e:$e")
                }
            }
        } catch (e: Throwable) {
            LogUtils.d(TAG, "recordBackupXmlDesktopItemPositions e:$e")
        }
        // Returns null instead of an empty list when no model produced anything.
        return if (backupDataModelDesktopInfoList.size > 0) backupDataModelDesktopInfoList else null
    }

    @JvmStatic
    fun recordBackupXmlFolderItemPositions(
        items: List<BackupItemInfo>,
        debug: Boolean = false
    ): HashMap<Int, LogableGridOccupancy> {
        // Builds grids for a folder's items, keyed by screenId, which serves as the folder page
        // here. All grids share one size taken from the largest cellX and cellY in the input plus
        // one; spans are not included. For example, items at cellX 0 to 3 and cellY 0 to 2 give
        // 4x3 grids, and an empty list gives an empty map.
        val screenOccupancy = HashMap<Int, LogableGridOccupancy>()
        try {
            var maxCellX = 0
            var maxCellY = 0
            for (info in items) {
                if (info.cellX > maxCellX) maxCellX = info.cellX
                if (info.cellY > maxCellY) maxCellY = info.cellY
            }
            for (info in items) {
                try {
                    if (screenOccupancy[info.screenId] == null) {
                        screenOccupancy[info.screenId] = LogableGridOccupancy(maxCellX + 1, maxCellY + 1)
                    }
                    var targetOccupancy = screenOccupancy[info.screenId]
                    // overlapping items are recorded on a separate grid keyed by screenId + 100
                    if (screenOccupancy[info.screenId]?.isAvailable(
                            info.cellX,
                            info.cellY,
                            info.spanX,
                            info.spanY
                        ) == false
                    ) {
                        // Only one overflow grid is kept per screen: a third item on the same
                        // cells is checked against the primary grid only, and it is marked again
                        // on the same overflow grid.
                        if (screenOccupancy[info.screenId + 100] == null) {
                            screenOccupancy[info.screenId + 100] =
                                LogableGridOccupancy(maxCellX + 1, maxCellY + 1)
                        }
                        targetOccupancy = screenOccupancy[info.screenId + 100]
                    }
                    targetOccupancy?.markCells(info.cellX, info.cellY, info.spanX, info.spanY, true,
                        getDesensitizationKey(info, debug))
                } catch (e: Throwable) {
                    LogUtils.d(TAG, "recordBackupXmlFolderItemPositions item e:$e")
                }
            }
        } catch (e: Throwable) {
            LogUtils.d(TAG, "recordBackupXmlFolderItemPositions e:$e")
        }
        return screenOccupancy
    }

    @JvmStatic
    fun recordBackupXmlHotseatItemPositions(items: List<BackupItemInfo>, debug: Boolean = false): String {
        // Builds a text list of hotseat items ordered by screenId, which here is the hotseat
        // position. The text starts and ends with a newline, and each item adds the entry that
        // generateCellPrintInfo produces from its label. An item that fails to print is logged and
        // left out.
        val hotseatItemInfoList = StringBuilder()
        try {
            hotseatItemInfoList.append("\n")
            for (info in items.sortedBy { it.screenId }) {
                try {
                    LogableGridOccupancy.generateCellPrintInfo(
                        getDesensitizationKey(info, debug), hotseatItemInfoList,
                        debug
                    )
                } catch (e: Throwable) {
                    LogUtils.d(TAG, "recordBackupXmlHotseatItemPositions item e:$e")
                }
            }
            hotseatItemInfoList.append("\n")
        } catch (e: Throwable) {
            LogUtils.d(TAG, "recordBackupXmlHotseatItemPositions e:$e")
        }
        return hotseatItemInfoList.toString()
    }

    @JvmStatic
    fun recordBgDataModelDesktopItemPositions(bgDataModel: BgDataModel, cellCounts: IntArray?, debug: Boolean = false):
            Triple<HashMap<Int, LogableGridOccupancy>, List<ItemInfo>, HashMap<Int, MutableList<ItemInfo>>> {
        // Reads the live model under a lock on bgDataModel, so the collections are copied under
        // the same monitor that other code synchronizing on that object uses. The result has the
        // same layout as the backup snapshot: desktop grids, hotseat items, and items grouped by
        // container.
        val screenOccupancy = HashMap<Int, LogableGridOccupancy>()
        val applicationItemList = ArrayList<ItemInfo>()
        val folderItemList = HashMap<Int, MutableList<ItemInfo>>()
        try {
            synchronized(bgDataModel) {
                val items = mutableListOf<ItemInfo>()
                val workspaceItems = bgDataModel.workspaceItems
                val folders = bgDataModel.folders
                val appWidgets = bgDataModel.appWidgets
                val cards = bgDataModel.cards

                // Workspace items, folders, widgets and cards go into one list; each folder's
                // contents are then added so that folder children reach the per-container lists
                // under their folder id.
                items.addAll(workspaceItems)
                items.addAll(folders)
                items.addAll(appWidgets)
                items.addAll(cards)
                for (info in folders) {
                    items.addAll(info.contents)
                }
                for (info in items) {
                    try {
                        if (info.container == Favorites.CONTAINER_DESKTOP) {
                            // Grids use cellCounts[0] as width and cellCounts[1] as height. With a
                            // null cellCounts no grid is created, and desktop items are skipped by
                            // the safe call.
                            if (screenOccupancy[info.screenId] == null && cellCounts != null) {
                                screenOccupancy[info.screenId] = LogableGridOccupancy(cellCounts[0], cellCounts[1])
                            }
                            screenOccupancy[info.screenId]?.markCells(
                                info.cellX,
                                info.cellY,
                                info.spanX,
                                info.spanY,
                                true,
                                getDesensitizationKey(info, debug)
                            )
                        } else if (info.container == Favorites.CONTAINER_HOTSEAT) {
                            // The contains check keeps an item that appears in more than one
                            // source collection from being listed twice in the hotseat; the
                            // desktop and container buckets have no such check.
                            if (!applicationItemList.contains(info)) {
                                applicationItemList.add(info)
                            }
                        } else {
                            if (folderItemList[info.container] == null) {
                                folderItemList[info.container] = ArrayList()
                            }
                            folderItemList[info.container]?.add(info)
                        }
                    } catch (e: Exception) {
                        LogUtils.d(TAG, "recordBgDataModelDesktopItemPositions item e:$e")
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtils.d(TAG, "recordBgDataModelDesktopItemPositions e:$e")
        }
        return Triple(screenOccupancy, applicationItemList, folderItemList)
    }

    @JvmStatic
    fun recordBgDataModelFolderItemPositions(items: List<ItemInfo>, debug: Boolean = false): HashMap<Int, LogableGridOccupancy> {
        // Same sizing and overflow rules as recordBackupXmlFolderItemPositions, applied to
        // in-memory items: grid size is the largest cell plus one, and cells already taken are
        // marked on the screenId + 100 grid.
        val screenOccupancy = HashMap<Int, LogableGridOccupancy>()
        try {
            var maxCellX = 0
            var maxCellY = 0
            for (info in items) {
                if (info.cellX > maxCellX) maxCellX = info.cellX
                if (info.cellY > maxCellY) maxCellY = info.cellY
            }
            for (info in items) {
                try {
                    if (screenOccupancy[info.screenId] == null) {
                        screenOccupancy[info.screenId] = LogableGridOccupancy(maxCellX + 1, maxCellY + 1)
                    }
                    var targetOccupancy = screenOccupancy[info.screenId]
                    if (screenOccupancy[info.screenId]?.isAvailable(info.cellX, info.cellY, info.spanX, info.spanY) == false) {
                        if (screenOccupancy[info.screenId + 100] == null) {
                            screenOccupancy[info.screenId + 100] =
                                LogableGridOccupancy(maxCellX + 1, maxCellY + 1)
                        }
                        targetOccupancy = screenOccupancy[info.screenId + 100]
                    }
                    targetOccupancy?.markCells(info.cellX, info.cellY, info.spanX, info.spanY, true,
                        getDesensitizationKey(info, debug))
                } catch (e: Throwable) {
                    LogUtils.d(TAG, "recordBgDataModelFolderItemPositions item e:$e")
                }
            }
        } catch (e: Throwable) {
            LogUtils.d(TAG, "recordBgDataModelFolderItemPositions e:$e")
        }
        return screenOccupancy
    }

    @JvmStatic
    fun recordBgDataModelHotseatItemPositions(prefix: String, items: List<ItemInfo>, debug: Boolean = false): String {
        // Same output as the backup hotseat printer, except the text opens with the caller's
        // prefix and a tab so the printed rows of different sources can be told apart.
        val hotseatItemInfoList = StringBuilder()
        try {
            hotseatItemInfoList.append("\n")
            hotseatItemInfoList.append(prefix).append("\t")
            for (info in items.sortedBy { it.screenId }) {
                try {
                    LogableGridOccupancy.generateCellPrintInfo(
                        getDesensitizationKey(info, debug), hotseatItemInfoList,
                        debug
                    )
                } catch (e: Throwable) {
                    LogUtils.d(TAG, "recordBgDataModelHotseatItemPositions item e:$e")
                }
            }
            hotseatItemInfoList.append("\n")
        } catch (e: Throwable) {
            LogUtils.d(TAG, "recordBgDataModelHotseatItemPositions e:$e")
        }
        return hotseatItemInfoList.toString()
    }

    @JvmStatic
    fun recordDbFolderItemPositions(items: List<DatabaseItemInfo>, debug: Boolean = false): HashMap<Int, LogableGridOccupancy> {
        // Same sizing and overflow rules as the other folder recorders, using the database fields
        // mScreen, mCellX, mCellY, mSpanX and mSpanY.
        val screenOccupancy = HashMap<Int, LogableGridOccupancy>()
        try {
            var maxCellX = 0
            var maxCellY = 0
            for (info in items) {
                if (info.mCellX > maxCellX) maxCellX = info.mCellX
                if (info.mCellY > maxCellY) maxCellY = info.mCellY
            }
            for (info in items) {
                try {
                    if (screenOccupancy[info.mScreen] == null) {
                        screenOccupancy[info.mScreen] = LogableGridOccupancy(maxCellX + 1, maxCellY + 1)
                    }
                    var targetOccupancy = screenOccupancy[info.mScreen]
                    if (screenOccupancy[info.mScreen]?.isAvailable(info.mCellX, info.mCellY, info.mSpanX, info.mSpanY) == false) {
                        if (screenOccupancy[info.mScreen + 100] == null) {
                            screenOccupancy[info.mScreen + 100] =
                                LogableGridOccupancy(maxCellX + 1, maxCellY + 1)
                        }
                        targetOccupancy = screenOccupancy[info.mScreen + 100]
                    }
                    targetOccupancy?.markCells(info.mCellX, info.mCellY, info.mSpanX, info.mSpanY, true,
                        getDesensitizationKey(info, debug))
                } catch (e: Throwable) {
                    LogUtils.d(TAG, "recordDbFolderItemPositions item e:$e")
                }
            }
        } catch (e: Throwable) {
            LogUtils.d(TAG, "recordDbFolderItemPositions e:$e")
        }
        return screenOccupancy
    }

    @JvmStatic
    fun recordDbHotseatItemPositions(context: Context, prefix: String, items: List<DatabaseItemInfo>, debug: Boolean = false):
            Pair<String, HashMap<Int, List<DatabaseItemInfo>>> {
        // Builds the prefixed hotseat text like the in-memory version and also collects, for each
        // type-3 row, the rows returned by querySpecificScreenItems, keyed by the row's mId. A
        // null query result adds no entry, and a failure on one item is logged while the others
        // continue.
        val hotseatItemInfoList = StringBuilder()
        val folderItemList = HashMap<Int, List<DatabaseItemInfo>>()
        try {
            hotseatItemInfoList.append("\n")
            hotseatItemInfoList.append(prefix).append("\t")
            for (info in items.sortedBy { it.mScreen }) {
                try {
                    LogableGridOccupancy.generateCellPrintInfo(
                        getDesensitizationKey(info, debug), hotseatItemInfoList,
                        debug
                    )
                    if (info.mItemType == 3) {
                        // The database is queried once for each type-3 hotseat row; this happens
                        // on the caller's thread.
                        val folderInfoList = LauncherDBUtils.querySpecificScreenItems(context, info.mId!!, 0)
                        if (folderInfoList != null) {
                            folderItemList[info.mId!!] = folderInfoList
                        }
                    }
                } catch (e: Throwable) {
                    LogUtils.d(TAG, "recordDbHotseatItemPositions item e:$e")
                }
            }
            hotseatItemInfoList.append("\n")
        } catch (e: Throwable) {
            LogUtils.d(TAG, "recordDbHotseatItemPositions e:$e")
        }
        return Pair(hotseatItemInfoList.toString(), folderItemList)
    }

    /**
     * restore to the default mode's backup data, or to the default layout when it has none
     */
    @JvmStatic
    private fun restoreAsDefaultMode(
        restoreDataList: List<BackupDataModel>,
        cellXCount: Int,
        cellYCount: Int
    ): Triple<LauncherMode, Int, Int> {
        // Chooses the mode and grid used when the requested mode cannot be restored. For example,
        // on a default-Standard device whose backup has a Standard model with a 5x6 parameter, the
        // result is (Standard, 5, 6); if that model has no parameter, the caller's counts are
        // kept.
        var restoreMode: LauncherMode
        var restoreCellCountX = cellXCount
        var restoreCellCountY = cellYCount
        val defaultModeRestoreData = getDefaultModeRestoreData(restoreDataList)
        if (defaultModeRestoreData != null) {
            // The non-null assertion holds because getDefaultModeRestoreData only returns a model
            // whose mode matched Drawer or Standard.
            restoreMode = defaultModeRestoreData.mode!!
            val layoutParameter = defaultModeRestoreData.modeLayoutParameter
            if (layoutParameter != null) {
                restoreCellCountX = layoutParameter.mCellXCount
                restoreCellCountY = layoutParameter.mCellYCount
            }
            FileLog.d(
                TAG, "onRestoring: restoreAsDefaultMode," + " mode: "
                        + restoreMode + ", " + "has layoutParameter " + (if (layoutParameter != null) "true" else "false")
                        + ", restoreCellCountX: " + restoreCellCountX + ", restoreCellCountY: " + restoreCellCountY
            )
        } else {
            // With no backup for the default mode, the default mode itself is chosen, Drawer or
            // Standard; the grid comes from the default layout.
            restoreMode = if (AppFeatureUtils.isDefaultDrawerMode()) LauncherMode.Drawer else LauncherMode.Standard
            // The default layout array is read as [cellX, cellY], the same order the rest of the
            // object uses.
            val defaultLayout = UiConfig.getDefaultLayout()
            restoreCellCountX = defaultLayout[0]
            restoreCellCountY = defaultLayout[1]
            FileLog.d(
                TAG, "onRestoring: restoreAsDefaultMode, mode: " + restoreMode
                    + ", has no defaultModeData, restoreCellCountXY: " + Arrays.toString(defaultLayout)
            )
        }
        return Triple(restoreMode, restoreCellCountX, restoreCellCountY)
    }

    /**
     * restore to the default mode when restoreMode is not supported locally
     */
    @JvmStatic
    fun restoreToDefaultModeWhenNotSupportInLocal(
        restoreDataList: List<BackupDataModel>,
        restoreMode: LauncherMode, cellXCount: Int, cellYCount: Int
    ): Triple<LauncherMode, Int, Int> {
        // A requested mode the device cannot run is replaced by the default mode. For example,
        // restoring Simple on a device without Simple support returns restoreAsDefaultMode's
        // choice; any other combination returns the inputs unchanged as (restoreMode, cellXCount,
        // cellYCount).
        return if (restoreMode === LauncherMode.Simple && !FeatureOption.isSupportSimpleModeLauncher()) {
            LogUtils.d(
                TAG, "onRestoring: restoreToDefaultModeWhenNotSupportInLocal, "
                        + "current OS not support simple mode, set to default"
            )
            restoreAsDefaultMode(restoreDataList, cellXCount, cellYCount)
        } else if (restoreMode === LauncherMode.Drawer && !FeatureOption.isSupportDrawerModeLauncher()) {
            LogUtils.d(
                TAG, "onRestoring: restoreToDefaultModeWhenNotSupportInLocal, "
                        + "current OS not support drawer mode, set to default"
            )
            restoreAsDefaultMode(restoreDataList, cellXCount, cellYCount)
        } else {
            Triple(restoreMode, cellXCount, cellYCount)
        }
    }

    /*
     * save draw and standard mode config, when restore from old OS, not NewOS
     */
    @JvmStatic
    fun saveDrawerAndStandardModeLayoutOldOS(context: Context, compatibleCellX: Int, compatibleCellY: Int) {
        // Sets the first-load drawer flag to true and writes one grid size for both the Standard
        // and Drawer modes; setDrawerModeSetting sets the same flag to false.
        LauncherSharedPrefs.setFirstLoadDrawerLauncherDataFlag(context, true)
        // apply() schedules the write in the background and does not report failures, so a caller
        // reading the values back right after sees the in-memory editor state.
        LauncherSharedPrefs.getLauncherPrefs(context).edit()
            .putInt("LastStandardModeCellX", compatibleCellX)
            .putInt("LastStandardModeCellY", compatibleCellY)
            .putInt("LastDrawModeCellX", compatibleCellX)
            .putInt("LastDrawModeCellY", compatibleCellY).apply()
        FileLog.d(
            TAG, "onRestoring: saveDrawerAndStandardModeLayoutOldOS: "
                    + "other Mode: drawer and standard, compatibleCellX: $compatibleCellX, compatibleCellY: $compatibleCellY"
        )
    }

    /*
     * set drawer and standard mode last Layout Info
     */
    @JvmStatic
    fun saveDrawerAndStandardSwitchedLayoutInfo(context: Context, isRestoreSucceed: Boolean,
                                                cellCountX: Int, cellCountY: Int, isCompactLayout: Boolean) {
        val targetCellCountX: Int
        val targetCellCountY: Int
        var targetCompactLayout = isCompactLayout
        // On a failed restore the passed counts are ignored and the default layout, marked as
        // non-compact, is saved instead; on success the counts and the compact flag are saved as
        // given.
        if (!isRestoreSucceed) {
            val defaultLayout = UiConfig.getDefaultLayout()
            targetCellCountX = defaultLayout[0]
            targetCellCountY = defaultLayout[1]
            targetCompactLayout = false
        } else {
            targetCellCountX = cellCountX
            targetCellCountY = cellCountY
        }
        // The grid goes through LayoutSettingsHelper, while the compact flag is stored directly
        // under "layout_is_compact".
        LayoutSettingsHelper.saveLayoutInfo(context, targetCellCountX, targetCellCountY)
        LauncherSharedPrefs.putBoolean(context, "layout_is_compact", targetCompactLayout)
        FileLog.d(
            TAG, "onRestoring: saveDrawerAndStandardSwitchedLayoutInfo, targetCellCountX: $targetCellCountX, " +
                    "targetCellCountY: $targetCellCountY, cellCountX: $cellCountX, cellCountY: $cellCountY, " +
                    "isCompactLayout: $targetCompactLayout, isRestoreSucceed: $isRestoreSucceed"
        )
    }

    /**
     * save the layout of every backed-up mode other than the current one into that mode's settings
     */
    @JvmStatic
    fun saveOtherModeLayoutNewOS(context: Context, restoreDataList: List<BackupDataModel>, currentMode: LauncherMode) {
        for (backupModuleData in restoreDataList) {
            // The current mode is skipped, as is any other mode whose backup has no layout
            // parameter.
            if (currentMode !== backupModuleData.mode) {
                val layoutParameter = backupModuleData.modeLayoutParameter
                if (layoutParameter != null) {
                    val compatibleCellXY: IntArray
                    // Simple mode keeps its backed-up counts as they are; Drawer and Standard
                    // counts go through the compatibility mapping before being saved.
                    if (backupModuleData.mode === LauncherMode.Simple) {
                        compatibleCellXY = intArrayOf(layoutParameter.mCellXCount, layoutParameter.mCellYCount)
                    } else {
                        compatibleCellXY =
                            OplusRestoreCellLayoutCompat.getDrawerAndStandardCompatibleCellForRestore(
                                layoutParameter.mCellXCount,
                                layoutParameter.mCellYCount
                            )
                    }
                    // A mode object is built for the backed-up mode so the grid is written into
                    // that mode's own layout setting and not into the current mode's.
                    AbsLauncherMode.Builder(context).mode(backupModuleData.mode).build()
                        .setCurrentModeLayoutSetting(compatibleCellXY[0], compatibleCellXY[1])
                    FileLog.d(
                        TAG, "onRestoring: saveOtherModeLayoutNewOS: other Mode: "
                                + backupModuleData.mode + ", "
                                + "compatibleCellXY: " + compatibleCellXY.contentToString() + ", "
                                + "layoutParameter.cellX: " + layoutParameter.mCellXCount + ", "
                                + "layoutParameter.cellY: " + layoutParameter.mCellYCount
                    )
                }
            }
        }
    }

    /*
     * save drawerMode 3 config: addAppToWorkspace, showIndicateApp, appGlobalSearch;
     */
    @JvmStatic
    fun setDrawerModeSetting(context: Context, drawerModeSetting: DrawerModeSetting?) {
        // A null setting logs at info level and returns, leaving all three drawer options and the
        // first-load flag unchanged.
        if (drawerModeSetting == null) {
            LogUtils.i(TAG, "onRestoring: setDrawerModeSetting failed, drawerModeSetting null")
            return
        }
        val addAppToWorkSpace = drawerModeSetting.mAddAppToWorkSpace
        val showIndicateApp = drawerModeSetting.mShowIndicateApp
        val globalSearch = drawerModeSetting.mAppGlobalSearch
        LauncherSettingsUtils.setAddAppToWorkSpaceForDrawerMode(context, addAppToWorkSpace)
        LauncherSettingsUtils.setShowIndicatedAppForDrawerMode(context, showIndicateApp)
        LauncherSettingsUtils.setDrawerAppGlobalSearch(context, globalSearch)
        // Cleared only after the three drawer options have been written.
        LauncherSharedPrefs.setFirstLoadDrawerLauncherDataFlag(context, false)
        LogUtils.d(
            TAG, "onRestoring: setDrawerModeSetting, addAppToWorkSpace: $addAppToWorkSpace, " +
                    "showIndicateApp: $showIndicateApp, globalSearch: $globalSearch"
        )
    }

    /**
     * Stops any running model load and resets its loaded flag, so the launcher's model is no
     * longer marked as loaded from before the restore. The first getInstance creates the app state
     * if needed; the getInstanceNoCreate lookup that follows then finds that instance.
     */
    @JvmStatic
    fun stopCurrentLoadTask(context: Context) {
        // stop current load task
        LauncherAppState.getInstance(context).model.stopLoader()
        LauncherAppState.getInstance(context).model.resetLoadedFlag()
        val launcherAppState = LauncherAppState.getInstanceNoCreate()
        LogUtils.d(TAG, "stop current load task when start restore!")
        if (launcherAppState != null) {
            val launcher = launcherAppState.model.launcher
            if (launcher != null) {
                LogUtils.d(TAG, "clearPendingBinds when start restore!")
                // clearPendingBinds is posted to MAIN_EXECUTOR so it runs on the main thread, not
                // on the thread that started the restore; when no launcher is attached, nothing is
                // posted.
                Executors.MAIN_EXECUTOR.execute { launcher.clearPendingBinds() }
            }
        }
    }

    @JvmStatic
    fun getDesensitizationKey(info: BackupItemInfo?, debug: Boolean = false): String? {
        // Same masking and type-3 id prefix as the DatabaseItemInfo overload. A null info throws
        // at the non-null assertion, and the per-item try blocks in the record functions catch it.
        var key = if (debug) getItemInfoKey(info) else (getItemInfoShortKey(getItemInfoKey(info)) ?: "***")
        if (info!!.itemType == 3) {
            key = "${info.id}:$key"
        }
        return key
    }

    @JvmStatic
    private fun getItemInfoKey(info: ItemInfo?): String? {
        // Reduces an in-memory item to the shared key fields by its runtime class: cards supply
        // only their card type, app widgets supply the flattened provider component and widget id,
        // and every other item supplies its target component and intent string.
        val cardType: Int?
        val appWidgetProvider: String?
        val appWidgetId: Int?
        val packageName: String?
        val className: String?
        val intent: String?

        when (info) {
            is LauncherCardInfo -> {
                cardType = info.mCardType
                appWidgetProvider = null
                appWidgetId = null
                packageName = null
                className = null
                intent = null
            }

            is LauncherAppWidgetInfo -> {
                cardType = null
                appWidgetProvider = info.providerInfo?.provider?.flattenToString()
                appWidgetId = info.appWidgetId
                packageName = null
                className = null
                intent = null
            }

            else -> {
                cardType = null
                appWidgetProvider = null
                appWidgetId = null
                packageName = info?.targetComponent?.packageName
                className = info?.targetComponent?.className
                intent = info?.intent?.toString()
            }
        }
        // The title is cast with as? String, so a title stored as any other CharSequence becomes
        // null and the key falls back to component, intent or id. A null info passes the when
        // block but throws at info!! here.
        return getItemInfoKey(info!!.id, _title = info.title as? String, info.itemType, cardType,
                appWidgetProvider, appWidgetId, packageName, className, intent)
    }

    @JvmStatic
    private fun getDesensitizationKey(info: ItemInfo?, debug: Boolean = false): String? {
        // Private in-memory overload of the masking scheme; a null info throws at the non-null
        // assertion, and the calling loop catches it per item.
        var key = if (debug) getItemInfoKey(info) else (getItemInfoShortKey(getItemInfoKey(info)) ?: "***")
        if (info!!.itemType == 3) {
            key = "${info.id}:$key"
        }
        return key
    }

    @JvmStatic
    private fun getItemInfoKey(info: DatabaseItemInfo?): String? {
        // Database rows pass no package or class name, so for ordinary items the key comes from
        // the title, then the component parsed from mIntent, then mId.
        return getItemInfoKey(info!!.mId!!, info!!.mTitle, info!!.mItemType, info!!.mCardType,
                info!!.mAppWidgetProvider, info!!.mAppWidgetId, null, null, info!!.mIntent)
    }

    @JvmStatic
    private fun getItemInfoKey(
        _id: Int,
        _title: String?,
        _itemType: Int?,
        _cardType: Int?,
        _appWidgetProvider: String?,
        _appWidgetId: Int?,
        _packageName: String?,
        _className: String?,
        _intent: String?
    ): String? {
        // A null item type returns an empty key. For every type a non-empty title wins; the
        // branches below only supply a fallback when the title is null or empty.
        if (_itemType == null) return ""
        var _key: String? = _title
        when (_itemType) {
            // card
            100 -> {
                if (_key.isNullOrEmpty()) {
                    // For example, an untitled card with card type 7 is keyed "type:7".
                    _key = "type:$_cardType"
                }
            }

            // app widget
            5 -> {
                if (_key.isNullOrEmpty()) {
                    // An untitled widget uses its provider string, or "id:<appWidgetId>" when the
                    // provider is null or empty.
                    _key = _appWidgetProvider.let { if (it.isNullOrEmpty()) "id:$_appWidgetId" else _appWidgetProvider }
                }
            }

            else -> {
                // Prefers "package/class"; if only one of the two is present it uses that alone.
                // For example, package "com.a" and class "com.a.Main" give "com.a/com.a.Main".
                val _packageClassName =
                    if (!_packageName.isNullOrEmpty() && !_className.isNullOrEmpty()) "$_packageName/$_className"
                    else if (!_packageName.isNullOrEmpty()) _packageName
                    else if (!_className.isNullOrEmpty()) _className
                    else null
                // The intent string is parsed back into an Intent, and only its component is kept,
                // flattened; a missing intent or a parse result without a component yields null.
                val packageName = _intent?.let {
                    LayoutDataLoaderCursor.parseIntentDescription(it)
                }?.component?.flattenToString()
                if (_key.isNullOrEmpty())
                    // The order is title, then package/class, then the intent's component, then
                    // the id as text, so an item with none of the others, such as id 42, is keyed
                    // "42".
                    _key =
                        if (!_packageClassName.isNullOrEmpty()) _packageClassName
                        else if (!packageName.isNullOrEmpty()) packageName
                        else _id.toString()
            }
        }
        return _key
    }
}
