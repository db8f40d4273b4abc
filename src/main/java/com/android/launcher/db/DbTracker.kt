/*
 * Wraps the launcher's SQLite insert, update and delete calls with tracking logs, and builds
 * readable reason strings that name the rows being removed or changed. insert, update and delete
 * derive a content URI from the table name, capture the caller stack, pass everything to the
 * private i, and only then run the database call. i runs track inline off the main thread and
 * posts it to the provider log handler when on the main thread. track assembles one log line from
 * thread, pid, URI, selection, values and extras. For delete and update it also re-reads the
 * matching rows into ItemInfo snapshots, so old values appear next to new ones.
 */
package com.android.launcher.db

import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Debug
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.android.common.LauncherApplication
import com.android.common.logcontroller.ProviderLogController
import com.android.common.util.ScreenUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.IOUtils
import java.lang.reflect.Field
import java.util.Arrays

object DbTracker {
    /**
     * Prefix for every tag logged here. Per-call tags are appended to it, so i("Loader", msg) logs
     * under "DbTracker-Loader", while track's combined line uses the bare prefix.
     */
    const val TAG: String = "DbTracker-"

    /**
     * Number of stack frames requested from Debug.getCallers whenever a caller string is captured.
     */
    const val DEFAULT_CALLER_DEPTH: Int = 15

    private val USE_DEFAULT_CALLER = true

    /**
     * Cached reflective handle to ContentProviderOperation's private mSelection field.
     * getFieldSelection looks it up and reuses it, and it stays null for as long as the lookup
     * fails.
     */
    private var mSelectionField: Field? = null

    /**
     * Passes no items, so the item bracket reads 【null】: a null join result is appended as the
     * text null.
     */
    @JvmStatic
    fun getDbDeleteAndUpdateReason(reason: String?, callers: String?): String {
        return getDbDeleteOrUpdateReason(true, false, null, reason, callers)
    }

    /**
     * With no items the bracket holds null. An empty reason becomes "unknown".
     */
    @JvmStatic
    fun getDbUpdateReason(reason: String?, callers: String?): String {
        return getDbUpdateReason(null, reason, callers)
    }

    @JvmStatic
    fun getDbUpdateReason(
        items: Collection<com.android.launcher3.model.data.ItemInfo?>?,
        reason: String?,
        callers: String?
    ): String {
        return getDbDeleteOrUpdateReason(false, false, items, reason, callers)
    }

    /**
     * Builds "<action> items from db 【{id=..., title=...},...】. Reason: [...]" with an optional ";
     * caller: ..." suffix. The title falls back by type. Cards (itemType 100) use the title, else
     * "card:" plus the card type when the item is a LauncherCardInfo. Widgets (5) use the title,
     * then the flattened provider component of a LauncherAppWidgetInfo, then "widget:" plus the
     * widget id. Other items use the title or the flattened target component, else an empty
     * string. A null element prints id=null.
     */
    private fun getDbDeleteOrUpdateReason(
        isBoth: Boolean = false,
        isDelete: Boolean,
        items: Collection<com.android.launcher3.model.data.ItemInfo?>?,
        reason: String?,
        callers: String?,
    ): String {
        val sb = StringBuilder()
        // isBoth is checked first, so isBoth = true gives "removing and updating" whatever
        // isDelete holds.
        sb.append(if (isBoth) "removing and updating" else if (isDelete) "removing" else "updating")
        sb.append(" items from db 【")
        sb.append(items?.joinToString(",") { info ->
            var value: CharSequence? = ""
            // 100: 卡片, 5: 小部件
            if (info?.itemType == 100) {
                value = if (info.title?.isNotEmpty() == true) {
                    info.title
                } else if (info is LauncherCardInfo) {
                    "card:" + info.mCardType
                } else ""
            } else if (info?.itemType == 5) {
                value = if (info.title?.isNotEmpty() == true) {
                    info.title
                } else if (info is LauncherAppWidgetInfo) {
                    if (info.providerName?.flattenToString()?.isNotEmpty() == true) {
                        info.providerName?.flattenToString()
                    } else {
                        "widget:" + info.appWidgetId
                    }
                } else ""
            } else {
                if (info?.title?.isNotEmpty() == true) {
                    value = info.title
                } else {
                    value = info?.getTargetComponent()?.flattenToString() ?: ""
                }
            }
            "{id=" + info?.id + ", title=" + value + "}"
        })
        sb.append("】. Reason: [")
        // TextUtils.isEmpty treats null and "" alike, so both print as unknown.
        sb.append(if (TextUtils.isEmpty(reason)) "unknown" else reason)
        sb.append("]")
        // Null or empty callers leave the caller suffix out entirely.
        if (callers?.isNotEmpty() == true) {
            sb.append("; caller: ")
            sb.append(callers)
        }
        return sb.toString()
    }

