/*
 * Room database for network usage with a single data_usage table. The open helper creates the
 * table, checks an existing schema against the expected columns and keys, and forwards create and
 * open events to any registered callbacks. The invalidation tracker watches the same table.
 * clearAllTables empties it inside a transaction and then reclaims space, and the DAO is built
 * lazily on first request.
 */
package io.branch.search.internal.sqlite;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import io.branch.search.DataUsageDao;
import io.branch.search.DataUsageDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class NetworkSQLiteDB_Impl extends NetworkSQLiteDB {
  /**
   * Volatile so that the unlocked read in dataUsageDao sees a fully built instance published by
   * another thread.
   */
  public volatile DataUsageDao daoInstance;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite primary key allows only one usage row for each date, channel and
        // connection type combination.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_usage` (`date` TEXT NOT NULL, `channel` TEXT NOT NULL, `connection_type` TEXT NOT NULL, `usage` INTEGER NOT NULL, PRIMARY KEY(`date`, `channel`, `connection_type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42, so reopening the database rewrites the
        // same row instead of adding another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d06293dca33f06a48d8f8079e016bed6\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `data_usage`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were added to the database, so the loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database and invalidation tracker are set up before user callbacks run, so those
        // callbacks can already issue queries.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes name, type, not-null flag and primary key position, where 1 to 3 order
        // the key columns and 0 marks usage as outside the key.
        final HashMap<String, TableInfo.Column> _columnsDataUsage = new HashMap<String, TableInfo.Column>(4);
        _columnsDataUsage.put("date", new TableInfo.Column("date", "TEXT", true, 1));
        _columnsDataUsage.put("channel", new TableInfo.Column("channel", "TEXT", true, 2));
        _columnsDataUsage.put("connection_type", new TableInfo.Column("connection_type", "TEXT", true, 3));
        _columnsDataUsage.put("usage", new TableInfo.Column("usage", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataUsage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataUsage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataUsage = new TableInfo("data_usage", _columnsDataUsage, _foreignKeysDataUsage, _indicesDataUsage);
        final TableInfo _existingDataUsage = TableInfo.read(_db, "data_usage");
        // Any difference in columns, types, key order, foreign keys or indices stops the open with
        // this exception instead of running against a wrong schema.
        if (! _infoDataUsage.equals(_existingDataUsage)) {
          throw new IllegalStateException("Migration didn't properly handle data_usage(io.branch.search.internal.sqlite.DataUsage).\n"
                  + " Expected:\n" + _infoDataUsage + "\n"
                  + " Found:\n" + _existingDataUsage);
        }
      }
    }, "d06293dca33f06a48d8f8079e016bed6", "64a5811d0582d0ce2cce915f424cf7c0");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "data_usage");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread, because it blocks on disk writes.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `data_usage`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction commits only when it was marked successful; otherwise the delete is
      // rolled back.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DataUsageDao dataUsageDao() {
    // The fast path reads without a lock; only the first callers synchronize, and the second null
    // check stops two of them from each building an instance.
    if (daoInstance != null) {
      return daoInstance;
    } else {
      synchronized(this) {
        if(daoInstance == null) {
          daoInstance = new DataUsageDaoImpl(this);
        }
        return daoInstance;
      }
    }
  }
}
