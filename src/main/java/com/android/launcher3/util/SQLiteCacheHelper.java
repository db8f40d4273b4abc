/*
 * Wraps a SQLiteOpenHelper around a single table named at construction. Subclasses supply the
 * schema through onCreateTable, which runs on first creation and again after any version change.
 * Both upgrade and downgrade drop and recreate the table, losing every row. The database file is
 * opened lazily, by the first query, delete or insertOrReplace.
 */
package com.android.launcher3.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database holding one cache table; a change of version drops the table and creates it anew.
 */
public abstract class SQLiteCacheHelper {
    private final String mTableName;
    private final SQLiteOpenHelper mOpenHelper;

    public SQLiteCacheHelper(Context context, String name, int version, String tableName) {
        mTableName = tableName;
        // A null cursor factory means the default cursor is used.
        mOpenHelper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                onCreateTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                clearDB(db);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                clearDB(db);
            }
        };
    }

    private void clearDB(SQLiteDatabase db) {
        // IF EXISTS keeps the drop from failing when the table was never made, so onCreateTable
        // still runs afterwards.
        db.execSQL("DROP TABLE IF EXISTS " + mTableName);
        onCreateTable(db);
    }

    protected abstract void onCreateTable(SQLiteDatabase db);

    /** Rows of the cache table matching the selection, with the given columns. */
    public android.database.Cursor query(String[] columns, String selection, String[] selectionArgs) {
        // Unlike delete and insertOrReplace, this does not catch SQLiteException, so read failures
        // reach the caller. The caller owns the returned cursor and must close it.
        return mOpenHelper.getReadableDatabase().query(mTableName, columns, selection,
                selectionArgs, null, null, null);
    }

    /** Deletes the matching rows; a failing database is logged and left as it is. */
    public void delete(String whereClause, String[] whereArgs) {
        try {
            mOpenHelper.getWritableDatabase().delete(mTableName, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            android.util.Log.w("SQLiteCacheHelper", "delete failed in " + mTableName, e);
        }
    }

    /** Writes the row, replacing one with the same key; a failing database is logged. */
    public void insertOrReplace(android.content.ContentValues values) {
        try {
            // CONFLICT_REPLACE removes the row that clashes on a unique or primary key and inserts
            // the new one. A second write for the same key therefore replaces the first.
            mOpenHelper.getWritableDatabase().insertWithOnConflict(mTableName, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (android.database.sqlite.SQLiteException e) {
            android.util.Log.w("SQLiteCacheHelper", "insert failed in " + mTableName, e);
        }
    }

    public void close() {
        mOpenHelper.close();
    }
}
