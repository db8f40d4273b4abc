/*
 * Reads and writes card type and card id pairs in a local SQLite table through a helper that is
 * built on first use. Loading returns every row. Saving keeps, for each type, only the largest id
 * seen so far. Deleting removes exact pairs. Each write runs in one transaction, and a
 * SQLiteException is logged, not thrown, so callers get an empty or partial result or a
 * rolled-back write instead of an error.
 */
package com.oplus.card.manager.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.android.common.debug.DebugLog2
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.di.GlobalDI
import com.oplus.card.manager.domain.model.CardIdInfo

internal class CardIdDao {
    private val context: Context by GlobalDI.injectSingle()
    /**
     * Built lazily, so the database file is opened or created only when a DAO method first runs.
     */
    private val databaseHelper: DatabaseHelper by lazy { DatabaseHelper(context) }

    /**
     * Rows come back in no set order; after a SQLiteException the rows already read are returned,
     * and the cursor is always closed in finally.
     */
    fun loadAllCardId(): List<CardIdInfo> {
        val output = mutableListOf<CardIdInfo>()
        var cursor: Cursor? = null
        try {
            val db = databaseHelper.writableDatabase
            cursor = db.query(
                CardIdDBConfig.TABLE_NAME,
                arrayOf(CardIdDBConfig.COL_CARD_TYPE, CardIdDBConfig.COL_CARD_ID),
                null, null, null, null, null,
            )
            if (cursor == null) {
                LogUtils.w("Card", TAG, "loadAllCardId error: cursor is null")
                return output
            }

            val typeIndex = cursor.getColumnIndex(CardIdDBConfig.COL_CARD_TYPE)
            val idIndex = cursor.getColumnIndex(CardIdDBConfig.COL_CARD_ID)
            while (cursor.moveToNext()) {
                val type = cursor.getInt(typeIndex)
                val cardId = cursor.getInt(idIndex)
                output.add(CardIdInfo(type, cardId))
            }
        } catch (e: SQLiteException) {
            LogUtils.e(TAG, "loadAllCardId error: ${e.message}")
        } finally {
            cursor?.close()
        }
        return output
    }

    fun saveCardIds(list: List<CardIdInfo>) {
        var db: SQLiteDatabase? = null
        try {
            db = databaseHelper.writableDatabase
            db?.beginTransaction()
            // groupBy never makes an empty group, so maxByOrNull cannot return null here; an empty
            // list writes nothing and still commits.
            val typeToMaxCardId = list.groupBy { it.type }.mapValues { (_, group) ->
                group.maxByOrNull { it.cardId }!!
            }
            typeToMaxCardId.forEach { (_, maxCardIdInfo) ->
                val maxCardId = queryMaxCardIdAsCardType(db, maxCardIdInfo.type)
                // Example: the list holds (1,3), (1,7) and (2,2), and the table holds (1,5). Type
                // 1 becomes (1,7) because 7 > 5, and type 2 is inserted because the lookup gave
                // -1. An equal or smaller id leaves the type untouched.
                if (maxCardId < maxCardIdInfo.cardId) {
                    val deleteNum = db?.delete(
                        CardIdDBConfig.TABLE_NAME,
                        CardIdDBConfig.WHERE_CLAUSE_WITH_TYPE,
                        arrayOf(maxCardIdInfo.type.toString()),
                    )
                    // Zero is expected when the type had no rows yet, since the lookup then gave
                    // -1; it is only logged.
                    if (deleteNum == 0) {
                        LogUtils.w("Card", TAG, "delete error: type = ${maxCardIdInfo.type}")
                    }
                    val contentValues = ContentValues().apply {
                        put(CardIdDBConfig.COL_CARD_TYPE, maxCardIdInfo.type)
                        put(CardIdDBConfig.COL_CARD_ID, maxCardIdInfo.cardId)
                    }
                    val insertResult =
                        db?.insert(CardIdDBConfig.TABLE_NAME, null, contentValues)
                    if (insertResult == -1L) {
                        LogUtils.w(
                            "Card",
                            TAG,
                            "insert error: type = ${maxCardIdInfo.type}, cardId = ${maxCardIdInfo.cardId}",
                        )
                    }
                }
            }
            // If this is skipped, endTransaction rolls back. An exception skips it, so every
            // change made by this call is undone.
            db?.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            LogUtils.e(TAG, "saveCardIds error: ${e.message}")
        } finally {
            // db is still null if opening the database threw, so there is no transaction to end.
            db?.endTransaction()
        }
    }

    /**
     * Removes each exact type and id pair in one transaction. A pair that is not stored is only
     * logged.
     */
    fun deleteCardIds(list: List<CardIdInfo>) {
        var db: SQLiteDatabase? = null
        try {
            db = databaseHelper.writableDatabase
            db?.beginTransaction()
            list.forEach { cardId ->
                val deleteNum = db?.delete(
                    CardIdDBConfig.TABLE_NAME,
                    CardIdDBConfig.DELETE_WHERE_CLAUSE,
                    arrayOf(cardId.type.toString(), cardId.cardId.toString()),
                )
                if (deleteNum == 0) {
                    LogUtils.w(
                        "Card",
                        TAG,
                        "delete error: type = ${cardId.type}, cardId = ${cardId.cardId}",
                    )
                }
            }
            db?.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            LogUtils.e(TAG, "deleteCardIds error: ${e.message}")
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Scans every stored id of the type and returns the largest. Rows 4, 9 and 2 give 9. A query
     * error propagates to the caller's catch.
     */
    private fun queryMaxCardIdAsCardType(db: SQLiteDatabase?, type: Int): Int {
        // Stays -1 when the type has no rows or db is null, so any id above -1 then counts as
        // newer.
        var maxId = -1
        db?.query(
            CardIdDBConfig.TABLE_NAME,
            arrayOf(CardIdDBConfig.COL_CARD_ID),
            CardIdDBConfig.WHERE_CLAUSE_WITH_TYPE,
            arrayOf(type.toString()),
            null, null, null, null,
        )?.let { cursor ->
            while (cursor.moveToNext()) {
                val cardId = cursor.getInt(cursor.getColumnIndex(CardIdDBConfig.COL_CARD_ID))
                if (maxId < cardId) {
                    maxId = cardId
                }
            }
            // A failure to close is logged and does not affect the returned maximum.
            runCatching { cursor.close() }.onFailure { e: Throwable ->
                DebugLog2.logThrowable("queryMaxCardIdAsCardType, cursor close error: ", TAG, e)
            }
        }
        return maxId
    }

    companion object {
        private const val TAG = "CardIdDao"
    }
}
