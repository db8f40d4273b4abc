package com.tortafen.account.utility.Sqlite;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.tortafen.account.utility.SettingsManager;

public class ContentProviderUri {

    /**
     * Content provider authority.
     */
    protected static final String CONTENT_AUTHORITY = "com.android.launcher.tortafen";

    /**
     * Base URI. (content://com.android.launcher.tortafen)
     */
    protected static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Every table shares the same column pair, key and json, plus the _id column inherited from
     * BaseColumns.
     */
    public static final class Entry implements BaseColumns {

        public static final String COLUMN_NAME_KEY = "key";  //key
        public static final String COLUMN_NAME_JSON = "json"; //json

        //user info
        public static final String TABLE_NAME_USER = "userinfo_settings"; //userinfo_settings
        public static final String TABLE_NAME_PLUS_SERVICE = "PLUS_SERVICE_SETTINGS";
        /**
         * Reuses the SettingsManager preference name, so the table and the preference group always
         * carry the same name.
         */
        public static final String TABLE_NAME_NETWORK_LIMIT = SettingsManager.NetworkLimit.PREFS_NAME_NETWORK_LIMIT;

        public static Uri buildUri(String tableName) {
            return BASE_CONTENT_URI.buildUpon().appendPath(tableName).build();
        }

        public static Uri buildUri(String tableName, long id) {
            return ContentUris.withAppendedId(buildUri(tableName), id);
        }

    }

}
