package com.android.launcher3;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

/**
 * Settings related utilities.
 */
public class LauncherSettings {

    /**
     * Favorites.
     */
    public static final class Favorites {

        public static final String TABLE_NAME = "favorites";
        public static final String AUTHORITY = "com.android.launcher.settings";

        /** The content:// style URL for "favorites" table */
        /** Repointed by OplusLauncherDbUtils.updateFavoritesContentUri when the launcher mode changes. */
        public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String _ID = "_id";
        public static final String TITLE = "title";
        public static final String INTENT = "intent";
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String CELL_X = CELLX;
        public static final String CELL_Y = CELLY;
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String RANK = "rank";
        public static final String ITEM_TYPE = "itemType";
        public static final String PROFILE_ID = "profileId";
        public static final String APPWIDGET_ID = "appWidgetId";
        public static final String APPWIDGET_PROVIDER = "appWidgetProvider";
        public static final String RESTORED = "restored";
        public static final String ICON = "icon";
        public static final String ICON_PACKAGE = "iconPackage";
        public static final String ICON_RESOURCE = "iconResource";
        public static final String OPTIONS = "options";
        public static final String MODIFIED = "modified";

        public static final int CONTAINER_ALL_APPS = -104;

        public static final int FOLDER_TYPE_NORMAL = 0;
        public static final int FOLDER_TYPE_VIRTUAL = 1;

        /** The content:// style URL of one row of the item table (of the current mode). */
        public static Uri getContentUri(int id) {
            return Uri.parse(CONTENT_URI + "/" + id);
        }

        /** The content:// style URL of the favorites table. */
        public static Uri getContentUri() {
            return CONTENT_URI;
        }

        /** The content:// style URL of one item in the item table of the launcher mode. */
        public static Uri getContentUri(android.content.Context context,
                com.android.launcher.mode.LauncherMode mode, int id) {
            String table = new com.android.launcher.mode.AbsLauncherMode.Builder(context)
                    .mode(mode).build().itemTableName();
            return Uri.parse("content://" + AUTHORITY + "/" + table + "/" + id);
        }

        /** The content:// style URL of the table of the given name. */
        public static Uri getContentUri(String tableName) {
            return Uri.parse("content://" + AUTHORITY + "/" + tableName);
        }

        /** The content:// style URL of the app edit table. */
        public static Uri getAppEditContentUri() {
            return getContentUri("desktopappedit");
        }

        public static String containerToString(int container) {
            switch (container) {
                case CONTAINER_DESKTOP: return "desktop";
                case CONTAINER_HOTSEAT: return "hotseat";
                case CONTAINER_ALL_APPS: return "all_apps";
                default: return String.valueOf(container);
            }
        }

        public static String itemTypeToString(int type) {
            switch (type) {
                case ITEM_TYPE_APPLICATION: return "APP";
                case ITEM_TYPE_SHORTCUT: return "SHORTCUT";
                case ITEM_TYPE_FOLDER: return "FOLDER";
                case ITEM_TYPE_APPWIDGET: return "WIDGET";
                case ITEM_TYPE_CUSTOM_APPWIDGET: return "CUSTOMWIDGET";
                case ITEM_TYPE_DEEP_SHORTCUT: return "DEEPSHORTCUT";
                default: return String.valueOf(type);
            }
        }

        /**
         * The containers an item can be placed in.
         */
        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEAT = -101;
        public static final int CONTAINER_PREDICTION = -102;
        public static final int CONTAINER_HOTSEAT_PREDICTION = -103;

        /**
         * The favorite is an application
         */
        public static final int ITEM_TYPE_APPLICATION = 0;

        /**
         * The favorite is an application created shortcut
         */
        public static final int ITEM_TYPE_SHORTCUT = 1;

        /**
         * The favorite is a user created folder (the loader and the hotseat read folders as type 3)
         */
        public static final int ITEM_TYPE_FOLDER = 3;

        /**
         * The favorite is a widget
         */
        public static final int ITEM_TYPE_APPWIDGET = 5;

        /**
         * The favorite is a custom widget provided by the launcher
         */
        public static final int ITEM_TYPE_CUSTOM_APPWIDGET = 99;

        /**
         * The favorite is an application created deep shortcut
         */
        public static final int ITEM_TYPE_DEEP_SHORTCUT = 6;
    }

    /** Launcher settings: methods of the launcher provider, called through its content uri. */
    public static final class Settings {

        public static final Uri CONTENT_URI = Uri.parse("content://" + Favorites.AUTHORITY + "/settings");

        public static final String METHOD_NEW_ITEM_ID = "generate_new_item_id";
        public static final String METHOD_NEW_SCREEN_ID = "generate_new_screen_id";
        public static final String METHOD_CREATE_EMPTY_DB = "create_empty_db";
        public static final String METHOD_LOAD_DEFAULT_FAVORITES = "load_default_favorites";
        public static final String METHOD_NEW_DB_TRANSACTION = "new_db_transaction";
        public static final String EXTRA_VALUE = "value";

        public static Bundle call(ContentResolver cr, String method) {
            return call(cr, method, (String) null);
        }

        public static Bundle call(ContentResolver cr, String method, String arg) {
            return cr.call(CONTENT_URI, method, arg, null);
        }

        public static Bundle call(ContentResolver cr, String method, Bundle extras) {
            return call(cr, method, null, extras);
        }

        public static Bundle call(ContentResolver cr, String method, String arg, Bundle extras) {
            return cr.call(CONTENT_URI, method, arg, extras);
        }
    }
}
