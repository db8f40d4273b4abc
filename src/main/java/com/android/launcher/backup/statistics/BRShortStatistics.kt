/*
 * Collects backup and restore diagnostics as text and desktop layout statistics as key/value
 * events, and does the work on a handler that the `handler` getter creates lazily. A session
 * begins with startAppOrLayoutRestore, which sets up the log filter keys and writes a version
 * separator. recordRestoreLog, filterRestoreLog, recordPinnedShortcuts and the three grid
 * recorders then post messages whose handling appends to one shared buffer in StatisticsCallback.
 * endAppOrLayoutRestore posts MSG_UPLOAD, which hands the buffer to StatisticsHelper and
 * OlcManagerHelper and then drops it. restoreEndToReportOBUS goes a separate way: it builds a map
 * of item counts and layout text from a BgDataModel and sends it as its own event. Every
 * message-posting entry point does nothing unless SUPPORT_STATISTICS is true.
 */
package com.android.launcher.backup.statistics

import android.content.Context
import android.os.Handler
import android.os.Message
import android.os.Process
import android.text.TextUtils
import android.view.View
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.config.VersionInfo
import com.android.common.util.CallerLogUtils
import com.android.launcher.backup.backrestore.restore.LayoutRestoreHelper
import com.android.launcher.backup.mode.BackupDataModel
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo
import com.android.launcher.backup.util.DatabaseLoaderCursor
import com.android.launcher.backup.util.LauncherDBUtils
import com.android.launcher.backup.util.LayoutRestoreUtils
import com.android.launcher.mode.AbsLauncherMode
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings.Favorites.CONTAINER_HOTSEAT
import com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
import com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.LoaderTask
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.util.IntSparseArrayMap
import com.android.launcher3.util.LogableGridOccupancy
import com.android.launcher3.util.OplusAmEncryptionUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.dispatch.OCDHandler
import com.android.statistics.OlcManagerHelper
import com.oplus.launchercommon.statistics.StatisticsHelper
import logging.DebugLogHelper
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.time.LocalDateTime
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 备份恢复日志统计工具
 */
object BRShortStatistics {

    const val TAG = "BR-Launcher_BRShortStatistics"
    /**
     * Evaluated once, when the object is initialised. It is false on exp builds, and then no
     * recording entry point posts anything; endAppOrLayoutRestore and recordPinnedShortcuts still
     * update their session flags.
     */
    private val SUPPORT_STATISTICS = !FeatureOption.isExp

    /**
     * The only key in the upload event. Its value is the whole accumulated session text.
     */
    private const val KEY_BACKUP_RESTORE_STATUS = "br_status"
    /**
     * Set only for non-daily reports. The value is "0" when the reason is empty or null, otherwise
     * "1:" followed by the reason.
     */
    private const val KEY_IS_BR_SUCCESS = "is_backup_restore_success"
    private const val KEY_LAUNCHER_APP_QUANTITY = "launcher_app_quantity"
    private const val KEY_LAUNCHER_PLUGINS_QUANTITY = "launcher_plugins_quantity"
    private const val KEY_LAUNCHER_CARD_QUANTITY = "launcher_card_quantity"
    private const val KEY_LAUNCHER_2x1_FOLDER_QUANTITY = "launcher_2x1_folder_quantity"
    private const val KEY_LAUNCHER_1x2_FOLDER_QUANTITY = "launcher_1x2_folder_quantity"
    private const val KEY_LAUNCHER_1x1_FOLDER_QUANTITY = "launcher_1x1_folder_quantity"
    private const val KEY_LAUNCHER_2x2_FOLDER_QUANTITY = "launcher_2x2_folder_quantity"
    /**
     * Each of these three keys takes one bucket string from getCustomShapedIconInfos, in the
     * count-hashes-counts-titles form built by buildCustomShapedResultString.
     */
    private const val KEY_1_2_VARY_APP = "1_2_VaryApp"
    private const val KEY_2_1_VARY_APP = "2_1_VaryApp"
    private const val KEY_2_2_VARY_APP = "2_2_VaryApp"
    /**
     * Holds three 2x2 folder counts joined with dashes, in the order vary2_2_1, vary2_2_2,
     * vary2_2_3, for example "3-1-0".
     */
    private const val KEY_2_2_VARY_FOLDER = "2_2_VaryFolder"
    private const val KEY_LAUNCHER_DESKTOP_INFO = "launcher_desktop_info"
    private const val KEY_LAUNCHER_MODE = "launcher_mode"
    private const val KEY_LAUNCHER_LAYOUT = "launcher_layout"
    private const val KEY_DOCK_NUM = "dock_num"
    /**
     * Used only in the XML section and followed directly by the CONTAINER_HOTSEAT value. The DB
     * and BG sections write "hotseat:" inline, with a prefix and a tab in front.
     */
    private const val LOG_HOTSEAT = "hotseat:"

    /**
     * Switched on only by testDumpStatisticsToFile. The field is private and nothing here clears
     * it, so once set it stays set for the life of the process.
     */
    private var DUMP_STATISTICS_TO_FILE = false

    /**
     * Limits recordPinnedShortcuts to one line per session. startAppOrLayoutRestore clears it and
     * endAppOrLayoutRestore sets it.
     */
    private var mHasRecordShortcut = false
    /**
     * A null value means no session is active. filterRestoreLog writes nothing while it is null,
     * and startAppOrLayoutRestore initialises only from null, so a second start call in the same
     * session writes no second separator.
     */
    private var mKeyList: CopyOnWriteArrayList<Pair<String, Array<String>>>? = null

    /**
     * Runs every statistics message on the handler's looper, one message at a time, so only this
     * callback ever touches the text buffer. Every handler the getter creates uses this one
     * object, so all of them share the same buffer.
     */
    object StatisticsCallback : Handler.Callback {

        /**
         * MSG_WRITE carries a String in obj. XML_GRID carries a list, BG_DATA_GRID a BgDataModel,
         * DB_GRID nothing, and the OBUS report an ItemByReasonMessage.
         */
        const val MSG_WRITE = 1
        const val MSG_UPLOAD = 2
        const val MSG_XML_GRID = 3
        const val MSG_DB_GRID = 4
        const val MSG_BG_DATA_GRID = 5
        const val MSG_BG_LAYOUT_REPORT_OBUS = 6

        private const val MSG_CLOSE = 10

