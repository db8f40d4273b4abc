/*
 * Reads and clears the launcher's favorites and workspace-screen tables through the launcher
 * settings content provider, for backup, restore and lost-view checks. Many queries and deletes
 * run as lambdas on OplusExecutors.MODEL_EXECUTOR while the caller blocks in executeBlockWait, so
 * the lambda hands results back through Ref holders or collections created before the call.
 * Table-level operations take a LauncherMode, which LauncherModeManager and AbsLauncherMode turn
 * into content URIs and table names. queryDbDesktopItemPositions chains loadWorkspaceScreensDb,
 * querySpecificScreenItems and getSpecialItemInfoDbData to build per-screen occupancy grids plus
 * hotseat, folder and group child lists. Exceptions are mostly caught and logged, and callers get
 * null, false, -1, empty or partly filled results instead.
 */
package com.android.launcher.backup.util

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.util.SparseArray
import com.android.common.config.FeatureOption
import com.android.common.debug.DebugLog2
import com.android.common.util.IconUtils
import com.android.common.util.OplusLauncherDbUtils
import com.android.exceptionmonitor.util.ViewLostCheckHelper
import com.android.exceptionmonitor.util.ViewLostCheckHelper.App
import com.android.launcher.backup.backrestore.restore.guardian.LayoutRestoreGuardian
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo
import com.android.launcher.backup.util.DatabaseLoaderCursor.DatabaseItemInfo
import com.android.launcher.backup.util.DatabaseLoaderCursor.DatabaseScreenInfo
import com.android.launcher.db.LayoutDataLoaderCursor
import com.android.launcher.folder.download.db.FolderRecommendDbUtil
import com.android.launcher.mode.AbsLauncherMode
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher3.LauncherModel
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.pm.UserCache
import com.android.launcher3.util.IntArray
import com.android.launcher3.util.LogableGridOccupancy
import com.android.launcher3.widget.LauncherAppWidgetHost
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.IOUtils
import kotlin.jvm.internal.Ref

object LauncherDBUtils {
    /**
     * Log tag shared by every message in this object; the class simple name is appended to the
     * "BR-Launcher_" prefix.
     */
    private val TAG = "BR-Launcher_${LauncherDBUtils::class.java.simpleName}"

    /**
     * getProfileId compares the current user handle's hash code against this value to decide
     * whether to return PRIMARY_PROFILE_ID.
     */
    private const val MY_USER_HANDLE = 0
    /**
     * Query parameter name appended by getNoNotifyUri with the value false.
     */
    private const val PARAMETER_NOTIFY = "notify"
    /**
     * Profile id returned by getProfileId when the user handle's hash code equals MY_USER_HANDLE,
     * instead of the user's serial number.
     */
    private const val PRIMARY_PROFILE_ID = 0L

    /**
     * Clear empty table related flag if needed.
     * @param context
     * @param mode launcher mode
     */
    @JvmStatic
    fun clearEmptyTableIfNeeded(context: Context, mode: LauncherMode?): Boolean {
        // The provider reads the mode as an int type under the key "launcher_mode_vaule"; the key
        // is spelled as the provider side expects it, so changing it here alone would break the
        // lookup.
        val arg = Bundle().apply {
            putInt("launcher_mode_vaule", LauncherModeManager.getInstance().launcherMode2Type(mode))
        }
        // Calls the settings provider method by name and reads its boolean "result" entry as this
        // method's return value.
        val result = LauncherSettings.Settings.call(context.contentResolver, "clear_specific_empty_table_flag", arg)
        return result.getBoolean("result")
    }

    /**
     * Create table if not exist.
     * @param context
     * @param mode launcher mode
     * @return success or not
     */
    @JvmStatic
    private fun createTableIfNotExist(context: Context, mode: LauncherMode): Boolean {
        // Uses the same "launcher_mode_vaule" key and mode-to-type conversion as
        // clearEmptyTableIfNeeded; only the provider method name differs.
        val arg = Bundle().apply {
            putInt("launcher_mode_vaule", LauncherModeManager.getInstance().launcherMode2Type(mode))
        }
        val result = LauncherSettings.Settings.call(context.contentResolver, "create_specific_table", arg)
        return result.getBoolean("result")
    }

