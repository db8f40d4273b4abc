/*
 * Upgrades the launcher's SQLite layout database from an older schema version to the current one,
 * and also moves storage and recovers from a failed restore. handleUpgrade is the entry point: it
 * walks an integer version upward through guarded steps, each of which adds columns, rewrites rows
 * or rebuilds a table through a temporary copy. The order of the steps matters, because later
 * steps copy or rename columns that earlier ones add. Most helpers catch and log their own errors
 * and report success as a Boolean, so a failed step usually lets the upgrade continue; an error
 * that escapes to handleUpgrade ends the upgrade and resets the database to empty.
 * removeGhostWidgets, onLayoutDatabaseRestored and moveDataFromCredentialStorageToDeviceStorage
 * stand outside the version chain.
 */
package com.android.launcher.db

import android.appwidget.AppWidgetHost
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.Debug
import android.text.TextUtils
import android.util.Log

import com.android.common.config.Constants
import com.android.common.config.FeatureOption
import com.android.common.util.BrandComponentUtils
import com.android.common.util.OplusLauncherDbUtils
import com.android.launcher.BadgeProvider
import com.android.launcher.UiConfig
import com.android.launcher.folder.download.db.FolderRecommendDbUtil
import com.android.launcher.mode.AbsLauncherMode
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher3.LauncherProvider
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusLauncherProvider
import com.android.launcher3.appedit.AppEditDBManager
import com.android.launcher3.icons.GraphicsUtils
import com.android.launcher3.logging.FileLog
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.provider.LauncherDbUtils
import com.android.launcher3.util.IntSet
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.basecommon.util.IOUtils

/**
 * Holds no mutable state: every member is a constant and every method receives the database,
 * context or helper it works on, so callers share nothing through this object except the database
 * they pass in.
 */
object LauncherUpgradeHelper {
    private const val TAG = "LauncherUpgradeHelper"

    /**
     * Column holding an app's install location, 0 for internal and 1 for external storage; the
     * version 16 step adds it, and initInstalledLocationToItems fills it.
     */
    private const val INSTALLED_LOCATION = "modelState"

    /**
     * Item types for apps still being installed and for apps being updated. The version 37 step
     * deletes rows of the installing type and converts rows of the updating type to ordinary app
     * rows (type 0).
     */
    private const val ITEM_TYPE_NEW_INSTALLING_APP = 100
    private const val ITEM_TYPE_UPDATING_APP = 101
    /**
     * Item type of auto-install entries. At version 37 these rows are marked restored = 2, get a
     * bitmap icon from their iconResource and are then converted to type 0.
     */
    const val ITEM_TYPE_AUTO_INSTALL = 102

    /**
     * Names of the three shared-preference files that moveDataFromCredentialStorageToDeviceStorage
     * moves out of credential-protected storage.
     */
    const val LAUNCHER_SHARED_PREFS = "com.android.launcher_unique_shared_prefs"
    const val WALLPAPERS = "wallpapers_share_pref"
    const val SHORTCUT_SHARED_PREFS = "com.android.launcher_shortcut_setting_prefs"

    /**
     * Moves the two layout databases and three preference files from credential-protected storage
     * into the device-protected storage of the given context. Each move is tried on its own: a
     * failed move is only logged, the next one still runs, and the caller gets no result, so a
     * partial move is possible.
     */
    @Suppress("DEPRECATION")
    fun moveDataFromCredentialStorageToDeviceStorage(deviceStorageContext: Context) {

        if (FeatureOption.isFBEEnable()) { // FBE mode do not go on
            return
        }

        // The source context comes from the destination context, so both refer to the same
        // package's two storage areas; moveDatabaseFrom and moveSharedPreferencesFrom return false
        // when a move fails.
        val credentialStorageContext =
            deviceStorageContext.createCredentialProtectedStorageContext()

        // move launcher.db database data
        val moveDbResult = deviceStorageContext.moveDatabaseFrom(credentialStorageContext, "launcher.db")
        if (moveDbResult) {
            LogUtils.d("DbUtils", "move 5x4 success")
        } else {
            LogUtils.w("DbUtils", "move 5x4 fail!")
        }

        // move 4 * 4 database data
        val moveDbResult4x4 =
            deviceStorageContext.moveDatabaseFrom(credentialStorageContext, "launcher_4x4.db")
        if (moveDbResult4x4) {
            LogUtils.d("DbUtils", "move 4x4 success")
        } else {
            LogUtils.w("DbUtils", "move 4x4 fail!")
        }

        // move sharedPreference data
        val moveSharedPrefsResult =
            deviceStorageContext.moveSharedPreferencesFrom(credentialStorageContext, LAUNCHER_SHARED_PREFS)
        if (moveSharedPrefsResult) {
            LogUtils.d("DbUtils", "move LAUNCHER_SHARED_PREFS success")
        } else {
            LogUtils.w("DbUtils", "move LAUNCHER_SHARED_PREFS fail!")
        }

        // move sharedPreference data
        val moveWallpaperPrefsResult =
            deviceStorageContext.moveSharedPreferencesFrom(credentialStorageContext, WALLPAPERS)
        if (moveWallpaperPrefsResult) {
            LogUtils.d("DbUtils", "move WALLPAPERS success")
        } else {
            LogUtils.w("DbUtils", "move WALLPAPERS fail!")
        }

        // move sharedPreference data
        val moveShortcutPrefsResult =
            deviceStorageContext.moveSharedPreferencesFrom(credentialStorageContext, SHORTCUT_SHARED_PREFS)
        if (moveShortcutPrefsResult) {
            LogUtils.d("DbUtils", "move SHORTCUT_SHARED_PREFS success")
        } else {
            LogUtils.w("DbUtils", "move SHORTCUT_SHARED_PREFS fail!")
        }
    }

    /** update layout info after db restored  */
    fun onLayoutDatabaseRestored(context: Context, openHelper: LauncherProvider.DatabaseHelper, restoreSuccess: Boolean) {
        // After a successful restore the restored database is kept, and only LauncherModeManager's
        // max id is refreshed from the writable database.
        if (restoreSuccess) {
            LauncherModeManager.getInstance().refreshMaxId(openHelper.writableDatabase)
        } else {
            // restore fallback, and set default icons layout
            val colsRows = UiConfig.getDefaultLayout()
            // colsRows holds the default column count at index 0 and the row count at index 1. The
            // layout is saved before the provider is asked to create an empty database and then
            // load the default favorites into it.
            LayoutSettingsHelper.saveLayoutInfo(context, colsRows[0], colsRows[1])
            // create an empty layout database with default layout
            LauncherSettings.Settings.call(context.contentResolver, LauncherSettings.Settings.METHOD_CREATE_EMPTY_DB)
            LauncherSettings.Settings.call(context.contentResolver, LauncherSettings.Settings.METHOD_LOAD_DEFAULT_FAVORITES)
        }
    }

