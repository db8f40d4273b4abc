package com.android.launcher3.ota

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Debug
import android.os.Process
import android.text.TextUtils
import android.view.View

import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.OplusLauncherDbUtils
import com.android.launcher.Launcher
import com.android.launcher.WorkspaceScreens
import com.android.launcher.backup.backrestore.restore.guardian.LayoutRestoreGuardian
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo
import com.android.launcher.backup.util.DatabaseLoaderCursor.DatabaseItemInfo
import com.android.launcher.backup.util.LauncherDBUtils
import com.android.launcher.db.DbTracker
import com.android.launcher.mode.AbsLauncherMode
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.model.FindSpaceHelper
import com.android.launcher3.CellLayout
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherModel
import com.android.launcher3.LauncherSettings
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.android.launcher3.celllayout.CellInfo
import com.android.launcher3.logging.FileLog
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.OplusModelWriter
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.util.GridOccupancy
import com.android.launcher3.util.IntArray
import com.android.launcher3.widget.WidgetManagerHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.IOUtils
import com.oplus.card.manager.domain.CardManager

import java.sql.SQLException
import java.util.Comparator
import java.util.HashMap
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Utilities for adding cards and widgets to the launcher database,
 * including layout, stack and network availability checks.
 */
object AddCardUtils {
    const val TAG = "AddCardManager"
    const val FLAG_ALL_DATA: Int = 0
    const val FLAG_CARD_DATA: Int = 1
    const val FLAG_WIDGET_DATA: Int = 2
    private const val KEY_SCENEMODE_WIDGET_ID = "scenemode_widget_id"

    /** Asks the user to turn on Wi-Fi (placeholder cards wait for the network). */
    @JvmStatic
    fun showTurnOnWifiNotification(launcher: com.android.launcher3.Launcher) {
        sendTurnOnWifiNotificationIfNeed(launcher)
    }
    private const val KEY_SCENEMODE_WIDGET_ID_DEFAULT: Int = -1
    private val networkAvailableByCallback = AtomicBoolean(false)
    private var networkAvailabilityCallback: NetworkCallback? = null