    /**
     * Worker body for deleteDataInTable, run on MODEL_EXECUTOR, so it can only report through the
     * shared result holder. It leaves result true when the table is skipped, the cursor is null or
     * the table is empty. It sets result false when the delete removes fewer rows than the query
     * counted or anything throws. Example: 5 rows counted and delete returns 3, so result becomes
     * false; delete returns 5, so result stays true.
     */
    private fun runDeleteDataInTable(checkTable: Boolean, context: Context, uri: Uri, result: Ref.BooleanRef) {
        var cursor: Cursor? = null
        try {
            // With checkTable false the existence check is skipped and the query runs directly; an
            // exception it raises for a missing table is caught below and turns result false.
            if (!checkTable || OplusLauncherDbUtils.isTableExist(context, uri)) {
                cursor = context.contentResolver.query(uri, null, null, null, null)
                if (cursor == null) return

                val count = cursor.count
                // An empty table counts as success without issuing a delete.
                if (count == 0) return

                val deleteCount = context.contentResolver.delete(uri, null, null)
                if (deleteCount < count) {
                    LogUtils.d(TAG, "deleteDataInTable: failed: uri: $uri, count: $count, deleteCount: $deleteCount")
                    result.element = false
                }
            }
        } catch (ex: Exception) {
            result.element = false
            LogUtils.e(TAG, "deleteDataInTable exception: $ex")
        } finally {
            // Runs on every path, including the early returns, so the count cursor is always
            // closed.
            IOUtils.closeSilently(cursor)
        }
    }

    /**
     * Private shortcut that always checks that the table exists first, so a missing table counts
     * as success rather than a failure.
     */
    @JvmStatic
    private fun deleteDataInTable(context: Context, uri: Uri): Boolean {
        return deleteDataInTable(context, uri, true)
    }

    @JvmStatic
    fun deleteDataInTable(context: Context, uri: Uri, checkTable: Boolean): Boolean {
        // Starts as true; the worker only ever lowers it to false, so any path that neither fails
        // nor deletes too few rows reports success.
        val result = Ref.BooleanRef()
        result.element = true
        // The caller blocks while the delete runs on MODEL_EXECUTOR, with 30L passed as the wait
        // bound; the Ref lets the lambda write a value the calling thread reads afterwards.
        OplusExecutors.MODEL_EXECUTOR.executeBlockWait({ runDeleteDataInTable(checkTable, context, uri, result) }, 30L)
        return result.element
    }

    /**
     * Deletes favorites rows that match the given selection and returns the provider's deleted-row
     * count, or -1 when the delete threw and never assigned it.
     */
    @JvmStatic
    fun deleteItem(context: Context, selection: String, selectionArgs: Array<String>): Int {
        var deleteId = Ref.IntRef()
        deleteId.element = -1
        val executeResult = OplusExecutors.MODEL_EXECUTOR.executeBlockWait({
            // runCatching keeps a provider exception from escaping into the executor; it is logged
            // and deleteId stays at -1.
            val e = runCatching { deleteId.element = context.contentResolver.delete(LauncherSettings.Favorites.CONTENT_URI, selection, selectionArgs) }
            e.exceptionOrNull()?.let { it -> DebugLog2.logError("deleteItem e:", TAG, it) }
        }, 30L)
        // executeResult is only logged; the returned value comes solely from deleteId.
        LogUtils.d(TAG, "deleteItem: executeResult: $executeResult, deleteId: ${deleteId.element}")
        return deleteId.element
    }

    /**
     * Clears the table from getScreenContentUri, then the item table through the no-notify URI,
     * then the folder recommendation table when that feature is on. Each step short-circuits, so a
     * failure leaves the later tables untouched and returns false.
     */
    @JvmStatic
    private fun deleteTableContent(context: Context, mode: LauncherMode): Boolean {
        val itemContentUri = LauncherModeManager.getScreenContentUri(context, mode)
        // The item table is cleared through the notify=false URI from getNoNotifyUri.
        val noNotifyUri: Uri = getNoNotifyUri(context, mode)
        if (FeatureOption.sIsSupportFolderContentRecommend) {
            val recommendItemUri = FolderRecommendDbUtil.CONTENT_URI
            if (!deleteDataInTable(context, itemContentUri) || !deleteDataInTable(context, noNotifyUri)) {
                return false
            }
            if (!deleteDataInTable(context, recommendItemUri)) {
                return false
            }
        } else if (!deleteDataInTable(context, itemContentUri) || !deleteDataInTable(context, noNotifyUri)) {
            return false
        }
        return true
    }

    /**
     * Returns true when the item table was missing, whatever createTableIfNotExist reports,
     * because the creation result is only logged. It returns false only when the table exists and
     * deleteTableContent fails.
     */
    @JvmStatic
    fun deleteTableContentIfExist(context: Context, mode: LauncherMode): Boolean {
        val itemContentUri = LauncherModeManager.getItemContentUri(context, mode)
        if (!OplusLauncherDbUtils.isTableExist(context, itemContentUri)) {
            val created = createTableIfNotExist(context, mode)
            LogUtils.d(TAG, "deleteTableContentIfExist: No target table: $itemContentUri, created $created")
        } else if (!deleteTableContent(context, mode)) {
            LogUtils.w(TAG, "deleteTableContentIfExist: Delete table: $itemContentUri failed!")
            return false
        }
        return true
    }

