/*
 * A Room database implementation for one table, taskbar_compatible_apps, whose rows hold
 * packageName, activityName, selfDisplayTimes and a text id. createOpenHelper wires a
 * schema-version-2 delegate that creates the table, records the schema identity hash in
 * room_master_table and, on open, checks the on-disk table against the expected columns. The DAO
 * is created lazily and then shared. clearAllTables empties the table, then checkpoints the
 * write-ahead log and may VACUUM.
 */
package com.android.launcher3.popup.taskbarcompatiblefilter;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import com.android.launcher3.popup.taskbarcompatiblefilter.dao.CompatibleAppsDao;
import com.android.launcher3.popup.taskbarcompatiblefilter.dao.CompatibleAppsDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t2.d_2;

public final class CompatibleAppsDB_Impl extends CompatibleAppsDB {
    /**
     * The cached DAO is volatile so that the unlocked read in getCompatibleAppsDao sees a fully
     * built instance once another thread has set it.
     */
    private volatile CompatibleAppsDao _compatibleAppsDao;

    @Override
    public void clearAllTables() {
        // Must be called off the main thread.
        super.assertNotMainThread();
        t2.b_2 db = super.getOpenHelper().O();
        try {
            // The DELETE runs in a transaction that endTransaction in the finally block always
            // closes, committing only if setTransactionSuccessful was reached.
            super.beginTransaction();
            db.g("DELETE FROM `taskbar_compatible_apps`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction, a full WAL checkpoint writes logged pages back to the main
            // database file, and VACUUM runs only when the check on db returns false.
            db.P("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.S()) {
                db.g("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // The empty shadow-table and view maps mean invalidation is tracked for the single table
        // name given.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "taskbar_compatible_apps");
    }

    @Override
    public d_2 createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate version 2 is the schema version. The two hash strings are the identity and
        // legacy hashes that RoomOpenHelper compares against room_master_table to detect a schema
        // change.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(t2.b_2 _db) {
                // Rows are keyed by the text id alone, so packageName and activityName may repeat
                // across rows.
                _db.g("CREATE TABLE IF NOT EXISTS `taskbar_compatible_apps` (`packageName` TEXT NOT NULL, `activityName` TEXT NOT NULL, `selfDisplayTimes` INTEGER NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
                _db.g("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash in room_master_table's single fixed row, which later
                // opens compare with the hash passed to RoomOpenHelper.
                _db.g("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fd328640793c54b0d3d97638fb88b0b4')");
            }

            @Override
            public void dropAllTables(t2.b_2 _db) {
                _db.g("DROP TABLE IF EXISTS `taskbar_compatible_apps`");
                if (CompatibleAppsDB_Impl.this.mCallbacks != null) {
                    int size = CompatibleAppsDB_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < size; _i++) {
                        ((RoomDatabase.Callback) CompatibleAppsDB_Impl.this.mCallbacks.get(_i)).getClass();
                    }
                }
            }

            @Override
            public void onCreate(t2.b_2 _db) {
                if (CompatibleAppsDB_Impl.this.mCallbacks != null) {
                    int size = CompatibleAppsDB_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < size; _i++) {
                        ((RoomDatabase.Callback) CompatibleAppsDB_Impl.this.mCallbacks.get(_i)).getClass();
                    }
                }
            }

            @Override
            public void onOpen(t2.b_2 _db) {
                // Keeps the opened database and starts invalidation tracking on it before any
                // registered callbacks are visited.
                CompatibleAppsDB_Impl.this.mDatabase = _db;
                CompatibleAppsDB_Impl.this.internalInitInvalidationTracker(_db);
                if (CompatibleAppsDB_Impl.this.mCallbacks != null) {
                    int size = CompatibleAppsDB_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < size; _i++) {
                        ((RoomDatabase.Callback) CompatibleAppsDB_Impl.this.mCallbacks.get(_i)).getClass();
                    }
                }
            }

            @Override
            public void onPostMigrate(t2.b_2 _db) {
            }

            @Override
            public void onPreMigrate(t2.b_2 _db) {
                o2.c_2.a(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(t2.b_2 _db) {
                // The expected layout mirrors createAllTables: four NOT NULL columns, with id the
                // only one given 1 as its first argument, matching its place as the sole PRIMARY
                // KEY column.
                HashMap _columnsTaskbarCompatibleApps = new HashMap(4);
                _columnsTaskbarCompatibleApps.put("packageName", new o2.d_2.a_2(0, "packageName", "TEXT", null, 1, true));
                _columnsTaskbarCompatibleApps.put("activityName", new o2.d_2.a_2(0, "activityName", "TEXT", null, 1, true));
                _columnsTaskbarCompatibleApps.put("selfDisplayTimes", new o2.d_2.a_2(0, "selfDisplayTimes", "INTEGER", null, 1, true));
                _columnsTaskbarCompatibleApps.put("id", new o2.d_2.a_2(1, "id", "TEXT", null, 1, true));
                HashSet _foreignKeysTaskbarCompatibleApps = new HashSet(0);
                HashSet _indicesTaskbarCompatibleApps = new HashSet(0);
                o2.d_2 _infoTaskbarCompatibleApps = new o2.d_2("taskbar_compatible_apps", _columnsTaskbarCompatibleApps, _foreignKeysTaskbarCompatibleApps, _indicesTaskbarCompatibleApps);
                o2.d_2 _existingTaskbarCompatibleApps = o2.d_2.a(_db, "taskbar_compatible_apps");
                // Any difference between the expected and actual table info fails validation, and
                // the message carries both descriptions.
                if (!_infoTaskbarCompatibleApps.equals(_existingTaskbarCompatibleApps)) {
                    return new RoomOpenHelper.ValidationResult(false, "taskbar_compatible_apps(com.android.launcher3.popup.taskbarcompatiblefilter.entity.CompatibleAppInfo).\n Expected:\n" + _infoTaskbarCompatibleApps + "\n Found:\n" + _existingTaskbarCompatibleApps);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "fd328640793c54b0d3d97638fb88b0b4", "0c0ce77e300e948e26e8a9524d15de48");
        // A null context stops creation with IllegalArgumentException; otherwise the helper is
        // built from the context, the configuration's string value and the callback.
        Context _context = configuration.b;
        String str = configuration.c;
        if (_context != null) {
            return configuration.a.a(new d_2.b_2(_context, str, callback));
        }
        throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }

    @Override
    public List<n2.b_2> getAutoMigrations(Map<Class<? extends n2.a_2>, n2.a_2> autoMigrationSpecs) {
        // No auto-migrations are declared, so schema changes rely on the migration setup outside
        // this class.
        return Arrays.asList(new n2.b_2[0]);
    }

    @Override
    public CompatibleAppsDao getCompatibleAppsDao() {
        CompatibleAppsDao compatibleAppsDao;
        // Double-checked lazy creation: the fast path skips locking once the DAO exists, and the
        // synchronized block ensures only one CompatibleAppsDao_Impl is created.
        if (this._compatibleAppsDao != null) {
            return this._compatibleAppsDao;
        }
        synchronized (this) {
            if (this._compatibleAppsDao == null) {
                this._compatibleAppsDao = new CompatibleAppsDao_Impl(this);
            }
            compatibleAppsDao = this._compatibleAppsDao;
        }
        return compatibleAppsDao;
    }

    @Override
    public Set<Class<? extends n2.a_2>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map map = new HashMap();
        // Declares the type converters the DAO needs, as reported by CompatibleAppsDao_Impl, so
        // Room can supply them.
        map.put(CompatibleAppsDao.class, CompatibleAppsDao_Impl.getRequiredConverters());
        return map;
    }
}