    /**
     * Renumbers each item's screenId in favoriteTable to the zero-based position of its screen in
     * screenTable when the screens are sorted by screenNum. A read failure is logged and leaves
     * screenArray null, so no update runs. The UPDATE itself sits outside the try, so an SQL error
     * there propagates to the catch in handleUpgrade.
     */
    private fun modifySingleDesktopItemsScreenId(db: SQLiteDatabase, favoriteTable: String, screenTable: String) {
        var screenArray: IntArray? = null
        var screenCursor: Cursor? = null
        try {
            // Ordering by screenNum fixes each screen's new index: the first row returned becomes
            // 0, the next 1, and so on.
            screenCursor = db.query(screenTable, arrayOf("screenId"), null, null, null, null, "screenNum")
            if (screenCursor != null) {
                val screenIdIndex = screenCursor.getColumnIndex("screenId")
                val count = screenCursor.count
                // An empty screens table leaves screenArray null, so the items keep their
                // screenId.
                if (count > 0) {
                    screenArray = IntArray(count)
                    var index = 0
                    while (screenCursor.moveToNext()) {
                        val screenId = screenCursor.getInt(screenIdIndex)
                        screenArray!![index++] = screenId
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "modifySingleDesktopItemsScreenId e = $e")
        }
        // The cursor is closed on both the success path and the failure path before any update
        // runs.
        IOUtils.closeSilently(screenCursor)
        if (screenArray != null) {
            LogUtils.d(TAG, "modifySingleDesktopItemsScreenId: $favoriteTable, $screenTable")
            // Matches on the old screenId and maps every screen in a single UPDATE, in screenNum order.
            val sql = StringBuilder("UPDATE $favoriteTable SET screenId = CASE screenId")
            val args = ArrayList<Any>()
            // Example: screens in screenNum order with ids [7, 3, 9] produce three WHEN ? THEN ?
            // pairs and the arguments 7,0,3,1,9,2 followed by 7,3,9 for the IN list, so items on
            // screen 3 move to screen 1.
            for (i in screenArray.indices) {
                sql.append(" WHEN ? THEN ?")
                args.add(screenArray!![i])
                args.add(i)
            }
            // Rows whose screenId matches no screen keep their value. Without this WHERE clause
            // the CASE, which has no ELSE, would set them to NULL.
            sql.append(" END WHERE screenId IN (").append(screenArray!!.joinToString(",") { "?" }).append(")")
            screenArray!!.forEach { args.add(it) }
            db.execSQL(sql.toString(), args.toArray())
        }
    }

    /**
     * delete useless column
     */
    private fun deleteUselessColumnsForSingleDesktopItems(
            context: Context,
            helper: OplusLauncherProvider.OplusDatabaseHelper,
            db: SQLiteDatabase,
            tableName: String) {
        // Removes columns by copying the rows into a table with the reduced schema, dropping the
        // original and renaming the copy; only the 22 listed columns survive. The source must
        // already have every listed column, including modelState, user_id, installSource and
        // installState, which earlier steps add. On any failure the whole launcher database is
        // deleted and helper.onCreate builds a fresh schema, so the layout is lost.
        try {
            val tmpTableName = tableName + "_tmp"
            // The CREATE has no IF NOT EXISTS, so a leftover table with this name makes it throw
            // into the catch below.
            createTmpTableSingleDeskTopItemsForUpgradeTo34(db, tmpTableName)
            var sql = "INSERT INTO "
            // The INSERT names no target columns, so this SELECT list must match, by position, the
            // column order in createTmpTableSingleDeskTopItemsForUpgradeTo34.
            sql += tmpTableName + " SELECT "
            sql += "_id, "
            sql += "title, "
            sql += "intent, "
            sql += "packageName, "
            sql += "className, "
            sql += "container, "
            sql += "screenId, "
            sql += "cellX, "
            sql += "cellY, "
            sql += "spanX, "
            sql += "spanY, "
            sql += "rank, "
            sql += "itemType, "
            sql += "appWidgetId, "
            sql += "iconType, "
            sql += "iconPackage, "
            sql += "iconResource, "
            sql += "icon, "
            sql += "modelState, "
            sql += "user_id, "
            sql += "installSource, "
            sql += "installState"
            sql += " FROM $tableName"
            db.execSQL(sql)
            // delete old table
            sql = "DROP TABLE IF EXISTS $tableName"
            db.execSQL(sql)
            // rename tmp table to formal name
            sql = "ALTER TABLE $tmpTableName rename to $tableName"
            db.execSQL(sql)
        } catch (e: Throwable) {
            LogUtils.e("DbUtils", "deleteUselessColumnsForSingleDesktopItems e = $e")
            // Recovery is drastic: the database file is deleted and the schema is recreated on the
            // same db object, and then handleUpgrade goes on with the later steps.
            OplusLauncherDbUtils.deleteLauncherDB(context)
            helper.onCreate(db)
        }

    }

    /**
     * Sets screenId to cellX for dock items (container -101) whose screenId is 999, so a dock item
     * at cellX 3 gets screenId 3. Errors are logged and swallowed.
     */
    private fun modifyDockBarIconScreenId(db: SQLiteDatabase, tableName: String) {
        // dock bar items take their cellX as screenId
        try {
            var sql = "UPDATE "
            sql += tableName + " SET "
            sql += "screenId = "
            sql += "cellX WHERE "
            sql += "container =-101 AND "
            sql += "screenId = 999;"
            db.execSQL(sql)
        } catch (e: Throwable) {
            LogUtils.e(TAG, "modifyDockBarIconScreenId e = $e")
        }

    }

    /**
     * Rows with a positive container sit inside a folder whose _id is that container value. They
     * all get screenId 0, and because this runs after the screen renumbering, it overrides
     * whatever index that step gave them.
     */
    private fun updateItemScreenIdInFolders(db: SQLiteDatabase, favoriteTable: String) {
        try {
            LogUtils.d(TAG, "updateItemScreenIdInFolders: $favoriteTable")
            val sql = "UPDATE $favoriteTable SET screenId = 0 WHERE container > 0"
            db.execSQL(sql)
        } catch (e: Throwable) {
            LogUtils.w(TAG, "updateItemScreenIdInFolders e = $e")
        }

    }

    /**
     * Runs the version 37 rewrite of one item table in a fixed order. The restored marking and the
     * icon step must come before resetIntentAndItemtype, because that step turns type 102 rows
     * into type 0 and they can no longer be found. The renumbering must come before
     * processWorkspaceScreensTable drops the screenId column of the screens table, and
     * addDeleteColumnsForFavorite runs last because it moves screenId into the column screen.
     */
    private fun processFavoriteTable(
            context: Context,
            helper: OplusLauncherProvider.OplusDatabaseHelper,
            db: SQLiteDatabase,
            favoriteTable: String,
            screenTable: String) {
        LogUtils.d("DbUtils", "processFavoriteTable: $favoriteTable, $screenTable")
        updateItemRestoredForAutoInstall(db, favoriteTable)
        updateIconForAutoInstall(context, db, favoriteTable)
        resetIntentAndItemtype(db, favoriteTable)
        modifySingleDesktopItemsScreenId(db, favoriteTable, screenTable)
        updateItemScreenIdInFolders(db, favoriteTable)
        modifyDockBarIconScreenId(db, favoriteTable)
        // delete useless column
        addDeleteColumnsForFavorite(helper, db, favoriteTable)
    }

    /**
     * Rebuilds a screens table as (_id, screenRank, modified) and copies screenNum into both _id
     * and screenRank, so a screen with screenNum 2 becomes _id 2 and screenRank 2. All of this
     * happens in one transaction, so a failure leaves the old table in place. The method returns
     * true in every case, including after a logged failure.
     */
    private fun processWorkspaceScreensTable(db: SQLiteDatabase, tableName: String): Boolean {
        try {
            db.beginTransaction()
            val tmpTableName = tableName + "_tmp"
            // Dropping any leftover temporary table first lets this step run again after an
            // earlier failed attempt.
            var sql = "DROP TABLE IF EXISTS $tmpTableName"
            db.execSQL(sql)
            sql = "CREATE TABLE if not exists $tmpTableName (_id INTEGER PRIMARY KEY,screenRank INTEGER,modified INTEGER NOT NULL DEFAULT 0);"
            db.execSQL(sql)
            sql = "INSERT INTO "
            sql += tmpTableName + " ("
            sql += "_id, "
            sql += "screenRank)"
            sql += " SELECT screenNum"
            sql += ", screenNum"
            sql += " FROM $tableName"
            db.execSQL(sql)
            // delete old table
            sql = "DROP TABLE IF EXISTS $tableName"
            db.execSQL(sql)
            // rename tmp table to formal name
            sql = "ALTER TABLE $tmpTableName rename to $tableName"
            db.execSQL(sql)
            // Without this mark, endTransaction below rolls everything back, which is exactly what
            // happens when any statement above threw.
            db.setTransactionSuccessful()
        } catch (e: Throwable) {
            LogUtils.e(TAG, "processWorkspaceScreensTable e = $e")
        }

        // endTransaction has its own try, so an error while closing the transaction is logged
        // instead of thrown to handleUpgrade.
        try {
            db.endTransaction()
        } catch (e: Throwable) {
            LogUtils.e(TAG, "processWorkspaceScreensTable e1 = $e")
        }

        return true
    }

    /**
     * Removes an item with the given class name and item type from the default workspace.
     * @param db database
     * @param favorite item table
     * @param className component class name of the item
     * @param itemType item type
     */
    private fun removeItemFromDefaultWorkspace(db: SQLiteDatabase, favorite: String, className: String?, itemType: Int) {
        // A null class name means there is nothing to match, so nothing is removed.
        if (className == null) {
            return
        }
        var cursor: Cursor? = null
        try {
            // Only the first row with this class name is examined; if its itemType differs from
            // the one requested, nothing is removed, even when a later row would match.
            cursor = db.query(favorite, null, "className=?", arrayOf(className), null, null, null)
            val item = ItemInfo()
            if (cursor != null && cursor.moveToNext()) {
                val idIndex = cursor.getColumnIndexOrThrow("_id")
                val itemTypeIndex = cursor.getColumnIndexOrThrow("itemType")
                val containerIndex = cursor.getColumnIndexOrThrow("container")
                // Every column index is looked up before the delete, so a missing column throws
                // into the catch before any row is touched.
                val screenIndex = cursor.getColumnIndexOrThrow("screen")
                val cellXIndex = cursor.getColumnIndexOrThrow("cellX")
                val cellYIndex = cursor.getColumnIndexOrThrow("cellY")
                item.itemType = cursor.getInt(itemTypeIndex)
                if (item.itemType == itemType) {
                    item.id = cursor.getLong(idIndex).toInt()
                    item.setCellXY(cursor.getInt(cellXIndex), cursor.getInt(cellYIndex))
                    item.screenId = cursor.getInt(screenIndex)
                    item.container = cursor.getInt(containerIndex)

                    // A non-zero result from DbTracker.delete means a row was removed, and only
                    // then are the items that followed it pulled back to fill the gap.
                    val res = DbTracker.delete(TAG, db, favorite, "_id=" + item.id, null, null, Debug.getCallers(5))
                    if (res != 0) {
                        resetIconLocationWhenItemRemoved(db, favorite, item)
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "removeItemFromDefaultWorkspace, e = $e")
        }

        if (cursor != null) {
            IOUtils.closeSilently(cursor)
        }
    }

    /**
     * Returns 1 when the package's ApplicationInfo carries FLAG_EXTERNAL_STORAGE and 0 when it
     * does not. A package that cannot be found, or any other exception, also yields 0.
     */
    private fun getAppInstalledLocation(context: Context, packageName: String): Int {
        val pm = context.packageManager
        try {
            val info = pm.getApplicationInfo(packageName, 0)
            return if ((info.flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                1
            } else {
                0
            }
        } catch (e: Throwable) {
            LogUtils.w(TAG, " Exception: $e")
        }

        return 0
    }

    /**
     * Get the installed location of all the installed apps from package manager, 0 for storage in data, 1 for external storage.
     * Then use the installed location as modelState.
     */
    fun initInstalledLocationToItems(context: Context, db: SQLiteDatabase) {
        // Only rows with itemType 0 in singledesktopitems are updated, one by one, with the
        // location of their package; other item types keep the column default.
        var cursor: Cursor? = null
        try {
            cursor = db.query("singledesktopitems",
                    arrayOf("_id", "packageName"), "itemType=0",
                    null, null, null, null)
            if (cursor != null) {
                // Update modelState with installed location.
                val idIndex = cursor.getColumnIndexOrThrow("_id")
                val packageNameIndex = cursor.getColumnIndexOrThrow("packageName")
                var result = 0
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(idIndex)
                    val pkg = cursor.getString(packageNameIndex)
                    // Get the installed location of this package.
                    if (pkg != null) {
                        result = getAppInstalledLocation(context, pkg)
                    }
                    val value = ContentValues()
                    value.put(INSTALLED_LOCATION, result)
                    DbTracker.update(TAG, db, "singledesktopitems",
                            value, "_id=" + id, null, null, Debug.getCallers(5))
                }
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "initInstalledLocationToItems -- e = $e")
        }

        IOUtils.closeSilently(cursor)
    }

    /**
     * Creates the reduced item schema used by the version 34 rebuild. The column order here must
     * match the SELECT list in deleteUselessColumnsForSingleDesktopItems, because that INSERT
     * names no target columns.
     */
    fun createTmpTableSingleDeskTopItemsForUpgradeTo34(db: SQLiteDatabase, tmpTableName: String) {
        val sql = "" +
                "CREATE TABLE $tmpTableName (" +
                "_id INTEGER PRIMARY KEY," +
                "title TEXT," +
                "intent TEXT," +
                "packageName TEXT," +
                "className TEXT," +
                "container INTEGER," +
                "screenId INTEGER," +
                "cellX INTEGER," +
                "cellY INTEGER," +
                "spanX INTEGER DEFAULT 1," +
                "spanY INTEGER DEFAULT 1," +
                "rank INTEGER NOT NULL DEFAULT 0," +
                "itemType INTEGER," +
                "appWidgetId INTEGER NOT NULL DEFAULT -1," +
                "iconType INTEGER," +
                "iconPackage TEXT," +
                "iconResource TEXT," +
                "icon BLOB," +
                "modelState INTEGER," +
                "user_id INTEGER NOT NULL DEFAULT 0," +
                "installSource TEXT," +
                "installState INTEGER DEFAULT -1);"

        db.execSQL(sql)
    }

    /**
     * Builds the version 37 item schema into tableName_tmp through
     * OplusLauncherDbUtils.addFavoritesTable, copies the rows across, rewrites widget rows and
     * swaps the two tables. There is no transaction here; any error sets the result to false and
     * is logged.
     */
    private fun addDeleteColumnsForFavorite(
            helper: OplusLauncherProvider.OplusDatabaseHelper,
            db: SQLiteDatabase,
            tableName: String): Boolean {
        var result = true
        var sql: String
        val tmpTableName = tableName + "_tmp"
        try {
            // create temporary table while keep unique columns
            OplusLauncherDbUtils.addFavoritesTable(db, tmpTableName, helper.defaultUserSerial, true)
            // update widget's intent to the provider name
            try {
                // Widget rows (itemType 5) get intent set to 'package/class'; for example,
                // packageName a.b with className a.b.W gives 'a.b/a.b.W'. This runs on the source
                // table so that the copy carries the value, and a failure here is only logged
                // while the copy still goes ahead.
                sql = ("UPDATE " + tableName + " SET "
                        + "intent = "
                        + "packageName || '/' || "
                        + "className"
                        + " WHERE (" + "itemType"
                        + " =" + 5 + ");")
                db.execSQL(sql)
            } catch (e: Throwable) {
                LogUtils.w(TAG, "addDeleteColumnsForFavorite, update widget intent fail! e = $e")
            }

            // insert datas to temporary table
            sql = "INSERT INTO "
            sql += tmpTableName + " ("
            sql += "_id, "
            sql += "title, "
            sql += "intent, "
            sql += "container, "
            sql += "screen, "
            sql += "cellX, "
            sql += "cellY, "
            sql += "spanX, "
            sql += "spanY, "
            sql += "itemType, "
            sql += "appWidgetId, "
            sql += "iconPackage, "
            sql += "iconResource, "
            sql += "icon, "
            sql += "restored, "
            sql += "rank, "
            sql += "iconType, "
            sql += "user_id"
            sql += ")"
            sql += " SELECT _id, "
            sql += "title, "
            sql += "intent, "
            sql += "container, "
            sql += "screenId, "
            sql += "cellX, "
            sql += "cellY, "
            sql += "spanX, "
            sql += "spanY, "
            sql += "itemType, "
            sql += "appWidgetId, "
            sql += "iconPackage, "
            sql += "iconResource, "
            sql += "icon, "
            sql += "restored, "
            sql += "rank, "
            sql += "iconType, "
            sql += "user_id"
            sql += " FROM $tableName"
            db.execSQL(sql)

            // update widget's appWidgetProvider
            sql = "UPDATE " + tmpTableName + " SET " +
                    "appWidgetProvider = intent, " +
                    "intent = null" +
                    " WHERE (" + "itemType" +
                    " =" + 5 + ");"
            db.execSQL(sql)

            // delete origin table
            sql = "DROP TABLE IF EXISTS $tableName"
            db.execSQL(sql)

            // rename the temporary table to the normal name
            sql = "ALTER TABLE $tmpTableName rename to $tableName"
            db.execSQL(sql)

        } catch (e: Throwable) {
            result = false
            LogUtils.e(TAG, "addDeleteColumnsForFavorite e = $e")
        }

        LogUtils.d(TAG, "addDeleteColumnsForFavorite: $tableName, $result")
        return result
    }

    /**
     * Rewrites intent and className only on rows where both the old intent and the old className
     * match exactly. The row count from DbTracker.update is only logged.
     */
    private fun updateWidgetPackageName(db: SQLiteDatabase?, tableName: String, newIntent: String, className: String, oldIntent: String, oldClassName: String) {
        if (db == null) {
            LogUtils.w("DbUtils", "updateWidgetPackageName, db == null, return")
            return
        }

        var result = 0
        try {
            val value = ContentValues()
            value.put("intent", newIntent)
            value.put("className", className)
            result = DbTracker.update(TAG, db, tableName, value, "intent=? AND className=?",
                    arrayOf(oldIntent, oldClassName), null, Debug.getCallers(5))
        } catch (e: Throwable) {
            LogUtils.e("DbUtils", "updateWidgetPackageName, e = $e")
        }

        LogUtils.i("DbUtils", "updateWidgetPackageName newClass = $className. --- result = $result")
    }

    /**
     * After an item is removed, moves the following items of the same container and screen back
     * to fill the gap. If the removed item's folder becomes empty, the folder is removed as well.
     * @param db
     * @param tableName
     * @param item
     */
    private fun resetIconLocationWhenItemRemoved(db: SQLiteDatabase, tableName: String, item: ItemInfo?) {
        // Nothing is compacted for a null item, an item without a cell (negative cellX or cellY)
        // or an item whose screenId is 999.
        if (item == null || item.cellX < 0 || item.cellY < 0 || (item.screenId == 999)) {
            return
        }

        var cursor: Cursor? = null
        var folderCursor: Cursor? = null
        var containCursor: Cursor? = null
        // tempCellX and tempCellY mark the next free cell. They start at the removed item's cell
        // and move forward each time a later item is pulled into that cell.
        var tempCellX = item.cellX
        var tempCellY = item.cellY
        try {
            // cols decides where a row wraps: once tempCellX reaches cols, it goes back to 0 and
            // tempCellY moves to the next row.
            val cols = UiConfig.getCols()
            val container = item.container
            // A container other than -100 is treated as the _id of a folder row. The folder is
            // deleted and compaction runs only when the folder has no children left; otherwise
            // cursor stays null and nothing moves.
            if (container != -100) {
                folderCursor = db.query(tableName, null,
                        "container=? ",
                        arrayOf(container.toString()), null, null, null)
                if (folderCursor != null && folderCursor.count == 0) {
                    containCursor = db.query(tableName, null,
                            "_id=? ",
                            arrayOf(item.container.toString()), null, null, null)
                    if (containCursor != null && containCursor.moveToNext()) {
                        val cellXIndex = containCursor.getColumnIndexOrThrow("cellX")
                        val cellYIndex = containCursor.getColumnIndexOrThrow("cellY")
                        val containerIndexTmp = containCursor.getColumnIndexOrThrow("container")
                        // Once the emptied folder is deleted, the gap is where the folder was, so
                        // compaction starts at the folder's cell and runs in the folder's own
                        // container, still on the removed item's screen.
                        tempCellX = containCursor.getInt(cellXIndex)
                        tempCellY = containCursor.getInt(cellYIndex)
                        val containerTmp = containCursor.getInt(containerIndexTmp)
                        val res = DbTracker.delete(TAG, db, tableName, "_id=" + item.container, null, null, Debug.getCallers(5))
                        if (res != 0) {
                            cursor = db.query(tableName, null,
                                    "container=? and screen=?",
                                    arrayOf(containerTmp.toString(), item.screenId.toString()), null, null, "cellY, cellX")
                        }
                    }
                }
            } else {
                // Items directly in container -100 are compacted on the same screen. They are
                // ordered by cellY and then cellX, so the loop visits cells in reading order.
                cursor = db.query(tableName, null,
                        "container=? and screen=?",
                        arrayOf(container.toString(), item.screenId.toString()), null, null, "cellY, cellX")
            }
            if (cursor != null) {
                val idIndex = cursor.getColumnIndexOrThrow("_id")
                val typeIndex = cursor.getColumnIndexOrThrow("itemType")
                val cellXIndex = cursor.getColumnIndexOrThrow("cellX")
                val cellYIndex = cursor.getColumnIndexOrThrow("cellY")
                while (cursor.moveToNext()) {
                    // Widget rows (itemType 5) never move and do not take the free cell.
                    if (cursor.getInt(typeIndex) == 5) {
                        continue
                    }
                    val rowId = cursor.getInt(idIndex)
                    val cellX = cursor.getInt(cellXIndex)
                    val cellY = cursor.getInt(cellYIndex)
                    // Only items after the free cell in reading order move. Example with cols = 4
                    // and the removed item at (1,0): items at (2,0), (3,0) and (0,1) move to
                    // (1,0), (2,0) and (3,0), and the free cell ends at (0,1).
                    if (cellY > tempCellY || (cellY == tempCellY && cellX > tempCellX)) {
                        val values = ContentValues()
                        values.put("cellX", tempCellX)
                        values.put("cellY", tempCellY)
                        DbTracker.update(TAG, db, tableName, values, "_id=" + rowId, null, null, Debug.getCallers(5))
                        tempCellX++
                        if (tempCellX >= cols) {
                            tempCellX = 0
                            tempCellY++
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtils.w(TAG, "resetIconLocationWhenAppIconRemoved --- e = $e")
        }

        // All three cursors are closed here, whether the queries completed or threw.
        IOUtils.closeSilently(cursor)
        IOUtils.closeSilently(folderCursor)
        IOUtils.closeSilently(containCursor)
    }

    /**
     * Rewrites packageName and className together, only on rows that match both old values; errors
     * are logged and ignored.
     */
    private fun updatePackageAndClass(db: SQLiteDatabase?, tableName: String, packageName: String,
                                      className: String, oldPackageName: String, oldClassName: String) {
        if (db == null) {
            LogUtils.w("DbUtils", "updatePackageAndClass, db == null, return")
            return
        }

        try {
            val value = ContentValues()
            value.put("packageName", packageName)
            value.put("className", className)
            DbTracker.update(TAG, db, tableName, value,
                    "packageName=? AND className=?", arrayOf(oldPackageName, oldClassName), null, Debug.getCallers(5))
        } catch (e: Throwable) {
            LogUtils.e("DbUtils", "updatePackageAndClass, e = $e")
        }
    }

    /**
     * Adds the installed location column (`modelState`) to the given table and initializes its values.
     * @param db data database object.
     */
    private fun updateToVersion16(context: Context, db: SQLiteDatabase, tableName: String) {
        LogUtils.d("DbUtils", "updateToVersion16--- entry")
        // The column check makes the step do nothing on a table that already has modelState; in
        // that case the existing values are not recalculated either.
        if (!OplusLauncherDbUtils.isColumnExist(db, tableName, INSTALLED_LOCATION)) {
            LogUtils.i("DbUtils", "updateToVersion16--- add column")
            //add installed Location column, and initialize it
            var sql = "ALTER TABLE "
            sql += "$tableName ADD COLUMN "
            sql += INSTALLED_LOCATION
            sql += " INTEGER DEFAULT 0"
            // Existing rows get 0 from the column default. The fill that follows always reads
            // singledesktopitems, whatever tableName is.
            db.execSQL(sql)
            //add installed Location data
            initInstalledLocationToItems(context, db)
        }
    }

    /**
     * Marks auto-install items as restored.
     * @param db
     * @param favoriteTable
     */
    private fun updateItemRestoredForAutoInstall(db: SQLiteDatabase, favoriteTable: String) {
        try {
            LogUtils.d(TAG, "updateItemRestoredForAutoInstall: $favoriteTable")
            // Rows are matched by item type alone. If the table has no restored column the
            // statement throws, and the error is only logged.
            val sql = """UPDATE $favoriteTable SET restored = 2 WHERE itemType = $ITEM_TYPE_AUTO_INSTALL"""
            db.execSQL(sql)
        } catch (e: Throwable) {
            LogUtils.e(TAG, "updateItemRestoredForAutoInstall e = $e")
        }

    }

    /**
     * Stores the bitmap of the preset icon resource for auto-install items.
     * @param db
     * @param tableName
     */
    private fun updateIconForAutoInstall(context: Context, db: SQLiteDatabase, tableName: String) {
        var c: Cursor? = null
        try {
            // The projection order fixes the indexes used below: 0 is _id and 1 is iconResource.
            c = db.query(tableName, arrayOf("_id", // 0
                    "iconResource"), "itemType = " + ITEM_TYPE_AUTO_INSTALL, null, null, null, null)
            if (c != null) {
                while (c.moveToNext()) {
                    val iconResource = c.getString(1)
                    // Rows with a null or empty iconResource keep their stored icon.
                    if (!TextUtils.isEmpty(iconResource)) {
                        val id = c.getInt(0)
                        val values = ContentValues()
                        val res = context.resources
                        // iconResource is looked up as a drawable name in the launcher's own
                        // package. getIdentifier returns 0 when no such drawable exists, and those
                        // rows are skipped.
                        val imageId = res.getIdentifier(iconResource, "drawable", context.packageName)
                        if (imageId > 0) {
                            @Suppress("DEPRECATION")
                            val d = res.getDrawable(imageId)
                            val bitmap = BitmapUtils.drawable2Bitmap(d)
                            // The drawable is converted to a bitmap and flattened to bytes for the
                            // icon BLOB column.
                            val iconBf = GraphicsUtils.flattenBitmap(bitmap)
                            values.put("icon", iconBf)
                            DbTracker.update(TAG, db, tableName, values, "_id=" + id, null, null, Debug.getCallers(5))
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "updateIconForAutoInstall e = $e")
        }

        IOUtils.closeSilently(c)
    }

    /**
     * Sets the launch intent of app items from their package and class name,
     * and turns installing, updating and auto-install items into applications.
     * @param db
     * @param tableName
     */
    private fun resetIntentAndItemtype(db: SQLiteDatabase, tableName: String) {
        var c: Cursor? = null
        try {
            // Selects app rows (type 0) plus the three pending types 100, 101 and 102; other
            // types, including widgets (5), are left alone.
            c = db.query(tableName, arrayOf("_id",
                    "packageName", "className", "itemType"),
                    "itemType IN("
                            + 0 + ","
                            + ITEM_TYPE_NEW_INSTALLING_APP + ","
                            + ITEM_TYPE_UPDATING_APP + ","
                            + ITEM_TYPE_AUTO_INSTALL + ")",
                    null, null, null, null)
            if (c != null) {
                while (c.moveToNext()) {
                    val pkg = c.getString(1)
                    val className = c.getString(2)
                    // A row missing its package or its class cannot form a component, so it keeps
                    // its old intent and type.
                    if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(className)) {
                        continue
                    }
                    val id = c.getInt(0)
                    val itemType = c.getInt(3)
                    @Suppress("DEPRECATION")
                    val intent = AppInfo.makeLaunchIntent(ComponentName(pkg, className))
                    val values = ContentValues()
                    values.put("intent", intent.toUri(0))
                    // Type 0 rows only get the new intent. The pending types are also converted to
                    // 0, so a type 101 row for a.b/a.b.Main becomes a plain app row that launches
                    // that component.
                    when (itemType) {
                        ITEM_TYPE_NEW_INSTALLING_APP, ITEM_TYPE_UPDATING_APP, ITEM_TYPE_AUTO_INSTALL ->
                            values.put("itemType", 0)
                        else -> {
                        }
                    }
                    DbTracker.update(TAG, db, tableName, values, "_id=" + id, null, null, Debug.getCallers(5))
                }
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "resetIntentAndItemtype e = $e")
        }

        IOUtils.closeSilently(c)
    }

    /**
     * Deletes rows of the installing type from both item tables, each only if that table exists.
     * Without this, resetIntentAndItemtype would later turn them into ordinary app rows.
     */
    private fun deleteNewInstallingApp(db: SQLiteDatabase) {
        if (LauncherDbUtils.tableExists(db, "singledesktopitems")) {
            DbTracker.delete(TAG, db, "singledesktopitems", "itemType=" + ITEM_TYPE_NEW_INSTALLING_APP, null, "deleteNewInstallingApp singledesktopitems", Debug.getCallers(5))
        }
        if (LauncherDbUtils.tableExists(db, "singledesktopitems_draw")) {
            DbTracker.delete(TAG, db, "singledesktopitems_draw", "itemType=" + ITEM_TYPE_NEW_INSTALLING_APP, null, null, Debug.getCallers(5))
        }
    }

    /**
     *
     * @param db
     * @return success flag
     */
    private fun addCategoryColumns(db: SQLiteDatabase, tableName: String): Boolean {
        // Adds category INTEGER DEFAULT -1 in a transaction and returns true only when the ALTER
        // committed. An existing column makes the ALTER throw, which is logged and reported as
        // false.
        var success = false
        try {
            db.beginTransaction()
            val sql = "ALTER TABLE " + tableName + " ADD COLUMN category INTEGER DEFAULT -1;"
            db.execSQL(sql)
            db.setTransactionSuccessful()
            success = true
        } catch (e: Throwable) {
            LogUtils.w("DbUtils", "addCategoryColumns e = $e")
        }

        try {
            db.endTransaction()
        } catch (e: Throwable) {
            LogUtils.w("DbUtils", "addCategoryColumns e1 = $e")
        }

        return success
    }

    /**
     *
     * @param db
     * @return success flag
     */
    private fun addUserIdColumn(db: SQLiteDatabase, tableName: String): Boolean {
        // beginTransaction runs before the try, so a failure to start the transaction propagates
        // to handleUpgrade. The column check on newinstall means that, when this is called for two
        // tables in a row, only the first call adds the column there; both ALTERs commit or roll
        // back together.
        db.beginTransaction()
        var result = false
        try {
            // user_id is NOT NULL, so the column needs a default value
            var sql = "ALTER TABLE " + tableName + " ADD COLUMN " +
                    "user_id INTEGER NOT NULL DEFAULT 0;"
            db.execSQL(sql)
            if (!OplusLauncherDbUtils.isColumnExist(db, "newinstall", "user_id")) {
                sql = "ALTER TABLE newinstall ADD COLUMN " +
                        "user_id INTEGER NOT NULL DEFAULT 0;"
                db.execSQL(sql)
            }
            db.setTransactionSuccessful()
            result = true
        } catch (e: Throwable) {
            LogUtils.e("DbUtils", e.message)
        }

        try {
            db.endTransaction()
        } catch (e: Throwable) {
            LogUtils.e("DbUtils", "addUserIdColumn e = $e")
        }

        return result
    }

    /**
     *
     * @param db
     * @return success flag
     */
    private fun addVerticalCellXYColumns(db: SQLiteDatabase, tableName: String): Boolean {
        // Unlike the other add-column helpers, this one returns true when both columns already
        // exist. It returns false only for a missing table or a failed ALTER, and it adds each
        // column only if it is absent, so a table that has only vCellX gets just vCellY.
        if (!LauncherDbUtils.tableExists(db, tableName)) {
            return false
        }
        var success = false
        if (LauncherDbUtils.isFieldExist(db, tableName, "vCellX")) {
            if (LauncherDbUtils.isFieldExist(db, tableName, "vCellY")) {
                return true
            }
        }
        db.beginTransaction()
        try {
            if (!LauncherDbUtils.isFieldExist(db, tableName, "vCellX")) {
                val sql1 = "ALTER TABLE " + tableName + " ADD COLUMN vCellX INTEGER;"
                db.execSQL(sql1)
            }
            if (!LauncherDbUtils.isFieldExist(db, tableName, "vCellY")) {
                val sql2 = "ALTER TABLE " + tableName + " ADD COLUMN vCellY INTEGER;"
                db.execSQL(sql2)
            }
            db.setTransactionSuccessful()

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("OplusLauncherProvider", "addVerticalCellXYColumns: addVerticalCellXYColumns successful. tableName = $tableName")
            }
            success = true
        } catch (e: Throwable) {
            LogUtils.e("OplusLauncherProvider", e.message, e)
        }

        try {
            db.endTransaction()
        } catch (e: Throwable) {
            LogUtils.e("OplusLauncherProvider", "addVerticalCellXYColumns e = $e")
        }

        return success
    }

    /**
     *
     * @param db
     * @return success flag
     */
    private fun addDownloadAppColumns(db: SQLiteDatabase, tableName: String): Boolean {
        // Both columns are added in one transaction: if the installState ALTER fails,
        // installSource is rolled back too and false is returned.
        var success = false
        try {
            db.beginTransaction()
            var sql = "ALTER TABLE " + tableName + " ADD COLUMN installSource TEXT;"
            db.execSQL(sql)
            sql = "ALTER TABLE " + tableName + " ADD COLUMN installState INTEGER DEFAULT -1;"
            db.execSQL(sql)
            db.setTransactionSuccessful()
            success = true
        } catch (e: Throwable) {
            LogUtils.w("DbUtils", "addDownloadColumns e = $e")
        }

        try {
            db.endTransaction()
        } catch (e: Throwable) {
            LogUtils.w("DbUtils", "addDownloadAppColumns e1 = $e")
        }

        return success
    }

    private fun addRestoredColumns(db: SQLiteDatabase, tableName: String): Boolean {
        // Adds restored INTEGER DEFAULT 0. The version 37 rewrite depends on this column for its
        // auto-install marking and for its copy into the rebuilt table.
        var success = false
        try {
            db.beginTransaction()
            val sql = "ALTER TABLE " + tableName + " ADD COLUMN restored INTEGER DEFAULT 0;"
            db.execSQL(sql)
            db.setTransactionSuccessful()
            success = true
        } catch (e: Throwable) {
            LogUtils.w("DbUtils", "addRestoreColumns e = $e")
        }

        try {
            db.endTransaction()
        } catch (e: Throwable) {
            LogUtils.w("DbUtils", "addRestoreColumns e1 = $e")
        }

        return success
    }

    private fun addProfileIdColumn(context: Context, db: SQLiteDatabase, tableName: String): Boolean {
        // The new column's default is the current user's serial number from BadgeProvider, so
        // existing rows are assigned to this user. Only SQLException is caught and other errors
        // propagate, but the finally block ends the transaction on every path, including the early
        // return true.
        db.beginTransaction()
        try {
            val profileId = BadgeProvider.myUserSerialNumber(context)
            var sql: String = "ALTER TABLE " + tableName + " ADD COLUMN " +
                    "profileId INTEGER DEFAULT " + profileId + ";"

            db.execSQL(sql)
            if (!OplusLauncherDbUtils.isColumnExist(db, "newinstall", "profileId")) {
                sql = "ALTER TABLE newinstall ADD COLUMN " +
                        "profileId INTEGER DEFAULT " + profileId + ";"
                db.execSQL(sql)
            }
            db.setTransactionSuccessful()
            return true
        } catch (e: SQLException) {
            LogUtils.e("DbUtils", e.message, e)
        } finally {
            try {
                db.endTransaction()
            } catch (e: Throwable) {
                LogUtils.e("DbUtils", "updateFolderItemsRank e = $e")
            }

        }

        return false
    }

    /**
     *
     * @param db
     * @return success flag
     */
    private fun addCategoryColumn(db: SQLiteDatabase, tableName: String): Boolean {
        var success = false
        // Returns false both when the table is missing and when card_category already exists, so
        // false does not by itself mean that the ALTER failed.
        if (!LauncherDbUtils.tableExists(db, tableName)) {
            return false
        }

        if (LauncherDbUtils.isFieldExist(db, tableName, "card_category")) {
            return false
        }

        db.beginTransaction()

        try {
            val sql = "ALTER TABLE " + tableName + " ADD COLUMN card_category INTEGER DEFAULT -1;"
            db.execSQL(sql)
            db.setTransactionSuccessful()
            Log.d("OplusLauncherProvider", "addCategoryColumn: addCategoryColumn successful. tableName = $tableName")
            success = true
        } catch (e: Throwable) {
            LogUtils.e("OplusLauncherProvider", e.message, e)
        }

        try {
            db.endTransaction()
        } catch (e: Throwable) {
            LogUtils.e("OplusLauncherProvider", "addCategoryColumn e = $e")
        }

        return success
    }

    private fun addEditableAttributesColumn(db: SQLiteDatabase, tableName: String): Boolean {
        // The two columns are added together or not at all; if either one already exists, the
        // method returns false without adding the other.
        if (!LauncherDbUtils.tableExists(db, tableName)) {
            return false
        }
        var success = false
        val isEditableAttributesExist = LauncherDbUtils.isFieldExist(db, tableName, "editable_attributes")
        val isThemeCardIdentificationExist = LauncherDbUtils.isFieldExist(db, tableName, "theme_card_identification")
        if (isEditableAttributesExist || isThemeCardIdentificationExist) {
            return false
        } else {
            db.beginTransaction()
            try {
                val sql1 = "ALTER TABLE " + tableName + " ADD COLUMN editable_attributes INTEGER DEFAULT 0;"
                db.execSQL(sql1)
                val sql2 = "ALTER TABLE " + tableName + " ADD COLUMN theme_card_identification INTEGER DEFAULT 0;"
                db.execSQL(sql2)
                db.setTransactionSuccessful()
                Log.d("OplusLauncherProvider", "addEditableAttributesColumn: addEditableAttributesColumn successful. tableName = $tableName")
                success = true
            } catch (e: Throwable) {
                LogUtils.e("OplusLauncherProvider", e.message, e)
            }

            try {
                db.endTransaction()
            } catch (e: Throwable) {
                LogUtils.e("OplusLauncherProvider", "addEditableAttributesColumn e = $e")
            }

        }
        return success
    }

    private fun addCardTypeColumn(db: SQLiteDatabase, tableName: String): Boolean {
        // card_type has no default, so existing rows hold NULL until handleUpgradeToVersion39
        // fills them in. The true result tells that caller the column is new.
        var success = false
        if (!LauncherDbUtils.tableExists(db, tableName)) {
            return false
        }

        if (LauncherDbUtils.isFieldExist(db, tableName, "card_type")) {
            return false
        }

        db.beginTransaction()
        try {
            val sql = "ALTER TABLE " + tableName + " ADD COLUMN card_type INTEGER;"
            db.execSQL(sql)
            db.setTransactionSuccessful()
            Log.d("OplusLauncherProvider", "addCardTypeColumn: addCardTypeColumn successful. tableName = $tableName")
            success = true
        } catch (e: Throwable) {
            LogUtils.e("OplusLauncherProvider", e.message, e)
        }

        try {
            db.endTransaction()
        } catch (e: Throwable) {
            LogUtils.e("OplusLauncherProvider", "addCardTypeColumn e = $e")
        }

        return success
    }

    private fun addCardHostColumn(db: SQLiteDatabase, tableName: String): Boolean {
        // card_host_id has no default, so existing rows read NULL until handleUpgradeToVersion40
        // sets them to 1.
        var success = false
        if (!LauncherDbUtils.tableExists(db, tableName)) {
            return false
        }

        if (LauncherDbUtils.isFieldExist(db, tableName, "card_host_id")) {
            return false
        }

        db.beginTransaction()
        try {
            val sql = "ALTER TABLE " + tableName + " ADD COLUMN card_host_id INTEGER;"
            db.execSQL(sql)
            db.setTransactionSuccessful()
            Log.d("OplusLauncherProvider", "addCardHostColumn: successful. tableName = $tableName")
            success = true
        } catch (e: Throwable) {
            LogUtils.e("OplusLauncherProvider", e.message, e)
        }

        try {
            db.endTransaction()
        } catch (e: Throwable) {
            LogUtils.e("OplusLauncherProvider", "addCardHostColumn e = $e")
        }

        return success
    }

    private fun addRecommendFlagColumn(db: SQLiteDatabase, tableName: String): Boolean {
        // recommendId defaults to -1, so existing rows need no backfill; a missing table or an
        // existing column gives false.
        var success = false
        if (!LauncherDbUtils.tableExists(db, tableName)) {
            return false
        }
        if (LauncherDbUtils.isFieldExist(db, tableName, "recommendId")) {
            return false
        }
        db.beginTransaction()
        try {
            val sql = "ALTER TABLE " + tableName + " ADD COLUMN recommendId INTEGER DEFAULT -1;"
            db.execSQL(sql)
            db.setTransactionSuccessful()
            success = true
        } catch (e: Throwable) {
            LogUtils.e("DbUtils", e.message, e)
        }

        try {
            db.endTransaction()
        } catch (e: Throwable) {
            LogUtils.e("DbUtils", "addRecommendFlagColumn e = $e")
        }

        return success
    }

    private fun addServiceIdColumn(db: SQLiteDatabase, tableName: String): Boolean {
        // service_id is TEXT with no default, so existing rows read NULL after the ALTER.
        if (!LauncherDbUtils.tableExists(db, tableName)) {
            return false
        }
        val isServiceIdExist = LauncherDbUtils.isFieldExist(db, tableName, "service_id")
        if (isServiceIdExist) {
            return false
        }
        var success = false
        db.beginTransaction()
        try {
            val sql1 = "ALTER TABLE " + tableName + " ADD COLUMN service_id TEXT;"
            db.execSQL(sql1)
            db.setTransactionSuccessful()
            Log.d("OplusLauncherProvider", "addServiceIdColumn: addServiceIdColumn successful. tableName = $tableName")
            success = true
        } catch (e: Throwable) {
            LogUtils.e("OplusLauncherProvider", e.message, e)
        }

        try {
            db.endTransaction()
        } catch (e: Throwable) {
            LogUtils.e("OplusLauncherProvider", "addServiceIdColumn e = $e")
        }
        return success
    }

    /**
     * Backfills only tables where card_type was just added, so a row with NULL card_type becomes
     * -1, while tables that already had the column are skipped entirely. The method returns 39
     * whatever the per-table results are, so handleUpgrade moves past this step even when a table
     * is missing.
     */
    private fun handleUpgradeToVersion39(db: SQLiteDatabase, vararg tableNames: String): Int {
        for (tableName in tableNames) {
            val success = addCardTypeColumn(db, tableName)
            if (!success) {
                continue
            }
            try {
                val sql = "UPDATE " + tableName + " SET card_type = -1 where card_type is null;"
                db.execSQL(sql)
            } catch (e: Throwable) {
                LogUtils.e("OplusLauncherProvider", "handleUpgradeToVersion39 e = $e")
            }
        }
        return 39
    }

    /**
     * Same pattern as version 39: only tables that just received card_host_id get their NULL
     * values set to 1, and 40 is returned regardless.
     */
    private fun handleUpgradeToVersion40(db: SQLiteDatabase, vararg tableNames: String): Int {
        for (tableName in tableNames) {
            val success = addCardHostColumn(db, tableName)
            if (!success) {
                continue
            }
            try {
                val sql = "UPDATE " + tableName + " SET card_host_id = 1 where card_host_id is null;"
                db.execSQL(sql)
            } catch (e: Throwable) {
                LogUtils.e("OplusLauncherProvider", "handleUpgradeToVersion40 e = $e")
            }
        }
        return 40
    }

    /**
     * The result of creating the market recommend table is only logged; the step reports 76 either
     * way.
     */
    private fun handleUpgradeToVersion76(db: SQLiteDatabase): Int {
        val result = FolderRecommendDbUtil.sInstance.dbCreateMarketRecommendTable(db)
        LogUtils.d(TAG, "handleUpgradeToVersion76 $result")
        return 76
    }

    /**
     * handleUpgrade assigns this return value, so the version reaches 77 whatever
     * addEditableAttributesColumn reports for each table; the steps for 86, 60 and 51 below follow
     * the same pattern.
     */
    private fun handleUpgradeToVersion77(db: SQLiteDatabase, vararg tableNames: String): Int {
        for (tableName in tableNames) {
            addEditableAttributesColumn(db, tableName)
        }
        return 77
    }

    private fun handleUpgradeToVersion86(db: SQLiteDatabase, vararg tableNames: String): Int {
        for (tableName in tableNames) {
            addVerticalCellXYColumns(db, tableName)
        }
        return 86
    }

    private fun handleUpgradeToVersion60(db: SQLiteDatabase, vararg tableNames: String): Int {
        for (tableName in tableNames) {
            addCategoryColumn(db, tableName)
        }
        return 60
    }

    private fun handleUpgradeToVersion51(db: SQLiteDatabase, vararg tableNames: String): Int {
        for (tableName in tableNames) {
            addServiceIdColumn(db, tableName)
        }
        return 51
    }

    /**
     * The table list comes from LauncherMode.values(), with one table name per mode built through
     * AbsLauncherMode.Builder. A mode whose table is absent from this database is filtered out
     * before addIntegerColumn runs.
     */
    private fun handleUpgradeToVersion50(context: Context, db: SQLiteDatabase): Int {
        // just add the column to every existing item table, no need to recreate the tables
        LauncherMode.values().asSequence().map {
            AbsLauncherMode.Builder(context).mode(it).build().itemTableName()
        }.filter {
            LauncherDbUtils.tableExists(db, it)
        }.forEach {
            addIntegerColumn(db, it, "appWidgetSource", -1L)
            FileLog.d(TAG, "db upgrade column added for $it")
        }
        return 50
    }

    /**
     * Does nothing when the column already exists. The ALTER runs inside
     * LauncherDbUtils.SQLiteTransaction: commit marks it successful and use closes it, so an
     * exception from execSQL leaves the change uncommitted and propagates to handleUpgrade. A NOT
     * NULL column can be added only because a default is given, as in 'ADD COLUMN appWidgetSource
     * INTEGER NOT NULL DEFAULT -1'.
     */
    private fun addIntegerColumn(db: SQLiteDatabase, tableName: String, columnName: String, defaultValue: Long) {
        if (LauncherDbUtils.isFieldExist(db, tableName, columnName)) {
            LogUtils.d(TAG, "addIntegerColumn already exist $columnName")
            return
        }
        LauncherDbUtils.SQLiteTransaction(db).use { t ->
            val statement = "ALTER TABLE $tableName ADD COLUMN $columnName INTEGER NOT NULL DEFAULT $defaultValue;"
            db.execSQL(statement)
            t.commit()
        }
    }

    /**
     * Passes true to AppEditDBManager.dbCreateAppEditTable and always reports 52.
     */
    private fun handleUpgradeToVersion52(db: SQLiteDatabase): Int {
        AppEditDBManager.dbCreateAppEditTable(db, true)
        return 52
    }

    /**
     * Works on desktopappedit, the table name handleUpgrade passes, and reports 53 whether or not
     * the columns were added.
     */
    private fun handleUpgradeToVersion53(db: SQLiteDatabase, tableName: String): Int {
        addIconAndLabelEditedColumn(db, tableName)
        return 53
    }

    // for icon label and icon edit
    private fun addIconAndLabelEditedColumn(db: SQLiteDatabase, tableName: String): Boolean {
        // icon_status and tittle_status are added together in one transaction, both defaulting to
        // 0; if either is already present, neither is added and false is returned.
        if (!LauncherDbUtils.tableExists(db, tableName)) {
            return false
        }
        var success = false
        val isIconStatusExist = LauncherDbUtils.isFieldExist(db, tableName, "icon_status")
        val isTittleStatusExist = LauncherDbUtils.isFieldExist(db, tableName, "tittle_status")
        if (isIconStatusExist || isTittleStatusExist) {
            return false
        } else {
            db.beginTransaction()
            try {
                val sql1 = "ALTER TABLE " + tableName + " ADD COLUMN icon_status INTEGER DEFAULT " + 0 + ";"
                db.execSQL(sql1)
                val sql2 = "ALTER TABLE " + tableName + " ADD COLUMN tittle_status INTEGER DEFAULT " + 0 + ";"
                db.execSQL(sql2)
                db.setTransactionSuccessful()
                Log.d("OplusLauncherProvider", "addIconAndLabelEditedColumn:  successful. tableName = $tableName")
                success = true
            } catch (e: Throwable) {
                LogUtils.e("OplusLauncherProvider", e.message, e)
            }

            try {
                db.endTransaction()
            } catch (e: Throwable) {
                LogUtils.e("OplusLauncherProvider", "addIconAndLabelEditedColumn e = $e")
            }

        }
        return success

    }

    /**
     * Deletes each widget id allocated to the launcher's AppWidgetHost that no widget row
     * (itemType 5) on the given screen of the current item table references. The set of valid ids
     * is built from that screen's rows alone.
     */
    fun removeGhostWidgets(databaseHelper: OplusLauncherProvider.OplusDatabaseHelper, db: SQLiteDatabase, screenId: Int) {
        val host: AppWidgetHost = databaseHelper.newLauncherWidgetHost()
        // If the host cannot list its ids, the method returns without deleting anything.
        val allWidgets: IntArray? = try {
            host.appWidgetIds
        } catch (e: Throwable) {
            Log.e(TAG, "getAppWidgetIds not supported, screenId = $screenId", e)
            return
        }
        // widget ids that are still referenced by items on this screen
        val validWidgets = IntSet()
        try {
            db.query(OplusLauncherDbUtils.getCurrentItemTable(), arrayOf("appWidgetId"),
                    "itemType = 5 AND screen = $screenId", null, null, null, null).use { c ->
                while (c.moveToNext()) {
                    validWidgets.add(c.getInt(0))
                }
            }
        } catch (e: SQLException) {
            // A failed query also returns before any deletion, so an incomplete valid set never
            // triggers deletes; the use block closes the cursor on every path.
            Log.w(TAG, "Error getting widgets list", e)
            return
        }
        if (allWidgets != null) {
            for (widgetId in allWidgets) {
                if (!validWidgets.contains(widgetId)) {
                    // Each delete has its own try, so one failing id does not stop the rest.
                    try {
                        FileLog.d(TAG, "Deleting invalid widget $widgetId")
                        host.deleteAppWidgetId(widgetId)
                    } catch (e: Throwable) {
                        Log.e(TAG, "Delete app widget id", e)
                    }
                }
            }
        }
    }

    /**
     * Applies, in ascending order, every step whose target is above the current version, and sets
     * version after each step so later checks skip finished work. Example: oldVersion 36 runs 37,
     * 38, 39, 40, 50, 51, 52, 53, 60, 76, 77 and 86, while oldVersion 60 runs only 76, 77 and 86.
     * newVersion does not stop the loop early; it is only compared in the catch.
     */
    fun handleUpgrade(context: Context, oldVersion: Int, newVersion: Int,
                      databaseHelper: OplusLauncherProvider.OplusDatabaseHelper, db: SQLiteDatabase) {
        LogUtils.d(TAG, "onUpgrade triggered oldVersion = $oldVersion, newVersion = $newVersion")
        var version = oldVersion
        try {
            if (version < 16) {
                updateToVersion16(context, db, "singledesktopitems")
                version = 16
            }

            if (version < 17) {
                //update items
                if (databaseHelper.mMaxItemId == -1) {
                    databaseHelper.mMaxItemId = OplusLauncherDbUtils.initializeMaxId (context, db,
                            "singledesktopitems").toInt()
                }
                version = 17
            }

            // The brand-specific class name may be empty, in which case only the fixed component
            // below is removed.
            if (version < 21) {
                //NOTE upgrade to 21, Delete speech assistant and OTA entry if they are in default workspace
                val speechClassName = BrandComponentUtils.getString(BrandComponentUtils.LAUNCHERUPGRADEHELPER_CLASS_SPEECHASSIST_MAIN)
                if (!TextUtils.isEmpty(speechClassName)) {
                    removeItemFromDefaultWorkspace(db, "singledesktopitems", speechClassName, 0)
                }
                removeItemFromDefaultWorkspace(db, "singledesktopitems", "com.oplus.ota.activity.EntryActivity", 0)
                version = 21
            }

            if (version < 22) {
                //NOTE upgrade to 22, delete 'DynamicIcon Cleanup' app if it is in default workspace
                removeItemFromDefaultWorkspace(db, "singledesktopitems", "com.android.launcher.dynamicIcon.cleanup", 0)
                version = 22
            }

            if (version < 24) {
                removeItemFromDefaultWorkspace(db, "singledesktopitems", "com.nearme.ocloud.activity.MainActivity", 0)
                version = 24
            }

            if (version < 25) {
                //NOTE upgrade to 25, update the weather widget and video app components
                if (!TextUtils.isEmpty(Constants.Packages.NEW_WEATHER_WIDGET_INTENT)) {
                    val className = Constants.Packages.NEW_WEATHER_WIDGET_CLASS_NAME
                    if (!TextUtils.isEmpty(className)
                            && !TextUtils.isEmpty(Constants.Packages.OLD_WEATHER_WIDGET_INTENT)
                            && !TextUtils.isEmpty(Constants.Packages.OLD_WEATHER_WIDGET_CLASS_NAME)) {
                        updateWidgetPackageName(db, "singledesktopitems",
                                Constants.Packages.NEW_WEATHER_WIDGET_INTENT!!, className!!,
                                Constants.Packages.OLD_WEATHER_WIDGET_INTENT!!, Constants.Packages.OLD_WEATHER_WIDGET_CLASS_NAME!!)
                    }
                }

                val oldPackageName = BrandComponentUtils.getString(BrandComponentUtils.LAUNCHERUPGRADEHELPER_CLASS_VIDOE)
                val oldClassName = BrandComponentUtils.getString(BrandComponentUtils.LAUNCHERUPGRADEHELPER_CLASS_VIDEO_VIDEOLISTACTIVITY)
                // The rewrite runs only when both old names resolve; the replacement package and
                // class are fixed strings.
                if (!TextUtils.isEmpty(oldPackageName) && !TextUtils.isEmpty(oldClassName)) {
                    updatePackageAndClass(db, "singledesktopitems",
                            "com.tencent.tvoem", "com.tencent.qqlive.ona.activity.WelcomeActivity",
                            oldPackageName!!, oldClassName!!)
                }

                version = 25
            }

            // When FeatureOption.isExp is true, handleUpgradeForExp replaces the steps for
            // versions 26 to 31; otherwise each of those steps runs here, and the step for 28 does
            // no work.
            if (FeatureOption.isExp) {
                version = handleUpgradeForExp(context, databaseHelper, db, "singledesktopitems", version)
            } else {
                if (version < 26) {
                    //NOTE upgrade to 26, remove the small weather and music widgets
                    val smallWeatherClassName = BrandComponentUtils.getString(BrandComponentUtils.LAUNCHERUPGRADEHELPER_CLASS_SMALLWEATHER_WEATHER)
                    if (!TextUtils.isEmpty(smallWeatherClassName)) {
                        removeItemFromDefaultWorkspace(db, "singledesktopitems", smallWeatherClassName, 5)
                    }
                    if (!TextUtils.isEmpty(Constants.Packages.PRIVATE_MUSIC_PAGE_NAME)) {
                        removeItemFromDefaultWorkspace(db, "singledesktopitems", Constants.Packages.PRIVATE_MUSIC_PAGE_NAME, 5)
                    }
                    version = 26
                }

                if (version < 27) {
                    OplusLauncherDbUtils.removeTableSingleDeskTopShortcutBlackList(context, db)
                    OplusLauncherDbUtils.createTableSingleDeskTopShortcutWhiteList(context, db)
                    version = 27
                }

                if (version < 28) {
                    version = 28
                }

                if (version < 29) {
                    databaseHelper.updateFolderItemsRank(db, true)
                    version = 29
                }

                // user_id must exist before the version 34 rebuild, which copies it; both paths
                // add it to singledesktopitems by version 31.
                if (version < 30) {
                    addUserIdColumn(db, "singledesktopitems")
                    addUserIdColumn(db, "singledesktopitems_draw")
                    version = 30
                }

                if (version < 31) {
                    addProfileIdColumn(context, db, "singledesktopitems")

                    addProfileIdColumn(context, db, "singledesktopitems_draw")
                    version = 31
                }
            }

            if (version < 32) {
                // installSource and installState are added here and later copied by the version 34
                // rebuild.
                addDownloadAppColumns(db, "singledesktopitems")
                version = 32
            }

            if (version < 33) {
                OplusLauncherDbUtils.removeTableSingleDeskTopShortcutWhiteList(context, db)
                version = 33
            }

            // A failed rebuild is handled inside deleteUselessColumnsForSingleDesktopItems, so it
            // does not reach the catch below.
            if (version < 34) {
                OplusLauncherDbUtils.removeNewInstallTable(db)

                // remove useless columns
                deleteUselessColumnsForSingleDesktopItems(context, databaseHelper, db,
                        "singledesktopitems")

                version = 34
            }

            if (version < 35) {
                addCategoryColumns(db, "singledesktopitems")

                version = 35
            }

            if (version < 36) {
                addRestoredColumns(db, "singledesktopitems")
                version = 36
            }

            // Each item table is rewritten before its matching screens table, because the rewrite
            // reads screenId in screenNum order from the screens table before
            // processWorkspaceScreensTable drops that column.
            if (version < 37) {
                // Delete apps that were still being installed.
                deleteNewInstallingApp(db)

                // Remove unused columns.
                processFavoriteTable(context, databaseHelper, db, "singledesktopitems",
                        "singledesktopscreens")
                processWorkspaceScreensTable(db, "singledesktopscreens")

                processFavoriteTable(context, databaseHelper, db, "singledesktopitems_draw"
                        , "singledesktopscreens_draw")
                processWorkspaceScreensTable(db, "singledesktopscreens_draw")

                version = 37
            }

            if (version < 38) {
                // add recommend Flag column
                addRecommendFlagColumn(db, "singledesktopitems")
                addRecommendFlagColumn(db, "singledesktopitems_draw")

                version = 38
            }

            if (version < 39) {
                // From this step on, each handler returns its own target version, which is
                // assigned directly.
                version = handleUpgradeToVersion39(db, "singledesktopitems",
                    "singledesktopitems_draw",
                    "singledesktopitems_simple")
            }

            if (version < 40) {
                version = handleUpgradeToVersion40(db, "singledesktopitems",
                    "singledesktopitems_draw",
                    "singledesktopitems_simple")
            }

            if (version < 50) {
                version = handleUpgradeToVersion50(context, db)
            }

            if (version < 51) {
                version = handleUpgradeToVersion51(db, "singledesktopitems",
                        "singledesktopitems_draw",
                        "singledesktopitems_simple")
            }

            if (version < 52) {
                version = handleUpgradeToVersion52(db)
            }

            if (version < 53) {
                version = handleUpgradeToVersion53(db, "desktopappedit")
            }

            if (version < 60) {
                version = handleUpgradeToVersion60(db, "singledesktopitems",
                        "singledesktopitems_draw",
                        "singledesktopitems_simple")
            }

            if (version < 76) {
                version = handleUpgradeToVersion76(db)
            }

            if (version < 77) {
                version = handleUpgradeToVersion77(db, "singledesktopitems",
                        "singledesktopitems_draw",
                        "singledesktopitems_simple")
            }

            if (version < 86) {
                version = handleUpgradeToVersion86(db, "singledesktopitems",
                        "singledesktopitems_draw",
                        "singledesktopitems_simple")

            }
        } catch (e: Throwable) {
            // e.message may be null, which logs as 'null.'.
            val error = e.message + "."
            LogUtils.e(TAG, error)
            // version advances only after a step returns, so a throw inside any step leaves it
            // below that step's target. The database is therefore replaced unless version had
            // already reached newVersion.
            if (version != newVersion) {
                LogUtils.i(TAG, "Database upgrade failed, create an empty database.")
                databaseHelper.createEmptyDB(db)
            }
        }
    }

    /**
     * upgrade for experience builds
     */
    private fun handleUpgradeForExp(context: Context, helper: OplusLauncherProvider.OplusDatabaseHelper, db: SQLiteDatabase, tableName: String, version: Int): Int {
        // Path for experience builds covering steps 26 to 31: profileId is added to the given
        // table only if absent, then folder ranks are updated and user_id is added. It returns 26
        // or 31 as reached, or the input version unchanged when that is already 31 or more.
        var indexVersion = version
        if (indexVersion < 26) {
            if (!OplusLauncherDbUtils.isColumnExist(db, tableName, "profileId")) {
                addProfileIdColumn(context, db, tableName)
            }
            indexVersion = 26
        }

        if (indexVersion < 31) {
            helper.updateFolderItemsRank(db, true)
            addUserIdColumn(db, tableName)
            indexVersion = 31
        }
        return indexVersion
    }

}