    /**
     * Returns the ids from lostDbAppItems that still have a row in the target mode's item table.
     * It returns null for an empty input, a missing table, a null or empty cursor, or any
     * exception. Example: items with ids 7 and 9 build the selection "_id in (?,?)" with arguments
     * ["7","9"]; if only row 9 exists, the result is [9].
     */
    @JvmStatic
    fun getLostAppItemIds(context: Context, lostDbAppItems: List<ItemInfo>, targetMode: LauncherMode): kotlin.IntArray? {
        if (lostDbAppItems.isEmpty()) {
            return null
        }
        val targetUri = LauncherModeManager.getItemContentUri(context, targetMode)
        if (!OplusLauncherDbUtils.isTableExist(context, targetUri)) {
            LogUtils.d(TAG, "ViewLostCheck: get $targetMode lostItemIds failed, db not exist!")
            return null
        }
        val selectionArgs = ArrayList<String>()
        val parameters = ArrayList<String>()
        // One "?" placeholder is added per id, so the placeholder count always matches the bound
        // argument count.
        lostDbAppItems.forEach { item ->
            selectionArgs.add(item.id.toString())
            parameters.add("?")
        }
        LogUtils.d(TAG, "ViewLostCheck: get $targetMode lostItemIds:$selectionArgs, parameters:$parameters")
        var cursor: Cursor? = null
        return try {
            cursor = context.contentResolver.query(
                targetUri, arrayOf(LauncherSettings.Favorites._ID),
                "${LauncherSettings.Favorites._ID} in (${TextUtils.join(",", parameters)})",
                selectionArgs.toTypedArray(), null
            )
            if (cursor == null || cursor.count <= 0) {
                LogUtils.d(TAG, "ViewLostCheck: get $targetMode lostItemIds failed, cursor is null!")
                // Returning from inside try still runs finally, so the cursor is closed on this
                // early exit.
                return null
            }
            val getData = cursor.getColumnIndexOrThrow(LauncherSettings.Favorites._ID)
            val result = ArrayList<Int>()
            // Rows come back in the provider's order, because no sort order is passed.
            while (cursor.moveToNext()) {
                result.add(cursor.getInt(getData))
            }
            result.toIntArray().apply {
                LogUtils.d(TAG, "ViewLostCheck: get $targetMode lostItemIds:${this.contentToString()}")
            }
        } catch (ex: Exception) {
            LogUtils.e(TAG, "ViewLostCheck: get $targetMode lostItemIds failed, e: $ex")
            null
        } finally {
            IOUtils.closeSilently(cursor)
        }
    }

    /**
     * Returns the widget ids that are both allocated in LauncherAppWidgetHost and stored in the
     * target mode's item table. It returns null when the table is missing, the host has no ids,
     * the cursor is null, or an exception occurs. Unlike getLostAppItemIds, an empty cursor gives
     * an empty array rather than null, because no count check is made.
     */
    @JvmStatic
    fun getTableAppWidgetIds(context: Context, targetMode: LauncherMode): kotlin.IntArray? {
        val targetUri = LauncherModeManager.getItemContentUri(context, targetMode)
        if (!OplusLauncherDbUtils.isTableExist(context, targetUri)) {
            LogUtils.d(TAG, "onRestoring: get $targetMode widgets in widgetHost failed, db not exist!")
            return null
        }
        val appWidgetHost = LauncherAppWidgetHost(context).appWidgetIds
        // No host ids means the IN clause would be empty, so the method returns before querying.
        if (appWidgetHost == null || appWidgetHost.isEmpty()) return null

        val appWidgetIds = ArrayList<String>()
        val parameters = ArrayList<String>()
        // Host ids are bound as string arguments, one "?" per id, matching the pattern used in
        // getLostAppItemIds.
        appWidgetHost.forEach {
            appWidgetIds.add(it.toString())
            parameters.add("?")
        }

        LogUtils.d(TAG, "onRestoring: get all widgets in widgetHost:${appWidgetHost.contentToString()}, parameters:$parameters")
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                targetUri, arrayOf(LauncherSettings.Favorites.APPWIDGET_ID),
                "${LauncherSettings.Favorites.APPWIDGET_ID} in (${TextUtils.join(",", parameters)})",
                appWidgetIds.toTypedArray(),
                null
            )
            if (cursor == null) {
                LogUtils.d(TAG, "onRestoring: get $targetMode widgets in widgetHost failed, cursor is null!")
                return null
            }