    /**
     * Same format as the model-item builder, but over rows re-read from the database, so labels
     * come from stored columns. Cards fall back to "card:" plus card_type. Widgets fall back to
     * the appWidgetProvider string, then "widget:" plus appWidgetId. Other items fall back to the
     * component parsed from the stored intent. This overload has no combined label, only removing
     * or updating.
     */
    private fun getDbDeleteOrUpdateReason(
        isDelete: Boolean,
        items: List<ItemInfo>?,
        reason: String?,
        callers: String?,
    ): String {
        val sb = StringBuilder()
        sb.append(if (isDelete) "removing" else "updating")
        sb.append(" items from db 【")
        sb.append(items?.joinToString(",") { info ->
            // 100: 卡片, 5: 小部件
            val value =
                if (info.itemType == 100) {
                    if (info.title?.isNotEmpty() == true) {
                        info.title
                    } else {
                        "card:" + info.cardType
                    }
                } else if (info.itemType == 5) {
                    if (info.title?.isNotEmpty() == true) {
                        info.title
                    } else {
                        if (info.appWidgetProvider?.isNotEmpty() == true) {
                            info.appWidgetProvider
                        } else {
                            "widget:" + info.appWidgetId
                        }
                    }
                } else {
                    // An untitled item shows the component of the intent parsed by
                    // LayoutDataLoaderCursor.parseIntentDescription. A missing intent or component
                    // leaves the label empty.
                    if (info.title?.isNotEmpty() == true) info.title else info.intent?.let {
                        LayoutDataLoaderCursor.parseIntentDescription(it)?.component?.flattenToString()
                    } ?: ""
                }
            "{id=" + info.id + ", title=" + value + "}"
        })
        sb.append("】. Reason: [")
        sb.append(if (TextUtils.isEmpty(reason)) "unknown" else reason)
        sb.append("]")
        if (callers?.isNotEmpty() == true) {
            sb.append("; caller: ")
            sb.append(callers)
        }
        return sb.toString()
    }

    /**
     * Passes no items, so the item bracket reads null.
     */
    @JvmStatic
    fun getDbDeleteReason(reason: String?, callers: String?): String {
        return getDbDeleteReason(null, reason, callers)
    }

    @JvmStatic
    fun getDbDeleteReason(
        items: Collection<com.android.launcher3.model.data.ItemInfo?>?,
        reason: String?,
        callers: String?
    ): String {
        // isBoth false and isDelete true select the "removing" label.
        return getDbDeleteOrUpdateReason(false, true, items, reason, callers)
    }

    /**
     * Snapshots the rows a delete or update will touch. When printReason is true, it also logs a
     * reason line naming them under TAG plus tag. A null uri skips the lookup, so the reason line
     * then lists null items. The returned snapshot is null when nothing matched or the table is
     * not tracked.
     */
    private fun getDbOldItemInfo(tag: String, isDelete: Boolean, uri: Uri?,
                                 selection: String?, selectionArgs: Array<String>?,
                                 printReason: Boolean?, reason: String?, callers: String?
    ): MutableList<ItemInfo>? {
        var oldInfos: MutableList<ItemInfo>? = null
        if (uri != null) {
            oldInfos = getDbOldItemInfo(uri, selection, selectionArgs)
        }
        if (printReason == true) {
            LogUtils.iDbTracker(TAG + tag,
                getDbDeleteOrUpdateReason(isDelete, oldInfos, reason, callers))
        }
        return oldInfos
    }

    /**
     * Logs a free-form message under TAG + tag at once, on the calling thread, without any
     * operation details.
     */
    @JvmStatic
    fun i(tag: String, msg: String) {
        LogUtils.iDbTracker(TAG + tag, msg)
    }

