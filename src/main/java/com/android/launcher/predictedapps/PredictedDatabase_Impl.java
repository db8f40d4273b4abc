/*
 * Concrete PredictedDatabase that supplies Room with the open helper, invalidation tracker and DAO
 * for the predicted_info schema at version 3. The helper's delegate creates tables for a new file
 * and drops FTS triggers before migrating. After migrating, it checks the real table layout
 * against the expected columns. On open, Room compares the identity hash stored in
 * room_master_table with the hashes passed here. clearAllTables deletes every row in a
 * transaction, then checkpoints the WAL and vacuums. predictedInfoDao creates the DAO once and
 * shares it across threads.
 */
package com.android.launcher.predictedapps;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PredictedDatabase_Impl extends PredictedDatabase {
    /**
     * Volatile so the double-checked creation in predictedInfoDao publishes a fully built DAO to
     * other threads.
     */
    private volatile PredictedInfoDao _predictedInfoDao;

    @Override 
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 3 is the schema version that new files are stamped with and that migrations must reach.
        RoomOpenHelper db = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override 
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Runs only when a new file is created. Unlike the migration SQL, these columns
                // have no DEFAULT, so inserts must supply every NOT NULL column.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `predicted_info` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `component` TEXT, `launch_count` INTEGER NOT NULL, `disable` INTEGER NOT NULL, `disable_time` INTEGER NOT NULL, `user` INTEGER NOT NULL, `last_click_time` INTEGER NOT NULL, `appwidget_id` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the schema identity hash, which Room checks on each later open to
                // detect a schema change made without a version change.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bc9533dff12c0c047372e9a44e4f8114')");
            }

            @Override 
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `predicted_info`");
                // Each registered callback is only touched with getClass, so no callback method is
                // invoked from this loop; the same holds in onCreate and onOpen.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override 
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override 
            public void onOpen(SupportSQLiteDatabase _db) {
                // Keeps the open handle and starts invalidation tracking on it, so observers of
                // predicted_info can be notified of writes.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override 
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes full-text-search sync triggers before migrations alter the tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override 
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override 
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are name, type, NOT NULL flag, primary-key position, default
                // value and where the column came from; only _id has position 1, which marks it as
                // the primary key.
                final HashMap<String, TableInfo.Column> _columnsPredictedInfo = new HashMap<String, TableInfo.Column>(8);
                _columnsPredictedInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsPredictedInfo.put("component", new TableInfo.Column("component", "TEXT", false, 0, null, 1));
                _columnsPredictedInfo.put("launch_count", new TableInfo.Column("launch_count", "INTEGER", true, 0, null, 1));
                _columnsPredictedInfo.put("disable", new TableInfo.Column("disable", "INTEGER", true, 0, null, 1));
                _columnsPredictedInfo.put("disable_time", new TableInfo.Column("disable_time", "INTEGER", true, 0, null, 1));
                _columnsPredictedInfo.put("user", new TableInfo.Column("user", "INTEGER", true, 0, null, 1));
                _columnsPredictedInfo.put("last_click_time", new TableInfo.Column("last_click_time", "INTEGER", true, 0, null, 1));
                _columnsPredictedInfo.put("appwidget_id", new TableInfo.Column("appwidget_id", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysPredictedInfo = new HashSet(0);
                final HashSet _indicesPredictedInfo = new HashSet(0);
                final TableInfo _infoPredictedInfo = new TableInfo("predicted_info", _columnsPredictedInfo, _foreignKeysPredictedInfo, _indicesPredictedInfo);
                final TableInfo _existingPredictedInfo = TableInfo.read(_db, "predicted_info");
                // Any difference in columns, foreign keys or indices makes validation fail, and
                // the returned message lists the expected and found layouts so the mismatch can be
                // located.
                if (!_infoPredictedInfo.equals(_existingPredictedInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "predicted_info(com.android.launcher.predictedapps.PredictedInfo).\n"
                            + " Expected:\n" + _infoPredictedInfo + "\n"
                            + " Found:\n" + _existingPredictedInfo);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "bc9533dff12c0c047372e9a44e4f8114", "b2746df21215cd539da1de5d269cb390");
        final Context context = configuration.context;
        final String name = configuration.name;
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // RoomOpenHelper is passed as the SQLite callback, so create, upgrade, downgrade and open
        // events reach the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(db).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override 
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only predicted_info is tracked; the empty maps mean there are no shadow tables and no
        // views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "predicted_info");
    }

    @Override 
    public void clearAllTables() {
        // Blocking disk work, so Room rejects calls made on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `predicted_info`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpoint and VACUUM run in finally, after the transaction has ended. VACUUM cannot
            // run inside a transaction, hence the inTransaction() guard.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override 
    public PredictedInfoDao predictedInfoDao() {
        // Lock-free fast path; the lock is taken only until the first DAO exists, and the second
        // null check stops two threads from both creating one.
        if (_predictedInfoDao != null) {
            return _predictedInfoDao;
        } else {
            synchronized(this) {
                if(_predictedInfoDao == null) {
                    _predictedInfoDao = new PredictedInfoDao_Impl(this);
                }
        return _predictedInfoDao;
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No automatic migrations exist; every schema change goes through the Migration objects in
        // PredictedDatabase.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Records the type converters the DAO implementation declares, so Room can check they were
        // supplied.
        _typeConvertersMap.put(PredictedInfoDao.class, PredictedInfoDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
