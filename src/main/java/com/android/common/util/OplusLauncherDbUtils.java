/*
 * Static helpers for the launcher's SQLite databases and for the content provider at authority
 * "com.android.launcher.settings". They create, copy and drop the favorites, workspace and
 * shortcut list tables, and they resolve the current mode's item and screen table names through
 * LauncherModeManager to build content URIs. Two shared static URI fields,
 * LauncherSettings.Favorites.CONTENT_URI and WorkspaceScreens.CONTENT_URI, are overwritten from
 * the mode that is current when the update methods run. Creating or dropping the shortcut list
 * tables also removes their version keys from the launcher shared preferences. initializeMaxId is
 * the one path that can delete both database files and end the process.
 */
package com.android.common.util;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Process;
import android.util.Log;
import android.view.View;

import androidx.compose.ui.platform.PairLogAndPreviewMath;
import androidx.fragment.app.ErrorAndDebugLog;

import com.android.launcher.WorkspaceScreens;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.db.DbTracker;
import com.android.launcher.mode.AbsLauncherMode;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.LauncherProvider;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.provider.LauncherDbUtils;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.util.IntArray;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.IOUtils;
import com.oplus.basecommon.util.Preconditions;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends LauncherDbUtils so the inherited tableExists check is available to
 * resetDatabaseIfTableNotExist.
 */
public class OplusLauncherDbUtils extends LauncherDbUtils {
    /**
     * deleteLauncherDB removes this file and "launcher.db" (the same name as DATABASE_NAME_5x4)
     * together.
     */
    public static final String DATABASE_NAME_4x4 = "launcher_4x4.db";
    public static final String DATABASE_NAME_5x4 = "launcher.db";
    public static final String OPLUS_COMPONENT_SAFE_PERMISSION = "oplus.permission.OPLUS_COMPONENT_SAFE";
    public static final String TABLE_NEWINSTALL = "newinstall";
    public static final String TABLE_SINGLEDESKTOP_SHORTCUT_BLACKLIST = "shortcutblacklist";
    public static final String TABLE_SINGLEDESKTOP_SHORTCUT_WHITELIST = "shortcutwhitelist";
    public static final String TAG = "DbUtils";

    /**
     * With shouldOnlyOperateNewTable true, the statement gets IF NOT EXISTS, so an existing table
     * is left as is; with false, execSQL fails if the table exists. tableName is pasted unquoted
     * into the SQL. A failing execSQL is not caught here.
     */
    public static void addFavoritesTable(SQLiteDatabase db, String tableName, long userSerialNumber, boolean shouldOnlyOperateNewTable) {
        if (db == null) {
            LogUtils.e(TAG, "addFavoritesTable: db is null, skipping operation");
            return;
        }
        StringBuilder queryBuilder = new StringBuilder("CREATE TABLE ");
        if (shouldOnlyOperateNewTable) {
            queryBuilder.append(" IF NOT EXISTS ");
        }
        queryBuilder.append(tableName);
        queryBuilder.append(" (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,container INTEGER,screen INTEGER,cellX INTEGER,cellY INTEGER,vCellX INTEGER,vCellY INTEGER,spanX INTEGER,spanY INTEGER,itemType INTEGER,appWidgetId INTEGER NOT NULL DEFAULT -1,iconPackage TEXT,iconResource TEXT,icon BLOB,appWidgetProvider TEXT,modified INTEGER NOT NULL DEFAULT 0,restored INTEGER NOT NULL DEFAULT 0,profileId INTEGER DEFAULT ");
        // userSerialNumber becomes the column default, so rows inserted without profileId take it.
        // For example, 0 yields "profileId INTEGER DEFAULT 0".
        queryBuilder.append(userSerialNumber);
        queryBuilder.append(",rank INTEGER NOT NULL DEFAULT 0,options INTEGER NOT NULL DEFAULT 0,appWidgetSource INTEGER NOT NULL DEFAULT -1,user_id INTEGER NOT NULL DEFAULT 0,iconType INTEGER,card_type INTEGER NOT NULL DEFAULT -1,card_host_id INTEGER NOT NULL DEFAULT 1,service_id TEXT,card_category INTEGER NOT NULL DEFAULT -1,");
        queryBuilder.append("editable_attributes INTEGER DEFAULT 0,");
        queryBuilder.append("theme_card_identification INTEGER DEFAULT 0");
        queryBuilder.append(");");
        db.execSQL(queryBuilder.toString());
    }

