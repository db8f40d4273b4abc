/*
 * Static helpers that a launcher content provider calls for permission checks on binder callers,
 * trace logging of each database operation, creation of the current mode's item and screen tables,
 * screen-row insertion and the choice of a default layout loader. Table names come from
 * OplusLauncherDbUtils, so each helper acts on whichever tables the current launcher mode selects.
 * The print* methods all funnel into one private logger that hands off to DbTracker. Layout
 * loading tries a fixed chain of sources and stops at the first non-null loader.
 */
package com.android.launcher3

import android.appwidget.AppWidgetHost
import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Debug
import android.os.Process
import com.android.common.config.FeatureOption
import com.android.common.config.VersionInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusLauncherDbUtils
import com.android.launcher.DefaultWorkspaceHelper
import com.android.launcher.db.DbTracker
import com.android.launcher.layout.ComponentLayoutProvider
import com.android.launcher.layout.CustomLayoutHelper
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.model.ChildrenModeManager
import com.android.launcher.operators.GeneralCustomizer
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher.sellmode.SaleModeGenerateXmlUtils
import com.android.launcher.sellmode.SaleModeWidgetController
import com.android.launcher3.LauncherProvider.DatabaseHelper
import com.android.launcher3.provider.LauncherDbUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.IOUtils

object LauncherProviderInjector {
    const val APPLY_BATCH = "applyBatch"
    const val BULK_INSERT = "bulkInsert"
    const val CALL = "call"
    const val DELETE = "delete"
    const val INSERT = "insert"
    /**
     * Checked against the binder caller in hasPermission: the READ permission for read access, the
     * WRITE permission otherwise.
     */
    private const val PERMISSION_READ_SETTINGS = "com.android.launcher.permission.READ_SETTINGS"
    private const val PERMISSION_WRITE_SETTINGS = "com.android.launcher.permission.WRITE_SETTINGS"
    const val QUERY = "query"
    const val TAG = "LauncherProviderInjector"
    const val UPDATE = "update"

    /**
     * Creates the current screen table with _id, screenRank and a modified column defaulting to 0.
     * With optional true, IF NOT EXISTS makes this a no-op when the table is present; with false,
     * an existing table makes execSQL throw.
     */
    private fun addWorkspacesTable(db: SQLiteDatabase?, optional: Boolean) {
        if (db == null) {
            LogUtils.e(TAG, "addWorkspacesTable db is null")
            return
        }
        db.execSQL("CREATE TABLE " + (if (optional) " IF NOT EXISTS " else "") + OplusLauncherDbUtils.getCurrentScreenTable() + " (_id INTEGER PRIMARY KEY,screenRank INTEGER,modified INTEGER NOT NULL DEFAULT 0);")
    }

    /**
     * Grants any call from this process, where the calling pid equals our own; otherwise checks
     * the read or write permission for the caller's pid and uid, and 0 is
     * PackageManager.PERMISSION_GRANTED. Outside a binder call, getCalling* report this process,
     * so the check passes.
     */
    private fun hasPermission(context: Context, read: Boolean): Boolean {
        val callingPid = Binder.getCallingPid()
        val callingUid = Binder.getCallingUid()
        val myPid = Process.myPid()
        if (myPid == callingPid) {
            return true
        }
        val permission = context.checkPermission(if (read) PERMISSION_READ_SETTINGS else PERMISSION_WRITE_SETTINGS, callingPid, callingUid) == 0
        LogUtils.d(TAG, "hasPermission = " + permission + ", isRead = " + read + ", callingPid = " + callingPid + ", callingUid = " + callingUid)
        return permission
    }

    /**
     * Adds what the print* wrappers do not pass in (calling pid and the children and super-power
     * mode states) and forwards everything to DbTracker; null entries in values are dropped first,
     * so [a, null, b] is logged as [a, b].
     */
    private fun printDbOpMessage(context: Context, type: String, uri: Uri?, selection: String?, selectionArgs: Array<String>?, values: Array<ContentValues?>?, operations: ArrayList<ContentProviderOperation>?, method: String?, arg: String?, extras: Bundle?, printDbOpDefaultCaller: String?) {
        val callingPid = Binder.getCallingPid()
        val isInChildrenMode = ChildrenModeManager.getInstance(context).isInChildrenMode
        val isInSuperPowerMode = SuperPowerModeManager.getInstance(context).isInSuperPowerMode
        DbTracker.i(TAG, type, uri, selection, selectionArgs, values?.filterNotNull()?.toTypedArray(), operations, method, arg, extras, callingPid, isInChildrenMode, isInSuperPowerMode, printDbOpDefaultCaller)
    }

