/*
 * Wraps another Cursor and forwards every standard Cursor call to it unchanged, so position, close
 * state, observers and extras all live in the wrapped cursor. It also adds read-only accessors for
 * the search result columns "hitTerms", "score", "recallTypeStr" and "extends". Their column
 * indexes are found once at construction. Each accessor reads the row the wrapped cursor is
 * currently on, so a move method must place the cursor on a row first. A missing column gives 0.0,
 * an empty string or an empty array instead of an error.
 */
package com.oplus.dmp.sdk.search.engine

import android.content.ContentResolver
import android.database.CharArrayBuffer
import android.database.ContentObserver
import android.database.Cursor
import android.database.DataSetObserver
import android.net.Uri
import android.os.Bundle
import com.oplus.dmp.sdk.common.utils.CursorUtils
import com.oplus.dmp.sdk.index.config.DataType

/** A Cursor wrapper that also exposes the search result fields (hit terms, score, recall type, extends). */
class CustomCursor(private val delegated: Cursor) : Cursor {
    /**
     * getColumnIndex returns -1 for a missing column, and each accessor below checks for -1 before
     * reading. Because the lookup happens once, the column set must not change after construction.
     */
    private val hitTermFieldIndex = delegated.getColumnIndex("hitTerms")
    private val scoreFieldIndex = delegated.getColumnIndex("score")
    private val recallTypeStrIndex = delegated.getColumnIndex("recallTypeStr")
    private val extendIndex = delegated.getColumnIndex("extends")

    /**
     * A result without a "score" column scores 0.0 on every row. Otherwise the value is read as a
     * double from the current row.
     */
    val score: Double
        get() = if (scoreFieldIndex == -1) 0.0 else delegated.getDouble(scoreFieldIndex)

    /**
     * get extend by cursor
     * @return extend string (empty string if no this field)
     */
    val extend: String
        get() {
            // -1 means the wrapped cursor has no "extends" column, so the empty string is returned
            // and no cell is read.
            if (extendIndex == -1) {
                return ""
            }
            // The cell is read through CursorUtils.getValue with the string data type and turned
            // into text with toString.
            return CursorUtils.getValue(
                delegated,
                DataType.DATA_TYPE_STRING,
                extendIndex
            ).toString()
        }

    /**
     * get recall type by cursor
     * @return recall type string (empty string if no this field)
     */
    val recallTypeStr: String
        get() {
            // Same rule as extend: with no "recallTypeStr" column the result is the empty string.
            if (recallTypeStrIndex == -1) {
                return ""
            }
            return CursorUtils.getValue(
                delegated,
                DataType.DATA_TYPE_STRING,
                recallTypeStrIndex
            ).toString()
        }

    // 获取命中词的id列表
    val hitTermIds: IntArray
        get() =
            if (hitTermFieldIndex == -1) {
                // A missing column gives an empty array, so callers can loop over the result
                // without a null check.
                intArrayOf()
            } else {
                // CursorUtils.getHitTermIds turns the stored cell of the current row into the id
                // array.
                CursorUtils.getHitTermIds(delegated, hitTermFieldIndex)
            }

    override fun getString(index: Int): String {
        return delegated.getString(index)
    }

    override fun copyStringToBuffer(index: Int, buffer: CharArrayBuffer) {
        delegated.copyStringToBuffer(index, buffer)
    }

    override fun getShort(index: Int): Short {
        return delegated.getShort(index)
    }

    override fun getInt(index: Int): Int {
        return delegated.getInt(index)
    }

    override fun getLong(index: Int): Long {
        return delegated.getLong(index)
    }

    override fun getFloat(index: Int): Float {
        return delegated.getFloat(index)
    }

    override fun getDouble(index: Int): Double {
        return delegated.getDouble(index)
    }

    /**
     * This is an extra helper, not part of the Cursor interface. It reads the column as a long, so
     * 0 is false and any other value, such as 1 or -1, is true.
     */
    fun getBoolean(index: Int): Boolean {
        return delegated.getLong(index) != 0L
    }

    override fun getBlob(index: Int): ByteArray {
        return delegated.getBlob(index)
    }

    override fun getColumnNames(): Array<String> {
        return delegated.columnNames
    }

    override fun getColumnIndex(columnName: String): Int {
        return delegated.getColumnIndex(columnName)
    }

    override fun getColumnIndexOrThrow(columnName: String): Int {
        return delegated.getColumnIndexOrThrow(columnName)
    }

    override fun getColumnName(columnIndex: Int): String {
        return delegated.getColumnName(columnIndex)
    }

    override fun getColumnCount(): Int {
        return delegated.columnCount
    }

    /**
     * Closing the wrapper closes the wrapped cursor, after which the search accessors above can no
     * longer read rows.
     */
    override fun close() {
        delegated.close()
    }

    override fun deactivate() {
        delegated.deactivate()
    }

    override fun requery(): Boolean {
        return delegated.requery()
    }

    override fun getCount(): Int {
        return delegated.count
    }

    override fun getPosition(): Int {
        return delegated.position
    }

    /**
     * Every move changes the wrapped cursor's position, and that is the row the search accessors
     * read from.
     */
    override fun move(offset: Int): Boolean {
        return delegated.move(offset)
    }

    override fun moveToFirst(): Boolean {
        return delegated.moveToFirst()
    }

    override fun moveToLast(): Boolean {
        return delegated.moveToLast()
    }

    override fun moveToNext(): Boolean {
        return delegated.moveToNext()
    }

    override fun moveToPrevious(): Boolean {
        return delegated.moveToPrevious()
    }

    override fun isFirst(): Boolean {
        return delegated.isFirst
    }

    override fun isLast(): Boolean {
        return delegated.isLast
    }

    override fun isBeforeFirst(): Boolean {
        return delegated.isBeforeFirst
    }

    override fun isAfterLast(): Boolean {
        return delegated.isAfterLast
    }

    override fun isNull(columnIndex: Int): Boolean {
        return delegated.isNull(columnIndex)
    }

    override fun getType(index: Int): Int {
        return delegated.getType(index)
    }

    override fun moveToPosition(position: Int): Boolean {
        return delegated.moveToPosition(position)
    }

    /**
     * Extras are stored on the wrapped cursor, so reading them from either object gives the same
     * Bundle.
     */
    override fun setExtras(extras: Bundle) {
        delegated.extras = extras
    }

    override fun getExtras(): Bundle {
        return delegated.extras
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        delegated.unregisterDataSetObserver(observer)
    }

    override fun unregisterContentObserver(observer: ContentObserver) {
        delegated.unregisterContentObserver(observer)
    }

    override fun respond(extras: Bundle): Bundle {
        return delegated.respond(extras)
    }

    override fun isClosed(): Boolean {
        return delegated.isClosed
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {
        delegated.registerDataSetObserver(observer)
    }

    override fun registerContentObserver(observer: ContentObserver) {
        delegated.registerContentObserver(observer)
    }

    override fun setNotificationUri(resolver: ContentResolver, uri: Uri) {
        delegated.setNotificationUri(resolver, uri)
    }

    override fun getWantsAllOnMoveCalls(): Boolean {
        return delegated.wantsAllOnMoveCalls
    }

    override fun getNotificationUri(): Uri? {
        return delegated.notificationUri
    }
}
