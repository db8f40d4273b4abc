/*
 * Keeps a table of recommended market apps, read and written through the launcher settings content
 * provider, with each row tagged by a launcher-mode value. insertMarketInfoList replaces the
 * current mode's rows: one batch deletes them and then inserts each given item. Queries filter by
 * a given mode, and deletes can target the current mode or every mode. A shared companion counter
 * maxId starts at -1; checkAndInitMaxItemId or initializeMaxRecommendMarketId must seed it from
 * the database before generateNewItemId increments it. copyStandardToDrawer re-inserts Standard
 * rows labelled as Drawer, and deleteOtherModeData removes matching items from the other mode's
 * item table.
 */
package com.android.launcher.folder.download.db

import android.content.ContentProviderOperation
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.BitmapFactory
import android.net.Uri

import com.android.common.LauncherApplication
import com.android.common.util.OplusLauncherDbUtils
import com.android.launcher.folder.download.bean.MarketRecommendAppInfo
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.LauncherProvider
import com.android.launcher3.LauncherSettings
import com.android.launcher3.icons.BitmapInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.IOUtils

import kotlin.LazyThreadSafetyMode

class FolderRecommendDbUtil {

    companion object {
        /**
         * The authority in this URI is the same one passed to applyBatch in insertMarketInfoList,
         * so batch writes and single calls reach the same provider.
         */
        const val URI_STRING = "content://com.android.launcher.settings/recommendmarketinfo"
        val CONTENT_URI: Uri = Uri.parse(URI_STRING)

        const val RECOMMENDMARKETINFO_TABLE_NAME = "recommendmarketinfo"
        const val COL_ID = "_id"
        const val COL_APP_NAME = "appName"
        const val COL_PKGNAME = "pkgName"
        const val COL_ICON = "icon"
        const val COL_ICONURI = "iconUri"
        const val COL_JUMPURL = "jumpUrl"
        const val COL_RECOMMENDID = "recommendId"
        const val COL_LAUNCHERMODE = "launchermode"
        const val COL_REQID = "reqid"
        const val COL_STATUS = "status"
        const val COL_MODIFIED = "modified"
        /**
         * IF NOT EXISTS makes repeated creation a no-op. An insert that omits launchermode stores
         * 0, and one that omits status stores 1.
         */
        const val CREATE_MARKETRECOMMENDINFO_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS $RECOMMENDMARKETINFO_TABLE_NAME (" +
                    "$COL_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "$COL_APP_NAME TEXT, " +
                    "$COL_PKGNAME TEXT, " +
                    "$COL_ICON BLOB, " +
                    "$COL_ICONURI TEXT, " +
                    "$COL_JUMPURL TEXT, " +
                    "$COL_RECOMMENDID TEXT, " +
                    "$COL_LAUNCHERMODE INTEGER DEFAULT 0, " +
                    "$COL_REQID TEXT, " +
                    "$COL_STATUS INTEGER DEFAULT 1, " +
                    "$COL_MODIFIED TEXT)"

        @JvmField
        var maxId: Int = -1

        /**
         * Built once, on first access, under a lock. The constructor is still public, so other
         * instances can exist, but they all share maxId.
         */
        @JvmStatic
        val sInstance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { FolderRecommendDbUtil() }
    }
    private val TAG = "FolderRecommendDbUtil"

    /**
     * 创建数据表
     */
    fun dbCreateMarketRecommendTable(db: SQLiteDatabase): Boolean {
        // Returns true only after execSQL succeeds and the transaction is marked successful. A
        // SQLiteException returns false, and endTransaction then rolls back.
        db.beginTransaction()
        try {
            db.execSQL(CREATE_MARKETRECOMMENDINFO_TABLE_SQL)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "dbCreateMarketRecommendTable, sql =  $CREATE_MARKETRECOMMENDINFO_TABLE_SQL"
                )
            }
            db.setTransactionSuccessful()
            return true
        } catch (sqLiteException: SQLiteException) {
            LogUtils.e(TAG, " dbCreateMarketRecommendTable SQLiteException e: $sqLiteException")
            return false
        } finally {
            // Errors from endTransaction are caught and logged here, so they are not thrown out of
            // the finally block over the result already chosen.
            try {
                db.endTransaction()
            } catch (e: Exception) {
                LogUtils.e(TAG, "dbCreateMarketRecommendTable e = $e")
            }
        }
    }

    /**
     * Calls the settings provider with the method "recommend_market_info_id" and reads an int back
     * from the returned Bundle under the same key. The value depends on how the provider handles
     * that call.
     */
    fun dbMaxId(context: Context): Int {
        val call = LauncherSettings.Settings.call(
            context.contentResolver,
            "recommend_market_info_id"
        )
        return call.getInt("recommend_market_info_id")
    }

    /**
     * Seeds the counter only once. Later calls keep the in-memory value even if the table has
     * changed since.
     */
    fun checkAndInitMaxItemId(db: SQLiteDatabase?) {
        if (maxId == -1) {
            maxId = initializeMaxRecommendMarketId(db)
        }
    }

    /**
     * 插入表数据
     */
    fun insertMarketInfoList(itemInfos: List<MarketRecommendAppInfo>) {
        if (LogUtils.isLoggableDebug()) {
            val sb = StringBuilder("insertMarketInfoList itemInfos.size:${itemInfos.size}: \n")
            itemInfos.forEach { sb.append("$it \n") }
            LogUtils.d(TAG, sb.toString())
        }
        try {
            // The delete goes first in the list, and applyBatch runs operations in order, so the
            // old rows are gone before the new ones land. Example: with current mode 1 holding 3
            // rows, inserting 2 items leaves exactly those 2 rows for mode 1, and other modes are
            // untouched.
            val operations = ArrayList<ContentProviderOperation>()
            operations.add(buildDeleteByLauncherMode())
            LogUtils.d(TAG, "insertMarketInfoList:delete current mode data")
            operations.addAll(buildInsertOperations(ArrayList(itemInfos)))
            val returnVal = OplusLauncherDbUtils.applyBatch(
                LauncherApplication.getAppContext(), "com.android.launcher.settings", operations
            )
            LogUtils.d(TAG, "insertMarketInfoList:success:$returnVal")
        } catch (e: Exception) {
            LogUtils.e(TAG, "insertMarketInfoList error: ${e.message}")
        }
    }

    private fun buildDeleteByLauncherMode(): ContentProviderOperation {
        // The mode is an Int, so placing it directly in the selection text yields a plain number
        // comparison.
        val launcherMode = LauncherModeManager.getInstance().currentLauncherModeType
        return ContentProviderOperation.newDelete(CONTENT_URI).apply {
            withSelection("$COL_LAUNCHERMODE = $launcherMode", null)
        }.build()
    }

    private fun buildInsertOperations(itemInfos: ArrayList<MarketRecommendAppInfo>): ArrayList<ContentProviderOperation> {
        return itemInfos.map { entity ->
            val values = entity.toContentValues()
            // Whatever _id toContentValues produced is replaced by the value from dbMaxId. This
            // makes one provider call per item.
            values.put("_id", dbMaxId(LauncherApplication.getAppContext()))
            ContentProviderOperation.newInsert(CONTENT_URI).apply {
                withValues(values)
            }.build()
        }.toCollection(ArrayList())
    }

    /**
     * Rows come back sorted by modified ascending, and the projection leaves out _id and modified.
     * If the query itself throws, the result is an empty list; if reading throws partway, the rows
     * read so far are returned.
     */
    fun queryMarketInfoByLauncherMode(
        context: Context,
        launcherMode: Int
    ): MutableList<MarketRecommendAppInfo> {
        val entities: MutableList<MarketRecommendAppInfo> = ArrayList()
        val cursor: Cursor?
        try {
            // If the provider returns a null cursor, cursor?.use skips the loop and the list stays
            // empty.
            cursor = context.contentResolver.query(
                CONTENT_URI,
                arrayOf(
                    COL_APP_NAME,
                    COL_PKGNAME,
                    COL_ICON,
                    COL_ICONURI,
                    COL_JUMPURL,
                    COL_RECOMMENDID,
                    COL_LAUNCHERMODE,
                    COL_REQID,
                    COL_STATUS
                ),
                "$COL_LAUNCHERMODE = ?",
                arrayOf(
                    launcherMode.toString()
                ),
                COL_MODIFIED
            )
        } catch (e: Exception) {
            LogUtils.e(TAG, "queryMarketInfoByLauncherMode --- e = $e")
            return entities
        }
        try {
            cursor?.use { queryData ->
                while (queryData.moveToNext()) {
                    val entity = MarketRecommendAppInfo()
                    val appName = queryData.getString(queryData.getColumnIndex(COL_APP_NAME))
                    val pkgName = queryData.getString(queryData.getColumnIndex(COL_PKGNAME))
                    // getBlob on a NULL icon column yields null, which is read as an empty array
                    // so the row is kept and decodes to a null bitmap.
                    val iconBytes = queryData.getBlob(queryData.getColumnIndex(COL_ICON)) ?: ByteArray(0)
                    BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.size)
                    val icon = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.size)
                    val iconUrl = queryData.getString(queryData.getColumnIndex(COL_ICONURI))
                    val jumpUrl = queryData.getString(queryData.getColumnIndex(COL_JUMPURL))
                    // recommendId is stored as TEXT but read with getInt, so the value depends on
                    // SQLite's numeric conversion of that text.
                    val recommendId = queryData.getInt(queryData.getColumnIndex(COL_RECOMMENDID))
                    val launcherModeValue =
                        queryData.getInt(queryData.getColumnIndex(COL_LAUNCHERMODE))
                    val reqId = queryData.getString(queryData.getColumnIndex(COL_REQID))
                    val status = queryData.getInt(queryData.getColumnIndex(COL_STATUS))
                    entity.mAppName = appName
                    entity.mPkgName = pkgName
                    // Only the bitmap is replaced; the colour already on the new entity's
                    // BitmapInfo is kept.
                    entity.mBitmapInfo = BitmapInfo.of(icon, entity.mBitmapInfo.color)
                    entity.mIconUri = iconUrl
                    entity.mJumpUrl = jumpUrl
                    entity.mRecommendId = recommendId
                    entity.mLauncherMode = launcherModeValue
                    entity.mReqId = reqId
                    entity.mStatus = status
                    entities.add(entity)
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "queryMarketInfoByLauncherMode --- e = $e")
        }
        return entities
    }

    /**
     * 删除表数据
     */
    fun deleteMarketInfoByRecommendId(recommendId: Int): Boolean {
        // Deletes only rows that match both the recommendId and the current mode. It returns true
        // even when no row matched, and false only when an exception is thrown.
        return try {
            val launcherMode = LauncherModeManager.getInstance().currentLauncherModeType
            LogUtils.d(TAG, "deleteMarketInfoByRecommendId recommendId = $recommendId")
            LauncherApplication.getAppContext().contentResolver.delete(
                CONTENT_URI,
                "$COL_RECOMMENDID = ? and $COL_LAUNCHERMODE = ?",
                arrayOf(recommendId.toString(), launcherMode.toString())
            )
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "deleteMarketInfoByRecommendId exception: $e")
            false
        }
    }

    /**
     * The delete removes every row in every mode and runs as a task on MODEL_EXECUTOR, not on the
     * calling thread.
     */
    fun deleteAllMarketInfo(): Boolean {
        var result = true
        OplusExecutors.MODEL_EXECUTOR.execute {
            try {
                LogUtils.d(TAG, "deleteAllMarketInfo")
                val count = LauncherApplication.getAppContext().contentResolver.delete(
                    CONTENT_URI,
                    null,
                    null
                )
                LogUtils.d(TAG, "deleteAllMarketInfo count:$count")
            } catch (e: Exception) {
                result = false
                LogUtils.e(TAG, "deleteAllMarketInfo exception: $e")
            }
        }
        return result
    }

    /**
     * @param deleteAllMode true 删除所有模式(标准模式，抽屉模式) ；false 删除当前模式
     */
    fun deleteMarketInfoByPkg(packageName: String, deleteAllMode: Boolean): Boolean {
        // An empty package name returns false before any delete is issued.
        if (packageName.isEmpty()) {
            LogUtils.d(TAG, "deleteMarketInfoByPkg packageName is empty")
            return false
        }

        LogUtils.d(TAG, "deleteMarketInfoByPkg packageName:$packageName deleteAllMode:$deleteAllMode")
        return try {
            // With true, the package's rows are deleted in every mode; with false, only in the
            // current mode. Example: if a package has rows in modes 0 and 1 and the current mode
            // is 1, false removes only the mode-1 row.
            if (deleteAllMode) {
                LauncherApplication.getAppContext().contentResolver.delete(
                    CONTENT_URI,
                    "$COL_PKGNAME = ?",
                    arrayOf(packageName)
                )
            } else {
                val launcherMode = LauncherModeManager.getInstance().currentLauncherModeType
                LauncherApplication.getAppContext().contentResolver.delete(
                    CONTENT_URI,
                    "$COL_PKGNAME = ? and $COL_LAUNCHERMODE = ?",
                    arrayOf(packageName, launcherMode.toString())
                )
            }

            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "deleteMarketInfoByPkg exception: $e")
            false
        }
    }

    /**
     * Same as deleteMarketInfoByPkg, but a row must also match the recommendId. The same
     * empty-name check and true/false contract apply.
     */
    fun deleteMarketInfoByPkgAndRecommendId(
        packageName: String,
        recommendId: Int,
        deleteAllMode: Boolean
    ): Boolean {
        if (packageName.isEmpty()) {
            LogUtils.d(TAG, "deleteMarketInfoByPkgAndRecommendId packageName is empty")
            return false
        }

        LogUtils.d(
            TAG,
            "deleteMarketInfoByPkgAndRecommendId packageName:$packageName deleteAllMode:$deleteAllMode"
        )
        return try {
            if (deleteAllMode) {
                LauncherApplication.getAppContext().contentResolver.delete(
                    CONTENT_URI,
                    "$COL_PKGNAME = ? and $COL_RECOMMENDID = ?",
                    arrayOf(packageName, recommendId.toString())
                )
            } else {
                val launcherMode = LauncherModeManager.getInstance().currentLauncherModeType
                LauncherApplication.getAppContext().contentResolver.delete(
                    CONTENT_URI,
                    "$COL_PKGNAME = ? and $COL_RECOMMENDID = ? and $COL_LAUNCHERMODE = ?",
                    arrayOf(
                        packageName,
                        recommendId.toString(),
                        launcherMode.toString()
                    )
                )
            }

            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "deleteMarketInfoByPkgAndRecommendId exception: $e")
            false
        }
    }


    /**
     * Matches by package across all modes with no sort order, so when several rows match, the blob
     * comes from whichever row the cursor returns first. Returns null for an empty name, no match,
     * or an error; the cursor is closed in finally in every case.
     */
    fun getBitmapData(context: Context, pkg: String): ByteArray? {
        if (pkg.isEmpty()) {
            LogUtils.d(TAG, "getBitmapData pkg is empty")
            return null
        }
        var data: ByteArray? = null
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                CONTENT_URI,
                arrayOf(COL_ICON),
                "$COL_PKGNAME = ?",
                arrayOf(pkg),
                null
            )
            if (cursor?.moveToFirst() == true) {
                data = cursor.getBlob(0)
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getBitmapData:e:$e")
        } finally {
            IOUtils.closeSilently(cursor)
        }
        return data
    }

    /**
     * Pre-increments the shared counter and returns the new value. If the counter was never
     * seeded, it only logs, so the first id returned is 0. Example: maxId 5 yields 6.
     */
    fun generateNewItemId(): Int {
        if (maxId < 0) {
            LogUtils.e(TAG, "generateNewItemId Error: max item id was not initialized")
        }
        maxId++
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "generateNewItemId:maxId:$maxId")
        }
        return maxId
    }

    /**
     * The template's two placeholders take the column and table names passed after it. Unlike
     * checkAndInitMaxItemId, this always overwrites maxId with the database value.
     */
    fun initializeMaxRecommendMarketId(db: SQLiteDatabase?): Int {
        maxId = LauncherProvider.getMaxId(
            db, "SELECT MAX(%1\$s) FROM %2\$s",
            COL_ID, RECOMMENDMARKETINFO_TABLE_NAME
        )
        LogUtils.d(TAG, "initializeMaxRecommendMarketId:maxId:$maxId")
        return maxId
    }

    /**
     * Reads Standard-mode rows through the singleton and sets each one's mode to Drawer in memory.
     * insertMarketInfoList then deletes the rows of whatever mode is current and inserts these
     * items.
     */
    fun copyStandardToDrawer() {
        val instance = sInstance
        val marketInfoList = instance.queryMarketInfoByLauncherMode(
            LauncherApplication.getAppContext(),
            LauncherMode.Standard.value
        )
        marketInfoList.forEach {
            it.mLauncherMode = LauncherMode.Drawer.value
        }
        LogUtils.d(TAG, "copyStandardToDrawer: marketInfoList.size = ${marketInfoList.size}")
        insertMarketInfoList(marketInfoList)
    }

    /**
     * Runs only when the current mode is Standard or Drawer, and targets the item table of the
     * opposite mode. Rows are removed only if they match every condition: itemType 0, that exact
     * restored value, container above 0, and an intent containing MarketRecommendAppClassName.
     * Failures are only logged.
     */
    fun deleteOtherModeData() {
        val context = LauncherApplication.getAppContext()
        val mode = getOtherMode() ?: return
        try {
            val count = context.contentResolver.delete(
                LauncherModeManager.getItemContentUri(context, mode),
                "itemType=0 " +
                        "AND restored=536870912 AND container>0 " +
                        "AND intent like '%MarketRecommendAppClassName%'",
                null
            )
            LogUtils.d(TAG, "deleteOtherModeData:count:$count")
        } catch (e: Exception) {
            LogUtils.e(TAG, "deleteOtherModeData failed  e = ${e.message}")
        }
    }

    /**
     * Maps Standard to Drawer and Drawer to Standard. Any other mode yields null, which makes
     * deleteOtherModeData return early.
     */
    private fun getOtherMode(): LauncherMode? {
        return when (LauncherModeManager.getInstance().curLauncherMode) {
            LauncherMode.Standard -> LauncherMode.Drawer
            LauncherMode.Drawer -> LauncherMode.Standard
            else -> null
        }
    }
}
