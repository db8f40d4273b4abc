/*
 * Process-wide registry of DmpDatabase objects, reached through a lazily created singleton. Each
 * database is stored under a key built from its donating app and database name joined by "#".
 * Callers add, fetch, replace or remove entries by that pair, and getAllDatabases exposes the live
 * map.
 */
package com.oplus.dmp.sdk.appsearch;

import androidx.transition.StringLabelBuilderFactory;

import com.oplus.dmp.sdk.common.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class DmpDatabaseManager {
    private static final String TAG = "DmpDatabaseManager";

    /**
     * Keyed by donateApp, "#" and databaseName; add, get, remove and update must all build the
     * same key to reach one entry.
     */
    private Map<String, DmpDatabase> mDatabases;

    /**
     * volatile makes sure the double-checked locking in getInstance cannot hand out a partly
     * constructed manager to another thread.
     */
    private static volatile DmpDatabaseManager sInstance;

    private DmpDatabaseManager() {
        mDatabases = new HashMap<>();
    }

    public static DmpDatabaseManager getInstance() {
        if (sInstance == null) {
            synchronized (DmpDatabaseManager.class) {
                if (sInstance == null) {
                    sInstance = new DmpDatabaseManager();
                }
            }
        }
        return sInstance;
    }

    public void addDatabase(String donateApp, String databaseName) {
        String key = StringLabelBuilderFactory.join(donateApp, "#", databaseName);

        // An existing entry is kept as is, so adding the same pair again does not reset its
        // schemas or whitelist.
        if (mDatabases.containsKey(key)) {
            return;
        }

        mDatabases.put(key, new DmpDatabase(donateApp, databaseName));
    }

    public void clear() {
        mDatabases.clear();
    }

    public Map<String, DmpDatabase> getAllDatabases() {
        return mDatabases;
    }

    public DmpDatabase getDatabase(String donateApp, String databaseName) {
        String key = StringLabelBuilderFactory.join(donateApp, "#", databaseName);

        return mDatabases.get(key);
    }

    public void removeDatabase(String donateApp, String databaseName) {
        String key = StringLabelBuilderFactory.join(donateApp, "#", databaseName);
        mDatabases.remove(key);
    }

    @Override
    public String toString() {
        return "DatabaseManager{" +
                "databases=" + mDatabases +
                '}';
    }

    public void updateDatabase(DmpDatabase database) {
        // Builds the key from the database's own fields and replaces any entry under it, unlike
        // addDatabase, which leaves an existing entry in place.
        String key = database.getDonateApp() + "#" + database.getDatabaseName();
        Logger.i(TAG, "updateDatabase: key = " + key + ", database = " + database);
        mDatabases.put(key, database);
    }
}
