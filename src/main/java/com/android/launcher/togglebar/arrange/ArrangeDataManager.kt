/*
 * Backs up the launcher's in-memory item model and two content-provider tables before a layout
 * arrange, builds per-screen data from that backup, and can later write both back.
 * backUpOriginData records orientation, grid size and wordless state, copies the live BgDataModel
 * into a private one, then queues a table snapshot on the model executor and tracks it with a
 * future. restoreApps stops animations, copies the backup model into the live model, rewrites the
 * tables on the model executor and reloads the launcher. A successful table restore then clears
 * the backup state. A shared companion value pairs lock and unlock calls for screen orientation.
 */
package com.android.launcher.togglebar.arrange

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.content.pm.ActivityInfo
import android.database.Cursor
import android.net.Uri
import android.os.Debug
import android.os.Looper
import android.os.UserHandle
import androidx.fragment.app.ErrorAndDebugLog
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogHelper
import com.android.common.util.LauncherLayoutUtils
import com.android.common.util.OplusLauncherDbUtils
import com.android.launcher.bean.WorkSpaceScreenData
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher.togglebar.animation.LayoutSpringAnimationHelper
import com.android.launcher.togglebar.arrange.history.HistoryLayoutManager
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherSettings
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.IOUtils
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import logging.CallerLogHelper

class ArrangeDataManager {
    /**
     * Private copy of the live model. It is filled by backUpOriginData and set to null by
     * resetData. Every read or write of its contents is done while holding its own monitor.
     */
    @Volatile
    private var mBackUpBgDataModel: BgDataModel? = null
    /**
     * Row snapshot of the workspace-screen table and the item table, keyed by their content URIs.
     * It is filled on the model executor and read by restoreTableData, so it uses a concurrent
     * map.
     */
    private val mBackDataBaseData: MutableMap<Uri, List<ContentValues>> =
        ConcurrentHashMap<Uri, List<ContentValues>>()

    /**
     * Set before the snapshot task is queued, so waitForBackupComplete can see it at once.
     * resetData clears it.
     */
    @Volatile
    private var mBackupDatabaseFuture: CompletableFuture<Unit>? = null
    /**
     * 1 means the backup was taken in portrait, 0 in landscape, and -1 means no backup is held.
     */
    private var mOriginalLayoutOrientation: Int = -1
    /**
     * Guards the in-place landscape conversion in getHorizontalBackUpScreenData, so the backup
     * model is converted at most once.
     */
    private var mHorizontalConverted = false
    /**
     * Grid size as [columns, rows] captured at backup time; on tablets it is stored as [larger,
     * smaller].
     */
    private var mOriginalCellXY: IntArray? = null
    /**
     * Wordless-desktop switch value at backup time, reapplied by restoreWordlessDesktopState.
     */
    private var mCurrentWordlessState: Boolean = false

    val originalLayoutOrientation: Int
        get() = mOriginalLayoutOrientation

    /**
     * Queued at the front of the model executor, so it runs before model work that is already
     * waiting. The future completes normally or exceptionally, and waitForBackupComplete reads
     * that result.
     */
    private fun backUpDataBase(context: Context) {
        val future = CompletableFuture<Unit>()
        mBackupDatabaseFuture = future
        OplusExecutors.MODEL_EXECUTOR.getHandler()
            .postAtFrontOfQueue(Runnable {
                try {
                    // This clears the old snapshot first. If a query below throws, the map is
                    // cleared again and the future completes exceptionally.
                    mBackDataBaseData.clear()
                    val launcherMode = LauncherModeManager.getInstance().getCurLauncherMode()
                    val workspaceUri =
                        LauncherModeManager.getScreenContentUri(context, launcherMode)
                    val itemUri = LauncherModeManager.getItemContentUri(context, launcherMode)
                    // A null URI makes the !! throw. The catch then clears the partial snapshot,
                    // and the future fails.
                    mBackDataBaseData.put(
                        workspaceUri!!,
                        backupTableData(context, workspaceUri)
                    )
                    mBackDataBaseData.put(itemUri!!, backupTableData(context, itemUri))
                    future.complete(Unit)
                } catch (e: Exception) {
                    LogUtils.e("Arrange_Layout", "backUpDataBase failed: " + e)
                    mBackDataBaseData.clear()
                    future.completeExceptionally(e)
                }
            })
    }

