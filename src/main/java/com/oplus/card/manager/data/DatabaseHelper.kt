/*
 * Opens the card id SQLite database at version 1 and creates its only table when the database file
 * is first created.
 */
package com.oplus.card.manager.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper(context: Context) : SQLiteOpenHelper(
    context,
    CardIdDBConfig.DATABASE_NAME,
    null,
    CardIdDBConfig.VERSION,
) {
    /**
     * SQLiteOpenHelper calls this only when the database is first created, not on each open.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db ?: return
        createCardIdTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    private fun createCardIdTable(db: SQLiteDatabase) {
        db.execSQL(CardIdDBConfig.CREATE_TABLE_SQL)
    }
}