            val getData = cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_ID)
            val result = ArrayList<Int>()
            while (cursor.moveToNext()) {
                result.add(cursor.getInt(getData))
            }
            return result.toIntArray().apply {
                LogUtils.d(TAG, "onRestoring: get $targetMode widgets in widgetHost:${this.contentToString()}")
            }
        } catch (ex: Exception) {
            LogUtils.e(TAG, "onRestoring: get $targetMode widgets in widgetHost failed, e: $ex")
            return null
        } finally {
            IOUtils.closeSilently(cursor)
        }
    }

    /**
     * Returns PRIMARY_PROFILE_ID when the current process user handle's hash code equals
     * MY_USER_HANDLE. Otherwise it returns that user's serial number from UserCache. The serial
     * number is looked up on both paths even when it is not used.
     */
    @JvmStatic
    fun getProfileId(context: Context?): Long {
        val myUserHandle = Process.myUserHandle()
        val userManagerCompat = UserCache.INSTANCE[context]
        val serialNumberForUser = userManagerCompat.getSerialNumberForUser(myUserHandle)
        return if (myUserHandle.hashCode() == MY_USER_HANDLE) PRIMARY_PROFILE_ID else serialNumberForUser
    }

    /**
     * Fills itemApps with every application-type favorites row, keyed by App(component, user). It
     * skips rows the app filter would hide unless the icon was added by the user, and rows without
     * a component or user. When two rows map to the same key, the first row read is kept and the
     * later one is only logged. Each row is parsed inside its own runCatching, so one bad row is
     * logged and the loop moves on to the next.
     */
    private fun runQueryDbExistItemApps(context: Context, itemApps: MutableMap<App, ItemInfo>) {
        var cursor: Cursor? = null;
        try {
            cursor = context.contentResolver.query(
                LauncherSettings.Favorites.CONTENT_URI, arrayOf(
                    LauncherSettings.Favorites._ID,
                    LauncherSettings.Favorites.TITLE,
                    LauncherSettings.Favorites.INTENT,
                    LauncherSettings.Favorites.CONTAINER,
                    LauncherSettings.Favorites.SCREEN,
                    LauncherSettings.Favorites.CELLX,
                    LauncherSettings.Favorites.CELLY,
                    LauncherSettings.Favorites.ITEM_TYPE,
                    LauncherSettings.Favorites.ICON_PACKAGE,
                    LauncherSettings.Favorites.ICON_RESOURCE,
                    LauncherSettings.Favorites.RESTORED,
                    LauncherSettings.Favorites.PROFILE_ID,
                    "user_id",
                    LauncherSettings.Favorites.RANK,
                    "vCellX",
                    "vCellY"
                ),
                "${LauncherSettings.Favorites.ITEM_TYPE} = ?",
                arrayOf("${LauncherSettings.Favorites.ITEM_TYPE_APPLICATION}"),
                null
            )
            if (cursor == null || cursor.count <= 0) {
                return
            }
            while (cursor.moveToNext()) {
                runCatching {
                    val getId = cursor.getInt(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites._ID))
                    val getTitle = cursor.getString(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE))
                    val getIntent = cursor.getString(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT))
                    val getContainer = cursor.getInt(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER))
                    val getScreenId = cursor.getInt(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN))
                    val getCellX = cursor.getInt(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX))
                    val getCellY = cursor.getInt(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY))
                    val vCellXIndex = cursor.getColumnIndexOrThrow("vCellX")
                    val vCellYIndex = cursor.getColumnIndexOrThrow("vCellY")
                    // Null vCellX or vCellY columns become -1, so a row without a stored rotated
                    // position still produces an item.
                    val getVCellX = if (cursor.isNull(vCellXIndex)) -1 else cursor.getInt(vCellXIndex)
                    val getVCellY = if (cursor.isNull(vCellYIndex)) -1 else cursor.getInt(vCellYIndex)
                    val getItemType = cursor.getInt(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE))
                    val getIconPackage = cursor.getString(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_PACKAGE))
                    val getIconResource = cursor.getString(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.ICON_RESOURCE))
                    val getRestored = cursor.getInt(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.RESTORED))
                    val getProfileId = cursor.getInt(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.PROFILE_ID))
                    val getUserId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"))
                    val getRank = cursor.getInt(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.RANK))
                    // The stored intent string is parsed into an intent description; component and
                    // package are read from it with null-safe calls, and a null component leads to
                    // the skip below.
                    val intentDescription = LayoutDataLoaderCursor.parseIntentDescription(getIntent)
                    val component = intentDescription?.component
                    // The user handle is derived from the stored profile id together with the
                    // "user_id" column.
                    val userHandle = LayoutDataLoaderCursor.getUserHandle(context, getProfileId.toLong(), getUserId)
                    val newItemInfo = ViewLostCheckHelper.generateDbAppInfo(
                        getId,
                        getTitle,
                        intentDescription,
                        getContainer,
                        getScreenId,
                        getCellX,
                        getCellY,
                        getVCellX,
                        getVCellY,
                        getItemType,
                        getIconPackage,
                        getIconResource,
                        getRestored,
                        userHandle,
                        getRank
                    )
                    // The package comes from the component when there is one, otherwise from the
                    // intent's own package; with neither, the filter check is skipped and the
                    // null-component check below decides.
                    val pkg = component?.packageName ?: intentDescription?.`package`
                    if (pkg != null) {
                        if (!OplusAppFilter.newInstance(context).shouldShowAppByItemType(pkg, userHandle, newItemInfo.itemType)
                            && !IconUtils.isUserAddedIcon(context, newItemInfo.targetPackage)
                        ) {
                            // The reason stays empty unless both component and user are known,
                            // because getNotShowReason needs both.
                            var reason = ""
                            if (component != null && userHandle != null) {
                                reason = OplusAppFilter.newInstance(context).getNotShowReason(component, userHandle)
                            }
                            // Written with LogUtils.toFile rather than a debug log, so hidden-app
                            // skips are kept in the file log.
                            LogUtils.toFile(
                                TAG, "queryDbExistItemApps failed, app should not show, $newItemInfo, " +
                                        "pkg:$pkg, user:$userHandle, reason:$reason"
                            )
                            return@runCatching
                        }
                    }
                    if (component == null || userHandle == null) {
                        LogUtils.d(TAG, "queryDbExistItemApps failed, new:$newItemInfo; cn or user is null")
                        return@runCatching
                    }

                    val key = App(component, userHandle)
                    // Only the first row for a given component and user is stored; a duplicate is
                    // logged with both entries and dropped.
                    if (!itemApps.containsKey(key)) {
                        itemApps[key] = newItemInfo
                    } else {
                        val oldItemInfo = itemApps[key]
                        LogUtils.d(TAG, "queryDbExistItemApps failed, new:$newItemInfo; same as old:$oldItemInfo")
                    }
                }.exceptionOrNull()?.let {
                    LogUtils.e(TAG, "queryDbExistItemApps item e:$it")
                }
            }
        } catch (ex: Exception) {
            LogUtils.e(TAG, "queryDbExistItemApps false, e: $ex")
        } finally {
            IOUtils.closeSilently(cursor)
        }
    }

    /**
     * Returns the map built by runQueryDbExistItemApps. The map is empty when no app rows match,
     * and it can be partly filled when an exception stops the loop early. Errors from the executor
     * call itself are caught and logged here.
     */
    @JvmStatic
    fun queryDbExistItemApps(context: Context): Map<App, ItemInfo> {
        val lostItemsToReport = mutableMapOf<App, ItemInfo>();
        runCatching {
            OplusExecutors.MODEL_EXECUTOR.executeBlockWait({ runQueryDbExistItemApps(context, lostItemsToReport) }, 30L)
        }.exceptionOrNull()?.let {
            DebugLog2.logError("queryDbExistItemApps e:", TAG, it)
        }
        return lostItemsToReport
    }

    @JvmStatic
    fun getNoNotifyUri(context: Context?, mode: LauncherMode?): Uri {
        return Uri.parse("content://com.android.launcher.settings/${AbsLauncherMode.Builder(context).mode(mode).build().itemTableName()}?$PARAMETER_NOTIFY=false")
    }

    /**
     * Runs the query on MODEL_EXECUTOR against the given mode's item table and wraps the cursor in
     * DatabaseLoaderCursor with the screen flag false. It collects each row's mDDatabaseItemInfo
     * and skips rows where that is null. A missing table or a failed query gives an empty or
     * partly filled list, never null.
     */
    @JvmStatic
    fun getSpecialItemInfoDbData(context: Context, targetMode: LauncherMode, projection: Array<String>?,
        selection: String?, selectionArgs: Array<out String>?, sortOrder: String?
    ): List<DatabaseItemInfo> {
        val tableInfoDbList = ArrayList<DatabaseItemInfo>()
        OplusExecutors.MODEL_EXECUTOR.executeBlockWait({
            val itemContentUri = LauncherModeManager.getItemContentUri(context, targetMode)
            if (OplusLauncherDbUtils.isTableExist(context, itemContentUri)) {
                var cursor: DatabaseLoaderCursor? = null
                try {
                    cursor = DatabaseLoaderCursor(
                        context.contentResolver.query(itemContentUri, projection, selection, selectionArgs, sortOrder),
                        context, false, projection, targetMode
                    )
                    // DatabaseLoaderCursor receives the same projection as the query, so the
                    // caller's column list decides which fields are filled in each
                    // DatabaseItemInfo.
                    while (cursor.moveToNext()) {
                        cursor.mDDatabaseItemInfo?.let {
                            tableInfoDbList.add(it)
                        }
                    }
                } catch (ex: Exception) {
                    LogUtils.e(TAG, "$targetMode getSpecialItemInfoDbData false, e: $ex")
                } finally {
                    IOUtils.closeSilently(cursor)
                }
            }
        }, 30L)
        return tableInfoDbList
    }

    /**
     * Works the same way as getSpecialItemInfoDbData, but reads the mode's screen table with the
     * screen flag true and collects mDDatabaseScreenInfo instead.
     */
    @JvmStatic
    fun getScreenInfoDbData(context: Context, targetMode: LauncherMode, projection: Array<String>?,
        selection: String?, selectionArgs: Array<out String>?, sortOrder: String?
    ): List<DatabaseScreenInfo> {
        val tableInfoDbList = ArrayList<DatabaseScreenInfo>()
        OplusExecutors.MODEL_EXECUTOR.executeBlockWait({
            val girdUri = LauncherModeManager.getScreenContentUri(context, targetMode)
            if (OplusLauncherDbUtils.isTableExist(context, girdUri)) {
                var cursor: DatabaseLoaderCursor? = null
                try {
                    cursor = DatabaseLoaderCursor(
                        context.contentResolver.query(girdUri, projection, selection, selectionArgs, sortOrder),
                        context, true, projection, targetMode
                    )
                    while (cursor.moveToNext()) {
                        cursor.mDDatabaseScreenInfo?.let {
                            tableInfoDbList.add(it)
                        }
                    }
                } catch (ex: Exception) {
                    LogUtils.e(TAG, "$targetMode getScreenInfoDbData false, e: $ex")
                } finally {
                    IOUtils.closeSilently(cursor)
                }
            }
        }, 30L)
        return tableInfoDbList
    }

    /**
     * Lists the items of one container in the current launcher mode. The hotseat and positive
     * container ids, such as a folder or group row's id, are filtered by container alone, so the
     * screen argument is ignored for them. Other containers are filtered by both screen and
     * container. A null current mode throws at the !!, which is caught and gives null.
     */
    @JvmStatic
    fun querySpecificScreenItems(context: Context, container: Int, screen: Int): List<DatabaseItemInfo>? {
        return try {
            // Container and screen are written straight into the SQL text as integers, and
            // selectionArgs is passed as null.
            val selection = if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                || container > 0
            ) {
                "${LauncherSettings.Favorites.CONTAINER}=$container"
            } else {
                "${LauncherSettings.Favorites.SCREEN}=$screen AND ${LauncherSettings.Favorites.CONTAINER}=$container"
            }
            // Children of a positive container are sorted by rank, hotseat items by their screen
            // column, and desktop items row by row: cellY first, then cellX. For example, cells
            // (2,0) and (0,1) come out as (2,0) then (0,1).
            val sort = if (container > 0) {
                LauncherSettings.Favorites.RANK
            } else if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                LauncherSettings.Favorites.SCREEN
            } else {
                "${LauncherSettings.Favorites.CELLY}, ${LauncherSettings.Favorites.CELLX}"
            }
            getSpecialItemInfoDbData(context, LauncherModeManager.getInstance().curLauncherMode!!,
                arrayOf(
                    LauncherSettings.Favorites._ID, LauncherSettings.Favorites.TITLE,
                    LauncherSettings.Favorites.SCREEN, LauncherSettings.Favorites.CELLX,
                    LauncherSettings.Favorites.CELLY, LauncherSettings.Favorites.SPANX,
                    LauncherSettings.Favorites.SPANY, LauncherSettings.Favorites.ITEM_TYPE,
                    "card_type", LauncherSettings.Favorites.APPWIDGET_PROVIDER,
                    LauncherSettings.Favorites.APPWIDGET_ID, LauncherSettings.Favorites.INTENT,
                    "vCellX", "vCellY"),
                selection, null, sort)
        } catch (e: Throwable) {
            DebugLog2.logError("querySpecificScreenItems e:", TAG, e)
            null
        }
    }

    /**
     * Reads one desktop screen's items and marks each one in that screen's occupancy grids. It
     * also records the child list of each item whose type selects the folder or group map. Every
     * item is handled in its own runCatching, so one failure is logged and the rest of the screen
     * is still processed.
     */
    @JvmStatic
    private fun queryDesktopAndFolderScreenItems(context: Context, screen: Int,
        databaseModeLayout: kotlin.IntArray?,
        allDesktopOccupiedMap: HashMap<Int, Pair<LogableGridOccupancy, LogableGridOccupancy?>>,
        allFolderItemMap: HashMap<Int, List<DatabaseItemInfo>>,
        allGroupItemMap: HashMap<Int, List<DatabaseItemInfo>>, useFormatStyle: Boolean = false
    ) {
        runCatching {
            val itemList = querySpecificScreenItems(context, LauncherSettings.Favorites.CONTAINER_DESKTOP, screen)
            itemList?.forEach { item ->
                runCatching {
                    // The grid pair is created lazily for an item's own mScreen when none exists
                    // yet and a layout is given. With layout [4, 6], the first grid is
                    // LogableGridOccupancy(4, 6); when rotation layout switching is supported, the
                    // second is LogableGridOccupancy(6, 4).
                    if (allDesktopOccupiedMap[item.mScreen] == null) {
                        databaseModeLayout?.let {
                            if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                                allDesktopOccupiedMap[item.mScreen] = Pair(
                                    LogableGridOccupancy(it[0], it[1]),
                                    LogableGridOccupancy(it[1], it[0])
                                )
                            } else {
                                allDesktopOccupiedMap[item.mScreen] = Pair(
                                    LogableGridOccupancy(it[0], it[1]), null
                                )
                            }
                        }
                    }
                    // The first grid is marked with the normal cellX/cellY, the second with
                    // vCellX/vCellY and the same span. The null-safe calls skip marking when no
                    // grid pair exists, for example when databaseModeLayout is null.
                    allDesktopOccupiedMap[item.mScreen]?.first?.markCells(item.mCellX,
                        item.mCellY, item.mSpanX, item.mSpanY, true,
                        LayoutRestoreUtils.getDesensitizationKey(item, useFormatStyle))
                    allDesktopOccupiedMap[item.mScreen]?.second?.markCells(item.mVCellX,
                        item.mVCellY, item.mSpanX, item.mSpanY, true,
                        LayoutRestoreUtils.getDesensitizationKey(item, useFormatStyle))
                    // Type 3 items keep their children in the folder map, types 225 and 105 in the group map
                    if (item.mItemType == 3) {
                        // Child queries pass the item's id as the container. When that id is
                        // positive, querySpecificScreenItems filters by container only, so the
                        // screen argument (0 or mScreen) does not change the result.
                        querySpecificScreenItems(context, item.mId, 0)?.let {
                            allFolderItemMap[item.mId] = it
                        }
                    } else if (item.mItemType == 225) {
                        querySpecificScreenItems(context, item.mId, item.mScreen)?.let {
                            allGroupItemMap[item.mId] = it
                        }
                    } else if (item.mItemType == 105) {
                        querySpecificScreenItems(context, item.mId, 0)?.let {
                            allGroupItemMap[item.mId] = it
                        }
                    }
                }.exceptionOrNull()?.let {
                    LogUtils.e(TAG, "queryDesktopAndFolderScreenItems item e:$it")
                }
            }
        }.exceptionOrNull()?.let {
            DebugLog2.logError("queryDesktopAndFolderScreenItems e:", TAG, it)
        }
    }

    /**
     * Returns Triple(ordered screen ids, per-screen grid pairs, Triple(hotseat items, folder
     * children by folder id, group children by group id)). All of it is gathered in one task on
     * MODEL_EXECUTOR while the caller waits. Each screen is queried in its own try block, so one
     * failing screen does not stop the others. The collections are created before the task, so a
     * failed or cut-short task still returns whatever was filled.
     */
    @JvmStatic
    fun queryDbDesktopItemPositions(context: Context, databaseModeLayout: kotlin.IntArray?, useFormatStyle: Boolean = false): Triple<IntArray, HashMap<Int, Pair<LogableGridOccupancy, LogableGridOccupancy?>>, Triple<List<DatabaseItemInfo>, HashMap<Int, List<DatabaseItemInfo>>, HashMap<Int, List<DatabaseItemInfo>>>> {
        var orderedScreenIds = IntArray()
        val allDesktopOccupiedMap = HashMap<Int, Pair<LogableGridOccupancy, LogableGridOccupancy?>>()
        var hotseatContentItems = ArrayList<DatabaseItemInfo>()
        val allFolderItemMap = HashMap<Int, List<DatabaseItemInfo>>()
        val allGroupItemMap = HashMap<Int, List<DatabaseItemInfo>>()
        val executeResult = OplusExecutors.MODEL_EXECUTOR.executeBlockWait({
            runCatching {
                orderedScreenIds = LauncherModel.loadWorkspaceScreensDb(context)
                orderedScreenIds.forEach {
                    try {
                        // A grid pair is created for every stored screen id, even one with no
                        // items, so empty screens still appear in the map with nothing marked.
                        // Without a layout, no grids are created.
                        if (allDesktopOccupiedMap[it] == null && databaseModeLayout != null) {
                            if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                                allDesktopOccupiedMap[it] = Pair(
                                    LogableGridOccupancy(databaseModeLayout[0], databaseModeLayout[1]),
                                    LogableGridOccupancy(databaseModeLayout[1], databaseModeLayout[0])
                                )
                            } else {
                                allDesktopOccupiedMap[it] = Pair(
                                    LogableGridOccupancy(databaseModeLayout[0], databaseModeLayout[1]),
                                    null
                                )
                            }
                        }
                        queryDesktopAndFolderScreenItems(context, it, databaseModeLayout, allDesktopOccupiedMap,
                            allFolderItemMap, allGroupItemMap, useFormatStyle
                        )
                    } catch (ex: Exception) {
                        LogUtils.e(TAG, "queryDbDesktopItemPositions e:$ex")
                    }
                }
                // The list is cleared before it is filled, so the hotseat results hold only this
                // query's rows.
                hotseatContentItems.clear()
                // The -1 screen is not used in the query, because hotseat selection filters by
                // container only; items come back sorted by their screen column.
                querySpecificScreenItems(context, LauncherSettings.Favorites.CONTAINER_HOTSEAT, -1)?.let {
                    hotseatContentItems.addAll(it)
                }
            }.exceptionOrNull()?.let {
                DebugLog2.logError("queryDbDesktopItemPositions e:", TAG, it)
            }
        }, 30L)
        // executeResult is only logged; the returned triple is built from the collections either
        // way.
        LogUtils.d(TAG, "queryDbDesktopItemPositions: executeResult: $executeResult, " +
                "orderedScreenIds.size:${orderedScreenIds.size()}, " +
                "allDesktopOccupiedMap.size: ${allDesktopOccupiedMap.size}, " +
                "hotseatContentItems.size: ${hotseatContentItems.size}, " +
                "allFolderItemMap.size: ${allFolderItemMap.size}, allGroupItemMap.size: ${allGroupItemMap.size}")
        return Triple(orderedScreenIds, allDesktopOccupiedMap,
            Triple(hotseatContentItems, allFolderItemMap, allGroupItemMap)
        )
    }

    /**
     * Despite the local name, collects the keys of allNeedCheckItemMap entries that
     * LayoutRestoreGuardian finds in at least one favorites row. It compares every row against
     * every entry, so the work grows as rows times entries. An empty or null cursor returns the
     * empty IntArray.
     */
    @JvmStatic
    fun queryDbExistItemIds(context: Context, allNeedCheckItemMap: SparseArray<BackupItemInfo>): IntArray {
        val lostItemIds = IntArray()
        runCatching {
            OplusExecutors.MODEL_EXECUTOR.executeBlockWait({
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(LauncherSettings.Favorites.CONTENT_URI, arrayOf(
                            LauncherSettings.Favorites._ID,
                            LauncherSettings.Favorites.TITLE,
                            LauncherSettings.Favorites.INTENT,
                            LauncherSettings.Favorites.ITEM_TYPE,
                            LauncherSettings.Favorites.APPWIDGET_PROVIDER,
                            "card_type"
                        ), null, null, null
                    )
                    if (cursor == null || cursor.count <= 0) {
                        // Returns from the executor lambda only; the outer method still returns
                        // lostItemIds, here still empty.
                        return@executeBlockWait
                    }
                    while (cursor.moveToNext()) {
                        val getId = cursor.getInt(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites._ID))
                        val getTitle = cursor.getString(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.TITLE))
                        val getIntentUri = cursor.getString(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.INTENT))
                        val getItemType = cursor.getInt(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.ITEM_TYPE))
                        val getAppWidgetProvider = cursor.getString(cursor.getColumnIndexOrThrow(LauncherSettings.Favorites.APPWIDGET_PROVIDER))
                        val getCardType = cursor.getInt(cursor.getColumnIndexOrThrow("card_type"))

                        // Indexed SparseArray access walks the entries in key order. The key is
                        // what gets added, not the row id.
                        for (index in 0 until allNeedCheckItemMap.size()) {
                            val key = allNeedCheckItemMap.keyAt(index)
                            val backupItemInfo = allNeedCheckItemMap.valueAt(index)
                            // Each comparison is wrapped separately, so an exception for one
                            // backup entry is logged and the remaining entries and rows are still
                            // checked.
                            runCatching {
                                if (LayoutRestoreGuardian.isDbHasTargetItem(backupItemInfo, getId, getTitle, getIntentUri,
                                        getItemType, getAppWidgetProvider, getCardType)) {
                                    lostItemIds.add(key)
                                }
                            }.exceptionOrNull()?.let {
                                LogUtils.e(TAG, "queryDbExistItemIds item e:$it")
                            }
                        }
                    }
                } catch (ex: Exception) {
                    LogUtils.e(TAG, "queryDbExistItemIds false, e: $ex")
                } finally {
                    IOUtils.closeSilently(cursor)
                }
            }, 30L)
        }.exceptionOrNull()?.let {
            DebugLog2.logError("queryDbExistItemIds e:", TAG, it)
        }
        return lostItemIds
    }
}