    @JvmStatic
    private fun getLauncher(): Launcher? {
        // This returns null when no launcher activity has been created yet. The callers' stack is
        // logged to trace who asked too early.
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher == null) {
            LogUtils.e(TAG, " getLauncher: launcher is null,caller: ${Debug.getCallers(10)}")
        }
        return launcher
    }

    @JvmStatic
    fun addBreenoUsCardToDbIfNeed(context: Context, targetMode: LauncherMode, extraItemInfoList: List<LauncherCardInfo>) {
        // An empty list returns before any database work.
        if (extraItemInfoList.isEmpty()) {
            return
        }
        modelItemInfo(context, targetMode, extraItemInfoList, true)
    }

    /**
     * Builds the Breeno Us card to be added during OTA.
     * @param context Context
     * @param targetMode LauncherMode
     * @return The Breeno Us card info
     */
    @JvmStatic
    fun buildBreenoUsCardInfoForOta(context: Context, targetMode: LauncherMode): LauncherCardInfo {
        val layoutCellXY = AbsLauncherMode.Builder(context)
            .mode(targetMode)
            .build()
            .currentModeLayoutSetting
        LogUtils.d(TAG, "$targetMode buildBreenoUsCardInfoForOta layoutCellXY: ${layoutCellXY.contentToString()}")

        val idp = LauncherAppState.getInstanceNoCreate()?.invariantDeviceProfile
        idp?.let { LogUtils.d(TAG, "$targetMode buildBreenoUsCardInfoForOta idpCellXY: [${it.numColumns}, ${it.numRows}]") }
        val cardInfo = LauncherCardInfo().apply {
            this.title = GroupCardUtil.getDefaultCardName(context)
            this.mCardType = 222220070
            this.mCardId = CardManager.getInstance().allocateCardId(mCardType)
            this.mProviderName = ComponentName.unflattenFromString("com.coloros.assistantscreen/com.oplus.assistantscreen.card.groupcard.GroupCardProvider")
            // Tablets always get 4 columns. Other devices take the full column count of the target
            // mode: in a 5 x 6 layout the card is 5 x 2.
            setSpanXY(if (AppFeatureUtils.isTablet()) 4 else layoutCellXY[0], 2)
            this.minSpanX = spanX
            this.minSpanY = spanY
        }
        LogUtils.d(TAG, "$targetMode buildBreenoUsCardInfoForOta cardInfoSpanXY: [${cardInfo.spanX}, ${cardInfo.spanY}]")
        return cardInfo
    }

    /**
     * Builds a card from the given database item for restore.
     * A full-width card takes the column count of the target mode's layout.
     * @param context Context
     * @param targetMode LauncherMode
     * @param targetDbItemInfo The database item to restore
     * @return The restored card info
     */
    @JvmStatic
    fun buildCardInfoForRestore(context: Context, targetMode: LauncherMode, targetDbItemInfo: DatabaseItemInfo): LauncherCardInfo {
        val layoutCellXY = AbsLauncherMode.Builder(context)
            .mode(targetMode)
            .build()
            .currentModeLayoutSetting
        LogUtils.d(TAG, "$targetMode buildBreenoUsCardInfoForRestore layoutCellXY: ${layoutCellXY.contentToString()}" +
                ", mIsSpanXFullScreen = ${targetDbItemInfo.mIsSpanXFullScreen}")

        val idp = LauncherAppState.getInstanceNoCreate()?.invariantDeviceProfile
        idp?.let { LogUtils.d(TAG, "$targetMode buildBreenoUsCardInfoForRestore idpCellXY: [${it.numColumns}, ${it.numRows}]") }
        val cardInfo = LauncherCardInfo().apply {
            id = targetDbItemInfo.mId
            title = targetDbItemInfo.mTitle
            container = targetDbItemInfo.mContainer
            screenId = targetDbItemInfo.mScreen
            setCellAndSpanAndAnother(
                targetDbItemInfo,
                if (targetDbItemInfo.mIsSpanXFullScreen) layoutCellXY[0] else targetDbItemInfo.mSpanX,
                targetDbItemInfo.mSpanY
            )
            minSpanX = spanX
            minSpanY = spanY
            itemType = targetDbItemInfo.mItemType
            rank = targetDbItemInfo.mRank
            user = targetDbItemInfo.mUser
            if (user == null) {
                user = Process.myUserHandle()
            }
            mCardType = targetDbItemInfo.mCardType
            mServiceId = targetDbItemInfo.mServiceId
            mCardId = targetDbItemInfo.mAppWidgetId
            // A stored id of -1 means no card id, so a new one is allocated for this card type.
            if (mCardId == -1) {
                mCardId = CardManager.getInstance().allocateCardId(mCardType)
            }
            mHostId = targetDbItemInfo.mCardHostId
            val provider = targetDbItemInfo.mAppWidgetProvider
            // A null or empty provider leaves mProviderName unset. A malformed string makes
            // unflattenFromString return null.
            if (provider != null && !TextUtils.isEmpty(provider)) {
                mProviderName = ComponentName.unflattenFromString(provider)
            }
        }
        LogUtils.d(TAG, "$targetMode buildBreenoUsCardInfoForRestore cardInfoSpanXY: [${cardInfo.spanX}, ${cardInfo.spanY}]")
        return cardInfo
    }

    /**
     * Checks if there is a Breeno Us card in the database
     * @param context Context
     * @param targetMode LauncherMode
     * @return Whether there is a Breeno Us card in the database
     */
    @JvmStatic
    fun hasBreenoUsCardInDb(context: Context, targetMode: LauncherMode): Boolean {
        val newTableContentUri = LauncherModeManager.getItemContentUri(context, targetMode)
        // A missing table counts as "no card" rather than an error.
        if (OplusLauncherDbUtils.isTableExist(context, newTableContentUri)) {
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                    newTableContentUri,
                    arrayOf("appWidgetId"),
                    "card_type = ?",
                    arrayOf("222220070"),
                    null
                )
                // The cursor is closed in finally on every path, including the early return true.
                if (cursor != null && cursor.count > 0) {
                    if (cursor.count > 0) {
                        LogUtils.d(TAG, "$targetMode hasBreenoUsCardInDb true! count: ${cursor.count}")
                        return true
                    }
                } else {
                    LogUtils.d(TAG, "$targetMode hasBreenoUsCardInDb false!")
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "$targetMode hasBreenoUsCardInDb false, e: $e")
            } finally {
                IOUtils.closeSilently(cursor)
            }
        }
        return false
    }

    /**
     * Checks if there is content in target mode's database
     * @param context Context
     * @param targetMode LauncherMode
     * @return Whether there is content in the target database
     */
    @JvmStatic
    fun hasContentInTargetDb(context: Context, targetMode: LauncherMode): Boolean {
        val newTableContentUri = LauncherModeManager.getItemContentUri(context, targetMode)
        // Any row in the table counts as content, whatever its container or type.
        if (OplusLauncherDbUtils.isTableExist(context, newTableContentUri)) {
            var cursor: Cursor? = null
            // Errors are logged and reported as false, the same as an empty table.
            try {
                cursor = context.contentResolver.query(
                    newTableContentUri,
                    arrayOf("_id"),
                    null,
                    null,
                    null
                )
                if (cursor != null && cursor.count > 0) {
                    if (cursor.count > 0) {
                        LogUtils.d(TAG, "$targetMode hasContentInTargetDb true! count: ${cursor.count}")
                        return true
                    }
                } else {
                    LogUtils.d(TAG, "$targetMode hasContentInTargetDb false!")
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "$targetMode hasContentInTargetDb false, e: $e")
            } finally {
                IOUtils.closeSilently(cursor)
            }
        }
        return false
    }

    /**
     * Synchronizes and processes the given list of item information into the database.
     *
     * @param context The context required for accessing resources and database.
     * @param targetMode The operating mode of the launcher.
     * @param extraItemInfoList The list of items to be processed.
     * @param iscard If true, process as card data; if false, process as widget data.
     */
    @JvmStatic
    fun modelItemInfo(context: Context, targetMode: LauncherMode, extraItemInfoList: List<ItemInfo>, iscard: Boolean) {
        try {
            // Retrieve the list of screen info from the database
            val screenInfoDbList = loadWorkspaceScreensDb(context, targetMode)
            // Without any screen rows there is no page to place items on, so the target database
            // is left untouched.
            if (screenInfoDbList.isEmpty()) {
                LogUtils.d(TAG, "$targetMode addBreenoUsCardToDbIfNeed failed, has no db screen!")
                return
            }

            // Retrieve the list of workspace item info from the database
            val itemInfoDbList = loadWorkspaceItemsDb(context, targetMode)

            // If the list is empty, the Breeno Us card will not be added
            if (itemInfoDbList.isEmpty()) {
                LogUtils.d(TAG, "$targetMode addBreenoUsCardToDbIfNeed failed, has no db item!")
                return
            }

            val app = LauncherAppState.getInstance(context)
            // Create a new instance of BgDataModel
            val model = BgDataModel()
            // Create a new instance of ModelWriter to write to the database
            var modelWriter: OplusModelWriter? = OplusModelWriter(
                app.context, null, model,
                false, false, null
            )

            // The whole placement runs on the model executor, and the caller blocks for up to 30
            // seconds. The return value is ignored. After a timeout this thread carries on and
            // clears the model while the task may still be running.
            runTaskBlockAndWait(OplusExecutors.MODEL_EXECUTOR, {
                // The lock on the private model covers the load, the column and row swap on the
                // shared device profile, and the restore as one unit.
                synchronized(model) {
                    LogUtils.d(TAG, "$targetMode addBreenoUsCardToDbIfNeed screenInfoDbList: ${screenInfoDbList.toConcatString()}")
                    model.mBgDataModelHelper.workspaceScreens.clear()
                    model.mBgDataModelHelper.workspaceScreens.addAll(screenInfoDbList)
                    // Once screens and items are copied into the model, the source lists are
                    // emptied. Reusing them after this block sees them empty.
                    screenInfoDbList.clear()

                    val numItems = itemInfoDbList.size
                    LogUtils.d(TAG, "$targetMode addBreenoUsCardToDbIfNeed itemInfoDbList.size: $numItems")
                    for (i in 0 until numItems) {
                        val itemInfo = itemInfoDbList[i]
                        model.itemsIdMap.put(
                            itemInfo.id,
                            itemInfo
                        )
                    }
                    itemInfoDbList.clear()

                    // Idp layout
                    val oldIdpCellXY = intArrayOf(0, 0)
                    val idp = app.invariantDeviceProfile
                    oldIdpCellXY[0] = idp.numColumns
                    oldIdpCellXY[1] = idp.numRows
                    // The shared InvariantDeviceProfile is switched to the target mode's grid so
                    // that space finding measures against that mode's columns and rows. The
                    // original size was captured just above so it can be put back.
                    updateIdpLayoutWithModeLayout(context, targetMode, idp)

                    if(iscard){
                        val breenoUsCardPreferredScreenIndex: Int =
                            AddCardManager.getBreenoUsCardPreferredScreenIndex()
                        // The cast assumes callers pass a mutable list of LauncherCardInfo.
                        // findOutBreenoUsAndDeleteBreenoUs removes the matched card from it, so
                        // the second pass below does not place it again.
                        val breenoUs: List<ItemInfo> =
                            findOutBreenoUsAndDeleteBreenoUs(addCardList = extraItemInfoList as MutableList<LauncherCardInfo>)

                        // Calls findSpaceForItems when workspace has space.
                        // (1) priority add Breeno Us card.
                        findSpaceForItems(
                            targetMode,
                            context,
                            app,
                            model,
                            modelWriter,
                            breenoUs,
                            preferredScreenIndex = breenoUsCardPreferredScreenIndex
                        )

                        // (2) add other extra cards.
                        findSpaceForItems(
                            targetMode,
                            context,
                            app,
                            model,
                            modelWriter,
                            extraItemInfoList,
                            preferredScreenIndex = -1
                        )
                        resetIdpLayoutWithOriginal(targetMode, idp, oldIdpCellXY)
                    }else{
                        findSpaceForItems(
                            targetMode,
                            context,
                            app,
                            model,
                            modelWriter,
                            extraItemInfoList,
                            preferredScreenIndex = -1
                        )
                    }
                    // The reset only changes the profile when the columns or rows differ from the
                    // saved pair. Calling it again after it has already restored the grid
                    // therefore changes nothing.
                    resetIdpLayoutWithOriginal(targetMode, idp, oldIdpCellXY)
                }
            },30)

            // Clear the model and modelWriter
            model.clear()
            modelWriter = null

        } catch (e: Exception) {
            // Every failure in loading or placement is logged and swallowed. The caller gets no
            // signal that nothing was written.
            LogUtils.d(TAG, "$targetMode addBreenoUsCardToDbIfNeed failed e: ${e.message}")
        }
    }

    /**
     * Finds space for the given items in the target mode's database and records the added ones.
     */
    @JvmStatic
    private fun findSpaceForItems(
        targetMode: LauncherMode,
        context: Context,
        app: LauncherAppState,
        bgDataModel: BgDataModel,
        modelWrite: OplusModelWriter?,
        needAddItemInfoList: List<ItemInfo>,
        preferredScreenIndex: Int
    ) {
        val workspaceScreens = IntArray()
        val addedWorkspaceScreens = IntArray()
        val addedItems = ArrayList<ItemInfo?>()
        FindSpaceHelper.findSpaceForItems(
            app, bgDataModel, modelWrite, workspaceScreens, addedWorkspaceScreens,
            needAddItemInfoList, true, addedItems, preferredScreenIndex
        )
        // Extra pages created during placement need their order written back to the screens table.
        // Without this, the new page ids in the item rows would have no screen row.
        if (!addedWorkspaceScreens.isEmpty()) {
            LogUtils.d(TAG, "$targetMode addBreenoUsCardToDbIfNeed findSpaceForItems added extra screens " +
                    addedWorkspaceScreens.toConcatString())
            updateWorkspaceScreenOrder(context, workspaceScreens, bgDataModel)
        }
        if (addedItems.isNotEmpty()) {
            // Only items that actually found space are recorded in the backup data.
            LayoutRestoreGuardian.updateBackupDataAddedCard(context, addedItems, targetMode)
        }
        // The outcome is judged by whether the input list is empty, so this reads "succeed!" only
        // when FindSpaceHelper consumes the list.
        val result = if (needAddItemInfoList.isEmpty()) "succeed!" else "failed!"
        LogUtils.d(TAG, "$targetMode addBreenoUsCardToDbIfNeed findSpaceForItems done, $result addedItem: $addedItems")
        // The scratch arrays are local, so clearing them only empties them for this call.
        workspaceScreens.clear()
        addedWorkspaceScreens.clear()
        addedItems.clear()
    }

    /**
     * Writes the given screen order to the workspace screens table, skipping negative ids,
     * and updates the model's screens if a model is given.
     */
    @JvmStatic
    fun updateWorkspaceScreenOrder(context: Context, screens: IntArray, bgDataModel: BgDataModel? = null) {
        val uri = WorkspaceScreens.CONTENT_URI
        // Negative screen ids are dropped before writing. Rank is the position among the kept ids:
        // [-201, 3, 7] becomes rows (3, rank 0) and (7, rank 1).
        val screensCopy = IntArray()
        for (i in 0 until screens.size()) {
            val screenId = screens.get(i)
            if (screenId >= 0) {
                screensCopy.add(screenId)
            }
        }
        val operations = ArrayList<ContentProviderOperation>()
        // The delete-all and the inserts go in one batch, so the table is replaced wholesale
        // rather than merged with existing rows.
        operations.add(ContentProviderOperation.newDelete(uri).build())
        for (rank in 0 until screensCopy.size()) {
            val values = ContentValues()
            values.put("_id", screensCopy.get(rank))
            values.put("screenRank", rank)
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build())
        }
        OplusLauncherDbUtils.applyBatch(context, "com.android.launcher.settings", operations)
        if (bgDataModel != null) {
            synchronized(bgDataModel) {
                bgDataModel.mBgDataModelHelper.workspaceScreens.clear()
                // The model receives the filtered list, so its screen order matches what was
                // written to the table.
                bgDataModel.mBgDataModelHelper.workspaceScreens.addAll(screensCopy)
                LogUtils.d("Launcher.Model", "updateWorkspaceScreenOrder finished: ${screensCopy.toConcatString()}")
            }
        }
    }

    /**
     * Runs a task and blocks until it completes or times out.
     *
     * @param executor The executor to run the task.
     * @param task The task to run.
     * @param timeOutSeconds The timeout in seconds.
     * @return Whether the task completed within the timeout.
     */
    @JvmStatic
    fun runTaskBlockAndWait(executor: Executor, task: Runnable, timeOutSeconds: Long): Boolean {
        val future = CompletableFuture<Unit?>()
        // The future completes only after task.run() returns. If the task throws, complete is
        // never reached, and the caller waits out the full timeout and gets false.
        executor.execute(Runnable {
            LogUtils.d(TAG, "runTaskBlockAndWait: task run start!")
            task.run()
            LogUtils.d(TAG, "runTaskBlockAndWait: task run end!")
            future.complete(null)
        })
        runCatching {
            // get() throws TimeoutException when the task is still running after timeOutSeconds.
            // The handler below turns that into false, and the task itself keeps running.
            future.get(timeOutSeconds, TimeUnit.SECONDS)
            LogUtils.e(TAG, "runTaskBlockAndWait: task run done or wait timeout $timeOutSeconds s")
        }.onFailure {
            LogUtils.e(TAG, "runTaskBlockAndWait: task run e: ${it.message}")
            // This return leaves runTaskBlockAndWait itself, because onFailure's lambda is inline.
            return false
        }
        return true
    }

    @JvmStatic
    fun findOutBreenoUsAndDeleteBreenoUs(addCardList: MutableList<LauncherCardInfo>): List<ItemInfo> {
        val list = mutableListOf<ItemInfo>()
        if (addCardList.isEmpty()) return list
        val iterator = addCardList.iterator()
        while(iterator.hasNext()){
            var extraItemInfo = iterator.next()
            if (extraItemInfo.itemType == 100 &&
                extraItemInfo.mCardType == 222220070) {
                list.add(extraItemInfo)
                // Removal goes through the iterator so the list can be changed while it is being
                // scanned. A CopyOnWriteArrayList iterator does not support remove and would throw
                // here.
                iterator.remove()
                break
            }
        }
        return list
    }


    /**
     * Modifies the IDP's number of columns and rows to adapt to the target mode.
     *
     * @param context The context required for accessing resources and database.
     * @param targetMode The operating mode of the launcher.
     * @param idp The IDP object to be modified.
     */
    @JvmStatic
    private fun updateIdpLayoutWithModeLayout(context: Context, targetMode: LauncherMode, idp: InvariantDeviceProfile) {
        val layoutCellXY = AbsLauncherMode.Builder(context)
            .mode(targetMode)
            .build()
            .currentModeLayoutSetting
        LogUtils.d(TAG, "$targetMode updateIdpLayoutWithModeLayout layoutCellXY: ${layoutCellXY.contentToString()}")

        val oldIdpCellXY = intArrayOf(0, 0)
        idp.let { oldIdpCellXY[0] = it.numColumns; oldIdpCellXY[1] = it.numRows }
        LogUtils.d(TAG, "$targetMode updateIdpLayoutWithModeLayout oldIdpCellXY: ${oldIdpCellXY.contentToString()}")

        // setColumnsAndRows is skipped when the profile already has the target size, avoiding a
        // redundant change.
        if (idp.numColumns != layoutCellXY[0] || idp.numRows != layoutCellXY[1]) {
            idp.setColumnsAndRows(layoutCellXY[0], layoutCellXY[1])
        }
    }

    /**
     * Resets the IDP's number of columns and rows to the original values.
     *
     * @param targetMode The operating mode of the launcher.
     * @param idp The IDP object to be modified.
     * @param idpCellXY An array containing the original number of columns and rows.
     */
    @JvmStatic
    private fun resetIdpLayoutWithOriginal(targetMode: LauncherMode, idp: InvariantDeviceProfile, idpCellXY: kotlin.IntArray) {
        if (idp.numColumns != idpCellXY[0] || idp.numRows != idpCellXY[1]) {
            idp.setColumnsAndRows(idpCellXY[0], idpCellXY[1])
        }
        var newIdpCellXY = intArrayOf(0, 0)
        newIdpCellXY[0] = idp.numColumns
        newIdpCellXY[1] = idp.numRows
        LogUtils.d(TAG, "$targetMode resetIdpLayoutWithOriginal newIdpCellXY: ${newIdpCellXY.contentToString()}")
    }

    /**
     * Get all stacks on all workspace pages.
     * @return Array list of all stacks on all pages.
     */
    @JvmStatic
    fun getAllStacksFromWorkspace(launcher: Launcher): ArrayList<Int> {
        val allStacks = arrayListOf<Int>()
        // A null workspace counts as 0 pages and falls through to the logging branch.
        val pageCount = launcher.workspace?.pageCount ?: 0
        if (pageCount > 0) {
            for (pageIndex in 0 until pageCount) {
                val page = launcher.workspace?.getPageAt(pageIndex)
                if (page is CellLayout) {
                    val currPageStacks =
                            page.getAreaWidgets(16)
                    if (null != currPageStacks) {
                        FileLog.d(
                                "OplusWorkspace",
                                "restoreHiddenCards page:$pageIndex, currPageStacks.size:${currPageStacks.size}"
                        )
                        currPageStacks.forEach { view ->
                            ((view as? android.view.View)?.tag as? StackInfo)?.let { stackInfo ->
                                allStacks.add(stackInfo.id)
                            }
                        }
                    } else {
                        FileLog.d(
                                "OplusWorkspace",
                                "restoreHiddenCards page:$pageIndex, currPageStacks is null!"
                        )
                    }
                } else {
                    FileLog.d("OplusWorkspace",
                            "restoreHiddenCards page:$pageIndex, page is not CellLayout:$page")
                }
            }
        } else {
            val isWorkspaceLoading = launcher.isWorkspaceLoading
            FileLog.d(
                "OplusWorkspace",
                "restoreHiddenCards pageCount is 0, workspace has no child! " +
                        "isWorkspaceLoading:$isWorkspaceLoading" +
                        launcher.model?.let {
                            ", isLoaderTaskRunning:${it.isLoaderTaskRunning}, isModelLoaded:${it.isModelLoaded}"
                        }
            )
        }
        return allStacks
    }

    /**
     * Returns the other of the standard and drawer modes, or the given mode otherwise.
     */
    @JvmStatic
    fun getAnotherModesExceptSimple(currentMode: LauncherMode): LauncherMode {
        // Only Standard and Drawer swap. Any other mode is returned as is.
        return if (currentMode == LauncherMode.Drawer) {
            LauncherMode.Standard
        } else if (currentMode == LauncherMode.Standard) {
            LauncherMode.Drawer
        } else {
            currentMode
        }
    }

    /**
     * Returns the launcher's grid columns and rows, or 4 x 6 if the device profile has no config.
     */
    @JvmStatic
    fun getNumColumnsAndRows(launcher: Launcher): kotlin.IntArray {
        val numColumns: Int
        val numRows: Int
        // With no config, 4 x 6 is returned, which need not match the real grid.
        if (launcher.deviceProfile != null && launcher.deviceProfile.mConfig != null) {
            numColumns = launcher.deviceProfile.mConfig.numColumns
            numRows = launcher.deviceProfile.mConfig.numRows
        } else {
            numColumns = 4
            numRows = 6
        }
        return intArrayOf(numColumns, numRows)
    }

    @JvmStatic
    fun covertBackupItemInfoToStackInfo(
        stackInfo: StackInfo,
        backupItemInfo: BackupItemInfo
    ) {
        stackInfo.let {
            it.id = backupItemInfo.id.toInt()
            it.title = backupItemInfo.title
            it.container = backupItemInfo.container
            it.screenId = backupItemInfo.screenId
            // The cell and span come from the backup item. The min spans are then pinned to those
            // spans, so the stack cannot shrink below its saved size.
            it.setCellAndSpanAndAnother(backupItemInfo)
            it.minSpanX = it.spanX
            it.minSpanY = it.spanY
            it.rank = backupItemInfo.rank
            it.options = backupItemInfo.options
            // The current position is set after the options, since filterPosition reads the
            // stack's state.
            it.currentPosition = it.filterPosition()
        }
    }

    /**
     * Gets the screen IDs of all screens in the launcher database, ordered by rank.
     *
     * @param context The context required for accessing resources and database.
     * @param targetMode The operating mode of the launcher.
     * @return An IntArray containing the IDs of all screens.
     */
    @JvmStatic
    fun loadWorkspaceScreensDb(context: Context, targetMode: LauncherMode): IntArray {
        val workspaceScreens = IntArray()
        // Ordering by screenRank makes index 0 the first page. Callers rely on this order.
        val screenInfoDbList = LauncherDBUtils.getScreenInfoDbData(
            context, targetMode, null, null, null, "screenRank"
        )
        for (screenInfo in screenInfoDbList) {
            workspaceScreens.add(screenInfo.mId)
        }
        return workspaceScreens
    }

    /**
     * Loads the desktop items from the target mode's database as [ItemInfo]s.
     */
    @JvmStatic
    fun loadWorkspaceItemsDb(context: Context, targetMode: LauncherMode): MutableList<ItemInfo> {
        val itemInfoDbList = mutableListOf<ItemInfo>()
        // Only rows in the desktop container are loaded. Items inside folders or stacks are
        // excluded.
        val dbItemInfoList = LauncherDBUtils.getSpecialItemInfoDbData(
            context, targetMode,
            arrayOf(
                "_id",
                "container",
                "screen",
                "cellX",
                "cellY",
                "vCellX",
                "vCellY",
                "spanX",
                "spanY",
                "profileId",
                "user_id",
                "itemType",
                "title"
            ),
            "container = ?",
            arrayOf("-100"),
            null
        )

        for (dbItemInfo in dbItemInfoList) {
            val itemInfo = ItemInfo().apply {
                id = dbItemInfo.mId
                container = dbItemInfo.mContainer
                screenId = dbItemInfo.mScreen
                setCellAndSpanAndAnother(dbItemInfo)
                user = dbItemInfo.mUser
                title = dbItemInfo.mTitle
                itemType = dbItemInfo.mItemType
            }
            itemInfoDbList.add(itemInfo)
        }
        return itemInfoDbList
    }

    /**
     * Loads the widget items from the target mode's database.
     */
    @JvmStatic
    fun loadWidgetItemsDb(context: Context, targetMode: LauncherMode): MutableList<LauncherAppWidgetInfo> {
        val result = mutableListOf<LauncherAppWidgetInfo>()
        try {
            val dbItemInfoList = LauncherDBUtils.getSpecialItemInfoDbData(
                context, targetMode,
                arrayOf(
                    "_id",
                    "container",
                    "screen",
                    "cellX",
                    "cellY",
                    "vCellX",
                    "vCellY",
                    "spanX",
                    "spanY",
                    "profileId",
                    "user_id",
                    "itemType",
                    "appWidgetId",
                    "appWidgetProvider",
                    "title"
                ),
                "itemType = ?",
                arrayOf("5"),
                null
            )

            for (dbItemInfo in dbItemInfoList) {
                val itemInfo = LauncherAppWidgetInfo().apply {
                    try {
                        val provider = dbItemInfo.mAppWidgetProvider
                        // A malformed provider leaves providerName null. The catch only logs, and
                        // the widget is still added to the result.
                        providerName = provider?.let { ComponentName.unflattenFromString(it) }
                    } catch (e: IllegalArgumentException) {
                        LogUtils.e(TAG, "Error processing dbItemInfo: ${dbItemInfo.mId}", e)
                    }
                    id = dbItemInfo.mId
                    container = dbItemInfo.mContainer
                    screenId = dbItemInfo.mScreen
                    setCellAndSpanAndAnother(dbItemInfo)
                    user = dbItemInfo.mUser
                    title = dbItemInfo.mTitle
                    itemType = dbItemInfo.mItemType
                }
                result.add(itemInfo)
            }
        } catch (e: SQLException) {
            LogUtils.e(TAG, "SQL Error loading widget items from database", e)
        }
        return result
    }

    /**
     * Loads the card items from the target mode's database.
     */
    @JvmStatic
    fun loadCardItemsDb(context: Context, targetMode: LauncherMode): MutableList<LauncherCardInfo> {
        val itemInfoDbList = mutableListOf<LauncherCardInfo>()
        val dbItemInfoList: List<DatabaseItemInfo> = LauncherDBUtils.getSpecialItemInfoDbData(
            context, targetMode,
            arrayOf(
                "_id",
                "container",
                "screen",
                "cellX",
                "cellY",
                "vCellX",
                "vCellY",
                "spanX",
                "spanY",
                "profileId",
                "user_id",
                "itemType",
                "card_type",
                "appWidgetId",
                "card_host_id",
                "title",
                "appWidgetProvider",
                "service_id",
                "editable_attributes",
                "theme_card_identification",
                "card_category"
            ),
            "itemType = ?",
            arrayOf("100"),
            null
        )

        for (dbItemInfo in dbItemInfoList) {
            val itemInfo = LauncherCardInfo().apply {
                id = dbItemInfo.mId
                container = dbItemInfo.mContainer
                screenId = dbItemInfo.mScreen
                setCellAndSpanAndAnother(dbItemInfo)
                user = dbItemInfo.mUser
                mCardId = dbItemInfo.mAppWidgetId
                mHostId = dbItemInfo.mCardHostId
                title = dbItemInfo.mTitle
                try {
                    val provider = dbItemInfo.mAppWidgetProvider
                    // A provider that fails to parse is logged, and the card is kept without a
                    // provider.
                    mProviderName = provider?.let { ComponentName.unflattenFromString(it) }
                } catch (t: Throwable) {
                    LogUtils.d(TAG, "loadWorkspaceItemsDb dbItemInfo:$dbItemInfo, e:$t")
                }
                mServiceId = dbItemInfo.mServiceId
                isEditable = (dbItemInfo.mCardEditAttr == 1)
                isThemeCard = (dbItemInfo.mCardIdentification == 1)
                mCategory = dbItemInfo.mCardCategory
                itemType = dbItemInfo.mItemType
                // The card type is copied only for item type 100. The query already restricts rows
                // to that type.
                if (itemType == 100) {
                    mCardType = dbItemInfo.mCardType
                }
            }
            itemInfoDbList.add(itemInfo)
        }
        return itemInfoDbList
    }

    /**
     * @param context current context
     * @param targetMode target mode will get default layout data
     */
    @JvmStatic
    fun loadDefaultFavorites(
        context: Context,
        targetMode: LauncherMode
    ) {
        // The grid is swapped to the target mode's size only for the duration of the
        // load_default_favorites call, so the defaults are laid out for that mode. Afterwards it
        // is put back.
        var oldIdpCellXY = intArrayOf(0, 0)
        val idp = LauncherAppState.getIDP(context)
        oldIdpCellXY[0] = idp.numColumns
        oldIdpCellXY[1] = idp.numRows

        updateIdpLayoutWithModeLayout(context, targetMode, idp)
        // This call is synchronous through the content resolver, so the reset below runs after the
        // favorites load finishes.
        LauncherSettings.Settings.call(context.contentResolver,
            "load_default_favorites")
        resetIdpLayoutWithOriginal(targetMode, idp, oldIdpCellXY)
    }

    /**
     * Checks if the region of a stack is vacant and removes the workspace copies of its children.
     * Children that cannot be placed back are removed from [contents].
     *
     * @param launcher The Launcher instance.
     * @param stackInfo The stack to place.
     * @param contents The current contents of the stack.
     * @param dragInfo The CellInfo of the drag operation.
     * @return True if the region is vacant, false otherwise.
     */
    @JvmStatic
    fun isRegionVacant(launcher: Launcher, stackInfo: StackInfo, contents: CopyOnWriteArrayList<ItemInfo>,
        dragInfo: CellInfo?
    ): Boolean {
        var result = false
        try {
            var regionVacant = false
            val cellLayout = insertNewWorkspaceScreenIfNeeded(launcher, stackInfo)
            regionVacant = isRegionVacant(launcher, cellLayout, stackInfo, dragInfo)
            for (child in contents) {
                val workspaceCard = AddCardUtils.getWorkspaceCard(launcher, child)
                val workspaceView = AddCardUtils.getWorkspaceView(launcher, workspaceCard)
                // Once any child finds the region vacant, or a child's workspace copy sits exactly
                // at the stack's cell and span, the flag stays true for every later child.
                regionVacant = if (regionVacant ||
                    isHasSamePosition(workspaceCard, stackInfo)
                ) {
                    true
                } else {
                    false
                }
                FileLog.d("OplusWorkspace", "restoreHiddenCards add hide stack card back, isRegionVacant:$regionVacant," +
                        " remove workspaceCard:$workspaceCard, validChild:$child, workspaceView is null:${workspaceView == null}")
                // When the region is free, the workspace copy is deleted so the card will exist
                // only inside the stack. Children lacking a workspace copy or view are dropped
                // from contents instead.
                if (regionVacant && workspaceCard != null && workspaceView != null) {
                    launcher.removeItem(workspaceView, workspaceCard, true)
                    continue
                }
                // Removal happens during iteration. This is allowed because contents is a
                // CopyOnWriteArrayList, whose iterator walks a snapshot.
                contents.remove(child)
            }
            result = regionVacant
        } catch (t: Throwable) {
            FileLog.d("OplusWorkspace", "isRegionVacant e:$t, stackInfo:$stackInfo")
        }
        return result
    }

    /**
     * Inserts a new workspace screen if needed based on the item's [container] and [screenId].
     *
     * @param launcher The [Launcher] instance.
     * @param workspaceItem The [ItemInfo] of the stack to be inserted.
     * @return The [CellLayout] of the inserted or existing screen.
     */
    @JvmStatic
    fun insertNewWorkspaceScreenIfNeeded(launcher: Launcher, workspaceItem: ItemInfo): CellLayout {
        var oldCellLayout = launcher.getCellLayout(workspaceItem.container, workspaceItem.screenId)
        if (oldCellLayout == null) {
            insertNewWorkspaceScreen(launcher, workspaceItem.screenId)
        }
        var cellLayout: CellLayout? = launcher.getCellLayout(workspaceItem.container, workspaceItem.screenId)
        FileLog.d(
            "OplusWorkspace", "restoreHiddenCards add hide stack card back, " +
                    "oldCellLayout:$oldCellLayout, cellLayout:$cellLayout, caller:${Debug.getCallers(3)}"
        )
        // The cast throws if no layout exists even after the insert attempt.
        // insertNewWorkspaceScreen swallows its own errors, so a failed insert surfaces here.
        return cellLayout as CellLayout
    }

    /**
     * Insert a new workspace screen in the given cell layout.
     * @param launcher Launcher component, used to get the work space.
     * @param screenId The id for the screen you want to add to the CellLayout.
     */
    @JvmStatic
    fun insertNewWorkspaceScreen(launcher: Launcher, screenId: Int) {
        runCatching {
            launcher.workspace?.let { workspace ->
                workspace.insertNewWorkspaceScreen(screenId)
                // The new screen order is persisted right after the page is inserted, so the
                // database and the workspace stay in step.
                LauncherModel.updateWorkspaceScreenOrder(launcher, workspace.screenOrder)
            }
        }.onFailure {
            FileLog.d(
                    "OplusWorkspace", "insertNewWorkspaceScreen e:$it, screenId:$screenId"
            )
        }
    }

    /**
     * Gets the workspace card based on the given [validChild].
     *
     * @param launcher The Launcher instance.
     * @param validChild The item info for which to find the workspace card.
     * @return The workspace card, or null if not found.
     */
    @JvmStatic
    private fun getWorkspaceCard(launcher: Launcher, validChild: ItemInfo): ItemInfo? {
        return launcher.model.mBgDataModel.cards
                .filter {
                    // Matching is by id and item type. For two cards the card types must also
                    // match. When either side is not a card, the type check is skipped.
                    it.id == validChild.id && it.itemType ==
                            validChild.itemType && (validChild !is
                            LauncherCardInfo || it !is LauncherCardInfo || validChild.mCardType
                                    == it.mCardType)
                }
                .firstOrNull()
    }

    /**
     * Gets the workspace view based on the given [workspaceItem].
     *
     * @param launcher The Launcher instance.
     * @param workspaceItem The item info for which to find the workspace view.
     * @return The workspace view, or null if not found.
     */
    @JvmStatic
    private fun getWorkspaceView(launcher: Launcher, workspaceItem: ItemInfo?): View? {
        return workspaceItem?.let {
            it.let {
                launcher.getCellLayout(it.container, it.screenId)
            }?.getChildAt(it.cellX, it.cellY)
        }
    }

    /**
     * Checks if the given workspace item has the same position, screen ID, and dimensions as the item info.
     *
     * @param workspaceItem The workspace item to compare.
     * @param itemInfo The item info to compare against.
     * @return True if the workspace item has the same position, screen ID, and dimensions as the item info, false otherwise.
     */
    @JvmStatic
    private fun isHasSamePosition(workspaceItem: ItemInfo?, itemInfo: ItemInfo): Boolean {
        return workspaceItem?.let {
            it.container == itemInfo.container &&
                it.screenId == itemInfo.screenId &&
                it.cellX == itemInfo.cellX &&
                it.cellY == itemInfo.cellY &&
                it.spanX == itemInfo.spanX &&
                it.spanY == itemInfo.spanY
        } ?: false
    }

    @JvmStatic
    private fun isRemoveDuplicateCards(originalCardItem: LauncherCardInfo, addCardItem: LauncherCardInfo): Boolean {
        LogUtils.d(TAG, "isRemoveDuplicateCards. addCardItem.itemType = ${addCardItem.itemType}" +
                ". addCardItem.mCardType = ${addCardItem.mCardType}" +
                ". originalCardItem.mCardType = ${originalCardItem.mCardType}")
        return addCardItem.itemType == 100 && addCardItem.mCardType == originalCardItem.mCardType
    }

    /**
     * Removes from [addCardList] the cards that already exist on the old desktop or would exceed
     * the count limit in stacks, and gives a new card id to those that clash with a stacked card.
     */
    @JvmStatic
    fun removeDuplicateCards(originalDatabaseData: List<LauncherCardInfo>?, addCardList: MutableList<LauncherCardInfo>?) {
        try {
            if (originalDatabaseData != null && addCardList != null && originalDatabaseData.isNotEmpty()
                && addCardList.isNotEmpty()) {
                val iterator = addCardList.iterator()
                val addedCountByType = HashMap<Int, Int>()
                while (iterator.hasNext()) {
                    val itemForAdd = iterator.next()
                    val cardType = itemForAdd.mCardType
                    val cardId = itemForAdd.mCardId
                    val sameTypeCards = originalDatabaseData.filter { it.mCardType == cardType }
                    if (sameTypeCards.isEmpty()) {
                        continue
                    }
                    // A card of the same type already on the desktop container blocks the add
                    // entirely. Removing from a CopyOnWriteArrayList goes through the list itself,
                    // because its iterator cannot remove.
                    if (sameTypeCards.any { it.container == -100 }) {
                        LogUtils.toFile(TAG, "removeDuplicateCards itemForAdd:$itemForAdd, because card exist on old desktop!")
                        if (addCardList is CopyOnWriteArrayList) {
                            addCardList.remove(itemForAdd)
                            continue
                        }
                        iterator.remove()
                        continue
                    }
                    // The counter counts only cards of this type that reached this point in the
                    // current call. Cards removed for being on the desktop are not counted.
                    if (!addedCountByType.containsKey(cardType)) {
                        addedCountByType[cardType] = 1
                    } else {
                        addedCountByType[cardType] = addedCountByType[cardType]!! + 1
                    }
                    val stackCards = sameTypeCards.filter { it.container != -100 }
                    // The limit is 5 per type across existing stacked cards plus the ones being
                    // added. With 3 stacked, the 3rd add of that type makes 6 and is removed. That
                    // removed card has already been counted.
                    if (stackCards.size + addedCountByType[cardType]!! > 5) {
                        LogUtils.toFile(TAG, "removeDuplicateCards itemForAdd:$itemForAdd" +
                                ", because card is max count!, oldCardCountInStack:${stackCards.size}")
                        if (addCardList is CopyOnWriteArrayList) {
                            addCardList.remove(itemForAdd)
                            continue
                        }
                        iterator.remove()
                        continue
                    }
                    for (stackCard in stackCards) {
                        // The card id is compared with each stacked card of the same type. A theme
                        // card with a clashing id is removed. Any other card gets a freshly
                        // allocated id instead.
                        if (stackCard.mCardId == cardId) {
                            if (itemForAdd.isLauncherThemeCard()) {
                                LogUtils.toFile(TAG, "removeDuplicateCards itemForAdd:$itemForAdd" +
                                        ", because card is theme and has same id!")
                                if (addCardList is CopyOnWriteArrayList) {
                                    addCardList.remove(itemForAdd)
                                    // This continue only moves to the next stack card. The same
                                    // item keeps being checked against the remaining stackCards
                                    // after it has been removed.
                                    continue
                                }
                                iterator.remove()
                                continue
                            }
                            itemForAdd.mCardId = CardManager.getInstance().allocateCardId(itemForAdd.mCardType)
                            LogUtils.toFile(TAG, "removeDuplicateCards itemForAdd:$itemForAdd" +
                                    ", change card id from:$cardId to:${itemForAdd.mCardId}")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "removeDuplicateCards error:${e.message}")
        }
    }

    /**
     * Adds the given quick function widgets to the target mode's database.
     */
    @JvmStatic
    fun addQuickFunctionWidgetToDbIfNeed(
        context: Context,
        targetMode: LauncherMode,
        extraItemInfoList: List<LauncherAppWidgetInfo>
    ) {
        // An empty list returns before any database work, so no screens or items are loaded.
        if (extraItemInfoList.isEmpty()) {
            LogUtils.d(TAG,"${targetMode} addQuickFunctionWidgetToDbIfNeed ,extraItemInfoList is null ")
            return
        }
        modelItemInfo(context, targetMode, extraItemInfoList, false)
    }

    /**
     * Builds a ItemInfo for a quick function card.
     *
     * This method creates and configures a [LauncherCardInfo] for a quick function card.
     * It determines the card's layout size based on the target mode.
     *
     * @param context The application context.
     * @param targetMode The launcher mode for which the card is being built.
     * @return A [ItemInfo] representing the quick function card.
     */
    @JvmStatic
    fun buildQuickFunctionCardInfoForOta(context: Context, targetMode: LauncherMode): ItemInfo {
        val layoutCellXY = AbsLauncherMode.Builder(context)
            .mode(targetMode)
            .build()
            .currentModeLayoutSetting
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "$targetMode buildQuickFunctionCardInfoForOta layoutCellXY: ${layoutCellXY.contentToString()}")
        }

        val idp = LauncherAppState.getInstanceNoCreate()?.invariantDeviceProfile
        if (LogUtils.isLoggableDebug()) {
            idp?.let { LogUtils.d(TAG, "$targetMode buildQuickFunctionCardInfoForOta idpCellXY: [${it.numColumns}, ${it.numRows}]") }
        }
        val cardInfo = LauncherCardInfo().apply {
            this.title = "快捷功能"
            this.mCardType = 201312
            this.mCardId = CardManager.getInstance().allocateCardId(mCardType)
            this.mProviderName = ComponentName.unflattenFromString("com.coloros.scenemode/com.coloros.shortcut.ShortCutSeedlingCardProvider")
            // The card always spans the full width of the target layout and 2 rows.
            setSpanXY(layoutCellXY[0], 2)
            this.mServiceId = "536878349"
            this.minSpanX = spanX
            this.minSpanY = spanY
        }
        if (LogUtils.isLoggableDebug()){
            LogUtils.d(TAG, "$targetMode buildQuickFunctionCardInfoForOta cardInfoSpanXY: [${cardInfo.spanX}, ${cardInfo.spanY}]")
        }

        return cardInfo
    }

    /**
     * Checks whether the active network has validated internet access.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        try {
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (connectivityManager != null) {
                // A missing active network or missing capabilities count as unavailable.
                val activeNetwork = connectivityManager.activeNetwork ?: return false
                val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
                val isValidated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                LogUtils.d(TAG, "isNetworkAvailable: $isValidated")
                return isValidated
            }
            LogUtils.w(TAG, "isNetworkAvailable couldn't get connectivity manager")
        } catch (e: Exception) {
            LogUtils.e(TAG, "isNetworkAvailable e = $e")
        }
        return false
    }

    @JvmStatic
    fun registerNetworkAvailabilityCallback() {
        val context = LauncherApplication.getAppContext()
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (connectivityManager == null) {
            LogUtils.w(TAG, "registerNetworkAvailabilityCallback couldn't get connectivity manager")
            return
        }
        // Any earlier callback is unregistered first, so at most one callback is held in
        // networkAvailabilityCallback.
        unregisterNetworkAvailabilityCallback()
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .build()
        val callback = object : NetworkCallback() {
            override fun onAvailable(network: Network) {
                networkAvailableByCallback.set(true)
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                // A network counts as usable here only when it is validated and runs over Wi-Fi,
                // cellular or Ethernet. onAvailable sets true before the capabilities are known.
                val isValidated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                    (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                networkAvailableByCallback.set(isValidated)
            }

            override fun onLost(network: Network) {
                // When one network is lost another may still be active, so the flag is recomputed
                // from the current active network rather than set to false.
                networkAvailableByCallback.set(isNetworkAvailable(context))
            }
        }
        networkAvailabilityCallback = callback
        try {
            connectivityManager.registerNetworkCallback(request, callback)
            // The flag is seeded from the current state, because the callback may not fire until
            // something changes.
            networkAvailableByCallback.set(isNetworkAvailable(context))
        } catch (e: Exception) {
            LogUtils.e(TAG, "registerNetworkAvailabilityCallback e = $e")
            // On a failed registration the reference is cleared so unregister does not try to
            // remove a callback that was never added.
            networkAvailabilityCallback = null
        }
    }

    @JvmStatic
    fun unregisterNetworkAvailabilityCallback() {
        val context = LauncherApplication.getAppContext()
        val callback = networkAvailabilityCallback ?: return
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            connectivityManager?.unregisterNetworkCallback(callback)
        } catch (e: Exception) {
            LogUtils.w(TAG, "unregisterNetworkAvailabilityCallback e = $e")
        } finally {
            // The reference is cleared even when unregistering throws, so a later register starts
            // fresh.
            networkAvailabilityCallback = null
        }
    }

    @JvmStatic
    fun isNetworkAvailableByCallback(): Boolean {
        // The value stays false until registerNetworkAvailabilityCallback has run.
        return networkAvailableByCallback.get()
    }

    /**
     * Checks whether the item's region is vacant in its screen's occupancy grid,
     * creating the grid for the screen if it is missing.
     *
     * @param workspaceItem The item to check.
     * @param screenOccupancies The mapping of occupied grid cells on each screen.
     * @param numColumnsAndRows The number of columns and rows in the grid.
     * @return True if the item's region is vacant, false otherwise.
     */
    @JvmStatic
    fun isRegionVacant(workspaceItem: ItemInfo, screenOccupancies: HashMap<Int, GridOccupancy>, numColumnsAndRows: kotlin.IntArray): Boolean {
        if (screenOccupancies[workspaceItem.screenId] == null) {
            // A grid is created lazily for each screen at the given size and kept in the map.
            // Later checks on the same screen then share its occupancy.
            screenOccupancies[workspaceItem.screenId] = GridOccupancy(numColumnsAndRows[0], numColumnsAndRows[1])
        }
        // The region is only tested here and never marked as occupied.
        return screenOccupancies[workspaceItem.screenId]?.isRegionVacant(workspaceItem.cellX, workspaceItem.cellY,
                workspaceItem.spanX, workspaceItem.spanY) ?: false
    }

    @JvmStatic
    fun addStack(launcher: Launcher, stackInfo: StackInfo) {
        val result = runCatching {
            if (stackInfo.mContents.size > 1) {
                // Children are sorted by rank before they are written, so the database insert
                // order follows rank.
                stackInfo.mContents.sortWith(Comparator { lhs, rhs -> compareValues(lhs.rank, rhs.rank) })
            }
            stackInfo.mContents.forEach { child ->
                launcher.modelWriter?.addItemToDatabase(child, stackInfo.id, 0, child.cellX, child.cellY)
            }
            launcher.modelWriter?.addItemToDatabase(stackInfo, stackInfo.container, stackInfo.screenId, stackInfo.cellX, stackInfo.cellY)
            val addedItems = ArrayList<ItemInfo>()
            addedItems.add(stackInfo)
            // Only the stack is bound. Its children appear through it, not as separate desktop
            // items.
            launcher.bindItems(addedItems, false)
        }
        result.onFailure {
            FileLog.d("OplusWorkspace", "addStack e:$it, stackInfo:$stackInfo")
        }
    }

    @JvmStatic
    private fun inflateQuickWidget(componentName: ComponentName, appContext: Context): Int {
        val launcher = getLauncher()
        val appWidgetHost = launcher?.appWidgetHost
        val appWidgetManager = AppWidgetManager.getInstance(appContext)
        var quickWidgetId = -1

        val result = runCatching {
            quickWidgetId = LauncherSharedPrefs.getInt(appContext, KEY_SCENEMODE_WIDGET_ID, KEY_SCENEMODE_WIDGET_ID_DEFAULT)
            // A saved id of -1 means none is stored. A new id is allocated and bound only then. A
            // stored id is treated as already bound.
            val bound = if (quickWidgetId == -1) {
                if (appWidgetHost != null) {
                    quickWidgetId = appWidgetHost.allocateAppWidgetId()
                }
                // If the host is null, quickWidgetId stays -1 and the bind is tried with -1.
                appWidgetManager.bindAppWidgetIdIfAllowed(quickWidgetId, componentName)
            } else {
                true
            }
            if (bound) {
                // Rebind if the saved widget id is no longer known to the host
                val info = WidgetManagerHelper(appContext).getLauncherAppWidgetInfo(quickWidgetId)
                // The saved id may have gone stale on the host side. It is reallocated and rebound
                // only when the host no longer lists it.
                if (info == null && appWidgetHost != null) {
                    val allWidgetIds = appWidgetHost.appWidgetIds
                    if (!allWidgetIds.contains(quickWidgetId)) {
                        quickWidgetId = appWidgetHost.allocateAppWidgetId()
                        val isSuccess = appWidgetManager.bindAppWidgetIdIfAllowed(quickWidgetId, componentName)
                        if (!isSuccess) {
                            appWidgetHost.deleteAppWidgetId(quickWidgetId)
                            quickWidgetId = KEY_SCENEMODE_WIDGET_ID_DEFAULT
                            // When the rebind fails, the default is stored here, and the id is
                            // reset so the later store for every bound path keeps the default.
                            LauncherSharedPrefs.putInt(appContext, KEY_SCENEMODE_WIDGET_ID, KEY_SCENEMODE_WIDGET_ID_DEFAULT)
                        } else {
                            WidgetManagerHelper(appContext).getLauncherAppWidgetInfo(quickWidgetId)
                        }
                    }
                }
                LauncherSharedPrefs.putInt(appContext, KEY_SCENEMODE_WIDGET_ID, quickWidgetId)
            } else {
                appWidgetHost?.deleteAppWidgetId(quickWidgetId)
                LauncherSharedPrefs.putInt(appContext, KEY_SCENEMODE_WIDGET_ID, KEY_SCENEMODE_WIDGET_ID_DEFAULT)
            }
        }

        result.exceptionOrNull()?.let {
            LogUtils.e(TAG, "inflateQuickWidget" + it.message)
        }
        LogUtils.d(TAG,"$quickWidgetId inflateQuickWidget done!")
        // The return is -1 or whichever id was last assigned, even if an exception cut the flow
        // short.
        return quickWidgetId
    }

    /**
     * Builds a ItemInfo for a quick function widget.
     *
     * This method creates and configures a [LauncherAppWidgetInfo] for a quick function widget.
     * It determines the widget's layout size based on the target mode.
     *
     * @param context The application context.
     * @param targetMode The launcher mode for which the widget is being built.
     * @return A [LauncherAppWidgetInfo] representing the quick function widget.
     */
    @JvmStatic
    fun buildQuickFunctionWidgetInfoForOta(context: Context, targetMode: LauncherMode): LauncherAppWidgetInfo {
        val layoutCellXY = AbsLauncherMode.Builder(context)
            .mode(targetMode)
            .build()
            .currentModeLayoutSetting
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "$targetMode buildQuickFunctionWidgetInfoForOta layoutCellXY: ${layoutCellXY.contentToString()}")
        }

        val idp = LauncherAppState.getInstanceNoCreate()?.invariantDeviceProfile
        if (LogUtils.isLoggableDebug()) {
            idp?.let { LogUtils.d(TAG, "$targetMode buildQuickFunctionWidgetInfoForOta idpCellXY: [${it.numColumns}, ${it.numRows}]") }
        }
        val packageName = "com.coloros.scenemode"
        val className = "com.coloros.widget.OldPeopleFriendlyWidgetProvider"
        val componentName = ComponentName(packageName,className)
        val widgetId = inflateQuickWidget(componentName, context)
        // The widget id may be -1 when allocation or binding failed. The info is still built with
        // it.
        val info = LauncherAppWidgetInfo(widgetId, componentName).apply {
            this.title = "快捷功能"
            this.providerName = ComponentName.unflattenFromString("${packageName}/${className}")
            setSpanXY(layoutCellXY[0], 2)
            minSpanX = spanX
            minSpanY = spanY
        }

        if (LogUtils.isLoggableDebug()){
            LogUtils.d(TAG, "$targetMode buildQuickFunctionWidgetInfoForOta widgetInfoSpanXY: [${info.spanX}, ${info.spanY}]")
        }

        return info
    }

    /**
     * Checks if there is a QuickFunction Widget in the database
     * @param context Context
     * @param targetMode LauncherMode
     * @return Whether there is a QuickFunction Widget in the database
     */
    @JvmStatic
    fun hasQuickFunctionWidgetDb(context: Context, targetMode: LauncherMode): Boolean {
        val newTableContentUri = LauncherModeManager.getItemContentUri(context, targetMode)
        if (OplusLauncherDbUtils.isTableExist(context, newTableContentUri)) {
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                    newTableContentUri,
                    arrayOf("appWidgetId"),
                    "itemType = ? AND appWidgetProvider = ?",
                    arrayOf("5",
                        "com.coloros.scenemode/com.coloros.widget.OldPeopleFriendlyWidgetProvider"),
                    null
                )
                // A missing table, an empty result or a query error all return false.
                if (cursor != null && cursor.count > 0) {
                    if (cursor.count > 0) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "$targetMode hasQuickFunctionCardInDb true! count: ${cursor.count}")
                        }
                        return true
                    }
                } else {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "$targetMode hasQuickFunctionCardInDb false!")
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "$targetMode hasQuickFunctionCardInDb false, e: ${e.message}", e)
            } finally {
                IOUtils.closeSilently(cursor)
            }
        }
        return false
    }

    /**
     * Check if there is a QuickFunction Card in the database
     * @param context Context
     * @param targetMode LauncherMode
     * @return Whether there is a QuickFunction Card in the database
     */
    @JvmStatic
    fun hasQuickFunctionCardInDb(context: Context, targetMode: LauncherMode): Boolean {
        val newTableContentUri = LauncherModeManager.getItemContentUri(context, targetMode)
        if (OplusLauncherDbUtils.isTableExist(context, newTableContentUri)) {
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                    newTableContentUri,
                    arrayOf("appWidgetId"),
                    "card_type = ?",
                    arrayOf("201312"),
                    null
                )
                if (cursor != null && cursor.count > 0) {
                    if (cursor.count > 0) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "$targetMode hasQuickFunctionCardInDb true! count: ${cursor.count}")
                        }
                        return true
                    }
                } else {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "$targetMode hasQuickFunctionCardInDb false!")
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "$targetMode hasQuickFunctionCardInDb false, e: $e")
            } finally {
                IOUtils.closeSilently(cursor)
            }
        }
        return false
    }

    /**
     * Updates the clock widget's provider and spanY in the database.
     */
    @JvmStatic
    fun updateClockInfoInDb(context: Context, targetMode: LauncherMode, targetModeItemUri: Uri, targetId: Int, targetProviderName: String,
        targetSpanY: Int, oldProviderName: String, oldSpanX: Int, oldCellX: Int, oldCellY: Int): Boolean {
        DbTracker.i(TAG, DbTracker.getDbUpdateReason("updateClockInfoInDb update $targetMode item:$targetId clockSpanY", Debug.getCallers(10)))
        val operations = ArrayList<ContentProviderOperation>()
        val contentValues = ContentValues().apply {
            put("appWidgetProvider", targetProviderName)
            put("spanY", targetSpanY)
        }
        val operation =
                ContentProviderOperation.newUpdate(targetModeItemUri)
                        .withValues(contentValues)
        // The id is placed into the selection string rather than passed as a bound argument. It is
        // an Int, so the clause stays a plain numeric comparison.
        operation.withSelection("_id=$targetId", null)
        operations.add(operation.build())
        val applyResult = OplusLauncherDbUtils.applyBatch(context, operations)
        // The logged spans are fixed text, [spanX, 3] and [spanX, 1]. They do not come from
        // oldSpanY or targetSpanY, so the log can disagree with what was written.
        LogUtils.d(
                TAG, "$targetMode updateClockWidgetInWorkspaceIfNeed update " +
                "$oldProviderName's spanXY [$oldSpanX, 3] to $targetProviderName's " +
                "spanXY [$oldSpanX, 1], at position [$oldCellX, $oldCellY] $applyResult"
        )
        return applyResult
    }

    /**
     * Updates the first clock widget on the first screen matching the origin provider and spanY.
     * @return The update result and the widget's id, or (false, -1) if none was found.
     */
    @JvmStatic
    fun updateClockWidgetInDbIfNeed(context: Context, originProvider: String, originSpanY: Int,
                                           targetProvider: String, targetSpanY: Int, targetMode: LauncherMode): Pair<Boolean, Int> {
        val screenInfoDbList =
            LauncherDBUtils.getScreenInfoDbData(
                context,
                targetMode,
                null,
                null,
                null,
                "screenRank"
            )
        // Screens come back ordered by screenRank, so index 0 is the first page. With no screen
        // rows the lookup falls back to screen id 0.
        val firstScreenId = if (screenInfoDbList.isNotEmpty()) screenInfoDbList[0].mId else 0
        LogUtils.d(TAG, "$targetMode updateClockWidgetInDbIfNeed firstScreenId: $firstScreenId")

        val itemContentUri = LauncherModeManager.getItemContentUri(context, targetMode)
        if (OplusLauncherDbUtils.isTableExist(context, itemContentUri)) {
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                    itemContentUri,
                    arrayOf(
                        "_id",
                        "appWidgetProvider",
                        "cellX",
                        "cellY",
                        "spanX"
                    ),
                    "container = ? AND screen = ? AND itemType = ? AND appWidgetProvider = ? AND spanY = ?",
                    arrayOf(
                        "-100",
                        firstScreenId.toString(),
                        "5",
                        originProvider,
                        originSpanY.toString()
                    ),
                    "cellY, cellX"
                )
                // moveToFirst() runs before the count check. When it returns false the count test
                // short-circuits, so an empty cursor never reaches the getColumnIndexOrThrow reads
                // below.
                if (cursor != null && cursor.moveToFirst() && cursor.count > 0) {
                    LogUtils.d(TAG, "$targetMode updateClockWidgetInDbIfNeed cursor count: ${cursor.count}")
                    val itemId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                    val oldProvider = cursor.getString(cursor.getColumnIndexOrThrow("appWidgetProvider"))
                    val oldCellX = cursor.getInt(cursor.getColumnIndexOrThrow("cellX"))
                    val oldCellY = cursor.getInt(cursor.getColumnIndexOrThrow("cellY"))
                    val oldSpanX = cursor.getInt(cursor.getColumnIndexOrThrow("spanX"))
                    // Only the first row is used. Rows are sorted by "cellY, cellX", so this is
                    // the top-most and then left-most match on the first screen. Other matching
                    // clocks are left unchanged.
                    return Pair(updateClockInfoInDb(context, targetMode, itemContentUri, itemId, targetProvider, targetSpanY, oldProvider, oldSpanX, oldCellX, oldCellY), itemId)
                } else {
                    LogUtils.d(TAG, "$targetMode updateClockWidgetInDbIfNeed false!")
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "$targetMode updateClockWidgetInDbIfNeed false! e: $e")
            } finally {
                IOUtils.closeSilently(cursor)
            }
        }
        // (false, -1) covers several cases: the table is missing, there is no matching row, or the
        // query or update threw. Callers cannot tell these apart.
        return Pair(false, -1)
    }

    /**
     * Checks if the region is vacant for dragging with a cellInfo.
     */
    @JvmStatic
    fun isRegionVacant(launcher: Launcher, cellLayout: CellLayout?, workspaceItem: ItemInfo, dragInfo:
    CellInfo?): Boolean {
        var isRegionVacant = false
        // The passed layout takes priority. Otherwise the item's own container and screen are
        // looked up, and a missing layout yields false.
        val cellLayout = cellLayout ?: launcher.getCellLayout(workspaceItem.container, workspaceItem.screenId)
        if (cellLayout != null) {
            isRegionVacant = cellLayout.isRegionVacant(workspaceItem.cellX, workspaceItem.cellY,
                    workspaceItem.spanX, workspaceItem.spanY)
            isRegionVacant = if (dragInfo != null) {
                // While a drag is in progress, the temporary occupancy must also be free. A
                // missing temporary grid counts as vacant.
                isRegionVacant and (cellLayout.mTmpOccupied?.isRegionVacant(workspaceItem.cellX,
                        workspaceItem.cellY, workspaceItem.spanX, workspaceItem.spanY) ?: true)
            } else {
                isRegionVacant
            }
        }
        return isRegionVacant
    }

}
