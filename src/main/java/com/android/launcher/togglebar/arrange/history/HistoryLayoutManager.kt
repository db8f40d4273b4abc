/*
 * Rebuilds a saved desktop layout from a per-mode history folder into per-screen preview data for
 * the arrange toggle bar, then lets the base class bind and write it. The companion manages the
 * folders under filesDir/history_layout/<mode>, named "<arrangeModeIndex>_<time>": it lists them
 * newest first, caches them in HistoryDataCache, backs up the current layout and restores the
 * newest one. An instance's dataPrepare either reuses cached HistoryData, dropping items whose
 * apps are gone, or parses layout.xml and layoutParameter.xml and turns each backup table into
 * launcher ItemInfo objects bucketed by screen id in mWorkSpaceScreenData. Outside drawer mode,
 * installed apps that the layout does not place are appended to free cells. The sorted screens
 * then go to setScreenData, and applyForDataBase later assigns real item ids and the compact
 * setting before delegating to the base class.
 */
package com.android.launcher.togglebar.arrange.history

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.Bitmap
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.text.TextUtils
import android.util.ArrayMap
import android.util.SparseArray

import androidx.core.util.putAll

import com.android.common.LauncherApplication
import com.android.common.config.Constants
import com.android.common.config.FeatureOption
import com.android.common.rus.CanAddIconToLauncherManager
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.PackageUtils
import com.android.launcher.LaunchComponentAliasVerifier
import com.android.launcher.Launcher
import com.android.launcher.backup.backrestore.HistoryLayout.HistoryLayoutBackupHelper
import com.android.launcher.backup.backrestore.backup.LauncherBackupPlugin
import com.android.launcher.backup.backrestore.restore.LayoutXMLParser
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo
import com.android.launcher.backup.mode.BackupRestoreContract.ScreenInfo
import com.android.launcher.backup.util.BackupRestoreUtils
import com.android.launcher.backup.util.LayoutXMLUtils
import com.android.launcher.backup.util.ShortcutUtils
import com.android.launcher.bean.WorkSpaceScreenData
import com.android.launcher.download.DownloadAppUtils
import com.android.launcher.download.DownloadAppsManager
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.model.data.PromiseAppInfo
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher.togglebar.arrange.ArrangeManagerCommon
import com.android.launcher.togglebar.arrange.category.utils.ArrangeMode
import com.android.launcher.togglebar.arrange.category.utils.ArrangeSPUtils
import com.android.launcher.togglebar.arrange.category.utils.PreviewDrawableHelper
import com.android.launcher.togglebar.controller.ArrangeState
import com.android.launcher.togglebar.controller.ToggleBarArrangeUIController
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings
import com.android.launcher3.R
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.folder.Folder
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.subscribe.SubscribeDataManager
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.model.OplusBaseLoaderTask
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.pm.UserCache
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.util.ComponentKey
import com.android.launcher3.util.GridOccupancy
import com.android.launcher3.util.NoteWidgetOfflineHelper
import com.android.launcher3.widget.WidgetManagerHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors

import java.io.File
import java.io.FileDescriptor
import java.io.FileFilter
import java.io.FileInputStream
import java.io.StringReader
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * mHistoryItemInfo supplies the folder path and the title used for logging and mode mapping; the
 * fields below are filled by dataPrepare and then read through getTargetCellXY,
 * bindPreviewWorkspace and applyForDataBase, so dataPrepare must run first or the base grid size
 * and empty screen data are used.
 */