    /**
     * If either current-mode table is missing, both creators run with IF NOT EXISTS, so a table
     * already present is kept, and the current mode's empty-database flag is set. commit() writes
     * the flag synchronously, so it is stored before this returns.
     */
    fun addFavoritesAndWorkSpaceTable(databaseHelper: DatabaseHelper) {
        if (databaseHelper.readableDatabase == null) {
            LogUtils.e(TAG, "addFavoritesAndWorkSpaceTable db is null")
            return
        }
        if (!LauncherDbUtils.tableExists(databaseHelper.readableDatabase, OplusLauncherDbUtils.getCurrentItemTable()) || !LauncherDbUtils.tableExists(databaseHelper.readableDatabase, OplusLauncherDbUtils.getCurrentScreenTable())) {
            databaseHelper.addFavoritesTable(databaseHelper.writableDatabase, true)
            addWorkspacesTable(databaseHelper.writableDatabase, true)
            // The mode's new tables are empty: loadDefaultFavoritesIfNecessary loads its default layout.
            Utilities.getPrefs(databaseHelper.mContext).edit().putBoolean(LauncherModeManager.getInstance().flagOfEmptyDatabaseCreated, true).commit()
        }
    }

    /**
     * Adds the sale widget only in sell mode on an open-market build; sell mode on other builds
     * only logs, and outside sell mode nothing happens.
     */
    fun addSaleWidgetToLauncher(context: Context) {
        if (FeatureOption.isSellMode) {
            val controller = SaleModeWidgetController(context)
            if (VersionInfo.isOpenMarketVersion(context)) {
                controller.addSaleWidgetToLauncher()
            } else {
                LogUtils.d(TAG, "addSaleWidgetToLauncher failed is not open market!")
            }
        }
    }

    /**
     * True when the projection names packageName or className, matched case-sensitively, so
     * PackageName does not count; a null or empty projection gives false. The warning is logged
     * only on a match.
     */
    fun checkContainsPackageOrClassName(projection: Array<String>?): Boolean {
        val callingPid = Binder.getCallingPid()
        LogUtils.d(TAG, "query: callPid = $callingPid")
        return projection != null && projection.any {
            it.equals("packageName", ignoreCase = false)
                    || it.equals("className", ignoreCase = false)
        }.also { contains ->
            if (contains) {
                LogUtils.w(TAG, "query: not support packageName or className")
            }
        }
    }

    fun checkLauncherLayoutUpdate(databaseHelper: DatabaseHelper, context: Context) {
        CustomLayoutHelper.getInstance().checkNewLauncherLayoutUpdate(databaseHelper, context)
    }

    /**
     * Returns the first non-null loader from this chain: sale-mode layout (when sale-mode custom
     * layout is supported), SIM-based layout, launcher layout app, customize partition, then
     * ComponentLayoutProvider. In simple mode the sale-mode, SIM and partition steps are skipped,
     * leaving only the launcher layout app and the component provider. The result is null if every
     * source gives none.
     */
    fun getLoaderFromLauncherLayoutApp(context: Context, widgetHost: AppWidgetHost?, openHelper: DatabaseHelper): AutoInstallsLayout? {
        var loader: AutoInstallsLayout? = null
        if (SaleModeGenerateXmlUtils.isSupportSaleModeCustomLayout() && !LauncherModeManager.getInstance().isInSimpleMode) {
            loader = CustomLayoutHelper.getInstance().getDefaultWorkspaceBySaleMode(context, widgetHost, openHelper)
            LogUtils.d(TAG, "getDefaultWorkspaceBySaleMode: SaleMode loader: $loader")
        }
        if (!LauncherModeManager.getInstance().isInSimpleMode && loader == null) {
            loader = CustomLayoutHelper.getInstance().getDefaultWorkspaceBySim(context, widgetHost, openHelper)
            LogUtils.d(TAG, "getDefaultWorkspaceBySim: loader: $loader")
        }
        if (loader == null) {
            loader = CustomLayoutHelper.getInstance().getFromLauncherLayout(context, widgetHost, openHelper)
            LogUtils.d(TAG, "getFromLauncherLayout: loader: $loader")
        }
        if (!LauncherModeManager.getInstance().isInSimpleMode && loader == null) {
            loader = CustomLayoutHelper.getInstance().getFromCustomizePartition(context, widgetHost, openHelper)
            LogUtils.d(TAG, "getFromCustomizePartition: loader: $loader")
        }
        if (loader == null) {
            loader = ComponentLayoutProvider.getLayoutLoader(context, widgetHost, openHelper)
            LogUtils.d(TAG, "getFromComponent: loader: $loader")
        }
        return loader
    }

