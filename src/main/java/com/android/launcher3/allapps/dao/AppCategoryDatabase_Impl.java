/*
 * Room database implementation for schema version 2, holding one table, `app_category`.
 * `createOpenHelper` supplies a `RoomOpenHelper` delegate that creates, drops and validates that
 * table and forwards create, open and destructive-migration events to registered callbacks. The
 * configured factory builds the SQLite helper. The DAO is created lazily, once per database
 * instance, by double-checked locking on a volatile field. `clearAllTables` empties the table in a
 * transaction, then checkpoints the write-ahead log and vacuums the file only when WAL is off.
 */
package com.android.launcher3.allapps.dao;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppCategoryDatabase_Impl extends AppCategoryDatabase {
    // Volatile so the double-checked read in `appCategoryDao` sees a fully constructed DAO.
    private volatile AppCategoryDao _appCategoryDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 passed here is the schema version the helper opens or migrates to.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // All three columns are NOT NULL, and a row is identified by its package and
                // component pair.
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_category` (`packageName` TEXT NOT NULL, `componentName` TEXT NOT NULL, `categoryType` TEXT NOT NULL, PRIMARY KEY(`packageName`, `componentName`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the same identity hash that is passed to `RoomOpenHelper` below, so the
                // stored hash can be compared on later opens.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4be4bbb8df8b14000148deda9972e40b')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops the table, then notifies every registered callback of the destructive
                // migration.
                db.execSQL("DROP TABLE IF EXISTS `app_category`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The opened database is stored and the invalidation tracker initialized before
                // callbacks run, so callbacks see a ready database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes FTS sync triggers before migrating.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(
                    SupportSQLiteDatabase db) {
                // Expected column layout: primary-key positions 1 and 2 order the composite key,
                // and 0 marks `categoryType` as outside the key. All three columns are NOT NULL
                // with no default.
                final HashMap<String, TableInfo.Column> _columnsAppCategory = new HashMap<String, TableInfo.Column>(3);
                _columnsAppCategory.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1, null, 1));
                _columnsAppCategory.put("componentName", new TableInfo.Column("componentName", "TEXT", true, 2, null, 1));
                _columnsAppCategory.put("categoryType", new TableInfo.Column("categoryType", "TEXT", true, 0, null, 1));
                final HashSet _foreignKeysAppCategory = new HashSet(0);
                final HashSet _indicesAppCategory = new HashSet(0);
                final TableInfo _infoAppCategory = new TableInfo("app_category", _columnsAppCategory, _foreignKeysAppCategory, _indicesAppCategory);
                // Reads the table's actual schema from the database. Any difference in columns,
                // keys or indices makes validation fail with the expected and found layouts in the
                // message.
                final TableInfo _existingAppCategory = TableInfo.read(db, "app_category");
                if (!_infoAppCategory.equals(_existingAppCategory)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_category(com.android.launcher3.allapps.dao.AppCategoryEntity).\n"
                            + " Expected:\n" + _infoAppCategory + "\n"
                            + " Found:\n" + _existingAppCategory);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "4be4bbb8df8b14000148deda9972e40b", "5defcd6d064b46a5ba1225aa0fd279dc");
        final Context _context = configuration.context;
        final String _name = configuration.name;
        // A null context throws before any helper is built.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // The database file name comes from the configuration.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openHelper).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views, so the tracker watches only `app_category`.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_category");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, because the delete and vacuum block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Deletes every row but keeps the table and its schema.
            _db.execSQL("DELETE FROM `app_category`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full checkpoint runs after the transaction ends, whether it succeeded or not.
            // VACUUM, which reclaims freed pages, runs only when write-ahead logging is disabled.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.isWriteAheadLoggingEnabled()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Maps the single DAO to its empty converter list.
        _typeConvertersMap.put(AppCategoryDao.class, AppCategoryDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are defined, so an empty list is returned.
        final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    @Override
    public AppCategoryDao appCategoryDao() {
        // Fast path with no lock once the DAO exists.
        if (_appCategoryDao != null) {
            return _appCategoryDao;
        } else {
            synchronized(this) {
                // Rechecked under the lock, so two threads racing past the first check still
                // create only one DAO.
                if(_appCategoryDao == null) {
                    _appCategoryDao = new AppCategoryDao_Impl(this);
                }
                return _appCategoryDao;
            }
        }
    }
}