class HistoryLayoutManager(launcher: Launcher, job: CoroutineScope, uiController: ToggleBarArrangeUIController, private var mHistoryItemInfo: HistoryItemInfo) :
    ArrangeManagerCommon(launcher, job, uiController) {

    @Volatile
    private var mHistoryCompactState = false

    /**
     * Saved grid size as [cellXCount, cellYCount]; stays null until a layout is parsed or taken
     * from the cache, and getTargetCellXY then falls back to the base class size.
     */
    private var mHistoryCellXY: IntArray? = null

    /**
     * Screen buckets keyed by screen id, with the hotseat under -1; callers sort by key before
     * setScreenData, so insertion order does not matter, and handleExistingHistoryData replaces
     * the whole map with the cached one.
     */
    private var mWorkSpaceScreenData: MutableMap<Int, WorkSpaceScreenData> = LinkedHashMap()

    /**
     * Items created by arrangeNoPositionApp; they carry temporary ids that applyForDataBase
     * overwrites with ids from the launcher provider.
     */
    private val mNoPositionItems: MutableList<ItemInfo> = mutableListOf()

    /**
     * Replacing the info changes both the folder that later parsing reads and the title shown in
     * log tags.
     */
    var currentHistoryInfo: HistoryItemInfo
        get() = mHistoryItemInfo
        set(value) { mHistoryItemInfo = value }

    companion object {
        private const val TAG = "HistoryLayoutManager"

        /**
         * File names looked up inside one history folder; handleNullHistoryData parses only the
         * first two and logs any other entry.
         */
        const val LAYOUT_NAME = "layout.xml"
        const val LAYOUT_PARAMETER = "layoutParameter.xml"
        const val LAYOUT_PREVIEW_BITMAP = "previewBitmap"

        /**
         * Separates the arrange mode index from the time in a folder name, e.g. "2_12345" gives
         * index 2 and time 12345.
         */
        const val SPLIT = "_"

        const val FRACTION_1 = 0.1f

        const val FRACTION_13 = 0.13f

        /**
         * Reads the database backup model for the current launcher mode, overrides its grid size
         * with originalCell when given, then runs the helper's start, backing-up and end steps in
         * that order; when the mode has no backup model, setBackupData is skipped but the three
         * steps still run.
         */
        @JvmStatic
        fun backupLayout(context: Context, launcherBitmaps: ArrayList<Bitmap>, originalCell: IntArray?) {
            val historyLayoutBackupHelper = HistoryLayoutBackupHelper()
            val backupDataModeMapFromDB = LauncherBackupPlugin().getBackupDataModeMapFromDB(context)
            backupDataModeMapFromDB[LauncherModeManager.getInstance().curLauncherMode]?.let {
                originalCell?.let { cellXY ->
                    it.deviceLayoutParameter?.mCellXCount = cellXY[0]
                    it.modeLayoutParameter.mCellXCount = cellXY[0]
                }
                originalCell?.let { cellXY ->
                    it.deviceLayoutParameter?.mCellYCount = cellXY[1]
                    it.modeLayoutParameter.mCellYCount = cellXY[1]
                }
                historyLayoutBackupHelper.setBackupData(it)
            }
            // The bitmaps are passed to both the start and backing-up steps; the end step closes
            // the sequence.
            historyLayoutBackupHelper.onBackupStart(context, launcherBitmaps)
            historyLayoutBackupHelper.onBackingUp(context, launcherBitmaps)
            historyLayoutBackupHelper.onBackEnd()
        }

        /**
         * Returns "<filesDir>/history_layout/<current mode>", creating the directories on first
         * use; null is returned only when they do not exist and cannot be created, so callers must
         * handle null.
         */
        @JvmStatic
        fun getFilePath(): String? {
            val curLauncherMode = LauncherModeManager.getInstance().curLauncherMode
            val historyLayoutPath = LauncherApplication.getAppContext().filesDir.path + "/history_layout"
            val modePath = historyLayoutPath + "/" + curLauncherMode
            val file = File(modePath)
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    LogUtils.e(TAG, "Failed to create directory at $modePath")
                    return null
                }
            }
            LogUtils.i(TAG, "getFilePath: modePath = $modePath")
            return modePath
        }

        /**
         * position is an ordinal into ArrangeMode.entries, so an index outside that range throws;
         * Color and Category get their own titles, and every other mode gets the original-layout
         * title, which saveCurrentArrangeMode maps back to ORIGINAL.
         */
        @JvmStatic
        fun getHistoryTitle(context: Context, position: Int): String {
            return when (ArrangeMode.entries[position]) {
                ArrangeMode.Color -> context.getString(R.string.app_color_arrange)
                ArrangeMode.Category -> context.getString(R.string.app_category_arrange)
                else -> context.getString(R.string.original_layout)
            }
        }

        /**
         * The first element is the newest because getHistoryItemInfos sorts by time descending;
         * returns null when there is no history at all.
         */
        @JvmStatic
        fun getLastLayoutInfo(context: Context): HistoryItemInfo? {
            val historyItemInfos = getHistoryItemInfos(context)
            if (historyItemInfos.isEmpty()) {
                LogUtils.i("Arrange_Layout", TAG, "no History layout!")
                return null
            }
            return historyItemInfos[0]
        }

        /**
         * Returns a count rather than a flag: the cache size when the cache has entries, otherwise
         * the number of subdirectories in the mode folder, or 0 when listing fails.
         */
        @JvmStatic
        fun hasHistoryLayout(): Int {
            if (HistoryDataCache.getHistoryItemInfoCache().isNotEmpty()) {
                return HistoryDataCache.getHistoryItemInfoCache().size
            }
            val file = File(getFilePath())
            val filterFiles = file.listFiles(FileFilter { it.isDirectory })
            return filterFiles?.size ?: 0
        }

        /**
         * addWorkSpaceScreenData uses this to decide whether a missing screen bucket may be
         * created, so items inside folders or other containers never create a bucket of their own.
         */
        @JvmStatic
        fun inDesktopOrHotSeatContainer(itemInfo: ItemInfo): Boolean {
            // -100: desktop, -101: hotseat
            return itemInfo.container == -100 || itemInfo.container == -101
        }

        /**
         * Does nothing when there is no history or no created launcher activity; otherwise it
         * closes open floating views and runs a fresh controller through prepare, apply and
         * database write, in that order.
         */
        @JvmStatic
        fun restoreLastLayout(context: Context) {
            val lastInfo = getLastLayoutInfo(context) ?: return
            // ACTIVITY_TRACKER returns the created activity; the safe cast also yields null when
            // it is not this Launcher subclass.
            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher? ?: return
            closeAllFloatingView(launcher)
            val helper = ToggleBarArrangeUIController(launcher)
            helper.prepareHistoryData(lastInfo)
            helper.applyForHistory(lastInfo)
            helper.applyForDataBase()
        }

        /**
         * Uses the cache when it has entries; otherwise it scans the mode folder, takes the title
         * from the first "_" part and the time from the second, loads a preview icon, and caches
         * each entry so later calls skip the disk.
         */
        @JvmStatic
        fun getHistoryItemInfos(context: Context): MutableList<HistoryItemInfo> {
            val list: MutableList<HistoryItemInfo> = mutableListOf()
            if (HistoryDataCache.getHistoryItemInfoCache().isNotEmpty()) {
                list.addAll(HistoryDataCache.getHistoryItemInfoCache().values)
            } else {
                val filePath = getFilePath() ?: return list
                val files = File(filePath).listFiles()
                if (files != null) {
                    for (file in files) {
                        // A folder named "1_500" becomes the title for ArrangeMode.entries[1] with
                        // time 500; a name without "_" or with non-numeric parts throws here.
                        val historyTitle = getHistoryTitle(
                            context,
                            file.name.split(SPLIT)[0].toInt()
                        )
                        val time = file.name.split(SPLIT)[1]
                        val icon = PreviewDrawableHelper.getHistoryPreviewIcon(
                            context,
                            file.path
                        )
                        val info = HistoryItemInfo(
                            historyTitle,
                            time.toLong(),
                            icon,
                            file.path
                        )
                        list.add(info)
                        HistoryDataCache.addHistoryItemInfo(info)
                        LogUtils.i("Arrange_Layout", TAG, "getHistoryItemInfos: item: $info")
                    }
                }
            }
            // The newest layout comes first, which getLastLayoutInfo relies on.
            list.sortByDescending { it.time }
            return list
        }

        /**
         * Closing views must happen on the main looper, so off the main thread the action is
         * handed to MAIN_EXECUTOR instead of running inline.
         */
        private fun closeAllFloatingView(launcher: Launcher) {
            val closeAllAction = {
                AbstractFloatingView.closeAllOpenViews(launcher, false)
                Folder.getOpen(launcher)?.close(false)
            }
            if (Looper.getMainLooper() == Looper.myLooper()) {
                closeAllAction()
            } else {
                Executors.MAIN_EXECUTOR.execute { closeAllAction() }
            }
        }
    }

    /**
     * Runs before binding the preview: for saved grids of 4x7, 5x8 or 5x9 it turns the wordless
     * switch on, otherwise it turns the switch off when shouldUsedLayout is 3; in both cases it
     * resets the stored having-words grid, and it does nothing when no grid was loaded.
     */
    private fun changeToWordless() {
        val cellXY = mHistoryCellXY ?: return
        val cellXCount = cellXY[0]
        val cellYCount = cellXY[1]

        if (cellXCount == 4 && cellYCount == 7) {
            WordlessDesktopHelper.setSwitchValueToLauncher(true, true)
            WordlessDesktopHelper.resetCurrentHaveWordsLayoutCellXY()
            return
        }
        if (cellXCount == 5 && cellYCount == 8) {
            WordlessDesktopHelper.setSwitchValueToLauncher(true, true)
            WordlessDesktopHelper.resetCurrentHaveWordsLayoutCellXY()
            return
        }
        if (cellXCount == 5 && cellYCount == 9) {
            WordlessDesktopHelper.setSwitchValueToLauncher(true, true)
            WordlessDesktopHelper.resetCurrentHaveWordsLayoutCellXY()
            return
        }
        if (LauncherModeManager.getInstance().shouldUsedLayout == 3) {
            WordlessDesktopHelper.setSwitchValueToLauncher(false, true)
            WordlessDesktopHelper.resetCurrentHaveWordsLayoutCellXY()
            return
        }
    }

    /**
     * Cache-miss path of dataPrepare: parses the folder's layout and parameter files, adds hotseat
     * subscribe items, then stores the result in HistoryDataCache so the next dataPrepare for this
     * info takes the cached path; a missing folder leaves the screen data empty.
     */
    private fun handleNullHistoryData() {
        val filePath = mHistoryItemInfo.filePath
        val file = File(filePath)
        if (!file.exists()) {
            LogUtils.e(tag, "restoreLayout: file not exists()!!! path = $filePath")
            return
        }
        val files = file.listFiles()
        // The two parsers set separate fields, so the order in which the directory lists its files
        // does not change the result.
        for (historyFile in files) {
            when (historyFile.name) {
                LAYOUT_NAME -> {
                    val layoutPath = filePath + "/" + LAYOUT_NAME
                    parseLayoutXml(layoutPath)
                }

                LAYOUT_PARAMETER -> {
                    val parameterPath = filePath + "/" + LAYOUT_PARAMETER
                    parseLayoutParameterXml(parameterPath)
                }

                else -> LogUtils.d(
                    tag,
                    "restoreLayout: do not parse! fileName - ${historyFile.name}"
                )
            }
        }
        // Subscribe items are added after parsing, so they land in the hotseat bucket created by
        // the parsed hotseat items.
        loadHotseatSubscribeItems()
        // The cache is built from the fields already filled, so it must come last.
        HistoryDataCache.buildWorkSpaceScreenDataCache(
            mHistoryItemInfo, mWorkSpaceScreenData,
            mHistoryCompactState, mHistoryCellXY
        )
    }

    /**
     * Parses the backup XML for the current mode, then for each restored mode model: builds
     * screens from table 0, moves shortcuts that can sit directly on the desktop into the app
     * table, converts every table into items, attaches children to their folders, stacks and
     * shortcut containers, and finally places apps that have no saved position.
     */
    private fun parseLayoutXml(layoutPath: String) {
        val layoutXML = FileInputStream(layoutPath)
        // LayoutXMLParser takes descriptors keyed by launcher mode; only the current mode is
        // supplied, so only its layout is restored.
        val pair = ArrayMap<LauncherMode, FileDescriptor>().also {
            it[LauncherModeManager.getInstance().curLauncherMode] = layoutXML.fd
        }

        val restoreModeDataList = LayoutXMLParser.getRestoreModeDataList(pair)
        for (backDataModel in restoreModeDataList) {

            // A copy of the backup layout map so it can be walked by index below.
            val tempSparseArray = SparseArray<ArrayList<*>>()
            tempSparseArray.putAll(backDataModel.layoutMap)

            // The last parsed model's grid size wins and becomes the target grid for placing
            // leftover apps.
            mHistoryCellXY = intArrayOf(
                backDataModel.modeLayoutParameter.mCellXCount,
                backDataModel.modeLayoutParameter.mCellYCount
            )
            val mode = LauncherModeManager.getInstance().curLauncherMode
            val mCellXCount = backDataModel.modeLayoutParameter.mCellXCount
            val mCellYCount = backDataModel.modeLayoutParameter.mCellYCount

            // stackedItems maps a parent item id to its children and containerItems maps an id to
            // its folder, stack or shortcut container; they are linked only after all tables are
            // read, so a child's table may come before its parent's.
            val stackedItems: MutableMap<Int, ArrayList<ItemInfo>> = mutableMapOf()
            val containerItems: MutableMap<Int, ItemInfo> = mutableMapOf()

            // 获取当前系统App缓存
            val allApplicationInfos = mutableListOf<AppInfo>().also {
                // A private copy of the loaded app list; matched apps are removed from it, and
                // whatever remains is treated as apps without a saved position.
                val data = mLauncher.model.mBgAllAppsList.data
                it.addAll(data)
            }

            // key 0: screens, 1: apps, 2: shortcuts
            val mScreenInfo = tempSparseArray[0]
            (mScreenInfo as? ArrayList<ScreenInfo>)?.let(::generateListScreenInfo)

            // The as? casts yield null when a table is absent from the backup, which skips the
            // conversion below.
            val shortcutList = tempSparseArray.get(2)
                as? java.util.ArrayList<BackupItemInfo>
            val appList = tempSparseArray.get(1)
                as? java.util.ArrayList<BackupItemInfo>
            // 可直接添加到桌面的第三方应用处理
            shortcutList?.let { list ->
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val backupItemInfo = iterator.next()
                    // Both the package and the shortcut id must be allowed; the entry is retyped
                    // to 0 and moved into the app list, which is the same list object stored in
                    // the sparse array, so the table-1 pass converts it as an app, while
                    // iterator.remove avoids a concurrent-modification failure.
                    if (CanAddIconToLauncherManager.getInstance().isCanAddIconToLauncherPkg(backupItemInfo.packageName)
                        && CanAddIconToLauncherManager.getInstance().isCanAddIconToLauncherShortcut((backupItemInfo.shortcutInfo as ShortcutInfo?)?.id)
                    ) {
                        backupItemInfo.itemType = 0
                        appList?.add(backupItemInfo)
                        iterator.remove()
                        LogUtils.toFile(TAG, "parseLayoutXml, convert shortcut to app: $backupItemInfo", true)
                    }
                }
            }

            // Every table runs through the blacklist filter first; keys that generateListItemInfo
            // has no branch for, such as 0 for screens, produce no items.
            for (key in 0 until tempSparseArray.size()) {
                val intKey = tempSparseArray.keyAt(key)
                val value = tempSparseArray.valueAt(key)
                val itemInfoList = value as ArrayList<BackupItemInfo>

                BackupRestoreUtils.blackListFilter(itemInfoList, intKey)

                generateListItemInfo(
                    intKey,
                    itemInfoList,
                    stackedItems,
                    containerItems,
                    allApplicationInfos,
                    mode,
                    mCellXCount,
                    mCellYCount
                )
            }

            // Children are added to their parent once all tables are done; a parent id without
            // children leaves the container empty, and children whose parent was never created
            // stay only in their screen bucket, if any.
            containerItems.forEach { id, itemInfo ->
                if (itemInfo is FolderInfo) {
                    stackedItems[id]?.forEach {
                        itemInfo.add(it, false)
                    }
                } else if (itemInfo is StackInfo) {
                    stackedItems[id]?.forEach {
                        itemInfo.add(it, false)
                    }
                } else if (itemInfo is ShortcutContainerInfo) {
                    stackedItems[id]?.forEach {
                        // Shortcut containers take only WorkspaceItemInfo children, so the cast
                        // requires that type.
                        itemInfo.add(it as WorkspaceItemInfo)
                    }
                }
            }
            // In drawer mode every app is already reachable, so leftover apps are not put on the
            // desktop.
            if (!LauncherModeManager.getInstance().isInDrawerMode) {
                // 其他屏执行放最后处理：arrangeNoPositionApp
                arrangeNoPositionApp(allApplicationInfos)
            }

        }
        // Screens are ordered by id, e.g. keys 3, -1, 1 become -1, 1, 3, so the hotseat bucket
        // comes first.
        val map: MutableList<WorkSpaceScreenData> = mutableListOf()
        mWorkSpaceScreenData.toSortedMap { t, t2 -> t.compareTo(t2) }.forEach { (_, screenData) ->
            map.add(screenData)
        }
        setScreenData(map)
    }

    /**
     * Resolves each saved screen's id and rank through the compatibility helpers and creates an
     * empty bucket; when two entries resolve to the same id, the first one keeps its rank.
     */
    private fun generateListScreenInfo(screenInfo: ArrayList<ScreenInfo>) {
        screenInfo.forEach { info ->
            val screenId = BackupRestoreUtils.getRestoredIdCompatOplus60(info.mNewId, info.mOldScreenId)
            val screenRank = BackupRestoreUtils.getRestoredScreenRankCompatOplus60(info.mNewScreenRank, info.mOldScreenNum)
            if (!mWorkSpaceScreenData.containsKey(screenId)) {
                val workSpaceScreenData = WorkSpaceScreenData()
                workSpaceScreenData.screenId = screenId
                workSpaceScreenData.screenRank = screenRank
                mWorkSpaceScreenData[screenId] = workSpaceScreenData
            }
        }
    }

    /**
     * Routes each backup table to its converter by table id; table 8 is passed as a literal, and
     * ids without a branch are ignored.
     */
    private fun generateListItemInfo(tableId: Int, itemInfos: java.util.ArrayList<BackupItemInfo>,
                                     stackedItems: MutableMap<Int, ArrayList<ItemInfo>>, containerItems: MutableMap<Int, ItemInfo>,
                                     allApplicationInfos: MutableList<AppInfo>, mode: LauncherMode, cellXCount: Int, cellYCount: Int) {
        LogUtils.i("Arrange_Layout", tag, "generateListItemInfo: key = $tableId")
        when (tableId) {
            1 -> {
                generateApplicationInfo(tableId, itemInfos, stackedItems, allApplicationInfos)
            }

            5 -> {
                generateCardInfo(tableId, itemInfos, stackedItems)
            }

            3 -> {
                generateFolderInfo(tableId, itemInfos, containerItems)
            }

            4 -> {
                generateWidgetInfo(tableId, itemInfos, mode, cellXCount, cellYCount, stackedItems)
            }

            2,
            6 -> {
                generateShortcutInfo(tableId, itemInfos, stackedItems, allApplicationInfos)
            }

            7 -> {
                generateStackInfo(tableId, itemInfos, containerItems)
            }

            8 -> {
                generateShortcutContainerInfo(8, itemInfos, stackedItems, containerItems, allApplicationInfos)
            }
        }
    }

    /**
     * Converts app rows: each row is adjusted, copied into a WorkspaceItemInfo, and kept only if
     * it matches a loaded app by package and class or, failing that, its package is installed for
     * the user. Kept children are recorded under their parent, the matched app is removed from the
     * leftover list, and the icon is fetched asynchronously on MODEL_EXECUTOR, so title and icon
     * fill in after this returns.
     */
    private fun generateApplicationInfo(
        tableId: Int, itemInfoList: java.util.ArrayList<BackupItemInfo>,
        stackedItems: MutableMap<Int, ArrayList<ItemInfo>>, allApplicationInfos: MutableList<AppInfo>,
    ) {
        itemInfoList.forEach { itemInfo ->
            BackupRestoreUtils.adjustBackupDataModelItemInfo(mLauncher, tableId, itemInfo)
            BackupRestoreUtils.adjustItemApplicationInfoForRestore(mLauncher, itemInfo)
            val workSpaceItemInfo = WorkspaceItemInfo()
            workSpaceItemInfo.id = itemInfo.id.toInt()
            workSpaceItemInfo.itemType = itemInfo.itemType
            // An empty intent string leaves the intent null instead of being parsed.
            workSpaceItemInfo.intent =
                if (TextUtils.isEmpty(itemInfo.intent)) null else Intent.parseUri(
                    itemInfo.intent, 0
                )
            workSpaceItemInfo.container = itemInfo.container
            workSpaceItemInfo.screenId = itemInfo.screenId
            workSpaceItemInfo.setCellAndSpanAndAnother(itemInfo)
            workSpaceItemInfo.rank = itemInfo.rank
            workSpaceItemInfo.user = getUserHandle(itemInfo)
            workSpaceItemInfo.options = itemInfo.options
            LogUtils.i("Arrange_Layout", tag, "generateApplicationInfo: itemInfo = $workSpaceItemInfo")

            val findItemInfo = findItemInfo(workSpaceItemInfo, allApplicationInfos, 0, allApplicationInfos.size)

            // Secondary check: if not found in the loaded apps, check if the app is installed via PMS.
            if (findItemInfo == null) {
                val isInstalled = isAppInstalledViaPms(workSpaceItemInfo)
                if (!isInstalled) {
                    LogUtils.e(tag, "generateApplicationInfo: not find!!! itemInfo = $workSpaceItemInfo")
                    return@forEach
                }
            }

            // A positive container is a parent item's id, unlike the negative desktop and hotseat
            // values, so these items are queued for attachment to that parent.
            if (workSpaceItemInfo.container > 0) {
                if (!stackedItems.containsKey(workSpaceItemInfo.container)) {
                    stackedItems[workSpaceItemInfo.container] = arrayListOf()
                }
                stackedItems[workSpaceItemInfo.container]?.add(workSpaceItemInfo)
            }

            // When the item was kept only through the package check, findItemInfo is null and
            // remove changes nothing.
            if (!LauncherModeManager.getInstance().isInDrawerMode) {
                allApplicationInfos.remove(findItemInfo)
            }

            OplusExecutors.MODEL_EXECUTOR.execute {
                LauncherAppState.getInstance(mLauncher).iconCache.getTitleAndIcon(workSpaceItemInfo, false)
            }
            // Children are added here as well, but only enter a bucket that already exists for
            // their screenId.
            addWorkSpaceScreenData(workSpaceItemInfo)
        }
    }

    /**
     * Converts shortcut rows the same way as apps, except that deep-shortcut data is applied first
     * and the row is kept only when ShortcutUtils.updateShortcut succeeds; the shortcut icon is
     * fetched on the calling thread rather than on MODEL_EXECUTOR.
     */
    private fun generateShortcutInfo(
        tableId: Int, itemInfoList: java.util.ArrayList<BackupItemInfo>,
        stackedItems: MutableMap<Int, ArrayList<ItemInfo>>, allApplicationInfos: MutableList<AppInfo>
    ) {
        itemInfoList.forEach { itemInfo ->
            BackupRestoreUtils.adjustBackupDataModelItemInfo(mLauncher, tableId, itemInfo)
            BackupRestoreUtils.adjustItemApplicationInfoForRestore(mLauncher, itemInfo)
            val workSpaceItemInfo = WorkspaceItemInfo()
            workSpaceItemInfo.id = itemInfo.id.toInt()
            workSpaceItemInfo.itemType = itemInfo.itemType
            workSpaceItemInfo.intent =
                if (TextUtils.isEmpty(itemInfo.intent)) null else Intent.parseUri(
                    itemInfo.intent, 0
                )
            workSpaceItemInfo.container = itemInfo.container
            workSpaceItemInfo.screenId = itemInfo.screenId
            workSpaceItemInfo.setCellAndSpanAndAnother(itemInfo)
            workSpaceItemInfo.rank = itemInfo.rank
            workSpaceItemInfo.user = getUserHandle(itemInfo)
            if (itemInfo.shortcutInfo != null) {
                workSpaceItemInfo.updateFromDeepShortcutInfo(itemInfo.shortcutInfo, mLauncher)
            }
            workSpaceItemInfo.options = itemInfo.options
            LogUtils.i("Arrange_Layout", tag, "generateShortcutInfo: itemInfo = $workSpaceItemInfo")
            val updateShortcutSuccess = ShortcutUtils.updateShortcut(mLauncher, workSpaceItemInfo)
            if (!updateShortcutSuccess) {
                LogUtils.e(tag, "generateShortcutInfo: not find!!!")
                return@forEach
            }

            if (workSpaceItemInfo.container > 0) {
                if (!stackedItems.containsKey(workSpaceItemInfo.container)) {
                    stackedItems[workSpaceItemInfo.container] = arrayListOf()
                }
                stackedItems[workSpaceItemInfo.container]?.add(workSpaceItemInfo)
            }

            LauncherAppState.getInstance(mLauncher).iconCache.getShortcutIcon(workSpaceItemInfo, workSpaceItemInfo.shortcutInfo)
            addWorkSpaceScreenData(workSpaceItemInfo)
        }
    }

    /**
     * Converts widget rows: the saved provider string is rewritten for the renamed weather package
     * and, when required, swapped from the note provider to the calendar one. It is then parsed
     * into a ComponentName and looked up with the user in the installed provider map; only a null
     * provider name or user marks the row invalid, and a provider missing from the map leaves
     * providerInfo null without dropping the widget.
     */
    private fun generateWidgetInfo(
        tableId: Int, itemInfoList: java.util.ArrayList<BackupItemInfo>, mode: LauncherMode,
        cellXCount: Int, cellYCount: Int, stackedItems: MutableMap<Int, ArrayList<ItemInfo>>
    ) {
        itemInfoList.forEach { itemInfo ->
            BackupRestoreUtils.adjustBackupDataModelItemInfo(mLauncher, tableId, itemInfo)
            BackupRestoreUtils.adjustItemWidgetInfoForRestore(
                mLauncher, itemInfo, mode, cellXCount, cellYCount
            )
            val workSpaceItemInfo = LauncherAppWidgetInfo()
            workSpaceItemInfo.id = itemInfo.id.toInt()
            workSpaceItemInfo.itemType = itemInfo.itemType
            workSpaceItemInfo.intent =
                if (TextUtils.isEmpty(itemInfo.intent)) null else Intent.parseUri(
                    itemInfo.intent, 0
                )
            workSpaceItemInfo.container = itemInfo.container
            // Registered under its parent before the validity check below, so this happens for
            // invalid widgets too.
            if (workSpaceItemInfo.container > 0) {
                if (!stackedItems.containsKey(workSpaceItemInfo.container)) {
                    stackedItems[workSpaceItemInfo.container] = arrayListOf()
                }
                stackedItems[workSpaceItemInfo.container]?.add(workSpaceItemInfo)
            }

            workSpaceItemInfo.screenId = itemInfo.screenId
            workSpaceItemInfo.title = itemInfo.title
            workSpaceItemInfo.setCellAndSpanAndAnother(itemInfo)
            workSpaceItemInfo.rank = itemInfo.rank
            workSpaceItemInfo.options = itemInfo.options
            workSpaceItemInfo.user = getUserHandle(itemInfo)
            workSpaceItemInfo.appWidgetId = itemInfo.appWidgetId
            workSpaceItemInfo.mIconRes = itemInfo.iconResource
            var savedProvider = itemInfo.appWidgetProvider
            val oldOplusWeatherPackage = Constants.Packages.OLD_OPLUS_WEATHER_WIDGET_PACKAGE_NAME
            val newOplusWeatherPackage = Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME
            // Runs only when both package constants are non-empty; e.g. "<old>/.Widget" becomes
            // "<new>/.Widget", and the alias verifier is told to adjust weather widgets.
            if (!TextUtils.isEmpty(oldOplusWeatherPackage) &&
                !TextUtils.isEmpty(newOplusWeatherPackage) &&
                savedProvider!!.startsWith("$oldOplusWeatherPackage/")
            ) {
                LogUtils.i(
                    "Arrange_Layout",
                    tag,
                    "adjust old oplus weather widget info savedProvider = $savedProvider"
                )
                savedProvider = savedProvider.replace(
                    "$oldOplusWeatherPackage/",
                    "$newOplusWeatherPackage/"
                )
                LaunchComponentAliasVerifier.adjustOplusWeatherWidgets(
                    mLauncher
                )
            }
            // The note widget is replaced by the calendar provider only when it is the note
            // provider and the helper says it should be replaced.
            if (TextUtils.equals(savedProvider, NoteWidgetOfflineHelper.noteProvider)
                && NoteWidgetOfflineHelper.shouldReplaceNoteWidget()) {
                savedProvider = NoteWidgetOfflineHelper.calendarProvider
                LaunchComponentAliasVerifier.adjustNoteTodoWidgets(mLauncher, true)
            }
            var isValid = true
            workSpaceItemInfo.providerName = ComponentName.unflattenFromString(savedProvider)
            if (workSpaceItemInfo.providerName == null || workSpaceItemInfo.user == null) {
                LogUtils.e("Arrange_Layout", "generateWidgetInfo: isValid!!!")
                isValid = false
            }
            val appWidgetProviderInfo = if (workSpaceItemInfo.providerName == null || workSpaceItemInfo.user == null) {
                null
            } else {
                WidgetManagerHelper.getAllProvidersMap()[
                    ComponentKey(workSpaceItemInfo.providerName, workSpaceItemInfo.user)
                ] as AppWidgetProviderInfo?
            }
            workSpaceItemInfo.providerInfo = appWidgetProviderInfo
            LogUtils.i(
                "Arrange_Layout",
                tag,
                "generateWidgetInfo: widgetInfo = $workSpaceItemInfo, isValid = $isValid"
            )
            if (isValid) {
                addWorkSpaceScreenData(workSpaceItemInfo)
            }
        }
    }

    /**
     * Converts card rows without any installed check, so every card row reaches the screen data;
     * the card id is taken from appWidgetId, and editable and theme flags are true only when their
     * saved values equal 1.
     */
    private fun generateCardInfo(
        tableId: Int, itemInfoList: java.util.ArrayList<BackupItemInfo>,
        stackedItems: MutableMap<Int, ArrayList<ItemInfo>>
    ) {
        itemInfoList.forEach { itemInfo ->
            BackupRestoreUtils.adjustBackupDataModelItemInfo(mLauncher, tableId, itemInfo)
            val cardItemInfo = LauncherCardInfo()
            cardItemInfo.id = itemInfo.id.toInt()
            cardItemInfo.itemType = itemInfo.itemType
            cardItemInfo.intent =
                if (TextUtils.isEmpty(itemInfo.intent)) null else Intent.parseUri(
                    itemInfo.intent, 0
                )
            cardItemInfo.container = itemInfo.container
            if (cardItemInfo.container > 0) {
                if (!stackedItems.containsKey(cardItemInfo.container)) {
                    stackedItems[cardItemInfo.container] = arrayListOf()
                }
                stackedItems[cardItemInfo.container]?.add(cardItemInfo)
            }

            cardItemInfo.screenId = itemInfo.screenId
            cardItemInfo.title = itemInfo.title
            cardItemInfo.setCellAndSpanAndAnother(itemInfo)
            cardItemInfo.rank = itemInfo.rank
            cardItemInfo.user = getUserHandle(itemInfo)
            cardItemInfo.mCardType = itemInfo.cardType
            cardItemInfo.mServiceId = itemInfo.serviceId
            cardItemInfo.isEditable = itemInfo.editableAttrs == 1
            cardItemInfo.mCategory = itemInfo.cardCategory
            cardItemInfo.mCardId = itemInfo.appWidgetId
            cardItemInfo.mProviderName = ComponentName.unflattenFromString(itemInfo.appWidgetProvider)
            cardItemInfo.isThemeCard = itemInfo.cardIdentification == 1
            LogUtils.i(
                "Arrange_Layout",
                tag,
                "generateCardInfo: cardInfo = $cardItemInfo"
            )
            addWorkSpaceScreenData(cardItemInfo)
        }
    }

    /**
     * Converts folder rows; the screen id gets its own restore adjustment, and each folder is
     * registered in containerItems by id so that parseLayoutXml can add its children later; the
     * recommend id is copied only when the current mode supports recommended apps.
     */
    private fun generateFolderInfo(
        tableId: Int, itemInfoList: java.util.ArrayList<BackupItemInfo>,
        containerItems: MutableMap<Int, ItemInfo>
    ) {
        itemInfoList.forEach { itemInfo ->
            BackupRestoreUtils.adjustBackupDataModelItemInfo(mLauncher, tableId, itemInfo)
            BackupRestoreUtils.adjustScreenIdForRestore(itemInfo)
            val folderInfo = FolderInfo()
            folderInfo.id = itemInfo.id.toInt()
            folderInfo.itemType = itemInfo.itemType
            folderInfo.setIntent(
                if (TextUtils.isEmpty(itemInfo.intent)) null else Intent.parseUri(
                    itemInfo.intent, 0
                )
            )
            folderInfo.container = itemInfo.container
            folderInfo.screenId = itemInfo.screenId
            folderInfo.title = itemInfo.title
            folderInfo.setCellAndSpanAndAnother(itemInfo)
            folderInfo.rank = itemInfo.rank
            folderInfo.options = itemInfo.options
            folderInfo.user = getUserHandle(itemInfo)
            if (FeatureOption.isSupportRecommendApp(LauncherModeManager.getInstance().getCurLauncherMode())) {
                folderInfo.mRecommendId = itemInfo.getRecommendId()
            }
            containerItems[folderInfo.id] = folderInfo
            LogUtils.i(
                "Arrange_Layout",
                tag,
                "generateFolderInfo: folderInfo = $folderInfo"
            )
            addWorkSpaceScreenData(folderInfo)
        }
    }

    /**
     * Converts stack rows into StackInfo containers registered by id, so children collected in
     * stackedItems are attached after all tables are read; stacks are not checked against
     * installed apps.
     */
    private fun generateStackInfo(
        tableId: Int, itemInfoList: java.util.ArrayList<BackupItemInfo>,
        containerItems: MutableMap<Int, ItemInfo>
    ) {
        itemInfoList.forEach { itemInfo ->
            BackupRestoreUtils.adjustBackupDataModelItemInfo(mLauncher, tableId, itemInfo)
            val stackInfo = StackInfo()
            stackInfo.id = itemInfo.id.toInt()
            stackInfo.itemType = itemInfo.itemType
            stackInfo.setIntent(
                if (TextUtils.isEmpty(itemInfo.intent)) null else Intent.parseUri(
                    itemInfo.intent, 0
                )
            )
            stackInfo.container = itemInfo.container
            stackInfo.screenId = itemInfo.screenId
            stackInfo.setCellAndSpanAndAnother(itemInfo)
            stackInfo.rank = itemInfo.rank
            stackInfo.user = getUserHandle(itemInfo)
            stackInfo.options = itemInfo.options
            containerItems[stackInfo.id] = stackInfo
            LogUtils.i(
                "Arrange_Layout",
                tag,
                "generateStackInfo: stackInfo = $stackInfo"
            )
            addWorkSpaceScreenData(stackInfo)
        }
    }

    /**
     * Converts shortcut-container rows; a container survives only if it matches a loaded app or
     * one of its own collected children. Tables are walked in ascending key order, so apps and
     * shortcuts from tables 1 and 2 have already filled stackedItems when table 8 runs.
     */
    private fun generateShortcutContainerInfo(
        tableId: Int, itemInfoList: java.util.ArrayList<BackupItemInfo>, stackedItems: MutableMap<Int, ArrayList<ItemInfo>>,
        containerItems: MutableMap<Int, ItemInfo>, allApplicationInfos: MutableList<AppInfo>
    ) {
        itemInfoList.forEach { itemInfo ->
            BackupRestoreUtils.adjustBackupDataModelItemInfo(mLauncher, tableId, itemInfo)
            BackupRestoreUtils.adjustItemApplicationInfoForRestore(mLauncher, itemInfo)
            val shortcutContainerInfo = ShortcutContainerInfo()
            shortcutContainerInfo.id = itemInfo.id.toInt()
            shortcutContainerInfo.itemType = itemInfo.itemType
            shortcutContainerInfo.intent =
                if (TextUtils.isEmpty(itemInfo.intent)) null else Intent.parseUri(
                    itemInfo.intent, 0
                )
            shortcutContainerInfo.container = itemInfo.container
            shortcutContainerInfo.screenId = itemInfo.screenId
            shortcutContainerInfo.setCellAndSpanAndAnother(itemInfo)
            shortcutContainerInfo.rank = itemInfo.rank
            shortcutContainerInfo.user = getUserHandle(itemInfo)
            shortcutContainerInfo.options = itemInfo.options
            LogUtils.i(
                "Arrange_Layout",
                tag,
                "generateShortcutContainerInfo: itemInfo = $shortcutContainerInfo"
            )

            // Keep the container only if it matches a loaded app or one of its stacked items
            val stackedList = ArrayList<ItemInfo>()
            stackedItems[shortcutContainerInfo.id]?.forEach { itemInfo2 ->
                stackedList.add(itemInfo2)
            }
            if (findItemInfo(shortcutContainerInfo, allApplicationInfos, 0, allApplicationInfos.size) == null
                && findItemInfo(shortcutContainerInfo, stackedList, 0, stackedItems.size) == null
            ) {
                LogUtils.e(tag, "generateShortcutContainerInfo: not find!!!")
                return@forEach
            }

            containerItems[shortcutContainerInfo.id] = shortcutContainerInfo
            // Title and icon come from the icon cache asynchronously, as for apps.
            OplusExecutors.MODEL_EXECUTOR.execute {
                LauncherAppState.getInstance(mLauncher).iconCache.getTitleAndIcon(shortcutContainerInfo, false)
            }

            addWorkSpaceScreenData(shortcutContainerInfo)
        }
    }

    /**
     * Adds the history title to the log tag so that logs from different history layouts can be
     * told apart.
     */
    private val tag: String
        get() = TAG + "[${mHistoryItemInfo.title}]"

    /**
     * Resolves the saved profile and user ids to a handle, falling back to the current process
     * user when UserCache cannot match them.
     */
    private fun getUserHandle(information: BackupItemInfo): UserHandle {
        var userHandle = UserCache.INSTANCE.get(mLauncher)
            .getUserHandler(information.profileId, information.userId)
        if (userHandle == null) {
            userHandle = Process.myUserHandle()
        }
        return userHandle
    }

    /**
     * Hotseat items go into bucket -1; a missing bucket is created, with rank equal to its id,
     * only for desktop or hotseat items, so an item in any other container whose screen has no
     * bucket is left out of the screen data.
     */
    private fun addWorkSpaceScreenData(itemInfo: ItemInfo) {
        var screenId = itemInfo.screenId
        // hotseat items are kept under screen id -1
        if (itemInfo.container == -101) {
            screenId = -1
        }
        if (!mWorkSpaceScreenData.containsKey(screenId)) {
            if (inDesktopOrHotSeatContainer(itemInfo)) {
                val workSpaceScreenData = WorkSpaceScreenData()
                workSpaceScreenData.screenId = screenId
                workSpaceScreenData.screenRank = screenId
                mWorkSpaceScreenData[screenId] = workSpaceScreenData
            }
        }

        mWorkSpaceScreenData[screenId]?.apply {
            addItem(itemInfo, true)
        }
    }

    /**
     * Keeps only the first promise app for each component and user, e.g. two pending downloads of
     * the same component for one user become one; promise apps lacking a component or user, and
     * all other apps, are kept as they are.
     */
    private fun filterDuplicatePromiseAppInfo(allAppsInfo: List<AppInfo>): List<AppInfo> {
        val result = ArrayList<AppInfo>()
        val addedKeys = HashSet<ComponentKey>()
        for (info in allAppsInfo) {
            if (info is PromiseAppInfo) {
                val componentName = info.componentName
                val user = info.user
                if (componentName != null && user != null) {
                    // keep only the first promise app per component and user
                    val key = ComponentKey(componentName, user)
                    if (!addedKeys.contains(key)) {
                        addedKeys.add(key)
                        result.add(info)
                    }
                    continue
                }
            }
            result.add(info)
        }
        return result
    }

    /**
     * Places each leftover app in a 1x1 cell on the highest-ranked screen, falling back to the
     * highest screen id, and opens new screens when that screen is full; each placed item is
     * recorded in mNoPositionItems so applyForDataBase can give it a real id.
     */
    private fun arrangeNoPositionApp(allApplications: MutableList<AppInfo>) {
        var maxScreenId = mWorkSpaceScreenData.keys.max()
        var maxScreenIdRank: WorkSpaceScreenData? = null
        mWorkSpaceScreenData.values.forEachIndexed { index, data ->
            if (index == 0) {
                maxScreenIdRank = data
            }
            // A later screen replaces the current pick only with a strictly higher rank, so on
            // ties the first screen in map order is kept.
            if ((maxScreenIdRank?.screenRank ?: Int.MIN_VALUE) < data.screenRank) {
                maxScreenIdRank = data
            }
        }
        var curScreenId = maxScreenIdRank?.screenId ?: maxScreenId
        var curScreenData = mWorkSpaceScreenData[curScreenId] ?: return

        val tempTargetCellXY = getTargetCellXY()
        // The grid is sized from the saved layout when known, so cells are found on the same grid
        // the history used.
        var occupancy : GridOccupancy = curScreenData.fillOccupancy(tempTargetCellXY[0], tempTargetCellXY[1])
        // Temporary ids count up from the provider's current maximum, e.g. a maximum of 40 gives
        // 41, 42 and so on; applyForDataBase replaces them.
        var maxItemId = LauncherSettings.Settings.call(mLauncher.contentResolver, "get_max_item_id").getInt("value")
        val allApps = filterDuplicatePromiseAppInfo(allApplications)
        allApps.forEach { itemInfo ->
            val workSpaceItemInfo = itemInfo.makeWorkspaceItem(mLauncher)
            mNoPositionItems.add(workSpaceItemInfo)
            val curPos = intArrayOf(0, 0)
            // findLastVacantCell writes the chosen cell into curPos and reports whether any 1x1
            // cell is free.
            val hasVacantCell =
                occupancy.findLastVacantCell(
                    curPos,
                    1,
                    1
                )
            // With screens up to id 3 and the current one full, screen 4 is created with rank 4,
            // an empty grid and position (0, 0), and later apps continue filling it.
            if (!hasVacantCell) {
                maxScreenId += 1
                curScreenId = maxScreenId
                val newWorkSpaceScreenData = WorkSpaceScreenData()
                newWorkSpaceScreenData.screenId = maxScreenId
                newWorkSpaceScreenData.screenRank = maxScreenId
                mWorkSpaceScreenData[maxScreenId] = newWorkSpaceScreenData
                occupancy = GridOccupancy(tempTargetCellXY[0], tempTargetCellXY[1])
                curPos[0] = 0
                curPos[1] = 0
                curScreenData = newWorkSpaceScreenData
            }
            // Marking the cell occupied keeps the next app from landing on the same spot.
            occupancy.markCells(curPos[0], curPos[1], 1, 1, true)
            curScreenData.addItem(workSpaceItemInfo, true)

            workSpaceItemInfo.setCellAndSpan(
                curPos[0],
                curPos[1],
                1,
                1
            )
            workSpaceItemInfo.container = -100
            // 排位置，使用当前屏位置
            workSpaceItemInfo.screenId = curScreenId
            // 在屏上的id 暂时用系统表中最大值
            workSpaceItemInfo.id = ++maxItemId
            LogUtils.i(
                "Arrange_Layout",
                tag,
                "arrangeNoPositionApp: workspaceItemInfo = $workSpaceItemInfo"
            )
            // A promise app has no installed icon, so its icon comes from the download icon path
            // instead of the icon cache.
            if (itemInfo is PromiseAppInfo) {
                initPromiseAppInfo(workSpaceItemInfo, itemInfo)
                workSpaceItemInfo.mIconPath = itemInfo.mIconPath
            } else {
                // load icon
                OplusExecutors.MODEL_EXECUTOR.execute {
                    LauncherAppState.getInstance(mLauncher).iconCache.getTitleAndIcon(workSpaceItemInfo, false)
                }
            }
            addWorkSpaceScreenData(workSpaceItemInfo)
        }
    }

    /**
     * Linear scan returning the first element that the package-and-class comparator ranks equal to
     * itemInfo; start and end are only range-checked, and the scan always covers the whole list.
     */
    private fun <T : ItemInfo> findItemInfo(
        itemInfo: ItemInfo,
        allAppsInfo: MutableList<T>,
        start: Int,
        end: Int
    ): ItemInfo? {
        if (!allAppsInfo.isEmpty() && start >= 0 && end >= 0 && start <= end) {
            allAppsInfo.forEach {
                val compare = OplusBaseLoaderTask.PACKAGE_CLASS_NAME_COMPARATOR.compare(itemInfo, it)
                if (compare == 0) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Adds the current valid hotseat subscribe items through addWorkSpaceScreenData, only when the
     * taskbar is supported and subscriptions are not disabled.
     */
    private fun loadHotseatSubscribeItems() {
        if (!FeatureOption.sIsSupportTaskBar) {
            return
        }
        if (AppFeatureUtils.isTaskbarSubscribeDisable()) {
            return
        }
        val items = SubscribeDataManager.getValidSubscribeItems()
        items.forEach {
            addWorkSpaceScreenData(it)
        }
        LogUtils.i("Arrange_Layout", tag, "loadHotseatSubscribeItems size = ${items.size}")
    }

    /**
     * Expansion-type downloads reuse the promise bitmap as is; others load the bitmap from the
     * icon path, and when that fails the bitmap is left unchanged and only a log is written.
     */
    private fun initPromiseAppInfo(
        workspaceItemInfo: WorkspaceItemInfo,
        itemInfo: PromiseAppInfo
    ) {
        workspaceItemInfo.mIconPath = itemInfo.mIconPath
        val downloadAppsManager = DownloadAppsManager.getInstance(mLauncher)
        if (downloadAppsManager.isOplusExpansionsDownloadType(itemInfo.targetPackage)) {
            workspaceItemInfo.bitmap = itemInfo.bitmap
        } else {
            val loadBitmapFromIconPath =
                DownloadAppUtils.loadIconFromIconPath(mLauncher, itemInfo.mIconPath, true)
            if (loadBitmapFromIconPath != null) {
                workspaceItemInfo.bitmap = BitmapInfo.fromBitmap(loadBitmapFromIconPath)
            } else {
                LogUtils.i("Arrange_Layout", tag, "load icon null!")
            }
        }
    }

    /**
     * Walks every start tag and sets the compact flag from any "isCompact" attribute, so the last
     * one seen wins; toBoolean is true only for "true" in any case. A missing or empty file, or
     * any parse exception, leaves the flag at its previous value.
     */
    private fun parseLayoutParameterXml(filePath: String) {
        try {
            val file = File(filePath)
            if (!file.exists()) {
                LogUtils.e(tag, "file is not exists!!! path = $filePath")
                return
            }
            val newContent = LayoutXMLUtils.getXmlContent(file)
            if (TextUtils.isEmpty(newContent)) {
                return
            }
            val xmlPullParserFactory = XmlPullParserFactory.newInstance()
            val xmlPullParser = xmlPullParserFactory.newPullParser()
            val stringReader = StringReader(newContent)
            xmlPullParser.setInput(stringReader)
            var eventType = xmlPullParser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    val attributeCount = xmlPullParser.attributeCount
                    for (i in 0 until attributeCount) {
                        val attrName = xmlPullParser.getAttributeName(i)
                        val attrValue = xmlPullParser.getAttributeValue(i)
                        if ("isCompact" == attrName) {
                            mHistoryCompactState = attrValue.toBoolean()
                        }
                    }
                }
                eventType = xmlPullParser.next()
            }
        } catch (e: Exception) {
            LogUtils.e(tag, "parseLayoutParameterXml: e = $e")
        }
    }

    /**
     * Item types 0, 6 and 1 count as app entries when pruning cached layouts against installed
     * apps.
     */
    private fun isApp(itemInfo: ItemInfo): Boolean {
        return itemInfo.itemType == 0 ||
            itemInfo.itemType == 6 ||
            itemInfo.itemType == 1
    }

    /**
     * Check if the app described by [itemInfo] is installed via PMS.
     * Used as a secondary check when the app is not found in the loaded app list.
     */
    private fun isAppInstalledViaPms(itemInfo: ItemInfo): Boolean {
        // Taken only to log how long the check took.
        val start = System.currentTimeMillis()
        val user = itemInfo.user ?: return false
        // Icon items use their target component; others use the intent's component, or its package
        // with an empty class name, and an item with neither counts as not installed.
        val componentName = when (itemInfo) {
            is ItemInfoWithIcon -> itemInfo.targetComponent
            else -> {
                when {
                    itemInfo.intent?.component != null -> itemInfo.intent?.component
                    itemInfo.intent?.`package` != null -> {
                        val packageName = itemInfo.intent?.`package`!!
                        ComponentName(packageName, "")
                    }
                    else -> return false
                }
            }
        }
        val packageName = componentName?.packageName
        // Without a package name there is nothing to ask the package manager, so the item counts
        // as not installed.
        if (TextUtils.isEmpty(packageName)) {
            return false
        }
        var result = false
        try {
            // Any exception from the package query is logged and treated as not installed.
            result = PackageUtils.isPackageInstalled(mLauncher, packageName!!, user)
        } catch (e: Exception) {
            LogUtils.e(
                tag,
                "isAppInstalledViaPms: Exception when checking $packageName for user ${user.identifier}",
                e
            )
        }
        LogUtils.i(
            "Arrange_Layout", tag, "isAppInstalledViaPms: packageName=$packageName, userId=${user.identifier}, isInstalled=$result, cost = ${System.currentTimeMillis() - start}"
        )
        return result
    }

    /**
     * Strips subscribe and subscribe-divider items from the reused screen data, so that the
     * following loadHotseatSubscribeItems does not add them twice; the lists are changed in place.
     */
    private fun removeExistingSubscribeItems() {
        if (!FeatureOption.sIsSupportTaskBar || AppFeatureUtils.isTaskbarSubscribeDisable()) {
            return
        }
        mWorkSpaceScreenData.values.forEach { screenData ->
            val list = screenData.workspaceItems
            val before = list.size
            list.removeIf { item ->
                HotseatItemUtils.isSubscribeItem(item) || HotseatItemUtils.isSubscribeDividerItem(item)
            }
            val removedCount = before - list.size
            if (removedCount > 0) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        "Arrange_Layout",
                        tag,
                        "removeExistingSubscribeItems: removed $removedCount item(s) before loadHotseatSubscribeItems"
                    )
                }
            }
        }
    }

    override fun restoreApps() {
        // Restoring apps here means restoring the wordless desktop state held by the controller's
        // data manager.
        mUIController.getArrangeDataManager().restoreWordlessDesktopState()
    }

    /**
     * 数据库变化
     */
    override fun applyForDataBase() {
        val resolver = mLauncher.contentResolver
        // Replaces the temporary ids from arrangeNoPositionApp with fresh provider ids before the
        // base class writes the items.
        mNoPositionItems.forEach {
            it.id = LauncherSettings.Settings.call(resolver, "generate_new_item_id").getInt("value")
        }
        // Compact mode is changed only when the saved state differs from the current preference,
        // so an unchanged layout is not reapplied.
        if (mHistoryCompactState != LauncherSharedPrefs.getBoolean(mLauncher, "layout_is_compact", false)) {
            LayoutUtilsManager.setCompact(mLauncher, mHistoryCompactState)
        }
        // The base class write runs after ids and compact mode are settled.
        super.applyForDataBase()
    }

    override fun saveCurrentArrangeMode(mState: ArrangeState) {
        // The title was built by getHistoryTitle, so comparing it with the same string resources
        // maps it back to its mode; any other title is stored as ORIGINAL.
        val mode = when (mHistoryItemInfo.title) {
            mLauncher.getString(R.string.app_color_arrange) -> {
                ArrangeMode.Color
            }

            mLauncher.getString(R.string.app_category_arrange) -> {
                ArrangeMode.Category
            }

            else -> {
                ArrangeMode.ORIGINAL
            }
        }
        ArrangeSPUtils.setCurrentArrangeMode(mLauncher, mode)
    }

    override fun getTargetCellXY(): IntArray {
        // Uses the saved grid once dataPrepare has loaded it, otherwise the base class size.
        return mHistoryCellXY ?: super.getTargetCellXY()
    }

    override fun getTile(context: Context): String? {
        return mHistoryItemInfo.title
    }

    override fun getCustomMessage(context: Context): String {
        // Picks one of three messages: the open or close message when the saved compact state
        // differs from the current preference (open when the saved state is compact), and the
        // default message when they match.
        return if (mHistoryCompactState != LauncherSharedPrefs.getBoolean(
                context,
                "layout_is_compact",
                false
            )
        ) {
            if (mHistoryCompactState)
                context.getString(R.string.apply_history_content_open)
            else context.getString(R.string.apply_history_content_close)
        } else context.getString(R.string.apply_history_content_default)
    }

    override suspend fun bindPreviewWorkspace() {
        // The wordless switch is set before binding so the preview is bound with the right
        // setting.
        changeToWordless()
        val animationHelper = ArrangeLayoutSpringAnimationHelper.getInstance()
        // While the arrange spring animation runs, binding waits for its fade-out end and is then
        // launched on the main dispatcher; otherwise it binds at once in the current coroutine.
        if (animationHelper.isRunning()) {
            // bind after the fade-out animation ends
            animationHelper.postDelayFadeOutAnimEndRunnable(
                Runnable {
                    CoroutineScope(Dispatchers.Main).launch {
                        super.bindPreviewWorkspace()
                    }
                }
            )
        } else {
            super.bindPreviewWorkspace()
        }
    }

    override fun dataPrepare() {
        // A cache hit means this history layout was already parsed once in this process.
        val existingHistoryData = HistoryDataCache.getCacheData(mHistoryItemInfo)
        LogUtils.i("Arrange_Layout", tag, "dataPrepare: ${mHistoryItemInfo.title}")
        if (existingHistoryData == null) {
            handleNullHistoryData()
        } else {
            handleExistingHistoryData(existingHistoryData)
        }
        // Set after either path, including when the history folder was missing and nothing was
        // loaded.
        mArrangeDataFinish = true
    }

    /**
     * Reuses cached screens: grid and compact state come from the cache, and every app-like item,
     * including folder contents and shortcut containers with their contents, is checked against
     * the loaded apps. Unmatched items are kept if still resolvable or installed and removed
     * otherwise, matched apps are taken out of the leftover list, and then leftovers are placed,
     * subscribe items refreshed and the sorted screens handed to setScreenData.
     */
    private fun handleExistingHistoryData(historyData: HistoryData) {

        mHistoryCompactState = historyData.historyCompactState
        mHistoryCellXY = historyData.historyCellXY
        // A copy, so removing matched apps does not touch the model's list.
        val allApplicationInfos = mutableListOf<AppInfo>().also {
            val data: MutableList<AppInfo> = mLauncher.model.mBgAllAppsList.data
            it.addAll(data)
        }
        val sources = historyData.copyWorkSpaceScreenDatas

        val iterator = sources.values.iterator()

        while (iterator.hasNext()) {
            val screenData = iterator.next()
            val removeList = mutableListOf<ItemInfo>()
            val sourceItems = mutableListOf<ItemInfo>()
            screenData.allItems.forEach { itemInfo ->
                LogUtils.i(tag, "handleExistingHistoryData: info = $itemInfo")
                // Only app entries, folder contents and shortcut containers are checked; widgets,
                // cards and stacks are kept without checks.
                if (isApp(itemInfo)) {
                    sourceItems.add(itemInfo)
                } else if (itemInfo.itemType == 3) {
                    // folder
                    val folderInfo : FolderInfo? = itemInfo as? FolderInfo
                    folderInfo?.contents?.forEach { folderApp ->
                        sourceItems.add(folderApp)
                    }
                } else if (itemInfo.itemType == 225) {
                    // shortcut container
                    val shortcutContainerInfo : ShortcutContainerInfo? = itemInfo as? ShortcutContainerInfo
                    shortcutContainerInfo?.contents?.forEach { shortcutApp ->
                        sourceItems.add(shortcutApp)
                    }
                    sourceItems.add(itemInfo)
                }
            }
            for (itemInfo in sourceItems) {
                val findItemInfo = findItemInfo(itemInfo, allApplicationInfos, 0, allApplicationInfos.size)
                if (findItemInfo == null) {
                    // Keep a shortcut container that still matches an app, or a shortcut that still exists
                    var hadInstall = false
                    // Shortcut containers are matched against the full model list, not the
                    // shrinking copy, so a container whose app was already claimed by another item
                    // is still kept.
                    if (itemInfo.itemType == 225 &&
                        findItemInfo(itemInfo, mLauncher.model.mBgAllAppsList.data, 0, mLauncher.model.mBgAllAppsList.data.size) != null
                    ) {
                        hadInstall = true
                    } else if (ShortcutUtils.updateShortcut(mLauncher, itemInfo)) {
                        hadInstall = true
                    }
                    if (hadInstall) {
                        LogUtils.i("Arrange_Layout", tag, "Keep uninstalled ShortcutContainer: $itemInfo")
                        continue
                    }
                    // Last chance: check PMS
                    val isInstalled = isAppInstalledViaPms(itemInfo)
                    if (isInstalled) {
                        LogUtils.i("Arrange_Layout", tag, "App found via PMS check, keep item: $itemInfo")
                        continue
                    }
                    removeList.add(itemInfo as ItemInfo)
                } else {
                    // Matched apps leave the leftover list so they are not placed twice, but
                    // shortcut containers do not claim an app.
                    if (!LauncherModeManager.getInstance().isInDrawerMode && itemInfo.itemType != 225) {
                        allApplicationInfos.remove(findItemInfo)
                    }

                }
            }
            // Removal waits until the scan of this screen is done, so the items being iterated are
            // not changed mid-scan.
            removeList.forEach {
                LogUtils.i("Arrange_Layout", tag, "remove no exist item = $it")
                screenData.removeItem(it)
            }

        }

        // From here on the cached screens, now pruned, are the working screen data.
        mWorkSpaceScreenData = sources

        // allApplicationInfos remaining unplaced
        if (!LauncherModeManager.getInstance().isInDrawerMode) {
            arrangeNoPositionApp(allApplicationInfos)
        }

        // Stale subscribe items are stripped before the current ones are added back.
        removeExistingSubscribeItems()
        loadHotseatSubscribeItems()
        val screenDatas = mutableListOf<WorkSpaceScreenData>()
        // Screens are sorted by id the same way as in parseLayoutXml, so both paths produce the
        // same screen order.
        mWorkSpaceScreenData.toSortedMap { t1, t2 -> t1.compareTo(t2) }.forEach { (_, u) ->
            screenDatas.add(u)
        }
        setScreenData(screenDatas)
    }
}