    fun hasReadPermission(context: Context): Boolean {
        return hasPermission(context, true)
    }

    fun hasWritePermission(context: Context): Boolean {
        return hasPermission(context, false)
    }

    /**
     * Inserts a screen row whose _id is the screen from values and whose screenRank is one past
     * the highest rank: ranks 0, 1, 2 give 3, and an empty table gives ifnull(-1)+1 = 0. OR IGNORE
     * leaves an existing row with that _id untouched. The insert result goes to the mode's
     * checkId; true means nothing threw.
     */
    fun keepWorkspaceScreen(values: ContentValues, mOpenHelper: DatabaseHelper? = null): Boolean {
        val screen: Int = values.getAsInteger("screen")
        var statement: SQLiteStatement? = null
        try {
            val table: String = OplusLauncherDbUtils.getCurrentScreenTable()
            statement = (mOpenHelper?.writableDatabase)?.compileStatement("INSERT OR IGNORE INTO $table (_id, screenRank) select ?, (ifnull(MAX(screenRank), -1)+1) from $table")
            statement?.bindLong(1, screen.toLong())
            val item = ContentValues()
            item.put("_id", statement?.executeInsert())
            LauncherModeManager.getInstance().launcherMode.checkId(table, item)
            return true
        } catch (ex: Exception) {
        } finally {
            IOUtils.closeSilently(statement)
        }
        return false
    }

    /**
     * Each print* wrapper fills only the arguments its operation has and passes up to 15 caller
     * frames from Debug.getCallers as the caller trace.
     */
    fun printDbApplyBatchMessage(context: Context, type: String, operations: ArrayList<ContentProviderOperation>?) {
        printDbOpMessage(context, type, null, null, null, null, operations, null, null, null, Debug.getCallers(15))
    }

    fun printDbCallMessage(context: Context, type: String, method: String?, arg: String?, extras: Bundle?) {
        printDbOpMessage(context, type, null, null, null, null, null, method, arg, extras, Debug.getCallers(15))
    }

    fun printDbDeleteMessage(context: Context, type: String, uri: Uri?, selection: String?, selectionArgs: Array<String>?) {
        printDbOpMessage(context, type, uri, selection, selectionArgs, null, null, null, null, null, Debug.getCallers(15))
    }

    fun printDbInsertMessage(context: Context, type: String, uri: Uri?, values: Array<ContentValues?>?) {
        printDbOpMessage(context, type, uri, null, null, values, null, null, null, null, Debug.getCallers(15))
    }

    fun printDbUpdateMessage(context: Context, type: String, uri: Uri?, selection: String?, selectionArgs: Array<String>?, values: Array<ContentValues?>?) {
        printDbOpMessage(context, type, uri, selection, selectionArgs, values, null, null, null, null, Debug.getCallers(15))
    }

    /**
     * Triggers the SIM reload only when isLayoutSpCustomize is on, the customizer is a
     * GeneralCustomizer and its carrier COTA data is ready; the reload receives the application
     * context.
     */
    fun reloadLauncherIfSimChanged(context: Context) {
        val customizer = DefaultWorkspaceHelper.getCustomizer()
        LogUtils.d(TAG, "createDbIfNotExists: customizer = $customizer")
        if (AppFeatureUtils.isLayoutSpCustomize && customizer is GeneralCustomizer && GeneralCustomizer.carrierCotaDataReady(context)) {
            (customizer as GeneralCustomizer).simStateChangedToReLoadLauncher(context.applicationContext)
        }
    }

    fun stripEmptyScreensForSaleMode(context: Context) {
        if (SaleModeGenerateXmlUtils.isSupportSaleModeCustomLayout()) {
            SaleModeWidgetController(context).stripEmptyScreens()
        }
    }
}
