/*
 * Because close always ends the transaction, a try-with-resources block must call commit as its
 * last step. An exception thrown before that skips commit, so the block's writes are rolled back.
 */
package com.android.common.util;

import android.database.sqlite.SQLiteDatabase;

/**
 * A transaction on a database for try-with-resources: it begins on creation, commit() marks it
 * successful, and close() ends it (rolled back unless committed).
 */
public class SQLiteTransaction implements AutoCloseable {

    private final SQLiteDatabase mDb;

    public SQLiteTransaction(SQLiteDatabase db) {
        mDb = db;
        db.beginTransaction();
    }

    public void commit() {
        mDb.setTransactionSuccessful();
    }

    @Override
    public void close() {
        mDb.endTransaction();
    }
}
