/*
 * Supplies a Room database holding a single UpkEntity table. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops and validates that table and records the identity
 * hash. onOpen stores the opened database and initialises the invalidation tracker, which watches
 * only UpkEntity. upkDao lazily builds one shared UpkDaoImpl, and clearAllTables empties the table
 * off the main thread. No auto-migrations, migration specs or type converters are declared.
 */
package com.garsatia.server.content.upkmanage.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.UpkDao;
import dao.UpkDaoImpl;

public final class SeedlingDatabase_Impl extends SeedlingDatabase {

    /**
     * Cached DAO. It is volatile so that a thread reading it as non-null in upkDao sees a fully
     * constructed instance without taking the lock.
     */
    public volatile UpkDaoImpl upkDaoImpl;

    @Override
    public final t2.d_2 createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate gets 4 as its schema version. The first hash string passed after it is the
        // same identity hash that createAllTables writes into room_master_table, so the stored and
        // expected hash agree for this schema.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {

            @Override
            public final void createAllTables(t2.b_2 supportSQLiteDatabase) {
                // NOT NULL is declared on the integer columns _id, version_code, last_launch_time,
                // install_time, use_template and need_delete. The last two default to -1, so
                // inserts that omit them still satisfy NOT NULL.
                supportSQLiteDatabase.g("CREATE TABLE IF NOT EXISTS `UpkEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_id` TEXT, `hashed_service_id` TEXT, `package_name` TEXT, `label` TEXT, `icons` TEXT, `version_code` INTEGER NOT NULL, `version_name` TEXT, `files_directory_path` TEXT, `last_launch_time` INTEGER NOT NULL, `click_json_string` TEXT, `host_package_name` TEXT, `host_component_name` TEXT, `install_time` INTEGER NOT NULL, `use_template` INTEGER NOT NULL DEFAULT -1, `need_delete` INTEGER NOT NULL DEFAULT -1)");
                supportSQLiteDatabase.g("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on primary key 42 keeps a single row, so running this again
                // rewrites the hash instead of adding rows.
                supportSQLiteDatabase.g("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '465943d8479475d90b62886a73327eef')");
            }

            @Override
            public final void dropAllTables(t2.b_2 supportSQLiteDatabase) {
                // Only UpkEntity is dropped; room_master_table is left in place.
                supportSQLiteDatabase.g("DROP TABLE IF EXISTS `UpkEntity`");
                if (SeedlingDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < SeedlingDatabase_Impl.this.mCallbacks.size(); i++) {
                        ((RoomDatabase.Callback) SeedlingDatabase_Impl.this.mCallbacks.get(i)).getClass();
                    }
                }
            }