        /**
         * Created by the first writing message and then extended by each later one. It is handed
         * to statisticsBRData and dropped on MSG_UPLOAD, so one upload holds everything written
         * since the previous upload.
         */
        private var mStatisticsStr: StringBuilder? = null

        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                MSG_WRITE -> {
                    // The elvis expression assigns a new builder only when none exists yet; the
                    // append on the next line then goes to that builder.
                    mStatisticsStr ?: StringBuilder().also { mStatisticsStr = it }
                    mStatisticsStr?.append(msg.obj)
                }

                MSG_UPLOAD -> {
                    // If nothing was written since the last upload, the buffer is null and no
                    // event is sent.
                    mStatisticsStr?.also { statisticsBRData(it) }
                    mStatisticsStr?.clear()
                    mStatisticsStr = null
                }

                MSG_CLOSE -> {
                    mStatisticsStr?.clear()
                    mStatisticsStr = null
                }

                // The safe cast silently skips any obj that is not a CopyOnWriteArrayList. This is
                // why recordBackupXmlData copies its input into exactly that type.
                MSG_XML_GRID -> {
                    mStatisticsStr ?: StringBuilder().also { mStatisticsStr = it }
                    mStatisticsStr?.also {
                        (msg.obj as? CopyOnWriteArrayList<*>)?.also { backupDataModelList ->
                            recordXmlGridData(backupDataModelList, it)
                        }
                    }
                }

                // Reads the launcher database for all three modes on the handler thread, so the
                // query does not block the caller.
                MSG_DB_GRID -> {
                    mStatisticsStr ?: StringBuilder().also { mStatisticsStr = it }
                    mStatisticsStr?.also {
                        recordDbGridData(it)
                    }
                }

                MSG_BG_DATA_GRID -> {
                    mStatisticsStr ?: StringBuilder().also { mStatisticsStr = it }
                    mStatisticsStr?.also {
                        (msg.obj as? BgDataModel)?.also { bgDataModel ->
                            recordBgDataGridData(bgDataModel, it)
                        }
                    }
                }

