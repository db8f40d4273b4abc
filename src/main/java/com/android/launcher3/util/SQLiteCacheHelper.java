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
        db.execSQL("DROP TABLE IF EXISTS " + mTableName);
        onCreateTable(db);
    }

    protected abstract void onCreateTable(SQLiteDatabase db);
}