    /**
     * Public entry for logging an operation the caller performs itself. It forwards to the private
     * i with printExtraSpecificReason false. Delete and update still get the old-row snapshot in
     * the combined line, but no separate reason line. callPid defaults to null here, which leaves
     * the pid out. If printDbOpDefaultCaller is null, the stack is captured inside track, which
     * may by then run on the log handler thread.
     */
    @JvmStatic
    fun i(tag: String, type: String, uri: Uri?, selection: String?, selectionArgs: Array<String>?,
          values: Array<ContentValues>? = null,
          operations: ArrayList<ContentProviderOperation>? = null,
          method: String? = null,
          arg: String? = null,
          extras: Bundle? = null,
          callPid: Int? = null,
          inChildrenMode: Boolean? = null,
          inSuperPowerMode: Boolean? = null,
          printDbOpDefaultCaller: String? = null,
    ) {
        i(tag, type, uri, selection, selectionArgs,
            values, operations, method, arg, extras,
            callPid, inChildrenMode, inSuperPowerMode,
            printDbOpDefaultCaller, false,
            null, null)
    }

    /**
     * Builds and emits one combined line in a fixed order, skipping each piece that is null or
     * empty. A plain insert yields "insert: thread = ..., callPid = ..., uri:
     * ...\t\tcaller:...\n\tvalues: {...}". The thread named is whichever thread i chose to run
     * this on.
     */
    @JvmStatic
    private fun track(tag: String,
      type: String,
      uri: Uri?,
      selection: String?,
      selectionArgs: Array<String>?,
      values: Array<ContentValues>? = null,
      operations: ArrayList<ContentProviderOperation>? = null,
      method: String? = null,
      arg: String? = null,
      extras: Bundle? = null,
      callPid: Int? = Binder.getCallingPid(),
      inChildrenMode: Boolean? = null,
      inSuperPowerMode: Boolean? = null,
      printDbOpDefaultCaller: String? = null,
      printExtraSpecificReason: Boolean? = true,
      extraSpecificReason: String? = null,
      extraSpecificCallers: String? = null,
    ) {
        val logger = StringBuilder(type)
        val start = System.currentTimeMillis()
        logger.append(": thread = ").append(Thread.currentThread().toString())

        if (callPid != null) {
            logger.append(", callPid = ").append(callPid.toString())
        }
        if (uri != null) {
            logger.append(", uri: ").append(uri.toString())
        }
        if (!selection.isNullOrEmpty()) {
            logger.append(", selection: ").append(selection)
        }
        if (!selectionArgs.isNullOrEmpty()) {
            logger.append(", selectionArgs: ").append(Arrays.toString(selectionArgs))
        }
        // A caller string supplied by the entry point is preferred. The fallback captures the
        // stack of the thread running track, which is the log handler thread when i posted the
        // work.
        val printDefaultCaller = printDbOpDefaultCaller ?: Debug.getCallers(DEFAULT_CALLER_DEPTH)
        // Old and new values are appended before op size, method and extras. For delete and
        // update, this is where the rows are re-read.
        initValuesLog(tag, type, uri, selection, selectionArgs,
            values, printDefaultCaller, printExtraSpecificReason,
            extraSpecificReason, extraSpecificCallers, logger)
        if (!operations.isNullOrEmpty()) {
            logger.append(", op.size: ").append(operations.size)
        }
        if (!method.isNullOrEmpty()) {
            logger.append(", method: ").append(method)
        }
        if (!arg.isNullOrEmpty()) {
            logger.append(", arg: ").append(arg)
        }
        initExtrasBundleLog(extras, logger)
        if (inChildrenMode != null) {
            logger.append(", childrenMode: ").append(inChildrenMode)
        }
        if (inSuperPowerMode != null) {
            logger.append(", superPowerSaveMode: ").append(inSuperPowerMode)
        }
        val end = System.currentTimeMillis()
        // Emitted under the bare TAG, not TAG + tag.
        LogUtils.iDbTracker(TAG, logger.toString())
    }