                // Does not touch the shared buffer. The report builds its own map and text and
                // sends them straight away.
                MSG_BG_LAYOUT_REPORT_OBUS -> {
                    (msg.obj as? ItemByReasonMessage)?.also { item ->
                        reportedDataToOBUS(item.bgDataModel, item.reason, item.isDailyReportLayout)
                    }
                }
            }
            // Returning true marks every message as consumed, including unknown codes, so the
            // Handler's own handleMessage is not called.
            return true
        }
    }

    /**
     * Marked volatile so that the unlocked first null check in the getter sees a handler published
     * by another thread.
     */
    @Volatile
    private var mHandler: Handler? = null
    private var mLock = Any()

    /**
     * Uses double-checked locking, so at most one handler is created at a time. After
     * endAppOrLayoutRestore clears mHandler, the next access creates a new OCDHandler that is
     * bound to the same StatisticsCallback.
     */
    private val handler: Handler?
        get() {
            if (mHandler == null) {
                synchronized(mLock) {
                    if (mHandler == null) {
                        mHandler = OCDHandler("br-statistics", StatisticsCallback)
                    }
                }
            }
            return mHandler
        }

    /**
     * 记录备份的xml的数据及位置为日志
     */
    private fun recordXmlGridData(backupDataModelList: CopyOnWriteArrayList<*>, statisticsStr: StringBuilder) {
        try {
            // Each element holds a mode, a screen-to-occupancy map, and a triple of hotseat items,
            // folder items by folder id, and group items by group id.
            val modeGridOccupancyList = LayoutRestoreUtils.recordBackupXmlDesktopItemPositions(backupDataModelList)
            modeGridOccupancyList?.forEach { modeGridOccupancy ->
                try {
                    val mode = modeGridOccupancy.first
                    val indexWorkspaceOccupiedMap = modeGridOccupancy.second
                    val hotseatItemInfoList = modeGridOccupancy.third.first
                    val folderItemInfoList = modeGridOccupancy.third.second
                    val groupItemInfoList = modeGridOccupancy.third.third
                    statisticsStr.append(
                        recordGridData(
                            prefix = "",
                            isXml = true,
                            isDb = false,
                            isBgData = false,
                            targetMode = mode,
                            allOccupiedMap = indexWorkspaceOccupiedMap
                        )
                    )

                    // sort log in asc order
                    val hotseatOccupancy = LayoutRestoreUtils.recordBackupXmlHotseatItemPositions(hotseatItemInfoList)
                    // The hotseat block starts on a new line as "hotseat:" plus the container
                    // constant, followed by the occupancy string from LayoutRestoreUtils.
                    statisticsStr.append("\n")
                    statisticsStr.append(LOG_HOTSEAT)
                    statisticsStr.append(CONTAINER_HOTSEAT)
                    statisticsStr.append(hotseatOccupancy)

                    // sort log in asc order
                    val sortedFolderItemInfoList = LinkedHashMap<Int, List<BackupItemInfo>>()
                    // Copies the entries into a LinkedHashMap in ascending key order so the output
                    // order is stable. For example, folder ids 12, 3 and 7 are printed as 3, 7,
                    // 12.
                    folderItemInfoList.entries.sortedBy { it.key }.forEach {
                        sortedFolderItemInfoList[it.key] = it.value
                    }

                    sortedFolderItemInfoList.forEach { (folderId, itemInfoList) ->
                        try {
                            // Each folder has its own try, so one bad folder drops only its own
                            // block.
                            val folderOccupancy = LayoutRestoreUtils.recordBackupXmlFolderItemPositions(itemInfoList)
                            statisticsStr.append("\n")
                            statisticsStr.append("folder:")
                            statisticsStr.append(folderId)
                            // Uses the container overload. Per-page "--id--" separators appear
                            // only when the folder occupancy spans more than one page.
                            statisticsStr.append(
                                recordGridData(
                                    prefix = "",
                                    container = folderId,
                                    allOccupiedMap = folderOccupancy
                                )
                            )

                        } catch (e3: Throwable) {
                            LogUtils.d(TAG, "recordXmlGridData mode folder e:$e3")
                        }
                    }

                    // sort log in asc order
                    val sortedGroupItemInfoList = LinkedHashMap<Int, List<BackupItemInfo>>()
                    // Sorts the groups the same way the folders are sorted above, for a stable
                    // ascending order.
                    groupItemInfoList.entries.sortedBy { it.key }.forEach {
                        sortedGroupItemInfoList[it.key] = it.value
                    }

                    sortedGroupItemInfoList.forEach { (groupId, itemInfoList) ->
                        try {
                            val groupOccupancy = LayoutRestoreUtils.recordBackupXmlGroupItemPositions(itemInfoList)
                            statisticsStr.append("\n")
                            statisticsStr.append("group:")
                            statisticsStr.append(groupId)
                            statisticsStr.append(
                                recordGridData(
                                    prefix = "",
                                    container = groupId,
                                    allOccupiedMap = groupOccupancy
                                )
                            )
                        } catch (e3: Throwable) {
                            LogUtils.d(TAG, "recordXmlGridData mode group e:$e3")
                        }
                    }
                    statisticsStr.append("\n")
                } catch (e3: Throwable) {
                    LogUtils.d(TAG, "recordXmlGridData mode e:$e3")
                }
            }

        } catch (e: Throwable) {
            // Catches failures from the position query itself. Text appended before the failure
            // stays in the buffer.
            CallerLogUtils.logError("recordXmlGridData e:", TAG, e)
        }
    }

    /**
     * 记录标准、抽屉、简约模式的db表格数据
     */
    private fun recordDbGridData(statisticsStr: StringBuilder) {
        // Always writes Standard, then Drawer, then Simple, whatever mode is current. Each mode is
        // read with its own layout setting.
        try {
            val curLauncherMode = LauncherMode.Standard
            recordDbGridData("", curLauncherMode).forEach { statisticsStr.append(it) }

            val curLauncherMode2 = LauncherMode.Drawer
            recordDbGridData("", curLauncherMode2).forEach { statisticsStr.append(it) }

            val curLauncherMode3 = LauncherMode.Simple
            recordDbGridData("", curLauncherMode3).forEach { statisticsStr.append(it) }
        } catch (e1: Throwable) {
            CallerLogUtils.logError("recordDbGridData e1:", TAG, e1)
        }
    }

    /**
     * 获取对应模式的db数据信息
     */
    private fun recordDbGridData(
        prefix: String,
        mode: LauncherMode,
        useFormatStyle: Boolean = false,
    ): List<String> {
        // The fragments are concatenated by the caller. If an exception is thrown, the fragments
        // collected so far are still returned, so the output can be partial rather than empty.
        val occupancyList = arrayListOf<String>()
        try {
            val context = LauncherApplication.getAppContext()

            // Queries with the layout setting of the requested mode, not the current one, so each
            // mode's table reflects its own grid.
            val locationInfoList = LauncherDBUtils.queryDbDesktopItemPositions(context,
                AbsLauncherMode.Builder(context).mode(mode).build().getCurrentModeLayoutSetting(), useFormatStyle)

            // second is the workspace screen map. third splits into hotseat items, folders keyed
            // by id, and groups keyed by id.
            val workspaceOccupiedMap = locationInfoList.second
            val workspaceInfo = locationInfoList.third

            val hotseatItemInfoList = workspaceInfo.first
            val folderItemInfoList = workspaceInfo.second
            val groupItemInfoList = workspaceInfo.third

            // The flag arguments false, true, false select the "DB" label in the header.
            val indexWorkspaceOccupiedMap = recordGridData(prefix, false, true, false, mode, workspaceOccupiedMap,
                useFormatStyle)
            occupancyList.add(indexWorkspaceOccupiedMap.toString())

            // Returns the rendered hotseat table together with a folder map for the hotseat.
            // Merging that map into the workspace folders, as done just below, prints hotseat
            // folders in the same sorted folder section; where the ids match, the hotseat entry
            // replaces the workspace one.
            val hotseatOccupancy = LayoutRestoreUtils.recordDbHotseatItemPositions(context, prefix, hotseatItemInfoList,
                useFormatStyle)
            val tableHotseatGridString = hotseatOccupancy.first
            occupancyList.add("\n${prefix}\thotseat:${CONTAINER_HOTSEAT}")
            occupancyList.add(tableHotseatGridString)

            folderItemInfoList.putAll(hotseatOccupancy.second)
            // sort log in asc order
            val sortedFolderItemInfoList = LinkedHashMap<Int, List<DatabaseLoaderCursor.DatabaseItemInfo>>()
            folderItemInfoList.entries.sortedBy { it.key }.forEach {
                sortedFolderItemInfoList[it.key] = it.value
            }

            sortedFolderItemInfoList.forEach { (folderId, itemInfoList) ->
                try {
                    val indexFolderOccupiedMap = LayoutRestoreUtils.recordDbFolderItemPositions(itemInfoList,
                        useFormatStyle)
                    occupancyList.add("\n${prefix}\tfolder:$folderId")
                    occupancyList.add(recordGridData(prefix, folderId, indexFolderOccupiedMap, useFormatStyle)
                        .toString())
                } catch (e3: Throwable) {
                    LogUtils.d(TAG, "recordDbGridData mode folder e3:$e3")
                }
            }

            // sort log in asc order
            val sortedGroupItemInfoList = LinkedHashMap<Int, List<DatabaseLoaderCursor.DatabaseItemInfo>>()
            groupItemInfoList.entries.sortedBy { it.key }.forEach {
                sortedGroupItemInfoList[it.key] = it.value
            }
            sortedGroupItemInfoList.forEach { (groupId, itemInfoList) ->
                try {
                    val indexGroupOccupiedMap = LayoutRestoreUtils.recordDbGroupItemPositions(itemInfoList,
                        useFormatStyle)
                    occupancyList.add("\n${prefix}\tgroup:$groupId")
                    occupancyList.add(recordGridData(prefix, groupId, indexGroupOccupiedMap, useFormatStyle)
                        .toString())
                } catch (e3: Throwable) {
                    LogUtils.d(TAG, "recordDbGridData mode group e3:$e3")
                }
            }

            // The trailing newline separates this mode's block from the next mode appended by the
            // caller.
            occupancyList.add("\n")
        } catch (e3: Throwable) {
            CallerLogUtils.logError("recordDbGridData e3:", TAG, e3)
        }
        return occupancyList
    }

    /**
     * Prints only the current mode, with formatting switched on, straight to the given writer. If
     * the current mode is null, the `!!` throws, and the catch below logs the failure so nothing
     * is printed.
     */
    fun recordDbGridData(prefix: String, writer: PrintWriter) {
        try {
            val curLauncherMode = LauncherModeManager.getInstance().curLauncherMode
            recordDbGridData(prefix, curLauncherMode!!, true).forEach { writer.print(it) }
        } catch (e2: Throwable) {
            CallerLogUtils.logError("recordDbGridData e2:", TAG, e2)
        }
    }

    /**
     * 记录BgDataModel的表格数据
     */
    fun recordBgDataGridData(bgDataModel: BgDataModel, statisticsStr: StringBuilder) {
        try {
            recordBgDataGridData("", bgDataModel).forEach { statisticsStr.append(it) }
        } catch (e1: Throwable) {
            CallerLogUtils.logError("recordBgDataGridData e1:", TAG, e1)
        }
    }

    /**
     * 记录BgDataModel的表格数据
     */
    fun recordBgDataGridData(bgDataModel: BgDataModel, prefix: String, writer: PrintWriter) {
        try {
            recordBgDataGridData(prefix, bgDataModel, true)
                .forEach { writer.print(it) }
        } catch (e2: Throwable) {
            CallerLogUtils.logError("recordBgDataGridData e2:", TAG, e2)
        }
    }

    /**
     * Always uses the current mode's layout setting, so the table matches the grid that the
     * in-memory model was loaded for.
     */
    private fun recordBgDataGridData(
        prefix: String,
        bgDataModel: BgDataModel,
        useFormatStyle: Boolean = false,
    ): List<String> {
        val occupancyList = arrayListOf<String>()
        try {
            val context = LauncherApplication.getAppContext()
            val curLauncherMode = LauncherModeManager.getInstance().curLauncherMode
            val desktopData = AbsLauncherMode.Builder(context).mode(curLauncherMode).build()
            // Returns the workspace screen map, the hotseat occupancy, and a pair of folder and
            // group maps keyed by container id.
            val desktopOccupancy = LayoutRestoreUtils
                .recordBgDataModelDesktopItemPositions(bgDataModel, desktopData.currentModeLayoutSetting,
                useFormatStyle)
            val workspaceOccupiedMap = desktopOccupancy.first
            val hotseatOccupancy = desktopOccupancy.second
            val folderOccupancyInfo = desktopOccupancy.third.first
            val groupOccupancyInfo = desktopOccupancy.third.second

            workspaceOccupiedMap.also {
                // The flags false, false, true select the "BG" label. `!!` throws when there is no
                // current mode, and the outer catch then returns an empty list.
                val indexWorkspaceOccupiedMap = recordGridData(prefix, false,
                    false, true, curLauncherMode!!, it, useFormatStyle)
                occupancyList.add(indexWorkspaceOccupiedMap.toString())
            }

            // Renders the hotseat here, from occupancy already computed, instead of querying for
            // it again as the DB path does.
            val tableHotseatGridString = LayoutRestoreUtils.recordBgDataModelHotseatItemPositions(prefix,
                hotseatOccupancy, useFormatStyle)
            occupancyList.add("\n${prefix}\thotseat:${CONTAINER_HOTSEAT}")
            occupancyList.add(tableHotseatGridString)

            // sort log in asc order
            val sortedFolderOccupancyInfo = LinkedHashMap<Int, List<ItemInfo>>()
            folderOccupancyInfo.entries.sortedBy { it.key }.forEach {
                sortedFolderOccupancyInfo[it.key] = it.value
            }

            sortedFolderOccupancyInfo.forEach { (folderId, itemInfoList) ->
                try {
                    val indexFolderOccupiedMap = LayoutRestoreUtils
                        .recordBgDataModelFolderItemPositions(itemInfoList, useFormatStyle)
                    occupancyList.add("\n${prefix}\tfolder:$folderId")
                    val folderOccupiedMap = recordGridData(prefix, folderId, indexFolderOccupiedMap, useFormatStyle)
                        .toString()
                    occupancyList.add(folderOccupiedMap)
                } catch (e3: Throwable) {
                    LogUtils.d(TAG, "recordBgDataGridData mode folder e3:$e3")
                }
            }

            // sort log in asc order
            val sortedGroupOccupancyInfo = LinkedHashMap<Int, List<ItemInfo>>()
            groupOccupancyInfo.entries.sortedBy { it.key }.forEach {
                sortedGroupOccupancyInfo[it.key] = it.value
            }

            sortedGroupOccupancyInfo.forEach { (groupId, itemInfoList) ->
                try {
                    val indexGroupOccupiedMap = LayoutRestoreUtils
                        .recordBgDataModelGroupItemPositions(itemInfoList, useFormatStyle)
                    occupancyList.add("\n${prefix}\tgroup:$groupId")
                    val groupOccupiedMap = recordGridData(prefix, groupId, indexGroupOccupiedMap, useFormatStyle)
                        .toString()
                    occupancyList.add(groupOccupiedMap)
                } catch (e3: Throwable) {
                    LogUtils.d(TAG, "recordBgDataGridData mode group e3:$e3")
                }
            }

            occupancyList.add("\n")
        } catch (e3: Throwable) {
            CallerLogUtils.logError("recordBgDataGridData e3:", TAG, e3)
        }
        return occupancyList
    }

    /**
     * 生成表格日志
     */
    private fun recordGridData(
        prefix: String,
        isXml: Boolean,
        isDb: Boolean,
        isBgData: Boolean,
        targetMode: LauncherMode,
        allOccupiedMap: HashMap<Int, Pair<LogableGridOccupancy, LogableGridOccupancy?>>,
        useFormatStyle: Boolean = false
    ): StringBuilder {
        val occupiedLog = StringBuilder()
        occupiedLog.append("\n")
        occupiedLog.append(prefix)
        try {
            // The first true flag picks the label: XML, then DB, then BG, or an empty label when
            // all three are false.
            val type = when {
                isXml -> {
                    "XML"
                }

                isDb -> {
                    "DB"
                }

                isBgData -> {
                    "BG"
                }

                else -> {
                    ""
                }
            }
            if (targetMode == LauncherMode.Simple) {
                occupiedLog.append("【$type:${targetMode.name}】")
            } else {
                occupiedLog.append("【$type:${targetMode.name}】")
            }
            // Each value is a pair: the main occupancy, and an optional second occupancy printed
            // after "v:".
            allOccupiedMap.forEach { (screenId, occupancyField) ->
                occupancyField.also { occ ->
                    occupiedLog.append("\n$prefix\t")
                    occupiedLog.append("screen-")
                    occupiedLog.append(screenId + 1)
                    occupiedLog.append(occ.first.toString(prefix, useFormatStyle))
                    occupiedLog.append("\n")
                    occ.second?.also { vOccupancy ->
                        occupiedLog.append("\n$prefix\t")
                        occupiedLog.append("v:")
                        occupiedLog.append(vOccupancy.toString(prefix, useFormatStyle))
                        occupiedLog.append("\n")
                    }
                }
            }
        } catch (e1: Throwable) {
            CallerLogUtils.logError("recordGridData e1:", TAG, e1)
        }
        return occupiedLog
    }

    /**
     * Writes no header. When the map has more than one entry and the container is not the hotseat,
     * each page is preceded by "--id--" with the raw id; for example, pages 0 and 1 give "--0--"
     * and "--1--". A single page prints just its grid.
     */
    private fun recordGridData(
        prefix: String,
        container: Int,
        allOccupiedMap: HashMap<Int, LogableGridOccupancy>,
        useFormatStyle: Boolean = false,
    ): StringBuilder {
        val occupiedLog = StringBuilder()
        try {
            allOccupiedMap.forEach { (screenId, occ) ->
                occ.also { occupancyField ->
                    if (allOccupiedMap.size > 1 &&
                        container != CONTAINER_HOTSEAT) {
                        occupiedLog.append("\n$prefix\t")
                        occupiedLog.append("-".repeat(2))
                        occupiedLog.append(screenId)
                        occupiedLog.append("-".repeat(2))
                    }
                    occupiedLog.append(occupancyField.toString(prefix, useFormatStyle))
                }
            }
        } catch (e2: Throwable) {
            CallerLogUtils.logError("recordGridData e2:", TAG, e2)
        }
        return occupiedLog
    }

    /**
     * 开始记录数据
     */
    fun startAppRestore() {
        // App restore and layout restore start the same session.
        startAppOrLayoutRestore()
    }

    fun startLayoutRestore() {
        startAppOrLayoutRestore()
    }

    /**
     * Starts a session only when none is active: it builds fresh filter keys, re-enables the
     * pinned shortcut line, and writes a separator made of the launcher version between rows of
     * equals signs.
     */
    private fun startAppOrLayoutRestore() {
        if (!SUPPORT_STATISTICS) return
        if (mKeyList == null) {
            mKeyList = initFilterKeys()
            mHasRecordShortcut = false
            val timeStampSeparator = "============================" +
                    VersionInfo.getLauncherVersionString(LauncherApplication.getAppContext()) +
                    "============================"
            Message.obtain(handler, StatisticsCallback.MSG_WRITE, "$timeStampSeparator\n").sendToTarget()
        }
    }

    /**
     * 恢复完成统计日志到OBUS
     * @param bgDataModel 用于统计图标布局信息
     * @param reason 失败原因
     * @param isDailyReportLayout 当前上报的是否daily启动桌面布局信息
     */
    fun restoreEndToReportOBUS(bgDataModel: BgDataModel?, reason: String, isDailyReportLayout: Boolean = false) {
        if (!SUPPORT_STATISTICS) return
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "start restoreEndToReportOBUS.")
        }
        val message = ItemByReasonMessage()
        val target = bgDataModel ?: Launcher.ACTIVITY_TRACKER.createdActivity?.let { launcher ->
            launcher.model?.mBgDataModel
        }
        message.bgDataModel = target
        message.reason = reason
        message.isDailyReportLayout = isDailyReportLayout
        // The work is posted to the handler, so the counting and event sending happen off the
        // caller's thread.
        Message.obtain(handler, StatisticsCallback.MSG_BG_LAYOUT_REPORT_OBUS, message).sendToTarget()
    }

    /**
     * 恢复结束-统计日志-上传到OBUS
     */
    fun endAppOrLayoutRestore() {
        if (SUPPORT_STATISTICS) {
            Message.obtain(handler, StatisticsCallback.MSG_UPLOAD).sendToTarget()
        }
        mHasRecordShortcut = true
        mKeyList = null
        mHandler = null
    }

    /**
     * Writes at most one line per session. The flag is set even when statistics are unsupported,
     * so later calls are ignored as well.
     */
    fun recordPinnedShortcuts(tag: String, msgs: String) {
        if (!mHasRecordShortcut) {
            if (SUPPORT_STATISTICS) {
                // The line format is "<time> <pid>-<tid> <tag> <msg>". The thread id records which
                // thread called this method, not the handler thread.
                val sb = String.format(
                    "%s %s %s %s",
                    LocalDateTime.now().format(LogUtils.DATE_TIME_FORMAT_FOR_CONTENT),
                    "${Process.myPid()}-${Process.myTid()}",
                    tag,
                    msgs
                )
                Message.obtain(handler, StatisticsCallback.MSG_WRITE, sb + "\n").sendToTarget()
            }
            mHasRecordShortcut = true
        }
    }

    /**
     * Needs no active session. A call made before startAppOrLayoutRestore still creates the buffer
     * and its line is uploaded with the next upload.
     */
    fun recordRestoreLog(tag: String, msg: String) {
        if (SUPPORT_STATISTICS) {
            val sb = String.format(
                "%s %s %s %s",
                LocalDateTime.now().format(LogUtils.DATE_TIME_FORMAT_FOR_CONTENT),
                "${Process.myPid()}-${Process.myTid()}",
                tag,
                msg
            )
            Message.obtain(handler, StatisticsCallback.MSG_WRITE, sb + "\n").sendToTarget()
        }
    }

    fun recordBackupXmlData(restoreDataList: List<BackupDataModel>) {
        if (SUPPORT_STATISTICS) {
            // Copies the list into a new CopyOnWriteArrayList. Later structural changes to the
            // caller's list do not reach the handler thread, and the cast in MSG_XML_GRID matches
            // this type.
            val backupDataModelList = CopyOnWriteArrayList<BackupDataModel>().apply {
                addAll(restoreDataList)
            }
            Message.obtain(handler, StatisticsCallback.MSG_XML_GRID, backupDataModelList)
                .sendToTarget()
        }
    }

    fun recordRestoreDbData() {
        if (SUPPORT_STATISTICS)
            Message.obtain(handler, StatisticsCallback.MSG_DB_GRID).sendToTarget()
    }

    /**
     * The model is passed by reference and read later on the handler thread, so the table shows
     * its state at that moment.
     */
    fun recordRestoreBgDataData(bgDataModel: BgDataModel) {
        if (SUPPORT_STATISTICS) {
            Message.obtain(handler, StatisticsCallback.MSG_BG_DATA_GRID, bgDataModel).sendToTarget()
        }
    }

    /**
     * Writes out once for every key that matches. A line that matches two keys is therefore
     * written twice.
     */
    fun filterRestoreLog(tag: String?, msg: String?, out: String?) {
        if (SUPPORT_STATISTICS) {
            try {
                mKeyList?.forEach {
                    if (filterKey(it, tag, msg, out)) {
                        Message.obtain(handler, StatisticsCallback.MSG_WRITE, "$out\n").sendToTarget()
                    }
                }
            } catch (e: Throwable) {
                CallerLogUtils.logError("filterRestoreLog e:", TAG, e)
            }
        }
    }

    /**
     * Each pair holds a prefix that the tag or message must start with and substrings that must
     * all occur. A new list is built for each session.
     */
    private fun initFilterKeys(): CopyOnWriteArrayList<Pair<String, Array<String>>> {
        return CopyOnWriteArrayList<Pair<String, Array<String>>>().apply {
            add(
                Pair(
                    "BR-Launcher_LaunchComponentAliasVerifier",
                    arrayOf("verifyDbData delete invalid or update new component")
                )
            )
            add(
                Pair(
                    "BR-Launcher_LaunchComponentAliasVerifier",
                    arrayOf("deleteOrUpdateInvalidComponent")
                )
            )
            add(
                Pair(
                    "BR-Launcher_LaunchComponentAliasVerifier",
                    arrayOf("deleteInvalidDeepShortcuts")
                )
            )
            add(
                Pair(
                    LayoutRestoreHelper.TAG, arrayOf("onRestoring: switchDrawerAndStandardLayout")
                )
            )
            add(
                Pair(
                    LayoutRestoreHelper.TAG, arrayOf("onRestoring: switchCellsLayout")
                )
            )
            add(
                Pair(
                    "BR-Launcher_LauncherLayoutUtils",
                    arrayOf("Don't load downloading app")
                )
            )
            add(
                Pair(
                    "BR-Launcher_LauncherLayoutUtils",
                    arrayOf("app should not show")
                )
            )
            add(
                Pair(
                    "BR-Launcher_LauncherLayoutUtils",
                    arrayOf("app is splitScreen shortcut")
                )
            )
            add(
                Pair(
                    "BR-Launcher_LauncherLayoutUtils",
                    arrayOf("pinnedShortcut is null")
                )
            )
            add(
                Pair(
                    "BR-Launcher_LauncherLayoutUtils",
                    arrayOf("load appWidget info == null")
                )
            )
            add(
                Pair(
                    "BR-Launcher_LauncherLayoutUtils",
                    arrayOf("getAppWidgetInfo savedProvider is empty")
                )
            )
            add(
                Pair(
                    "BR-Launcher_LauncherLayoutUtils",
                    arrayOf("unflatten component name error")
                )
            )
            add(
                Pair(
                    "BR-Launcher_LauncherLayoutUtils",
                    arrayOf("getAppWidgetInfo, saved appWidgetProviderInfo can not match widget id")
                )
            )
            add(
                Pair(
                    "BR-Launcher_LauncherLayoutUtils",
                    arrayOf("Deleting widget that isn't installed anymore")
                )
            )
            add(
                Pair(
                    LoaderTask.TAG,
                    arrayOf("loadAllApps apps.size")
                )
            )
            add(
                Pair(
                    LoaderTask.TAG,
                    arrayOf("loadAllApps Filter")
                )
            )
            add(
                Pair(
                    LoaderTask.TAG,
                    arrayOf("loadAndBindNoPositionItem")
                )
            )
            add(
                Pair(
                    "ModelWriter",
                    arrayOf("removing items from db")
                )
            )
        }
    }

    fun testDumpStatisticsToFile() {
        DUMP_STATISTICS_TO_FILE = true
        LogUtils.d(TAG, "testDumpStatisticsToFile")
    }

    /**
     * Matches when tag or msg starts with the key prefix and every required substring occurs in
     * msg or out; each substring may come from either one. For example, tag "ModelWriter" with msg
     * "removing items from db: 3" matches, but with msg "adding items" it does not. A null array
     * matches any line whose prefix fits.
     */
    private fun filterKey(key: Pair<String, Array<String>?>, tag: String?, msg: String?, out: String?): Boolean {
        if ((tag?.startsWith(key.first) == true) || (msg?.startsWith(key.first) == true)) {
            return key.second?.all { msg?.contains(it) == true || out?.contains(it) == true } ?: true
        }
        return false
    }

    /**
     * 统计备份恢复信息到OBUS
     */
    private fun statisticsBRData(statisticsStr: StringBuilder) {
        try {
            if (DUMP_STATISTICS_TO_FILE) {
                saveStatisticsLogToFile(LauncherApplication.getAppContext(), statisticsStr.toString())
            }
            statsBackupRestoreLauncher(statisticsStr.toString())
        } catch (e: Throwable) {
            CallerLogUtils.logError("statisticsBRData e:", TAG, e)
        }
    }

    /**
     * Does nothing when the context is null. Write errors are logged and are not passed to the
     * caller.
     */
    private fun saveStatisticsLogToFile(context: Context?, statisticsLog: String) {
        context?.apply {
            var briefInfoFile: File? = null
            try {
                briefInfoFile = getExternalFilesDir("br_statistics")
                if (briefInfoFile?.exists() == true) {
                    briefInfoFile.delete()
                }

                BufferedWriter(FileWriter(briefInfoFile, true)).apply {
                    write(statisticsLog)
                    newLine()
                    flush()
                    close()
                }
            } catch (e: Exception) {
                DebugLogHelper.log("statsBackupRestorePmsData e:", e.message, TAG)
            }
        }
    }

    /**
     * Sends the text as the event "backupRestore_launcher" under the status key, then raises it
     * through OlcManagerHelper under the LAUNCHER log option with a fixed id.
     */
    private fun statsBackupRestoreLauncher(result: String){
        val backupRestore = HashMap<String, String>()
        backupRestore[KEY_BACKUP_RESTORE_STATUS] = result
        StatisticsHelper.getInstance(LauncherApplication.getAppContext()).onEvent("backupRestore_launcher",
            backupRestore, true)

        OlcManagerHelper.instance.raiseException(
            268636161,
            OlcManagerHelper.LogOption.LAUNCHER.value,
            result
        )
    }

    /**
     * Keeps application items and ShortcutContainerInfo items, splits them into 1x2, 2x1 and 2x2
     * buckets, and encodes each bucket against all the items so shortcut counts and titles can be
     * looked up by package.
     */
    fun getCustomShapedIconInfos(items: IntSparseArrayMap<ItemInfo>): CustomShapedIconInfo {
        val itemArray = items.filter { itemInfo ->
            itemInfo.itemType == ITEM_TYPE_APPLICATION || itemInfo is ShortcutContainerInfo
        }
        val (size1x2Info, size2x1Info, size2x2Info) = itemArray.partitionBySize()
        val size1x2infoStr = buildCustomShapedResultString(size1x2Info, items)
        val size2x1infoStr = buildCustomShapedResultString(size2x1Info, items)
        val size2x2infoStr = buildCustomShapedResultString(size2x2Info, items)
        return CustomShapedIconInfo(size1x2infoStr, size2x1infoStr, size2x2infoStr)
    }

    /**
     * Builds "count-hashes-counts[-titles]". For example, two icons of packages A and B, where A
     * has shortcut items titled x and y and B has none, give "2-hA|hB-2|0-x;y". Packages without
     * shortcuts are left out of the title part, so its positions can differ from the hash part.
     */
    private fun buildCustomShapedResultString(
        targetIcons: List<ItemInfo>,
        allItems: IntSparseArrayMap<ItemInfo>
    ): String {
        // An empty bucket is encoded as just "0", without dashes.
        if (targetIcons.isEmpty()) return "0"
        // Groups the shortcut items by target package once, so each icon's count and titles come
        // from a map lookup.
        val allItemList = allItems.filter { it.itemType == ITEM_TYPE_SHORTCUT }
        val groupByPackageAll = allItemList.groupBy { it.targetPackage }

        val count = targetIcons.size

        // 存储所有包名
        val pkgNames = targetIcons.joinToString("|") { item ->
            OplusAmEncryptionUtils.getPackageNameHash(item.targetPackage)
        }

        // 存储所有快捷方式数量
        val counts = targetIcons.joinToString("|") { item ->
            groupByPackageAll[item.targetPackage]?.size?.toString() ?: "0"
        }

        // 存储所有快捷方式 title
        val result = targetIcons.mapNotNull { item ->
            groupByPackageAll[item.targetPackage]?.joinToString(";") { it.title }
                ?.takeIf { it.isNotEmpty() }
        }.joinToString("|")
        // The title section is left out when no icon in the bucket has any shortcut titles.
        return if (result.isEmpty()) {
            "$count-$pkgNames-$counts"
        } else {
            "$count-$pkgNames-$counts-$result"
        }
    }

    /**
     * Holds one encoded string per span bucket and maps directly onto the three Vary keys.
     */
    data class CustomShapedIconInfo(
        val size1x2Info: String,
        val size2x1Info: String,
        val size2x2Info: String
    )

    /**
     * Items of any other span, such as 1x1 or 4x2, go into no bucket and are left out of the
     * statistics.
     */
    private fun List<ItemInfo>.partitionBySize(): Triple<List<ItemInfo>, List<ItemInfo>, List<ItemInfo>> {
        val size1x2 = mutableListOf<ItemInfo>()
        val size2x1 = mutableListOf<ItemInfo>()
        val size2x2 = mutableListOf<ItemInfo>()

        for (item in this) {
            when {
                item.spanX == 1 && item.spanY == 2 ->  size1x2.add(item)
                item.spanX == 2 && item.spanY == 1 ->  size2x1.add(item)
                item.spanX == 2 && item.spanY == 2 -> size2x2.add(item)
            }
        }

        return Triple(size1x2, size2x1, size2x2)
    }

    /**
     * 上传至OBUS统计日志
     * @param bgDataModel 用于统计图标信息
     * @param reason 失败原因
     * @param isDailyReportLayout 当前上报的是否daily启动桌面布局信息
     */
    private fun reportedDataToOBUS(bgDataModel: BgDataModel?, reason: String?,
        isDailyReportLayout: Boolean) {
        if (bgDataModel == null) {
            LogUtils.i(TAG, "desktop data is null,no need reported.")
            return
        }
        val map = HashMap<String, String>()
        // 桌面启动信息
        if (!isDailyReportLayout) {
            map[KEY_IS_BR_SUCCESS] = if (TextUtils.isEmpty(reason)) "0" else "1:$reason"
        }
        map[KEY_LAUNCHER_MODE] = LauncherModeManager.getInstance().curLauncherMode.value.toString()
        // The grid size, written as columns x rows, is added only when getInstanceNoCreate returns
        // an app state; otherwise the key is left out.
        LauncherAppState.getInstanceNoCreate()?.also { myAppState ->
            map[KEY_LAUNCHER_LAYOUT] =
                "${myAppState.invariantDeviceProfile.numColumns}x${myAppState.invariantDeviceProfile.numRows}"
        }

        // 桌面信息
        val pluginsNames = StringBuilder()
        val cardNames = StringBuilder()
        val quickNames = StringBuilder()
        val pageAppQuantity = StringBuilder()
        val quickQuantitySet = HashMap<String, String>()
        // The size of the screen collection drives both the page loop and page_cnt.
        val workspaceScreens = bgDataModel.collectWorkspaceScreens()
        ResultLogger.log(workspaceScreens?.size(),"reportedDataToOBUS: count:", TAG)
        val workspaceItems = bgDataModel.itemsIdMap
        var cardQuantity = 0
        var folder2x2Quantity = 0
        var folder2x1Quantity = 0
        var folder1x2Quantity = 0
        var folder1x1Quantity = 0
        var dockAppQuantity = 0
        var quickQuantity = 0
        var appQuantity = 0
        var pluginsQuantity = 0
        var vary2_2_1 = 0
        var vary2_2_2 = 0
        var vary2_2_3 = 0
        // The kinds are checked in order and the first match wins: widget, card, folder, then
        // workspace item. The shortcut check below is separate, so a shortcut can be counted both
        // as an app and as a quick item.
        workspaceItems?.forEach {
            if (it is LauncherAppWidgetInfo) {
                pluginsQuantity++
                val title = it.providerInfo?.label ?: ""
                if (TextUtils.isEmpty(pluginsNames.toString())) {
                    pluginsNames.append(title)
                } else {
                    pluginsNames.append(",".plus(title))
                }
                LogUtils.d(TAG, "reportedDataToOBUS: it?.title:$title ,pluginsNames:$pluginsNames")
            } else if (it is LauncherCardInfo) {
                cardQuantity++
                if (TextUtils.isEmpty(cardNames)) {
                    cardNames.append("${it.title}")
                } else {
                    cardNames.append(",${it.title}")
                }
            } else if (it is FolderInfo) {
                // Folders of any other span are not counted in any folder bucket. A 2x2 folder
                // with none of the three display flags is counted in vary2_2_1.
                if (it.spanX == 1 && it.spanY == 1) {
                    folder1x1Quantity++
                } else if (it.spanX == 2 && it.spanY == 2) {
                    folder2x2Quantity++
                    if (it.isCurrentDisplayNineGrid) {
                        vary2_2_1++
                    } else if (it.isCurrentDisplayFourGrid) {
                        vary2_2_2++
                    }else if (it.isCurrentDisplayHighLightGrid) {
                        vary2_2_3++
                    } else {
                        vary2_2_1++
                    }
                }else if (it.spanX == 1 && it.spanY == 2) {
                    folder1x2Quantity++
                } else if (it.spanX == 2 && it.spanY == 1) {
                    folder2x1Quantity++
                }
            } else if (it is WorkspaceItemInfo) {
                appQuantity++
                if (it.container == CONTAINER_HOTSEAT && HotseatItemUtils.isNormalItem(it)) {
                    dockAppQuantity++
                }
            }
            if (it.itemType == ITEM_TYPE_SHORTCUT) {
                quickQuantity++
                it.targetPackage?.also { target ->
                    if (quickQuantitySet[target] == null) {
                        quickQuantitySet[target] = "|${it.title}|${it.screenId}|${it.cellX}_${it.cellY}"
                    } else {
                        quickQuantitySet[target] += "|${it.title}|${it.screenId}|${it.cellX}_${it.cellY}"
                    }
                }
            }
        }

        map[KEY_LAUNCHER_APP_QUANTITY] = appQuantity.toString()
        map[KEY_LAUNCHER_PLUGINS_QUANTITY] = pluginsQuantity.toString()
        map[KEY_LAUNCHER_CARD_QUANTITY] = cardQuantity.toString()
        map[KEY_LAUNCHER_2x2_FOLDER_QUANTITY] = folder2x2Quantity.toString()
        map[KEY_LAUNCHER_2x1_FOLDER_QUANTITY] = folder2x1Quantity.toString()
        map[KEY_LAUNCHER_1x2_FOLDER_QUANTITY] = folder1x2Quantity.toString()
        map[KEY_LAUNCHER_1x1_FOLDER_QUANTITY] = folder1x1Quantity.toString()
        map[KEY_2_2_VARY_FOLDER] = "$vary2_2_1-$vary2_2_2-$vary2_2_3"
        map[KEY_DOCK_NUM] = dockAppQuantity.toString()

        val customShapedIconInfos = getCustomShapedIconInfos(bgDataModel.itemsIdMap)
        map[KEY_1_2_VARY_APP] = customShapedIconInfos.size1x2Info
        map[KEY_2_1_VARY_APP] = customShapedIconInfos.size2x1Info
        map[KEY_2_2_VARY_APP] = customShapedIconInfos.size2x2Info
        val desktopDataInfo = StringBuilder()
        // Runs synchronously here on the handler thread and appends the unformatted BG grid text
        // that is sent under the desktop info key.
        recordBgDataGridData(bgDataModel, desktopDataInfo)
        // When no Launcher activity is created, workspace stays null, no page is inspected, and
        // page_app_quantity is empty.
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        val workspace = launcher?.workspace
        // For each page index that is a CellLayout, counts workspace items plus the contents of
        // each folder, as "index-count" pairs joined by commas, for example "0-12,1-5". Widgets
        // and cards are not counted.
        for (i in 0 until (workspaceScreens?.size() ?: 0)) {
            val pageToLayout: View? = workspace?.getPageAt(i)
            if (pageToLayout is CellLayout) {
                val itemInfoList = pageToLayout.itemInfoList
                var appCount = 0
                itemInfoList?.forEach {
                    if (it is WorkspaceItemInfo) {
                        appCount++
                    }
                    if (it is FolderInfo) {
                        it.contents?.also { items: List<WorkspaceItemInfo> ->
                            items.forEach {  appCount++ }
                        }
                    }
                }
                LogUtils.d(TAG, "reportedDataToOBUS: appCount:$appCount")
                if (TextUtils.isEmpty(pageAppQuantity)) {
                    pageAppQuantity.append("$i-$appCount")
                } else {
                    pageAppQuantity.append(",$i-$appCount")
                }
            }
        }
        LogUtils.d(TAG, "pageAppQuantity:$pageAppQuantity")
        map[KEY_LAUNCHER_DESKTOP_INFO] = desktopDataInfo.toString()
        // 默认启动上传日志
        if (isDailyReportLayout) {
            quickQuantitySet.forEach {
                if (TextUtils.isEmpty(quickNames)) {
                    quickNames.append("${it.key}-${it.value}")
                } else {
                    quickNames.append(",${it.key}-${it.value}")
                }
            }
            map["quick_quantity"] = quickQuantity.toString()
            map["plugins_name"] = pluginsNames.toString()
            map["card_name"] = cardNames.toString()
            map["quick_name"] = quickNames.toString()
            map["page_cnt"] = (workspaceScreens?.size() ?: 0).toString()
            map["page_app_quantity"] = pageAppQuantity.toString()
        }
        // The daily flag chooses the event name and is passed inverted as the third argument, the
        // same position in which statsBackupRestoreLauncher passes true.
        StatisticsHelper.getInstance(LauncherApplication.getAppContext()).onEvent(
            if (isDailyReportLayout) "desktop_layout" else "desktop_data_from_backup_restore_completed",
            map, !isDailyReportLayout)
    }
}
