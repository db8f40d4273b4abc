/*
 * Helpers for upgrading and migrating the launcher database. They check for tables and columns,
 * drop and create the favorites table, and read one integer column into an IntArray.
 * SQLiteTransaction begins a transaction when it is built and ends it on close, so it fits
 * try-with-resources; changes persist only when commit is called first.
 */
package com.android.launcher3.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.util.IntArray;

/** A set of utility methods for Launcher DB used for DB updates and migration. */
public class LauncherDbUtils {

    /** Whether the table exists. */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        // Looks the name up in SQLite's schema catalog with the name bound as an argument; any
        // matching row counts as the table existing.
        try (Cursor c = db.query(true, "sqlite_master", new String[] {"tbl_name"},
                "tbl_name = ?", new String[] {tableName},
                null, null, null, null, null)) {
            return c.getCount() > 0;
        }
    }

    /** Whether the table has the column. */
    public static boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
        // Checked first, since querying a missing table would throw.
        if (!tableExists(db, tableName)) {
            return false;
        }
        // A limit of 0 returns no rows, but the cursor still carries the table's column names, so
        // no rows are read.
        try (Cursor c = db.query(tableName, null, null, null, null, null, null, "0")) {
            return c.getColumnIndex(fieldName) >= 0;
        }
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        // IF EXISTS makes dropping a missing table a no-op instead of an error.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /** Returns an int array of the column's values in the rows the selection matches. */
    public static IntArray queryIntArray(boolean distinct, SQLiteDatabase db, String tableName,
            String columnName, String selection, String groupBy, String orderBy) {
        IntArray out = new IntArray();
        // Only one column is requested, so each row's value is at index 0; the selection takes no
        // bound arguments, and no match gives an empty array.
        try (Cursor c = db.query(distinct, tableName, new String[] {columnName}, selection, null,
                groupBy, null, orderBy, null)) {
            while (c.moveToNext()) {
                out.add(c.getInt(0));
            }
        }
        return out;
    }

    /** Creates the favorites table of the given name (if missing when optional). */
    public static void addFavoritesTable(SQLiteDatabase db, String tableName, long myProfileId,
            boolean optional) {
        // When not optional, creating a table that already exists fails with an exception.
        String ifNotExists = optional ? " IF NOT EXISTS " : "";
        // profileId defaults to the given profile id, written into the SQL, so rows inserted
        // without a profile belong to it; appWidgetId defaults to -1 for rows with no widget.
        db.execSQL("CREATE TABLE " + ifNotExists + tableName + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "title TEXT,"
                + "intent TEXT,"
                + "container INTEGER,"
                + "screen INTEGER,"
                + "cellX INTEGER,"
                + "cellY INTEGER,"
                + "spanX INTEGER,"
                + "spanY INTEGER,"
                + "itemType INTEGER,"
                + "appWidgetId INTEGER NOT NULL DEFAULT -1,"
                + "iconPackage TEXT,"
                + "iconResource TEXT,"
                + "icon BLOB,"
                + "appWidgetProvider TEXT,"
                + "modified INTEGER NOT NULL DEFAULT 0,"
                + "restored INTEGER NOT NULL DEFAULT 0,"
                + "profileId INTEGER DEFAULT " + myProfileId + ","
                + "rank INTEGER NOT NULL DEFAULT 0,"
                + "options INTEGER NOT NULL DEFAULT 0"
                + ");");
    }

    /** Utility class to simplify managing sqlite transactions. */
    public static class SQLiteTransaction extends android.os.Binder implements AutoCloseable {
        private final SQLiteDatabase mDb;

        public SQLiteTransaction(SQLiteDatabase db) {
            mDb = db;
            // The transaction begins here, so it must be closed on every path, which
            // try-with-resources ensures.
            db.beginTransaction();
        }

        public void commit() {
            // Only marks the transaction successful; the changes are written when close ends it,
            // and closing without commit rolls them back.
            mDb.setTransactionSuccessful();
        }

        @Override
        public void close() {
            mDb.endTransaction();
        }

        public SQLiteDatabase getDb() {
            return mDb;
        }
    }
}