    /**
     * Reads an operation's selection string through reflection on its private field mSelection.
     * The Field is looked up and made accessible once, then cached in mSelectionField. Any
     * failure, such as a missing field or denied access, is logged as a warning and yields null. A
     * value that is not a String also yields null.
     */
    private fun getFieldSelection(operation: ContentProviderOperation): String? {
        var mSelection: String? = null
        try {
            if (mSelectionField == null) {
                mSelectionField = ContentProviderOperation::class.java.getDeclaredField("mSelection")
                mSelectionField!!.setAccessible(true)
            }
            val value: Any? = mSelectionField!!.get(operation)
            if (value is String) {
                mSelection = value
            }
        } catch (e: Throwable) {
            Log.w(TAG, "getFieldSelection e:" + e)
            return null
        }
        return mSelection
    }

    /**
     * Dispatch point for all tracked operations. On the main looper the whole track call is posted
     * to ProviderLogController's file log handler. Log building and the old-row query then run off
     * the UI thread and may run after the caller's database call has returned. On any other
     * thread, track runs inline before the caller continues. callPid defaults to
     * Binder.getCallingPid(), evaluated on the calling thread.
     */
    @JvmStatic
    private fun i(tag: String,
                  type: String,
                  uri: Uri?,
                  selection: String?,
                  selectionArgs: Array<String>?,
                  values: Array<ContentValues>? = null,
                  operations: java.util.ArrayList<ContentProviderOperation>? = null,
                  method: String? = null,
                  arg: String? = null,
                  extras: Bundle? = null,
                  callPid: Int? = Binder.getCallingPid(),
                  inChildrenMode: Boolean? = null,
                  inSuperPowerMode: Boolean? = null,
                  printDbOpDefaultCaller: String? = null,
                  printExtraSpecificReason: Boolean? = true,
                  extraSpecificReason: String? = null,
                  extraSpecificCallers: String? = null) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ProviderLogController.postToFileLogHandler(Runnable {
                track(tag, type, uri, selection, selectionArgs, values, operations, method,
                    arg,
                    extras, callPid, inChildrenMode, inSuperPowerMode,
                    printDbOpDefaultCaller,
                    printExtraSpecificReason,
                    extraSpecificReason, extraSpecificCallers)
            })
        } else {
            track(tag, type, uri, selection, selectionArgs, values, operations, method,
                arg, extras, callPid, inChildrenMode, inSuperPowerMode, printDbOpDefaultCaller, printExtraSpecificReason,
                extraSpecificReason, extraSpecificCallers)
        }
    }

    /**
     * Appends ", extras: Bundle{k1:v1;k2:v2;}" using each value's string form from the untyped
     * Bundle.get, so any value type prints. A null or empty bundle adds nothing.
     */
    private fun initExtrasBundleLog(extras: Bundle?, logBuilder: StringBuilder) {
        if (extras != null && extras.getSize() > 0) {
            logBuilder.append(", extras: Bundle{")
            var key: String?
            for (k in extras.keySet()) {
                key = k
                logBuilder.append(key).append(":").append(extras.get(key)).append(";")
            }
            logBuilder.append("}")
        }
    }

    /**
     * Logs, then inserts. The URI is built from the table name under the launcher settings
     * authority and is passed only to the log. Inserts never trigger the old-row query and carry
     * no reason, so only the combined line is logged. Returns SQLiteDatabase.insert's row id,
     * which is -1 on failure.
     */
    @JvmStatic
    fun insert(tag: String,
               db: SQLiteDatabase,
               tableName: String,
               nullColumnHack: String?,
               values: ContentValues?): Long {
        val uri = Uri.parse("content://com.android.launcher.settings/$tableName")
        val valuesArray = if (values != null) arrayOf(values) else null
        // Callers are captured here on the calling thread, before i may hand the work to another
        // thread.
        val printDbOpDefaultCaller = Debug.getCallers(DEFAULT_CALLER_DEPTH)
        i(tag, "insert", uri, null, null,
            valuesArray, printDbOpDefaultCaller = printDbOpDefaultCaller,
            extraSpecificReason = null, extraSpecificCallers = null)
        return db.insert(tableName, nullColumnHack, values)
    }

    /**
     * Read helpers pass straight to SQLiteDatabase.query with distinct false. Reads are never
     * logged.
     */
    @JvmStatic
    @JvmOverloads
    fun query(tag: String, db: SQLiteDatabase, tableName: String, columns: Array<String?>?, selection: String?,
              selectionArgs: Array<String?>?, groupBy: String? = null, having: String? = null,
              orderBy: String? = null
    ): Cursor? {
        return query(tag, db, false, tableName, columns, selection, selectionArgs,
            groupBy, having, orderBy, null)
    }

    @JvmStatic
    fun query(tag: String, db: SQLiteDatabase, tableName: String, columns: Array<String?>?, selection: String?,
              selectionArgs: Array<String?>?, groupBy: String? = null, having: String? = null,
              orderBy: String? = null, limit: String? = null
    ): Cursor? {
        return query(tag, db, false, tableName, columns, selection, selectionArgs,
            groupBy, having, orderBy, limit)
    }

    /**
     * Every table-name query overload ends here.
     */
    @JvmStatic
    fun query(tag: String, db: SQLiteDatabase, distinct: Boolean = false, tableName: String, columns: Array<String?>?, selection: String?,
              selectionArgs: Array<String?>?, groupBy: String? = null, having: String? = null,
              orderBy: String? = null, limit: String? = null
    ): Cursor? {
        return db.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit)
    }

    /**
     * Runs the builder's query against db. where and selection are passed as the builder's
     * selection and selection-args parameters.
     */
    @JvmStatic
    fun query(tag: String, qb: SQLiteQueryBuilder, db: SQLiteDatabase, projection: Array<String?>?,
              where: String?, selection: Array<String?>?,
              groupBy: String? = null, having: String? = null, orderBy: String? = null, limit: String? = null
    ): Cursor? {
        return qb.query(db, projection, where, selection, groupBy, having, orderBy, limit)
    }

    /**
     * Logs, then updates. Because i runs before db.update, an inline track re-reads the matching
     * rows while they still hold their old values. Reason and callers produce a separate reason
     * line naming those rows. Returns the count of rows changed.
     */
    @JvmStatic
    fun update(tag: String,
               db: SQLiteDatabase,
               tableName: String,
               values: ContentValues?,
               whereClause: String?,
               whereArgs: Array<String>?,
               reason: String?,
               callers: String?): Int {
        val uri = Uri.parse("content://com.android.launcher.settings/$tableName")
        val valuesArray = if (values != null) arrayOf(values) else null
        val printDbOpDefaultCaller = Debug.getCallers(DEFAULT_CALLER_DEPTH)
        i(tag, "update", uri, whereClause, whereArgs, valuesArray,
            printDbOpDefaultCaller = printDbOpDefaultCaller, extraSpecificReason = reason,
            extraSpecificCallers = callers)
        return db.update(tableName, values, whereClause, whereArgs)
    }

    /**
     * Appends one tab-indented line per batch operation. A delete or update gets its selection
     * through getFieldSelection and resolves its selection arguments against backRefs, which has
     * one null entry per operation. The matching rows are then re-read and printed as oldValues
     * next to the operation's own toString. Other operations print only their values.
     */
    private fun initOperationsLog(tag: String,
                                  operations: ArrayList<ContentProviderOperation>?,
                                  printReason: Boolean?,
                                  reason: String?,
                                  extraSpecificCallers: String?,
                                  logBuilder: StringBuilder) {
        val backRefs = Array<ContentProviderResult?>(operations?.size ?: 0, { null })
        operations?.forEachIndexed { index, operation ->
            logBuilder.append("\n\t")
            if (operation.isDelete() || operation.isUpdate()) {
                val oldInfos: MutableList<DbTracker.ItemInfo>?
                val uri = operation.getUri()
                val selection = getFieldSelection(operation)
                val selectionArgs = operation.resolveSelectionArgsBackReferences(backRefs, index)
                val values = operation.resolveValueBackReferences(backRefs, index)
                oldInfos = getDbOldItemInfo(tag, operation.isDelete(), uri, selection, selectionArgs,
                    printReason, reason, extraSpecificCallers)
                // A single row prints bare. Several rows print as an array, and no rows print as
                // null.
                if (oldInfos?.size == 1) {
                    logBuilder.append("oldValues: ").append(oldInfos[0].toString())
                } else {
                    logBuilder.append("oldValues: ").append(oldInfos?.toTypedArray()?.contentToString())
                }
                logBuilder.append(", newValues: ").append(operation.toString())
            } else {
                logBuilder.append("values: ")
                logBuilder.append(operation.toString())
            }
        }
    }

    /**
     * Logs, then deletes, so an inline track still finds the rows being removed and names them in
     * the reason line. Returns the number of rows deleted.
     */
    @JvmStatic
    fun delete(tag: String,
               db: SQLiteDatabase,
               tableName: String,
               selection: String?,
               selectionArgs: Array<String>?,
               reason: String?,
               callers: String?): Int {
        val uri = Uri.parse("content://com.android.launcher.settings/$tableName")
        val printDbOpDefaultCaller = Debug.getCallers(DEFAULT_CALLER_DEPTH)
        i(tag, "delete", uri, selection, selectionArgs,
            printDbOpDefaultCaller = printDbOpDefaultCaller, extraSpecificReason = reason,
            extraSpecificCallers = callers)
        return db.delete(tableName, selection, selectionArgs)
    }

    /**
     * For delete and update, each matching row gets its own caller and oldValues line, paired with
     * the ContentValues at the same index when one exists. Example: one ContentValues updating
     * three rows pairs row 0 with "{values[0]}", and rows 1 and 2 with the whole array string. A
     * delete has no values, so each row shows newValues: null. When no rows match, nothing is
     * appended, not even the caller. Other types append a caller line and a values line per
     * ContentValues.
     */
    private fun initValuesLog(tag: String, type: String, uri: Uri?, selection: String?,
                              selectionArgs: Array<String>?, values: Array<ContentValues>?,
                              printDbOpDefaultCaller: String, printExtraSpecificReason: Boolean?,
                              extraSpecificReason: String?, extraSpecificCallers: String?, logger: StringBuilder
    ) {
        // isDelete is derived from the type string, and it also picks the reason line's label.
        if (type == "delete" || type == "update") {
            // update/delete 是先查询后更新
            val oldInfos = getDbOldItemInfo(tag, type == "delete",
                uri, selection, selectionArgs, printExtraSpecificReason, extraSpecificReason,
                extraSpecificCallers)
            oldInfos?.forEachIndexed { index, oldInfo ->
                logger.append("\t\tcaller:").append(printDbOpDefaultCaller).append("\n\t")
                    .append("oldValues: ").append(oldInfo.toString())
                if (values != null && index >= 0 && index < values.size) {
                    logger.append(", newValues: {").append(values[index].toString()).append("}")
                } else {
                    logger.append(", newValues: ").append(values?.contentToString())
                }
            }
        } else {
            values?.forEach { value: ContentValues ->
                logger.append("\t\tcaller:").append(printDbOpDefaultCaller).append("\n\t")
                    .append("values: {").append(value.toString()).append("}")
            }
        }
    }

    /**
     * Re-reads the rows a selection matches through the content resolver, building one ItemInfo
     * per row. The table is the second piece of the URI path: "/<table>" splits into "" and
     * "<table>". Only the table named by LauncherModeManager's item table is tracked, and any
     * other returns null. An empty path makes get(1) throw; the outer catch absorbs this and the
     * result is null.
     */
    private fun getDbOldItemInfo(uri: Uri, selection: String?, selectionArgs: Array<String>?): MutableList<ItemInfo>? {
        var oldInfos: MutableList<ItemInfo>? = mutableListOf()
        try {
            val uriVal = uri.path?.split("/")
            val item = uriVal?.get(1) ?: ""
            if (item != LauncherModeManager.getInstance().getItemTableName()) {
                // 仅记录图标表的旧数据
                return null
            }
            // A read error, including a missing column from getColumnIndexOrThrow, is logged and
            // stops the loop. Rows already read are kept, and the cursor is closed either way.
            var cursor: Cursor? = null
            try {
                cursor = LauncherApplication.getAppContext().contentResolver.query(uri, arrayOf("_id", "title",
                    "intent", "container",
                    "screen",
                    "cellX", "cellY",
                    "rank", "itemType",
                    "appWidgetId", "appWidgetProvider",
                    "card_type", "vCellX",
                    "vCellY"), selection, selectionArgs, null)
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        val infoId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                        val infoTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"))
                        val intent =
                            cursor.getString(cursor.getColumnIndexOrThrow("intent"))
                        val cellX = cursor.getInt(cursor.getColumnIndexOrThrow("cellX"))
                        val cellY = cursor.getInt(cursor.getColumnIndexOrThrow("cellY"))
                        // vCellX and vCellY stay -1 when the column is SQL NULL, matching the
                        // ItemInfo defaults.
                        var vCellX = -1
                        var vCellY = -1
                        var columnIndex = cursor.getColumnIndexOrThrow("vCellX")
                        if (!cursor.isNull(columnIndex)) {
                            vCellX = cursor.getInt(columnIndex)
                        }
                        columnIndex = cursor.getColumnIndexOrThrow("vCellY")
                        if (!cursor.isNull(columnIndex)) {
                            vCellY = cursor.getInt(columnIndex)
                        }
                        val rank = cursor.getInt(cursor.getColumnIndexOrThrow("rank"))
                        val itemType =
                            cursor.getInt(cursor.getColumnIndexOrThrow("itemType"))
                        val appWidgetId =
                            cursor.getInt(cursor.getColumnIndexOrThrow("appWidgetId"))
                        val appWidgetProvider = cursor.getString(
                            cursor.getColumnIndexOrThrow("appWidgetProvider"))
                        val cardType =
                            cursor.getInt(cursor.getColumnIndexOrThrow("card_type"))

                        val container =
                            cursor.getInt(cursor.getColumnIndexOrThrow("container"))
                        val screen =
                            cursor.getInt(cursor.getColumnIndexOrThrow("screen"))
                        val info = ItemInfo(infoId, infoTitle, intent, container, screen, cellX, cellY, vCellX,
                            vCellY, rank, itemType, appWidgetId, appWidgetProvider, cardType)
                        oldInfos!!.add(info)
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "getDbOldItemInfo false, e: $e")
            } finally {
                IOUtils.closeSilently(cursor)
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "getDbOldItemInfo e:" + e)
        }
        // An empty list becomes null, so callers see null alike for no match, an untracked table
        // or an early failure.
        return if (oldInfos!!.size <= 0) null else oldInfos
    }

    /**
     * Snapshot of one stored row as read by getDbOldItemInfo. Fields mirror the projected columns,
     * and -1 in vCellX or vCellY marks a NULL column. Equality covers all fields, as for any data
     * class.
     */
    data class ItemInfo(var id: Int = 0,
        var title: String? = null,
        var intent: String? = null,
        var container: Int = 0,
        var screen: Int = 0,
        var cellX: Int = 0,
        var cellY: Int = 0,
        var vCellX: Int = -1,
        var vCellY: Int = -1,
        var rank: Int = 0,
        var itemType: Int = 0,
        var appWidgetId: Int = 0,
        var appWidgetProvider: String? = null,
        var cardType: Int = 0,
    ) {
        /**
         * Prints the position fields for every row, then type-specific details: card type for 100,
         * widget id and a non-empty provider for 5, otherwise the component parsed from the
         * intent. isVertical is ScreenUtils.isDeviceInPortrait() at the moment the string is
         * built, not a stored column. title appears only when non-empty.
         */
        override fun toString(): String {
            val sb = StringBuilder()
            sb.append("{id=").append(id)
            if (title?.isNotEmpty() == true) {
                sb.append(", title=").append(title)
            }
            sb.append(", type=").append(itemType)
            sb.append(", screen=").append(screen)
            sb.append(", container=").append(container)
            sb.append(", isVertical=").append(ScreenUtils.isDeviceInPortrait())
            sb.append(", cellX=").append(cellX)
            sb.append(", cellY=").append(cellY)
            sb.append(", vCellX=").append(vCellX)
            sb.append(", vCellY=").append(vCellY)
            sb.append(", rank=").append(rank)
            when (itemType) {
                // 卡片
                100 -> {
                    sb.append(", cardType=").append(cardType)
                }

                // 小部件
                5 -> {
                    sb.append(", appWidgetId=").append(appWidgetId)
                    if (appWidgetProvider?.isNotEmpty() == true) {
                        sb.append(", appWidgetProvider=").append(appWidgetProvider)
                    }
                }

                else -> {
                    if (intent?.isNotEmpty() == true) {
                        // intent is known non-empty here; the fallback only satisfies the nullable
                        // type.
                        val intentVal = LayoutDataLoaderCursor.parseIntentDescription(intent ?: "")
                        intentVal?.component?.flattenToString()?.let { cn ->
                            sb.append(", cn=").append(cn)
                        }
                    }
                }
            }
            sb.append("}")
            return sb.toString()
        }
    }
}
