package com.android.launcher3.provider;

/** A set of utility methods for Launcher DB used for DB updates and migration. */
public class LauncherDbUtils {

    /** Utility class to simplify managing sqlite transactions. */
    public static class SQLiteTransaction implements AutoCloseable {
        private final android.database.sqlite.SQLiteDatabase mDb;

        public SQLiteTransaction(android.database.sqlite.SQLiteDatabase db) {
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

        public android.database.sqlite.SQLiteDatabase getDb() {
            return mDb;
        }
    }
}