    /**
     * Copies every row of the table at uri into ContentValues, keeping each column's stored type.
     * A null cursor and any query error are logged and rethrown to backUpDataBase. The cursor is
     * closed in all cases.
     */
    private fun backupTableData(context: Context, uri: Uri): MutableList<ContentValues> {
        val result: MutableList<ContentValues> = ArrayList()
        var cursor: Cursor? = null
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null)
                ?: throw IllegalStateException("backupTableData no cursor: uri=" + uri)
            val columnNames: Array<String> = cursor.getColumnNames()
            while (cursor.moveToNext()) {
                val values = ContentValues()
                for (columnName in columnNames) {
                    val columnIndex: Int = cursor.getColumnIndex(columnName)
                    // Each column is copied through the getter that matches its storage type, so
                    // integers stay Long, reals stay Double, and nulls stay null when the rows are
                    // inserted again.
                    when (cursor.getType(columnIndex)) {
                        Cursor.FIELD_TYPE_NULL -> values.putNull(columnName)
                        Cursor.FIELD_TYPE_INTEGER -> values.put(
                            columnName,
                            cursor.getLong(columnIndex)
                        )

                        Cursor.FIELD_TYPE_FLOAT -> values.put(
                            columnName,
                            cursor.getDouble(columnIndex)
                        )

                        Cursor.FIELD_TYPE_STRING -> values.put(
                            columnName,
                            cursor.getString(columnIndex)
                        )

                        Cursor.FIELD_TYPE_BLOB -> values.put(
                            columnName,
                            cursor.getBlob(columnIndex)
                        )
                    }
                }
                result.add(values)
            }
            LogUtils.i(
                "Arrange_Layout",
                TAG,
                "backupTableData: uri=" + uri + ", count=" + result.size + "}"
            )
        } catch (e: Exception) {
            LogUtils.e(
                "Arrange_Layout",
                "backupTableData failed: uri=" + uri + ", e=" + e
            )
            throw e
        } finally {
            IOUtils.closeSilently(cursor)
        }
        return result
    }

    val backUpBgDataModel: BgDataModel?
        get() = mBackUpBgDataModel

    val originalXY: IntArray?
        get() = mOriginalCellXY

    /**
     * Must be called before any restore or screen-data query. It replaces the previous backup and
     * resets the landscape-conversion guard. The table snapshot finishes later on the model
     * executor.
     */
    fun backUpOriginData(launcher: Launcher) {
        mOriginalLayoutOrientation =
            if (!ScreenRotationHelper.getInstance().isHorizontalScreen()) 1 else 0
        val dp = launcher.getDeviceProfile()
        if (null != dp) {
            val config = dp.config()
            if (config != null) {
                // For example, a 6-column by 8-row config is stored as [6, 8] on a phone and [8,
                // 6] on a tablet.
                mOriginalCellXY =
                    if (!AppFeatureUtils.isTablet()) {
                        intArrayOf(
                            config.numColumns,
                            config.numRows
                        )
                    } else {
                        intArrayOf(
                            max(config.numColumns, config.numRows),
                            min(config.numColumns, config.numRows)
                        )
                    }
            }
        }

        val launcherModel = launcher.getModel()
        val originBgDataModel = if (null != launcherModel) launcherModel.mBgDataModel else null
        // If the launcher has no model, the backup stays an empty BgDataModel rather than null.
        mBackUpBgDataModel = BgDataModel()
        mHorizontalConverted = false
        mCurrentWordlessState =
            WordlessDesktopHelper.isSwitchOpenedFromLauncher
        mBackUpBgDataModel?.let { backupDateModel ->
            synchronized(backupDateModel) {
                originBgDataModel?.copyToOtherModel(backupDateModel)
            }
        }
        backUpDataBase(launcher)
    }

    /**
     * Returns screen beans keyed by screen ID. Workspace screens come first, in their stored
     * order. Screens created on demand follow, including the hotseat under -1. The map is empty
     * when no backup is held. With filterInstalling set, installing items are also removed from
     * folders inside the backup model itself.
     */
    fun getHorizontalBackUpScreenData(filterInstalling: Boolean): MutableMap<Int, WorkSpaceScreenData> {
        if (null == mBackUpBgDataModel) {
            return LinkedHashMap<Int, WorkSpaceScreenData>()
        }
        val workSpaceScreenDatas: MutableMap<Int, WorkSpaceScreenData> =
            LinkedHashMap<Int, WorkSpaceScreenData>()
        mBackUpBgDataModel?.let { backupDateModel ->
            synchronized(backupDateModel) {
                // The backup is converted to horizontal in place, only once per backup, and only
                // if the layout started in portrait (1). mHorizontalConverted is reset whenever a
                // new backup is taken.
                if (1 == mOriginalLayoutOrientation && !mHorizontalConverted) {
                    mHorizontalConverted = true
                    ScreenRotationHelper.getInstance()
                        .convertToHorizontalItemInfoList(backupDateModel)
                }
                // Ranks come from each screen's position in the list. For example, screens [5, 2,
                // 9] get ranks 0, 1 and 2.
                val workspaceScreens = backupDateModel.mBgDataModelHelper?.workspaceScreens
                if (null != workspaceScreens) {
                    for (screenId in workspaceScreens) {
                        // create screen bean
                        generateWorkSpaceScreenData(
                            screenId,
                            workspaceScreens.indexOf(screenId),
                            workSpaceScreenDatas
                        )
                    }
                }
                // Subscribe, expand and divider hotseat entries are left out of the screen beans.
                // Every other item is placed by addToWorkSpaceScreenData.
                for (info in backupDateModel.itemsIdMap) {
                    if (HotseatItemUtils.isSubscribeItem(info) || HotseatItemUtils.isExpandItem(
                            info
                        ) || HotseatItemUtils.isDividerItem(info)
                    ) {
                        continue
                    }
                    addToWorkSpaceScreenData(info, workSpaceScreenDatas, filterInstalling)
                }
            }
        }
        return workSpaceScreenDatas
    }

    /**
     * Adds an empty bean for screenId only if none exists yet. This keeps the first rank when an
     * ID is seen again.
     */
    private fun generateWorkSpaceScreenData(
        screenId: Int,
        rank: Int,
        workSpaceScreenDatas: MutableMap<Int, WorkSpaceScreenData>
    ) {
        if (!workSpaceScreenDatas.containsKey(screenId)) {
            val data = WorkSpaceScreenData()
            data.setScreenId(screenId)
            data.setScreenRank(rank)
            workSpaceScreenDatas.put(screenId, data)
        }
    }

    /**
     * Puts one backed-up item into the bean for its screen. An item whose screen has no bean gets
     * one only if it lies in the desktop or hotseat container; otherwise it is dropped.
     */
    private fun addToWorkSpaceScreenData(
        info: ItemInfo,
        workSpaceScreenDatas: MutableMap<Int, WorkSpaceScreenData>,
        filterInstalling: Boolean
    ) {
        if (filterInstalling) {
            if (info is FolderInfo) {
                info.contents.removeAll { workspaceItemInfo -> workspaceItemInfo.mInstallState.isNewInstallingType }
                // A folder whose contents were all installing items is skipped entirely.
                if (info.contents.size < 1) {
                    DebugLogHelper.logWithItem(
                        "Folder contents size < 2, skip folder = ",
                        info,
                        "Arrange_Layout"
                    )
                    return
                }
            }
            if (info.mInstallState.isNewInstallingType) {
                DebugLogHelper.logWithItem("isNewInstallingType itemInfo = ", info, "Arrange_Layout")
                return
            }
        }
        var screenId = info.screenId
        if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            // hotseat items are grouped under screen -1
            screenId = -1
        }
        if (!workSpaceScreenDatas.containsKey(screenId)) {
            if (HistoryLayoutManager.inDesktopOrHotSeatContainer(info)) {
                val workSpaceScreenData = WorkSpaceScreenData()
                workSpaceScreenData.setScreenId(screenId)
                // Screens created here use the screen ID as their rank. A hotseat-only entry
                // therefore gets ID -1 and rank -1.
                workSpaceScreenData.setScreenRank(screenId)
                workSpaceScreenDatas.put(screenId, workSpaceScreenData)
            }
        }
        val data = workSpaceScreenDatas.get(screenId)
        if (null != data) {
            data.addItem(info, true)
        }
    }

    /**
     * Puts the launcher back to the backed-up state. If the fade-out animation is running, the
     * same steps run when it ends; otherwise they run now. The order matters: the live model is
     * restored before the tables, and the loader is started last so it reads the restored rows.
     */
    fun restoreApps(launcher: Launcher, arrangeManagerCommon: ArrangeManagerCommon) {
        LogUtils.i("Arrange_Layout", ArrangeDataManager.Companion.TAG, "restoreApps pre")
        if (LayoutSpringAnimationHelper.getInstance()
                .fadeOutAnimIsRunning()
        ) {
            LayoutSpringAnimationHelper.getInstance().postDelayFadeOutAnimEndRunnable(
                Runnable {
                    arrangeManagerCommon.mCreateBreenoCard.takeIf { it }?.let {
                        val groupCardView =
                            GroupCardView.getAttachedInstance()
                        groupCardView?.destroyAndRelease()
                        CallerLogHelper.log(
                            "restoreApps groupCardView?.destroyAndRelease() callers",
                            Debug.getCallers(5),
                            "Arrange_Layout"
                        )
                    }
                    ArrangeLayoutSpringAnimationHelper.getInstance().stopCoeAnim("all")
                    LogUtils.d("Arrange_Layout", "restoreApps callers" + Debug.getCallers(5))
                    // Pending model-executor work is dropped before restoreTableData queues its
                    // own runnable, so the restore itself is not removed.
                    OplusExecutors.MODEL_EXECUTOR.removeAllCallbacks()
                    arrangeManagerCommon.changeLayoutIfNeed(true)
                    restoreBgDataModel(launcher)
                    restoreTableData(launcher)
                    ScreenRotationHelper.getInstance()
                        .recoverDesktop(launcher, mOriginalLayoutOrientation)
                    launcher.getModel().startLoader()
                }
            )
        } else {
            arrangeManagerCommon.mCreateBreenoCard.takeIf { it }?.let {
                val groupCardView = GroupCardView.getAttachedInstance()
                groupCardView?.destroyAndRelease()
                CallerLogHelper.log(
                    "restoreApps groupCardView?.destroyAndRelease() callers",
                    Debug.getCallers(5),
                    "Arrange_Layout"
                )
            }
            ArrangeLayoutSpringAnimationHelper.getInstance().stopCoeAnim("all")
            LogUtils.d("Arrange_Layout", "restoreApps callers" + Debug.getCallers(5))
            OplusExecutors.MODEL_EXECUTOR.removeAllCallbacks()
            arrangeManagerCommon.changeLayoutIfNeed(true)
            restoreBgDataModel(launcher)
            restoreTableData(launcher)
            ScreenRotationHelper.getInstance().recoverDesktop(launcher, mOriginalLayoutOrientation)
            launcher.getModel().startLoader()
        }
    }

    /**
     * Marks the live folders as scrapped, clears the live model, then copies the backup into it.
     * The backup stays in place afterwards. It does nothing when no backup is held.
     */
    fun restoreBgDataModel(launcher: Launcher) {
        LogUtils.i(
            "Arrange_Layout", ArrangeDataManager.Companion.TAG,
            "recoverBgDataModel mBackUpBgDataModel " + mBackUpBgDataModel
        )
        mBackUpBgDataModel?.let { backupDateModel ->
            cancelFolderIconDataBaseAction(launcher)
            launcher.getModel()?.mBgDataModel?.let { backgroundDataModel ->
                backgroundDataModel.clearForArrange()
                synchronized(backupDateModel) {
                    backupDateModel.copyToOtherModel(backgroundDataModel)
                }
            }
        }
    }

    /**
     * Marks every folder in the live model as scrapped before that model is cleared for the
     * restore.
     */
    private fun cancelFolderIconDataBaseAction(launcher: Launcher) {
        val folders = launcher.getModel()?.mBgDataModel?.folders
        if (null != folders) {
            for (folderItem in folders) {
                folderItem.setScrap(true)
            }
        }
    }

    /**
     * Rewrites each backed-up table in a single batch. For each URI it adds an unfiltered delete
     * followed by one insert per saved row. For example, 3 screen rows and 40 item rows make 2
     * deletes and 43 inserts, 45 operations in all.
     */
    fun restoreTableData(context: Context) {
        val restoreRunnable = Runnable {
            try {
                val operations: ArrayList<ContentProviderOperation> =
                    ArrayList<ContentProviderOperation>()
                for (entry in mBackDataBaseData.entries) {
                    val uri = entry.key
                    val values = entry.value
                    operations.add(ContentProviderOperation.newDelete(uri).build())
                    for (v in values) {
                        val builder = ContentProviderOperation.newInsert(uri)
                        builder.withValues(v)
                        operations.add(builder.build())
                    }
                    val restoreCount = values.size
                    LogUtils.i(
                        "Arrange_Layout", ArrangeDataManager.Companion.TAG,
                        "restoreTableData: uri=" + uri + ", restoreCount=" + restoreCount
                    )
                }
                // Each map entry adds at least one delete, so the else branch runs only when no
                // snapshot is held. It then rebuilds the layout from the backup model's screen
                // beans, which are empty if that model is null too.
                if (!mBackDataBaseData.isEmpty() && !operations.isEmpty()) {
                    val result = OplusLauncherDbUtils.applyBatch(context, operations)
                    LogUtils.i(
                        "Arrange_Layout", ArrangeDataManager.Companion.TAG,
                        "restoreTableData result = " + result
                    )
                } else {
                    LogUtils.i(
                        "Arrange_Layout", ArrangeDataManager.Companion.TAG,
                        "restoreTableData updateNewDesktopLayoutsToDatabase"
                    )
                    LauncherLayoutUtils.updateNewDesktopLayoutsToDatabase(
                        context,
                        getHorizontalBackUpScreenData(false).values.toMutableList()
                    )
                }
                // Runs only after the batch or fallback succeeds. An exception skips it, so the
                // backup is kept.
                resetData()
            } catch (e: Exception) {
                ErrorAndDebugLog.logError("restoreTableData failed: e=", "Arrange_Layout", e)
            }
        }
        // On the model thread the restore runs inline instead of being queued behind other work.
        val currLooper: Looper? = Looper.myLooper()
        if (currLooper == OplusExecutors.MODEL_EXECUTOR.getLooper()) {
            restoreRunnable.run()
        } else {
            OplusExecutors.MODEL_EXECUTOR
                .execute(restoreRunnable)
        }
    }

    /**
     * Drops the backup model, the snapshot, the future, the orientation and the saved wordless
     * state. The grid size and the conversion flag are left unchanged.
     */
    private fun resetData() {
        mBackDataBaseData.clear()
        mBackUpBgDataModel = null
        mOriginalLayoutOrientation = -1
        mBackupDatabaseFuture = null
        mCurrentWordlessState = false
    }

    /**
     * Reapplies the switch only when it differs from the saved value. After resetData the saved
     * value is false.
     */
    fun restoreWordlessDesktopState() {
        if (WordlessDesktopHelper.isOpened != mCurrentWordlessState) {
            WordlessDesktopHelper.setSwitchValueToLauncher(mCurrentWordlessState, true)
        }
    }

    /**
     * Marks installing shortcuts in the backup model as installed when their package appears in
     * infoList for the given user. If two entries share a target package, the later one wins. It
     * does nothing when there is no backup or when either argument is null.
     */
    fun updateInstallStateInBackupModel(
        infoList: List<AppInfo?>?,
        userHandle: UserHandle?
    ) {
        val bgModel = mBackUpBgDataModel ?: run {
            LogUtils.i(
                "Arrange_Layout", ArrangeDataManager.Companion.TAG,
                "updateInstallStateInBackupModel: mBackUpBgDataModel is null, skip update"
            )
            return
        }
        if (null == infoList || null == userHandle) {
            LogUtils.i(
                "Arrange_Layout", ArrangeDataManager.Companion.TAG,
                "updateInstallStateInBackupModel packageName is null || user == null, itemInfo:$infoList, userHandle:$userHandle"
            )
            return
        }
        val appInfos = ArrayList<AppInfo?>(infoList)
        val appInfoMap = HashMap<String, AppInfo>()
        val iterator = appInfos.iterator()
        while (iterator.hasNext()) {
            val appInfo = iterator.next()
            if (null != appInfo && null != appInfo.getTargetPackage()) {
                appInfoMap.put(appInfo.getTargetPackage().toString(), appInfo)
            }
        }
        // Runs under the backup's own lock, so it cannot interleave with copies into or out of
        // that model.
        synchronized(bgModel) {
            bgModel.forAllWorkspaceItemInfos(
                userHandle
            ) { workspaceItemInfo ->
                workspaceItemInfo?.let {
                    onInstallStateInBackUp(
                        appInfoMap,
                        it
                    )
                }
            }
        }
    }

    /**
     * Uses the same mapping as backUpOriginData: 1 when not landscape, 0 otherwise.
     */
    fun updateOriginalLayoutOrientation() {
        mOriginalLayoutOrientation =
            if (!ScreenRotationHelper.getInstance().isHorizontalScreen()) 1 else 0
    }

    /**
     * Returns true if no snapshot was started or it finished in time. Returns false on timeout, on
     * a failed snapshot or on interruption. The value is read as milliseconds, so the default
     * waits 200 ms.
     */
    fun waitForBackupComplete(timeoutSeconds: Long = 200L): Boolean {
        val future = mBackupDatabaseFuture ?: return true
        try {
            future.get(timeoutSeconds, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            ErrorAndDebugLog.logError(
                "waitForBackupComplete exception: ",
                "Arrange_Layout",
                e
            )
            return false
        }
        return true
    }

    companion object {
        private val TAG: String = "ArrangeDataManager"

        /**
         * Orientation saved by the first lock. Because it is non-null while locked, later lock
         * calls keep the first saved value until unlock clears it.
         */
        private var mRequestedOrientation: Int? = null

        /**
         * Locks the screen orientation on tablets and fold screens, remembering the previous request.
         * @param launcher The Launcher to operate on
         */
        @JvmStatic
        fun lockScreenOrientation(launcher: Launcher) {
            try {
                val shouldLockOrientation = !launcher.isFinishing &&
                        !launcher.isDestroyed &&
                        (AppFeatureUtils.isTablet() || AppFeatureUtils.isFoldScreen())

                // Only tablets and fold screens are locked, and only while the activity is not
                // finishing or destroyed.
                if (shouldLockOrientation && mRequestedOrientation == null) {
                    mRequestedOrientation = launcher.requestedOrientation
                    launcher.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                    LogUtils.d(
                        "Arrange_Layout",
                        "Arrange_Layout",
                        "lockScreenOrientation: screen orientation locked"
                    )
                }
            } catch (e: Exception) {
                LogUtils.e(
                    "Arrange_Layout",
                    "Arrange_Layout",
                    "lockScreenOrientation error: " + e.message,
                    e,
                )
            }
        }

        /**
         * Restores the orientation remembered by [lockScreenOrientation].
         * @param launcher The Launcher to operate on
         */
        @JvmStatic
        fun unlockScreenOrientation(launcher: Launcher) {
            try {
                if (!launcher.isFinishing && !launcher.isDestroyed) {
                    if (mRequestedOrientation != null) {
                        launcher.requestedOrientation = mRequestedOrientation!!
                    }
                    LogUtils.d(
                        "Arrange_Layout",
                        "Arrange_Layout",
                        "unlockScreenOrientation: screen orientation unlocked"
                    )
                }
                // Cleared even when the activity is finishing, so the next lock saves a fresh
                // orientation.
                mRequestedOrientation = null
            } catch (e: Exception) {
                LogUtils.e(
                    "Arrange_Layout",
                    "Arrange_Layout",
                    "unlockScreenOrientation error: " + e.message,
                    e
                )
            }
        }

        /**
         * Only an item that is installing or upgrading and whose target package is in the map is
         * changed. It is marked installed, and it takes the new app's intent and icon when that
         * app is present.
         */
        private fun onInstallStateInBackUp(
            appInfoMap: HashMap<String, AppInfo>,
            itemInfo: WorkspaceItemInfo?
        ) {
            if (null == itemInfo) {
                return
            }
            val target: String? = itemInfo.getTargetPackage()
            if (itemInfo.mInstallState!!.isInstallingOrUpgradingApp && appInfoMap.containsKey(target)) {
                val newAppInfo = appInfoMap[target]
                itemInfo.mInstallState!!.markInstalled()
                // Clears the bits of the 0x40000400 mask from status and keeps all other bits.
                itemInfo.status =
                    itemInfo.status and 0x40000400.inv()
                if (newAppInfo != null) {
                    itemInfo.intent = newAppInfo.intent
                    itemInfo.bitmap = newAppInfo.bitmap
                    // The morph icon cache is rebuilt at the item's own span with the new bitmap.
                    itemInfo.updateMorphIconCache(
                        itemInfo.getSpanX(),
                        itemInfo.getSpanY(),
                        newAppInfo.bitmap
                    )
                }
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        "Arrange_Layout",
                        TAG,
                        "updateInstallStateInBackupModel: package " + target + " is installed, update backup model state"
                    )
                }
            }
        }
    }
}