    /**
     * Builds a three-column table (_id, screenRank, modified) with the same IF NOT EXISTS rule as
     * addFavoritesTable.
     */
    public static void addWorkspacesTable(SQLiteDatabase db, String tableName, boolean shouldOnlyOperateNewTable) {
        if (db == null) {
            LogUtils.e(TAG, "addWorkspacesTable db is null");
            return;
        }
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE TABLE ");
        if (shouldOnlyOperateNewTable) {
            queryBuilder.append(" IF NOT EXISTS ");
        }
        queryBuilder.append(tableName);
        queryBuilder.append(" (");
        queryBuilder.append("_id");
        queryBuilder.append(" INTEGER PRIMARY KEY,");
        queryBuilder.append("screenRank");
        queryBuilder.append(" INTEGER,");
        queryBuilder.append("modified");
        queryBuilder.append(" INTEGER NOT NULL DEFAULT 0");
        queryBuilder.append(");");
        db.execSQL(queryBuilder.toString());
    }

    /**
     * Uses the launcher provider authority; the overload further down holds the empty-list and
     * failure rules.
     */
    public static boolean applyBatch(Context context, ArrayList<ContentProviderOperation> operations) {
        return applyBatch(context, "com.android.launcher.settings", operations);
    }

    public static boolean checkLauncherLockedAndToast(Context context) {
        return checkLauncherLockedAndToast(context, null);
    }

    /**
     * Returns true whenever the layout is locked, even when no snackbar can be shown because the
     * context is not an Activity. The snackbar anchors to the given view, or else to the window's
     * android.R.id.content view.
     */
    public static boolean checkLauncherLockedAndToast(Context context, View view) {
        if (!LauncherSettingsUtils.INSTANCE.isLauncherLayoutLocked(context)) {
            return false;
        }
        if (context instanceof Activity) {
            View contentView = view != null ? view : ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            ToastUtils.showSnackBar(context.getResources().getString(R.string.launcher_locked_toast_new), contentView, (Activity) context);
        }
        return true;
    }

    /**
     * Only the whitelist version key is removed; the table itself is untouched.
     */
    public static void clearWhiteListVersionData(Context context) {
        SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("shortcut_whitelist_version");
        editor.apply();
    }

    /**
     * INSERT ... SELECT * copies by column position, so both tables need the same column count in
     * a compatible order, or execSQL throws.
     */
    public static void copyTable(SQLiteDatabase db, String from, String to) {
        if (db == null) {
            return;
        }
        db.execSQL("INSERT INTO " + to + " SELECT * FROM " + from);
    }

    /**
     * The CREATE has no IF NOT EXISTS, so it throws if the table exists, and the version key is
     * then never cleared.
     */
    public static void createTableSingleDeskTopShortcutWhiteList(Context context, SQLiteDatabase db) {
        db.execSQL("CREATE TABLE shortcutwhitelist (_id INTEGER PRIMARY KEY,itemName TEXT,itemType INTEGER);");
        clearWhiteListVersionData(context);
    }

    public static void dumpDataBase(String prefix, PrintWriter pw) {
        BRShortStatistics.INSTANCE.recordDbGridData(prefix, pw);
    }

    public static int getApplicationEnabledSetting(Context context, String packageName) {
        // Fallback result used when the package manager call throws, for example for an unknown
        // package.
        int ret = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        try {
            return context.getPackageManager().getApplicationEnabledSetting(packageName);
        } catch (Exception e) {
            ErrorAndDebugLog.logError("getApplicationEnabledSetting Exception: ", TAG, e);
            return ret;
        }
    }

    public static String getCurrentAppEditTable() {
        return "desktopappedit";
    }

    /**
     * Read on every call, so the name follows whatever mode LauncherModeManager currently holds.
     */
    public static String getCurrentItemTable() {
        return LauncherModeManager.getInstance().getItemTableName();
    }

