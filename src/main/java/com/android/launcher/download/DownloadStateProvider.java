/*
 * ContentProvider for download and install state, serving three paths under AUTHORITY that the
 * UriMatcher maps to DOWNLOAD_INFO, DOWNLOAD_ACTION and EXPANSION_DOWNLOAD_ACTION. The
 * downloadinfos path reads and writes a table in the database of BadgeProvider.BadgeHelper and
 * accepts only the launcher package as caller. The other two paths are handed to
 * DownloadAppsManager and accept only sources registered by initDownloadSourceList. Insert, query,
 * update and delete each resolve the caller first with getCallingPackageCompat, which lets the
 * launcher pass on another package's name. Refused or unmatched requests return null or 0 instead
 * of throwing.
 */
package com.android.launcher.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.common.util.PackageCompatUtils;
import com.android.launcher.BadgeProvider;
import com.android.launcher.folder.recommend.RecommendUtils;
import com.android.launcher.folder.recommend.SwitchManageHelper;
import com.oplus.basecommon.log.LogUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadStateProvider extends ContentProvider {
    private static final String LOG_TAG = "DownloadStateProvider";
    private static final boolean DEBUG = false;
    /**
     * -1 is both the UriMatcher's no-match code and the failed-insert row id, which is also what
     * SQLiteDatabase.insert returns on failure.
     */
    private static final int CODE_ERROR = -1;
    public static final String AUTHORITY = "com.android.launcher.download.DownloadStateProvider";

    public static final String PERMISSION = "com.oplus.permission.safe.APP_MANAGER";

    private static final UriMatcher URI_MATCHER = new UriMatcher(CODE_ERROR);

    private static final int DOWNLOAD_INFO = 0;

    private static final int DOWNLOAD_ACTION = 1;

    private static final int EXPANSION_DOWNLOAD_ACTION = 2;

    public static final String ACTION_DOWNLOAD_INFOS = "downloadinfos";

    public static final String ACTION_DOWNLOAD_INSTALL_APPS = "downloadInstallApps";

    private static final String ACTION_DOWNLOAD_APPS_EXPANSION = "downloadAppsExpansion";

    public static final String URI_QUERY_KEY_ORI_CALLING_PACKAGE = "oriCallingPackage";

    /**
     * Caller name returned for a forwarded package that is repeated or empty; it never equals the
     * launcher package, so downloadinfos requests under it are refused.
     */
    private static final String ERROR_PKG = "error_fail";

    //DownloaderDB
    private BadgeProvider.BadgeHelper mDbHelper;
    private DownloadAppsManager mDownloadAppsManager;

    /**
     * On the downloadinfos table a row needs a non-empty package name. Any existing row for that
     * package is deleted first, so an insert replaces rather than duplicates. When recommendations
     * are switched on, the package is also added to the recommend list. Returns the new row id, or
     * -1 if the name is missing or SQLite throws.
     */
    private long dbInsertAndCheck(String table, String nullColumnHack, ContentValues values) {
        long result = CODE_ERROR;
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            if (ACTION_DOWNLOAD_INFOS.equals(table)) {
                final String pkg = values.getAsString(DownloadInfos.PACKAGE_NAME);
                if (TextUtils.isEmpty(pkg)) {
                    return result;
                }
                db.delete(ACTION_DOWNLOAD_INFOS, DownloadInfos.PACKAGE_NAME + "=?",
                        new String[]{pkg});
                if (SwitchManageHelper.getInstance(getContext()).isShouldRecommend()) {
                    RecommendUtils.addDownloadApp(pkg);
                }
            }

            result = db.insert(table, nullColumnHack, values);
        } catch (SQLiteException e) {
            LogUtils.e(LOG_TAG, "dbInsertAndCheck", e);
        }
        return result;
    }

    /**
     * The oriCallingPackage query parameter counts only when the binder caller is the launcher
     * package. If it is absent the launcher itself is the caller. One non-empty value, as in
     * downloadInstallApps?oriCallingPackage=pkgA, makes pkgA the caller. Repeated or empty values
     * give ERROR_PKG. Any other binder caller is returned unchanged, whatever the URI carries.
     */
    private String getCallingPackageCompat(Uri uri) {
        String callingPackage = getCallingPackage();
        if ("com.android.launcher".equals(callingPackage)) {
            final List<String> pkgList = uri.getQueryParameters(URI_QUERY_KEY_ORI_CALLING_PACKAGE);
            if (pkgList == null || pkgList.isEmpty()) {
                return callingPackage;
            }
            if (pkgList.size() > 1) {
                LogUtils.e(LOG_TAG, "error_fail pkgList.size > 1 is Illegal App");
                return ERROR_PKG;
            }
            final String oriPackage = pkgList.get(0);
            return TextUtils.isEmpty(oriPackage) ? ERROR_PKG : oriPackage;
        }
        return callingPackage;
    }

    /**
     * Volatile reference to an unmodifiable set that initDownloadSourceList replaces whole, so
     * readers on other threads see either the old set or the complete new one. Until that method
     * runs the set is empty and no source is accepted.
     */
    private static volatile Set<String> sDownloadProgressSupportSources = Collections
            .emptySet();

    public static void initDownloadSourceList() {
        // The market and game-center packages plus the launcher; if two of these names are equal
        // the set simply holds fewer entries.
        Set<String> set = new HashSet<>(3);
        set.add(PackageCompatUtils.getMarketPackage());
        set.add(PackageCompatUtils.getGameCenterPackage());
        set.add("com.android.launcher");
        sDownloadProgressSupportSources = Collections.unmodifiableSet(set);
    }

    public static boolean isDownloadProgressSupportSource(String callingPackage) {
        return !TextUtils.isEmpty(callingPackage)
                && sDownloadProgressSupportSources.contains(callingPackage);
    }

    /**
     * For downloadinfos, the launcher deletes with its own selection. Then, with recommendations
     * on, the selectionArgs are passed to RecommendUtils as removed packages, which matches the
     * packageName=? and IN (...) selections that DownloadDatabaseUtils builds. For the
     * install-apps path the manager removes entries for the calling source using the raw selection
     * string. The expansion path is not handled and returns 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        int match = URI_MATCHER.match(uri);
        String callingPackage = getCallingPackageCompat(uri);
        LogUtils.d("InstallApp", LOG_TAG,
                String.format("delete->%s,caller->%s", uri, callingPackage));
        switch (match) {
            case DOWNLOAD_INFO:
                if ("com.android.launcher".equals(callingPackage)) {
                    SQLiteDatabase db = mDbHelper.getWritableDatabase();
                    try {
                        count = db.delete(ACTION_DOWNLOAD_INFOS, selection, selectionArgs);
                    } catch (SQLiteException e) {
                        LogUtils.e(LOG_TAG, "DownloadStateProvider delete e: " + e);
                    }
                    LogUtils.d("InstallApp",
                            LOG_TAG, "Delete download info: selection: " + selection + ", "
                                    + Arrays.toString(selectionArgs) + ", count: " + count);
                    if (SwitchManageHelper.getInstance(getContext()).isShouldRecommend()) {
                        RecommendUtils.removeDownloadApp(selectionArgs);
                    }
                }
                break;
            case DOWNLOAD_ACTION:
                if (isDownloadProgressSupportSource(callingPackage)) {
                    count = mDownloadAppsManager.deleteDownloadAppBySource(callingPackage,
                            selection);
                }
                break;
            default:
                break;
        }
        return count;
    }

    /**
     * Each known path maps to a directory MIME type named after it; unknown URIs log a warning and
     * return null.
     */
    @Override
    public String getType(Uri uri) {
        LogUtils.i(LOG_TAG, "get type uri=" + uri);
        String result = null;
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case DOWNLOAD_INFO:
                result = "vnd.android.cursor.dir/downloadinfos";
                break;
            case DOWNLOAD_ACTION:
                result = "vnd.android.cursor.dir/downloadInstallApps";
                break;
            case EXPANSION_DOWNLOAD_ACTION:
                result = "vnd.android.cursor.dir/downloadAppsExpansion";
                break;
            default:
                LogUtils.w(LOG_TAG, "Unknown URI: " + uri);
                break;
        }
        return result;
    }

    /**
     * Only the downloadinfos path returns a URI, and only for a positive row id; the two manager
     * paths return null whether the caller was accepted or not.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long result = CODE_ERROR;
        int match = URI_MATCHER.match(uri);
        Uri returnUri = null;
        String callingPackage = getCallingPackageCompat(uri);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", LOG_TAG,
                    String.format("insert->%s,caller->%s", uri, callingPackage));
        }
        switch (match) {
            case DOWNLOAD_INFO:
                if ("com.android.launcher".equals(callingPackage)) {
                    result = dbInsertAndCheck(ACTION_DOWNLOAD_INFOS, null, values);
                    // -1 from a missing package name or a SQLite error leaves returnUri null.
                    if (result > 0) {
                        returnUri = uri;
                    }
                }
                break;
            case DOWNLOAD_ACTION:
                if (isDownloadProgressSupportSource(callingPackage)) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("InstallApp", LOG_TAG,
                                "insert download, source = " + callingPackage
                                        + ", values = " + values);
                    }
                    // Insert and update on this path both call onDownloadInfoChange, so either
                    // verb delivers the same change for the calling source.
                    mDownloadAppsManager.onDownloadInfoChange(values, callingPackage);
                }
                break;
            case EXPANSION_DOWNLOAD_ACTION:
                if (isDownloadProgressSupportSource(callingPackage)) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("InstallApp", LOG_TAG,
                                "insert expansions download, source = " + callingPackage
                                        + ", values = " + values);
                    }
                    mDownloadAppsManager.onExpansionDownloadInfoChange(values, callingPackage);
                }
                break;
            default:
                Log.e(LOG_TAG, "Illegal uri: " + uri);
                break;
        }

        return returnUri;
    }

    @Override
    public boolean onCreate() {
        LogUtils.d("InstallApp", LOG_TAG, "onCreate");
        Context context = getContext();
        mDbHelper = BadgeProvider.BadgeHelper.getInstance(context);
        mDownloadAppsManager = DownloadAppsManager.getInstance(context);
        return true;
    }

    /**
     * Only downloadinfos can be queried, and only by the launcher. The query builder fixes the
     * table, while projection, selection and sort order come from the caller. Every other case
     * returns a null cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String callingPackage = getCallingPackageCompat(uri);
        Cursor cursor = null;
        int match = URI_MATCHER.match(uri);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("InstallApp", LOG_TAG,
                    String.format("query->%s,caller->%s", uri, callingPackage));
        }
        switch (match) {
            case DOWNLOAD_INFO:
                if ("com.android.launcher".equals(callingPackage)) {
                    SQLiteDatabase db = mDbHelper.getWritableDatabase();
                    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                    queryBuilder.setTables(ACTION_DOWNLOAD_INFOS);
                    cursor = queryBuilder.query(db, projection, selection, selectionArgs, null,
                            null, sortOrder);
                }
                break;
            default:
                break;
        }
        return cursor;
    }

    /**
     * For downloadinfos this returns the SQLite row count, which stays 0 if the update throws. The
     * manager paths mirror insert and return 0 whether or not the change was handled.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        int match = URI_MATCHER.match(uri);
        String callingPackage = getCallingPackageCompat(uri);
        LogUtils.isLoggableDebug();
        switch (match) {
            case DOWNLOAD_INFO:
                if ("com.android.launcher".equals(callingPackage)) {
                    SQLiteDatabase db = mDbHelper.getWritableDatabase();
                    try {
                        count = db.update(ACTION_DOWNLOAD_INFOS, values, selection, selectionArgs);
                    } catch (SQLiteException e) {
                        LogUtils.e(LOG_TAG, "DownloadStateProvider update selection: " + selection
                                + ", " + Arrays.toString(selectionArgs) + ", count: " + count
                                + ", values: " + values + ",e:" + e);
                    }
                }
                break;
            case DOWNLOAD_ACTION:
                if (isDownloadProgressSupportSource(callingPackage)) {
                    mDownloadAppsManager.onDownloadInfoChange(values, callingPackage);
                }
                break;
            case EXPANSION_DOWNLOAD_ACTION:
                if (isDownloadProgressSupportSource(callingPackage)) {
                    mDownloadAppsManager.onExpansionDownloadInfoChange(values, callingPackage);
                }
                break;
            default:
                break;
        }

        return count;
    }

    static {
        // Registered in a static initializer, so matching works before onCreate; each path maps to
        // one code, and any other URI matches CODE_ERROR and falls to the default branches.
        URI_MATCHER.addURI(AUTHORITY, ACTION_DOWNLOAD_INFOS, DOWNLOAD_INFO);
        URI_MATCHER.addURI(AUTHORITY, ACTION_DOWNLOAD_INSTALL_APPS, DOWNLOAD_ACTION);
        URI_MATCHER.addURI(AUTHORITY, ACTION_DOWNLOAD_APPS_EXPANSION, EXPANSION_DOWNLOAD_ACTION);
    }
}