            @Override
            public final void onCreate(t2.b_2 supportSQLiteDatabase) {
                if (SeedlingDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < SeedlingDatabase_Impl.this.mCallbacks.size(); i++) {
                        ((RoomDatabase.Callback) SeedlingDatabase_Impl.this.mCallbacks.get(i)).getClass();
                    }
                }
            }

            @Override
            public final void onOpen(t2.b_2 supportSQLiteDatabase) {
                // mDatabase is set first, so the invalidation tracker is initialised against the
                // same database object this class now holds.
                SeedlingDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                SeedlingDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (SeedlingDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < SeedlingDatabase_Impl.this.mCallbacks.size(); i++) {
                        ((RoomDatabase.Callback) SeedlingDatabase_Impl.this.mCallbacks.get(i)).getClass();
                    }
                }
            }

            @Override
            public final void onPreMigrate(t2.b_2 supportSQLiteDatabase) {
                o2.c_2.a(supportSQLiteDatabase);
            }

            @Override
            public final void onPostMigrate(t2.b_2 supportSQLiteDatabase) {
            }

            // Compares the expected UpkEntity schema with the table found in the database
            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(t2.b_2 supportSQLiteDatabase) {
                HashMap hashMap = new HashMap<>(16);
                // The last argument is true exactly where the CREATE statement says NOT NULL, and
                // use_template and need_delete carry the "-1" default text. The expected table
                // therefore mirrors createAllTables, and any change to one must be made in the
                // other, or validation fails.
                hashMap.put("_id", new o2.d_2.a_2(1, "_id", "INTEGER", null, 1, true));
                hashMap.put("service_id", new o2.d_2.a_2(0, "service_id", "TEXT", null, 1, false));
                hashMap.put("hashed_service_id", new o2.d_2.a_2(0, "hashed_service_id", "TEXT", null, 1, false));
                hashMap.put("package_name", new o2.d_2.a_2(0, "package_name", "TEXT", null, 1, false));
                hashMap.put("label", new o2.d_2.a_2(0, "label", "TEXT", null, 1, false));
                hashMap.put("icons", new o2.d_2.a_2(0, "icons", "TEXT", null, 1, false));
                hashMap.put("version_code", new o2.d_2.a_2(0, "version_code", "INTEGER", null, 1, true));
                hashMap.put("version_name", new o2.d_2.a_2(0, "version_name", "TEXT", null, 1, false));
                hashMap.put("files_directory_path", new o2.d_2.a_2(0, "files_directory_path", "TEXT", null, 1, false));
                hashMap.put("last_launch_time", new o2.d_2.a_2(0, "last_launch_time", "INTEGER", null, 1, true));
                hashMap.put("click_json_string", new o2.d_2.a_2(0, "click_json_string", "TEXT", null, 1, false));
                hashMap.put("host_package_name", new o2.d_2.a_2(0, "host_package_name", "TEXT", null, 1, false));
                hashMap.put("host_component_name", new o2.d_2.a_2(0, "host_component_name", "TEXT", null, 1, false));
                hashMap.put("install_time", new o2.d_2.a_2(0, "install_time", "INTEGER", null, 1, true));
                hashMap.put("use_template", new o2.d_2.a_2(0, "use_template", "INTEGER", "-1", 1, true));
                hashMap.put("need_delete", new o2.d_2.a_2(0, "need_delete", "INTEGER", "-1", 1, true));
                HashSet hashSet = new HashSet<>(0);
                HashSet hashSet2 = new HashSet<>(0);
                o2.d_2 expected = new o2.d_2("UpkEntity", hashMap, hashSet, hashSet2);
                o2.d_2 found = o2.d_2.a(supportSQLiteDatabase, "UpkEntity");
                if (expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // On a mismatch, the message names the entity class and prints the expected and
                // found descriptions one after the other, so the differing column can be spotted.
                StringBuilder sb = new StringBuilder();
                sb.append("UpkEntity(com.garsatia.server.content.upkmanage.entity.UpkEntity).\n Expected:\n");
                sb.append(expected);
                sb.append("\n Found:\n");
                sb.append(found);
                return new RoomOpenHelper.ValidationResult(false, sb.toString());
            }
        }, "465943d8479475d90b62886a73327eef", "c3b48c64b8aa14362eba6921952d080d");
        Context context = configuration.b;
        String name = configuration.c;
        // The Context read from the configuration must be non-null. Otherwise an
        // IllegalArgumentException is thrown after the RoomOpenHelper is created but before it is
        // wrapped and returned.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        return configuration.a.a(new t2.d_2.b_2(context, name, roomOpenHelper));
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Only UpkEntity is observed. Both maps are empty, so no shadow tables or views are
        // registered.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "UpkEntity");
    }

    @Override
    public final void clearAllTables() {
        // Rejects calls on the main thread, since the delete, checkpoint and VACUUM below block.
        super.assertNotMainThread();
        t2.b_2 writableDb = super.getOpenHelper().O();
        try {
            // setTransactionSuccessful is reached only if the DELETE completes. If the DELETE
            // throws, endTransaction in finally rolls back and the rows stay.
            super.beginTransaction();
            writableDb.g("DELETE FROM `UpkEntity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The transaction is ended first because SQLite cannot VACUUM inside an open
            // transaction. The checkpoint runs even when the DELETE failed, and the object it
            // returns is closed at once.
            writableDb.P("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDb.S()) {
                writableDb.g("VACUUM");
            }
        }
    }

    @Override
    public final List<n2.b_2> getAutoMigrations(Map<Class<? extends n2.a_2>,
            n2.a_2> autoMigrationSpecsMap) {
        // No auto-migrations are declared, and getRequiredAutoMigrationSpecs below correspondingly
        // requires no specs.
        return Arrays.asList();
    }

    @Override
    public final Set<Class<? extends n2.a_2>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public final UpkDao upkDao() {
        // Double-checked locking: the unsynchronized read serves every call after the first. The
        // second check inside the lock stops two racing threads from each building a UpkDaoImpl,
        // so all callers share one instance bound to this database.
        if (this.upkDaoImpl != null) {
            return this.upkDaoImpl;
        } else {
            synchronized (this) {
                if (this.upkDaoImpl == null) {
                    this.upkDaoImpl = new UpkDaoImpl(this);
                }
                return this.upkDaoImpl;
            }
        }
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap<>();
        // UpkDao is mapped to an empty list, meaning it requires no type converters.
        hashMap.put(UpkDao.class, Collections.emptyList());
        return hashMap;
    }
}