    public static Uri getCurrentItemTableContentUri(long id) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + "com.android.launcher.settings" + "/" + getCurrentItemTable() + "/" + id);
    }

    public static String getCurrentScreenTable() {
        return LauncherModeManager.getInstance().getScreenTableName();
    }

    /**
     * Builds a throwaway mode object for the given mode, so the result does not depend on the
     * current mode.
     */
    public static String getItemTable(Context context, LauncherMode mode) {
        return new AbsLauncherMode.Builder(context).mode(mode).build().itemTableName();
    }

    public static Uri getItemTableUri(Context context, LauncherMode mode) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + "com.android.launcher.settings" + "/" + new AbsLauncherMode.Builder(context).mode(mode).build().itemTableName());
    }

    /**
     * Yields an empty IntArray for a null context or resolver, a null cursor, or any exception,
     * including a missing _id column. Each _id is read as an int in the order given by sortOrder.
     */
    public static IntArray getScreenIdsFromUri(Context context, Uri uri, String sortOrder) {
        if (context == null || context.getContentResolver() == null) {
            return new IntArray();
        }
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, sortOrder);
            if (c != null) {
                return iterateCursor(c, c.getColumnIndexOrThrow("_id"), new IntArray());
            }
            return new IntArray();
        } catch (Exception e) {
            LogUtils.e(TAG, "getScreenIdsFromUri -- e: " + e);
            return new IntArray();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static String getScreenTable(Context context, LauncherMode mode) {
        return new AbsLauncherMode.Builder(context).mode(mode).build().screenTableName();
    }

    /**
     * On an empty table MAX(_id) yields NULL, which getLong reads as 0, so 0 is returned. When no
     * row comes back at all, id stays -1 and the throw below routes into the catch.
     */
    public static long initializeMaxId(Context context, SQLiteDatabase db, String tableName) {
        Cursor c = null;
        long id = -1;
        try {
            c = db.rawQuery("SELECT MAX(_id) FROM " + tableName, null);
            if (c != null && c.moveToNext()) {
                id = c.getLong(0);
            }
            if (id != -1) {
                return id;
            }
            // Thrown inside the same try, so it is caught at once: the error is logged, the reset
            // check runs, and -1 is returned.
            throw new RuntimeException("Error: could not query favorites max id");
        } catch (Exception e) {
            LogUtils.e(TAG, "initializeMaxId --- e = " + e);
            // If the query failed because the table is gone, this call deletes the databases and
            // ends the process, so the return below is not reached.
            resetDatabaseIfTableNotExist(context, db, tableName);
            return id;
        } finally {
            // The cursor is closed here on every path, including the reset path when the process
            // survives.
            IOUtils.closeSilently(c);
        }
    }

    /**
     * Asks the provider through its "isTableExist" call with the URI as text. A null bundle or an
     * absent key both count as false.
     */
    public static boolean isTableExist(Context context, Uri tableUri) {
        Preconditions.assertNotNull(context);
        Preconditions.assertNotNull(tableUri);
        BaseBundle result = LauncherSettings.Settings.call(context.getContentResolver(), "isTableExist", tableUri.toString(), null);
        return result != null && result.getBoolean("is_table_exist", false);
    }

    /**
     * Appends the int at column index for each remaining row from the cursor's current position. A
     * null cursor or a null result returns result as given.
     */
    public static IntArray iterateCursor(Cursor cursor, int index, IntArray result) {
        while (cursor != null && cursor.moveToNext() && result != null) {
            result.add(cursor.getInt(index));
        }
        return result;
    }

    public static void removeNewInstallTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS newinstall");
    }

    /**
     * The table is dropped even with a null context; only the preference cleanup needs one.
     */
    public static void removeTableSingleDeskTopShortcutBlackList(Context context, SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS shortcutblacklist");
        SharedPreferences prefs;
        if (context != null) {
            prefs = LauncherSharedPrefs.getLauncherPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("shortcut_blacklist_version");
            editor.apply();
        }
    }

    public static void removeTableSingleDeskTopShortcutWhiteList(Context context, SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS shortcutwhitelist");
        SharedPreferences prefs;
        if (context != null) {
            prefs = LauncherSharedPrefs.getLauncherPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("shortcut_whitelist_version");
            editor.apply();
        }
    }

    private static void resetDatabaseIfTableNotExist(Context context, SQLiteDatabase db, String tableName) {
        // Uses the inherited tableExists on the same open database that initializeMaxId queried.
        if (!LauncherDbUtils.tableExists(db, tableName)) {
            // The table is missing: drop the databases and restart the process to rebuild them.
            deleteLauncherDB(context);
            // Kills the launcher's own process. Nothing after this runs, and on restart the
            // deleted databases have to be created again.
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Overwrites a shared static field, so every later reader of Favorites.CONTENT_URI sees the
     * table of the mode current at this call.
     */
    public static void updateFavoritesContentUri() {
        LauncherSettings.Favorites.CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + "com.android.launcher.settings" + "/" + getCurrentItemTable());
    }

    public static void updateScreenContentUri() {
        WorkspaceScreens.CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + "com.android.launcher.settings" + "/" + getCurrentScreenTable());
    }

    public static boolean applyBatch(Context context, String authority, ArrayList<ContentProviderOperation> operations) {
        // A null or empty list counts as success and never reaches the resolver.
        if (operations == null || operations.isEmpty()) {
            return true;
        }
        try {
            // Any exception, such as a remote or operation failure, is logged and turned into
            // false rather than passed on.
            context.getContentResolver().applyBatch(authority, operations);
            return true;
        } catch (Exception e) {
            ErrorAndDebugLog.logError("applyBatch exception: ", TAG, e);
            return false;
        }
    }

    /**
     * Finds group-type items that no row names as its container, and deletes them. With
     * isDockIcons it searches container -101; otherwise it searches screen id. It returns the
     * deleted ids, or an empty array after any exception.
     */
    public static IntArray deleteEmptyGroups(LauncherProvider.DatabaseHelper helper, int id, boolean isDockIcons) {
        IntArray emptyGroupIds = new IntArray();
        SQLiteDatabase db = helper.getWritableDatabase();
        try (SQLiteTransaction t = new SQLiteTransaction(db)) {
            String currentItemTableName = getCurrentItemTable();
            StringBuilder screenWhere = new StringBuilder();
            List<Integer> groupTypeList = CommonUtils.getGroupTypeList();
            StringBuilder groupTypeListStr = new StringBuilder();
            for (Integer type : groupTypeList) {
                groupTypeListStr.append(type.intValue());
                groupTypeListStr.append(",");
            }
            // Drops the trailing comma; types [2, 5] give "2,5". An empty type list makes this
            // deleteCharAt(-1) throw, which the catch turns into an empty result.
            groupTypeListStr.deleteCharAt(groupTypeListStr.length() - 1);
            if (isDockIcons) {
                screenWhere.append("itemType");
                screenWhere.append(" IN ( ");
                screenWhere.append(groupTypeListStr);
                screenWhere.append(" )");
                screenWhere.append(" AND ");
                screenWhere.append("container");
                screenWhere.append(" = ");
                screenWhere.append(-101);
                screenWhere.append(" AND ");
                screenWhere.append("_id");
                screenWhere.append(" NOT IN ");
                screenWhere.append("(");
                screenWhere.append("SELECT ");
                screenWhere.append("container");
                screenWhere.append(" FROM ");
                screenWhere.append(currentItemTableName);
                screenWhere.append(")");
            } else {
                // For example, id 3 with types "2,5" yields "itemType IN ( 2,5 ) AND screen = 3
                // AND _id NOT IN (SELECT container FROM <table>)".
                String screenValUri = String.valueOf(id);
                screenWhere.append("itemType");
                screenWhere.append(" IN ( ");
                screenWhere.append(groupTypeListStr);
                screenWhere.append(" )");
                screenWhere.append(" AND ");
                screenWhere.append("screen");
                screenWhere.append(" = ");
                screenWhere.append(screenValUri);
                screenWhere.append(" AND ");
                screenWhere.append("_id");
                screenWhere.append(" NOT IN ");
                screenWhere.append("(");
                screenWhere.append("SELECT ");
                screenWhere.append("container");
                screenWhere.append(" FROM ");
                screenWhere.append(currentItemTableName);
                screenWhere.append(")");
            }
            // Try-with-resources closes the cursor before the delete runs on the same database.
            try (Cursor cursor = DbTracker.query(TAG, db, currentItemTableName, new String[]{"_id"}, screenWhere.toString(), null, null, null, null)) {
                iterateCursor(cursor, 0, emptyGroupIds);
            }
            // The delete runs only when something was found, reusing the collected ids as an _id
            // selection.
            if (!emptyGroupIds.isEmpty()) {
                String selectionQuery = Utilities.createDbSelectionQuery("_id", emptyGroupIds);
                int emptyColltainerRet = DbTracker.delete(TAG, db, currentItemTableName, selectionQuery, null, "METHOD_DELETE_SPECIFIC_SCREEN_EMPTY_GROUPS", null);
                LogUtils.w(TAG, "deleteEmptyGroups, result = " + emptyColltainerRet + ",id = " + id + ", hotSeat = " + isDockIcons + ", ids = " + emptyGroupIds.toConcatString());
            }
            // Commit is reached only after both the query and the delete complete inside the
            // transaction.
            t.commit();
            return emptyGroupIds;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // Cleared so callers see no ids after a failure, even if some were collected before
            // the exception.
            emptyGroupIds.clear();
            return emptyGroupIds;
        }
    }

    /**
     * Removes both grid database files; a null context only logs a warning.
     */
    public static void deleteLauncherDB(Context context) {
        if (context != null) {
            context.deleteDatabase("launcher.db");
            context.deleteDatabase(DATABASE_NAME_4x4);
        } else {
            LogUtils.w(TAG, "deleteLauncherDB context = null");
        }
    }

    /**
     * Queries with limit "1" only to learn the column names, so an empty table still reports its
     * columns. Any exception, such as a missing table, gives false.
     */
    public static boolean isColumnExist(SQLiteDatabase db, String tableName, String columeName) {
        PairLogAndPreviewMath.logPair("isColumnExist. tableName = ", tableName, " , columnName = ", columeName, TAG);
        if (db == null) {
            LogUtils.w(TAG, "isColumnExist. The db is null!");
            return false;
        }
        Cursor cursor = null;
        boolean isExist = false;
        try {
            cursor = DbTracker.query(TAG, db, tableName, null, null, null, null, null, null, "1");
            if (cursor != null && cursor.getColumnIndex(columeName) != -1) {
                isExist = true;
            }
            return isExist;
        } catch (Exception e) {
            LogUtils.e(TAG, "isColumnExist. e = " + e);
            return false;
        } finally {
            IOUtils.closeSilently(cursor);
        }
    }
}
