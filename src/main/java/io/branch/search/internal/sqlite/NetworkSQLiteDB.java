package io.branch.search.internal.sqlite;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import io.branch.search.DataUsage;
import io.branch.search.DataUsageDao;

/**
 * This class is used to store network usage information in a persistent local SQLite database.
 */
@Database(entities = {DataUsage.class}, version = 1, exportSchema = false)
public abstract class NetworkSQLiteDB extends RoomDatabase {
    // Version 1 must match the version passed to the open helper delegate in NetworkSQLiteDB_Impl.
    public abstract DataUsageDao dataUsageDao();
}
