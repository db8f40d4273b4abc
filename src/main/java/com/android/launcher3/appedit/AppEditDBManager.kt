/*
 * Reads and writes per-component edits of app titles and icon status in a launcher table, using
 * the settings content provider for queries, deletes and batched inserts or updates, and a raw
 * SQLiteDatabase for table creation and one counting query. All work sits in the companion object,
 * so callers make static-style calls, and the singleton instance only carries an LRU cache. Two
 * companion fields hold shared state: a row count that dbTableCount loads lazily and that
 * dbDeleteTitle and dbUpdate then adjust, and the last id handed out for inserts. Most methods
 * catch SQLiteException, log it and return a fallback result (-1, 0, null or false) instead of
 * throwing.
 */
package com.android.launcher3.appedit

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.LruCache
import com.android.common.util.OplusLauncherDbUtils
import com.android.launcher3.LauncherSettings
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.IOUtils

class AppEditDBManager {

    /**
     * Holds at most 500 AppEditInfo entries keyed by string, because LruCache counts each entry as
     * size 1 unless sizeOf is overridden; the least recently used entry is evicted first.
     */
    val cacheInfo: LruCache<String, AppEditInfo> = LruCache<String, AppEditInfo>(500)

    companion object {
        private const val TAG = "AppEditDBManager"

        // Created on first use through getInstance; the lazy delegate's default mode synchronizes
        // that first creation.
        private val sInstance: AppEditDBManager by lazy { AppEditDBManager() }

        // Last id produced by dbGenMaxId; each call overwrites it from the provider, so it only
        // records the latest value for logging.
        private var mMaxId = 0
        // Cached row count, where -1 means not loaded yet; while it is -1, deletes and inserts
        // leave it alone so that dbTableCount queries the real count first.
        private var mDbCount = -1


        // Builds a primary key for an insert by asking the provider for the current maximum id and
        // adding one, e.g. a maximum of 41 gives 42.
        private fun dbGenMaxId(context: Context): Int {
            LogUtils.d("AppEdit", TAG, " dbGenMaxId pre mMaxId $mMaxId")
            mMaxId = dbMaxId(context)
            mMaxId += 1
            LogUtils.d("AppEdit", TAG, " dbGenMaxId mMaxId $mMaxId")
            return mMaxId
        }

        // Counts rows with a raw COUNT(*) on the current app edit table of the given database,
        // bypassing the content provider; yields 0 when the result is empty or the query throws
        // SQLiteException.
        fun dbCountAppEditTable(db: SQLiteDatabase): Int {
            var cursor: Cursor? = null
            try {
                val sql: String = "SELECT COUNT(*) FROM " + OplusLauncherDbUtils.getCurrentAppEditTable()
                cursor = db.rawQuery(sql, null)
                // The return inside this inline lambda leaves the whole function with the count,
                // so the fallback return of 0 below is reached only after an exception.
                cursor.use({ c ->
                    var num = 0
                    if (c.moveToFirst()) {
                        num = c.getInt(0)
                    }
                    return num
                })

            } catch ( e: SQLiteException) {
                LogUtils.w("AppEdit", TAG, " dbCountAppEditTable SQLiteException ", e)
            } finally {
                IOUtils.closeSilently(cursor)
            }
            return 0
        }

        // Creates the current app edit table; with optional true, IF NOT EXISTS lets it run
        // against a database that already has the table, while false makes an existing table raise
        // SQLiteException, which is only logged.
        fun dbCreateAppEditTable(db: SQLiteDatabase, optional: Boolean) {
            val ifNotExists = if (optional) " IF NOT EXISTS " else ""
            try {
                // _id is INTEGER PRIMARY KEY, so it aliases the SQLite rowid; the four integer
                // columns default to 0 when an insert leaves them out.
                var createTableStr: String = "CREATE TABLE " + ifNotExists + OplusLauncherDbUtils.getCurrentAppEditTable() + " (" + AppEditInfo.ID + " INTEGER PRIMARY KEY" +
                        "," + AppEditInfo.COMPONENT_NAME + " TEXT" +
                        "," + AppEditInfo.EX + " TEXT" +
                        "," + AppEditInfo.PROFILE_ID + " INTEGER NOT NULL DEFAULT " + 0 +
                        "," + AppEditInfo.MODIFIED + " INTEGER NOT NULL DEFAULT " + 0 +
                        "," + AppEditInfo.TITLE + " TEXT" +
                        "," + AppEditInfo.ICON_STATUS + " INTEGER NOT NULL DEFAULT " + 0 +
                        "," + AppEditInfo.TITTLE_STATUS + " INTEGER NOT NULL DEFAULT " + 0 +
                        ");"
                db.execSQL(createTableStr)
                if (LogUtils.isLoggableDebug()) {
                    // The Throwable is passed only so the log carries the caller's stack trace;
                    // nothing is thrown.
                    LogUtils.d("AppEdit", TAG, "onCreate, sql = " + createTableStr + " " +
                            OplusLauncherDbUtils.getCurrentAppEditTable(), Throwable("OplusLauncherProvider"))
                }
            } catch ( e: SQLiteException) {
                LogUtils.w("AppEdit", TAG, " dbCreateAppEditTable SQLiteException ", e)
            }
        }

        @JvmStatic
        fun dbDeleteTitle(context: Context, componentName: String): Int {
            LogUtils.d("AppEdit", TAG, " dbDeleteTitle context $context componentName $componentName ")
            var result = -1
            try {
                val contentResolver = context.contentResolver
                result = contentResolver.delete(AppEditInfo.CONTENT_URI, " " + AppEditInfo.COMPONENT_NAME + " = ?",
                        arrayOf(componentName))
                // Any positive delete lowers the cached count by exactly one, and only when the
                // count has already been loaded.
                if (result > 0 && mDbCount != -1) {
                    mDbCount -= 1
                }
                LogUtils.d("AppEdit", TAG, " dbDeleteTitle result $result  mDbCount $mDbCount")
            } catch ( e: SQLiteException) {
                LogUtils.w("AppEdit", TAG, " dbDeleteTitle SQLiteException ", e)
                result = -1
            }
            return result
        }

        // Invokes the settings provider's call method named app_edit_max_id and reads the int
        // under the same key from the returned Bundle; SQLiteException is not caught here.
        fun dbMaxId(context: Context): Int {
            return LauncherSettings.Settings.call(context.contentResolver, "app_edit_max_id").getInt("app_edit_max_id")
        }

        // Looks up the row for a component name and returns it as AppEditInfo, or null when the
        // cursor is null, no row matches or the query throws.
        fun dbQueryEntry(context: Context, componentName: String): AppEditInfo? {
            LogUtils.d("AppEdit", TAG, " dbQueryTitle context $context componentName $componentName ")
            var appEditInfo: AppEditInfo? = null
            var defaultCursor: Cursor? = null
            var appEditLoaderCursor: AppEditLoaderCursor? = null
            try {
                val contentResolver = context.contentResolver
                defaultCursor = contentResolver.query(AppEditInfo.CONTENT_URI, AppEditInfo.PROJECTION,
                        " " + AppEditInfo.COMPONENT_NAME + " = ?", arrayOf(componentName), null)
                val isHasDefaultTitle = defaultCursor != null
                if (!isHasDefaultTitle) {
                    LogUtils.w("AppEdit", TAG, " defaultCursor is null, return null")
                    return null
                }
                appEditLoaderCursor = AppEditLoaderCursor(defaultCursor)
                // When several rows share the component name, each pass overwrites the result, so
                // the last row returned wins.
                while (appEditLoaderCursor?.moveToNext() as Boolean) {
                    appEditInfo = AppEditInfo(appEditLoaderCursor.getInt(appEditLoaderCursor.mIdIndex),
                            appEditLoaderCursor.getString(appEditLoaderCursor.mComponentNameIndex),
                            appEditLoaderCursor.getString(appEditLoaderCursor.mExIndex),
                            appEditLoaderCursor.getInt(appEditLoaderCursor.mProfileIdIndex),
                            appEditLoaderCursor.getInt(appEditLoaderCursor.mModifiedIndex),
                            appEditLoaderCursor.getString(appEditLoaderCursor.mTitleIndex),
                            appEditLoaderCursor.getInt(appEditLoaderCursor.mIconStatusIndex),
                            appEditLoaderCursor.getInt(appEditLoaderCursor.mTittleStatusIndex))
                }
                LogUtils.d("AppEdit", TAG, " dbQueryTitle title $appEditInfo ")
            } catch ( e: SQLiteException) {
                LogUtils.w("AppEdit", TAG, " dbQueryTitle SQLiteException ", e)
                appEditInfo = null
            } finally {
                IOUtils.closeSilently(appEditLoaderCursor)
            }
            return appEditInfo
        }

        // Returns the _id stored for a component name: -1 when the cursor is null or the query
        // throws, 0 when no row matches, otherwise the id of the last matching row; dbUpdate
        // treats anything at or below 0 as no row yet.
        fun dbQueryId(context: Context, componentName: String): Int {
            LogUtils.d("AppEdit", TAG, " dbQueryId context $context componentName $componentName ")
            var id = -1
            var defaultCursor: Cursor? = null
            var appEditLoaderCursor: AppEditLoaderCursor? = null
            try {
                val contentResolver = context.contentResolver
                defaultCursor = contentResolver.query(AppEditInfo.CONTENT_URI, AppEditInfo.PROJECTION,
                        " " + AppEditInfo.COMPONENT_NAME + " = ?", arrayOf(componentName), null)
                val isHasDefaultTitle = defaultCursor != null
                if (!isHasDefaultTitle) {
                    LogUtils.w("AppEdit", TAG, " defaultCursor is null ")
                    return id
                }
                appEditLoaderCursor = AppEditLoaderCursor(defaultCursor)
                // Set to 0 only once a cursor exists, so 0 means the query ran and found nothing,
                // as opposed to -1 for a failed query.
                id = 0
                while (appEditLoaderCursor?.moveToNext() as Boolean) {
                    id = appEditLoaderCursor.getInt(appEditLoaderCursor.mIdIndex)
                }
                LogUtils.d("AppEdit", TAG, " dbQueryId id $id ")
            } catch ( e: SQLiteException) {
                LogUtils.w("AppEdit", TAG, " dbQueryId SQLiteException ", e)
                id = -1
            } finally {
                IOUtils.closeSilently(appEditLoaderCursor)
            }
            return id
        }

        // Passing -1 disables the limit, so every row comes back in the provider's default order.
        fun dbQueryList(from: String, context: Context): ArrayList<AppEditInfo>? {
            return dbQueryListLimit(from, context, -1)
        }

        // Returns all rows, or with a positive limitCount only the limitCount highest ids; null
        // signals a null cursor or SQLiteException, while an empty list means no rows were
        // returned.
        fun dbQueryListLimit(from: String, context: Context, limitCount: Int): ArrayList<AppEditInfo>? {
            LogUtils.d("AppEdit", TAG, " dbQueryList from $from context $context limitCount $limitCount ")
            var defaultCursor: Cursor? = null
            var appEditLoaderCursor: AppEditLoaderCursor? = null
            var editInfo: ArrayList<AppEditInfo>? = null
            try {
                val contentResolver = context.contentResolver
                var sortOrder: String? = null
                if(limitCount > 0){
                    // The LIMIT clause rides on the sort order string, e.g. limitCount 5 gives "
                    // _id DESC limit 5 ", so the five highest ids come back, largest first.
                    sortOrder = " " + AppEditInfo.ID + " DESC limit $limitCount "
                }
                defaultCursor = contentResolver.query(AppEditInfo.CONTENT_URI,
                        AppEditInfo.PROJECTION, null, null, sortOrder)
                val isHasDefaultTitle: Boolean = defaultCursor != null
                if (!isHasDefaultTitle) {
                    LogUtils.w("AppEdit", TAG, " defaultCursor is null, return null")
                    return null
                }
                appEditLoaderCursor = AppEditLoaderCursor(defaultCursor)
                editInfo = ArrayList()
                while (appEditLoaderCursor?.moveToNext() as Boolean) {
                    val tempInfo = AppEditInfo(appEditLoaderCursor.getInt(appEditLoaderCursor.mIdIndex),
                            appEditLoaderCursor.getString(appEditLoaderCursor.mComponentNameIndex),
                            appEditLoaderCursor.getString(appEditLoaderCursor.mExIndex),
                            appEditLoaderCursor.getInt(appEditLoaderCursor.mProfileIdIndex),
                            appEditLoaderCursor.getInt(appEditLoaderCursor.mModifiedIndex),
                            appEditLoaderCursor.getString(appEditLoaderCursor.mTitleIndex),
                            appEditLoaderCursor.getInt(appEditLoaderCursor.mIconStatusIndex),
                            appEditLoaderCursor.getInt(appEditLoaderCursor.mTittleStatusIndex))
                    editInfo.add(tempInfo)
                }
                LogUtils.d("AppEdit", TAG, " dbQueryList editInfo $editInfo")
            } catch (e: SQLiteException) {
                LogUtils.w("AppEdit", TAG, " dbQueryList SQLiteException ", e)
                editInfo = null
            } finally {
                IOUtils.closeSilently(appEditLoaderCursor)
            }
            return editInfo
        }

        // Returns the cached row count and queries the provider only while the cache is -1; after
        // that, inserts through dbUpdate and deletes through dbDeleteTitle adjust it without
        // another query.
        fun dbTableCount(context: Context): Int {
            if(mDbCount == -1){
                mDbCount = dbCountAppEditTable(context)
            }

            return mDbCount
        }

        @JvmStatic
        fun getInstance(): AppEditDBManager {
            return sInstance
        }

        // Writes the title and both status values for a component in one batch: an update of the
        // existing row when dbQueryId finds an id above 0, otherwise an insert with a newly
        // generated id. Returns the Boolean from applyBatch, or false on SQLiteException.
        fun dbUpdate(context: Context, componentName: String, title: String, iconStatus: Int, tittleStatus: Int): Any {
            try {
                val operations: ArrayList<ContentProviderOperation> = ArrayList()
                val contentValues = ContentValues()
                val id = dbQueryId(context, componentName)
                LogUtils.d("AppEdit", TAG, " dbUpdateTitle query id $id " +
                        "componentName " + componentName + " title " + title + " ")
                contentValues.put(AppEditInfo.COMPONENT_NAME, componentName)
                // ex is reset to an empty string on every write, and profile and modified are not
                // set, so an insert leaves them at the table default of 0 and an update keeps
                // their old values.
                contentValues.put(AppEditInfo.EX, "")
                contentValues.put(AppEditInfo.TITLE, title)
                contentValues.put(AppEditInfo.ICON_STATUS, iconStatus)
                contentValues.put(AppEditInfo.TITTLE_STATUS, tittleStatus)
                // Both 0 (no row) and -1 (failed query) take the insert branch, e.g. the first
                // edit of a component gets the current maximum id plus one.
                val operationBuilder = if (id > 0) {
                    ContentProviderOperation.newUpdate(AppEditInfo.CONTENT_URI).withSelection(AppEditInfo.ID
                            + "=" + id, null)
                } else {
                    contentValues.put(AppEditInfo.ID, dbGenMaxId(context))
                    ContentProviderOperation.newInsert(AppEditInfo.CONTENT_URI)
                }
                operationBuilder.withValues(contentValues)
                operations.add(operationBuilder.build())
                LogUtils.d("AppEdit", TAG, " dbUpdateTitle operations $operations ")
                val result: Boolean = OplusLauncherDbUtils.applyBatch(context, operations)
                // Only a successful insert grows the cached count; updates leave it unchanged.
                if(result && id <= 0 && mDbCount != -1){
                    mDbCount += 1
                }
                LogUtils.d("AppEdit", TAG, " dbUpdateTitle result $result mDbCount $mDbCount")
                return result
            } catch (e: SQLiteException) {
                LogUtils.w("AppEdit", TAG, " dbUpdateTitle SQLiteException ", e)
            }
            return false
        }

        // Counts rows through the provider by projecting count(*) AS count and reading the first
        // column of the first row; returns 0 for a null cursor or SQLiteException.
        fun dbCountAppEditTable(context: Context): Int {
            LogUtils.d("AppEdit", TAG, " dbCountAppEditTable context $context ")
            var c: Cursor? = null
            var count = 0
            try {
                val contentResolver = context.contentResolver
                c = contentResolver.query(AppEditInfo.CONTENT_URI, arrayOf("count(*) AS count"), null, null,
                        null)
                if (c != null) {
                    c.moveToFirst()
                }
                if (c != null) {
                    count = c.getInt(0)
                    LogUtils.d("AppEdit", TAG, " dbCountAppEditTable count $count")
                }
            } catch (e: SQLiteException) {
                LogUtils.w("AppEdit", TAG, " dbCountAppEditTable SQLiteException ", e)
                return 0
            } finally {
                IOUtils.closeSilently(c)
            }
            return count
        }
    }

}
