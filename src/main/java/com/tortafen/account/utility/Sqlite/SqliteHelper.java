/*
 * Stores and reads JSON strings by key in tables reached through a content provider, keeping a
 * static in-memory map for each of three tables. insertOrUpdate asks query whether the key exists,
 * then updates or inserts, and writes the map only after the provider reports success. query
 * answers from the table's map when it can, otherwise reads the provider and stores what it found,
 * or "" on a miss. The maps are shared by every caller; they are emptied only by the observers
 * that registerContentObserver installs, so without that call cached values stay until
 * overwritten.
 */
package com.tortafen.account.utility.Sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.tortafen.api.utility.UtilityApi;

import java.util.HashMap;

public class SqliteHelper {
    public static String TAG = SqliteHelper.class.getSimpleName();

    /**
     * One map for each cached table, from the key column to its json value; updateCache fills them
     * and the observers empty them.
     */
    static HashMap<String, String> mHashMapCacheUser = new HashMap<>();
    static HashMap<String, String> mHashMapCachePlusService = new HashMap<>();
    static HashMap<String, String> mHashMapCacheNetworkLimit = new HashMap<>();

    public static String boolean2String(boolean isTrue) {
        // Encodes as "1" or "0", the only form string2Boolean reads as true or false.
        String value = (isTrue) ? "1":"0";
        return value;
    }

    public static boolean string2Boolean(String value) {
        // Only the exact string "1" gives true; values such as "true" or "yes", and anything
        // checkStringNotEmpty rejects, give false.
        return (UtilityApi.checkStringNotEmpty(value))?(value.equals("1")):false;
    }

    public static void registerContentObserver(Context context) {
        // With notifyForDescendants true, changes to any URI under the table URI also fire; each
        // Handler is created on the calling thread, and onChange empties the whole map, not just
        // the changed key.
        context.getContentResolver().registerContentObserver(ContentProviderUri.Entry.buildUri("userinfo_settings"), true, new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                mHashMapCacheUser.clear();
            }
        });

        context.getContentResolver().registerContentObserver(ContentProviderUri.Entry.buildUri("PLUS_SERVICE_SETTINGS"), true, new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                mHashMapCachePlusService.clear();
            }
        });

        context.getContentResolver().registerContentObserver(ContentProviderUri.Entry.buildUri(ContentProviderUri.Entry.TABLE_NAME_NETWORK_LIMIT), true, new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                mHashMapCacheNetworkLimit.clear();
            }
        });
    }

    /**
     * Writes jsonStr under key, updating an existing row or inserting a new one, and mirrors the
     * value into the table cache only when the provider call succeeds.
     */
    public static void insertOrUpdate(Context context, String tableName, String key, String jsonStr) {

        ContentValues contentValues = new ContentValues();
        // The same values go to update as well, so an updated row also gets a new _id.
        contentValues.put("_id", System.currentTimeMillis());
        contentValues.put("key", key);
        contentValues.put("json", jsonStr);

        try {
            // Existence comes from query, which may answer from the cache; a cached "" counts as
            // absent and leads to an insert.
            if(isDataExists(context, tableName, key)) {
                if(update(context, tableName, contentValues) > 0) {
                    updateCache(tableName, key, jsonStr);
                }
                else if(insert(context, tableName, contentValues)!=null) {
                    updateCache(tableName, key, jsonStr);
                }
            }
            else {
                if(insert(context, tableName, contentValues)!=null) {
                    updateCache(tableName, key, jsonStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public static String queryFromCache(String key) {
        String jsonStr = null;

        if(mHashMapCacheUser != null && mHashMapCacheUser.containsKey(key)) {
            jsonStr = mHashMapCacheUser.get(key);
        }
        else if(mHashMapCachePlusService != null && mHashMapCachePlusService.containsKey(key)) {
            jsonStr = mHashMapCachePlusService.get(key);
        }
        else if(mHashMapCacheNetworkLimit != null && mHashMapCacheNetworkLimit.containsKey(key)) {
            jsonStr = mHashMapCacheNetworkLimit.get(key);
        }

        return jsonStr;
    }

    /** The cache map of tableName; null for other tables, which are never cached. */
    @Nullable
    private static HashMap<String, String> tableCache(String tableName) {
        return tableName.equals("userinfo_settings") ? mHashMapCacheUser
                : tableName.equals("PLUS_SERVICE_SETTINGS") ? mHashMapCachePlusService
                : tableName.equals(ContentProviderUri.Entry.TABLE_NAME_NETWORK_LIMIT) ? mHashMapCacheNetworkLimit
                : null;
    }

    /**
     * Keys for tables other than the three cached ones are ignored.
     */
    public static void updateCache(String tableName, String key, String jsonStr) {
        HashMap<String, String> cache = tableCache(tableName);
        if(cache != null) cache.put(key, jsonStr);
    }

    public static String query(Context context, String tableName, String key) {
        // The cache is consulted before the table, using only the map of this tableName.
        HashMap<String, String> cache = tableCache(tableName);
        String jsonStr = cache != null ? cache.get(key) : null;
        if(jsonStr != null) {
            return jsonStr;
        }

        Cursor cursor = null;
        String[] projection = new String[]{"json"};
        String selectionClause = "key = ?";
        String[] selectionArgs = new String[]{key};

        try {
            // The key is bound as a selection argument; if several rows share the key, only the
            // first row's json is used.
            cursor = context.getContentResolver().query(ContentProviderUri.Entry.buildUri(tableName), projection, selectionClause, selectionArgs, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                jsonStr = cursor.getString(0);

                updateCache(tableName, key, jsonStr);

                Log.d(TAG, "query, TableName:" + tableName + ", key:" + key + ", jsonStr:" + jsonStr);
                return jsonStr;
            }
            else {
                // A miss caches "" so later lookups skip the provider, but the table cache then
                // returns "" instead of null, so query returns "" without querying again until
                // that table's observer clears the cache.
                updateCache(tableName, key, "");

                Log.e(TAG, "query failed, TableName:" + tableName + ", key:" + key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Reached after a miss or a provider exception, so callers get "" rather than null in both
        // cases.
        return "";
    }

    /**
     * True only when query yields a non-empty string, so a miss, a cached "" or a provider error
     * all give false.
     */
    public static boolean isDataExists(Context context, String tableName, String key) throws Exception {
        String jsonStr = query(context, tableName, key);
        return !TextUtils.isEmpty(jsonStr);
    }

    /**
     * Caches are not touched here; they are cleared only if a registered observer is notified of
     * the deletion.
     */
    public static int delete(Context context, String tableName, @Nullable String where, @Nullable String[] whereArgs) {
        return context.getContentResolver().delete(ContentProviderUri.Entry.buildUri(tableName), where, whereArgs);
    }

    private static Uri insert(Context context, String tableName, ContentValues contentValues) {
        return context.getContentResolver().insert(ContentProviderUri.Entry.buildUri(tableName), contentValues);
    }

    /**
     * Matches rows by the key stored in contentValues and returns the number of rows the provider
     * reports changed.
     */
    private static int update(Context context, String tableName, ContentValues contentValues) {
        String key = (String) contentValues.get("key");
        String selection = "key = ?";
        return context.getContentResolver().update(ContentProviderUri.Entry.buildUri(tableName), contentValues, selection, new String[]{key});
    }
}
