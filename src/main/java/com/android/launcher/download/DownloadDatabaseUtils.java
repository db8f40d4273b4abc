/*
 * Static helpers that read and write download rows through the content resolver at
 * DownloadInfos.CONTENT_URI, which DownloadStateProvider serves from its downloadinfos table.
 * Inserts and updates serialize an install-info object through toContentValues. Deletes match on
 * the package-name column. loadAllDownloadAppInfos rebuilds install-info objects from a fixed
 * projection. The provider accepts requests on this path only when it resolves the caller to the
 * launcher package, so these calls have an effect only from that package.
 */
package com.android.launcher.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadDatabaseUtils {
    private static final String TAG = "DownloadDatabaseUtils";
    /**
     * Column positions into PROJECTION; each index must equal the position of its column in that
     * array, or loadAllDownloadAppInfos silently reads the wrong field.
     */
    private static final int TITLE_INDEX = 0;
    private static final int PACKAGE_NAME_INDEX = 1;
    private static final int INSTALL_STATE_INDEX = 2;
    private static final int INSTALL_SOURCE_INDEX = 3;
    private static final int ICON_PATH_URI_INDEX = 4;
    private static final int PROGRESS_INDEX = 5;
    private static final String[] PROJECTION = {
            DownloadInfos.TITLE,
            DownloadInfos.PACKAGE_NAME,
            DownloadInfos.INSTALL_STATE,
            DownloadInfos.INSTALL_SOURCE,
            DownloadInfos.ICON_PATH,
            DownloadInfos.DOWNLOAD_PROGRESS
    };

    /**
     * Inserts one row built from the info's values; the provider deletes any existing row with the
     * same package name first, so re-adding a package replaces its row instead of duplicating it,
     * and an empty package name inserts nothing.
     */
    public static void addDownloadItem(Context context, OplusPackageInstallInfo info, String source) {
        ContentValues contentValues = info.toContentValues();
        LogUtils.d("InstallApp", TAG,
                "addDownloadItem contentValues = " + contentValues);
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.insert(DownloadInfos.CONTENT_URI, contentValues);
    }

    /**
     * Removes every row whose package-name column equals packageName, which is bound as a
     * selection argument rather than concatenated into the SQL.
     */
    public static void deleteDownloadItem(Context context, String packageName, String source) {
        LogUtils.d("InstallApp", TAG,
                "deleteDownloadItem packageName = " + packageName);
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(DownloadInfos.CONTENT_URI, DownloadInfos.PACKAGE_NAME + "=?",
                new String[]{packageName});
    }

    /**
     * Returns an empty list, never null, when the query yields no cursor or throws; rows read
     * before an exception stay in the returned list.
     */
    public static ArrayList<OplusPackageInstallInfo> loadAllDownloadAppInfos(Context context) {
        ArrayList<OplusPackageInstallInfo> appsInfo = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(DownloadInfos.CONTENT_URI, PROJECTION, null, null, null);
            if (cursor != null) {
                LogUtils.d("InstallApp", TAG,
                        "loadDownloadAppInfo: cursor count: " + cursor.getCount());
                while (cursor.moveToNext()) {
                    String title = cursor.getString(TITLE_INDEX);
                    final String packageName = cursor.getString(PACKAGE_NAME_INDEX);
                    final int installState = cursor.getInt(INSTALL_STATE_INDEX);
                    final String installSource = cursor.getString(INSTALL_SOURCE_INDEX);
                    final String iconPath = cursor.getString(ICON_PATH_URI_INDEX);
                    final int progress = cursor.getInt(PROGRESS_INDEX);
                    LogUtils.d("InstallApp", TAG,
                            "loadDownloadAppInfo: " + title + ", " + packageName + ", state: "
                                    + installState + ", progress: " + progress);
                    // The constructor takes progress before source and icon path, which is not the
                    // column order of PROJECTION.
                    appsInfo.add(new OplusPackageInstallInfo(
                            title, packageName, installState, progress, installSource, iconPath));
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "loadAllDownloadAppInfos -- e = " + e);
        } finally {
            // Runs on both normal and exceptional exit, so the cursor is released even if reading
            // a row throws.
            IOUtils.closeSilently(cursor);
        }
        return appsInfo;
    }

    public static void update(Context context, OplusPackageInstallInfo info, String source) {
        ContentValues contentValues = info.toContentValues();
        // The package name is the match key in the where clause, so it is dropped from the values
        // and only the other columns are rewritten.
        contentValues.remove(DownloadInfos.PACKAGE_NAME);
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.update(DownloadInfos.CONTENT_URI, contentValues,
                DownloadInfos.PACKAGE_NAME + "=?",
                new String[]{info.mPackageName});
    }

    /**
     * Null or empty lists do nothing; a single name goes through deleteDownloadItem, and longer
     * lists are removed by one delete using an IN clause.
     */
    public static void deleteDownloadItems(Context context, List<String> packageNames, String source) {
        if (packageNames == null || packageNames.isEmpty()) {
            return;
        }

        if (packageNames.size() == 1) {
            deleteDownloadItem(context, packageNames.get(0), source);
        } else {
            StringBuilder selection = new StringBuilder();
            String[] selectionArgs = new String[packageNames.size()];

            int index = 0;
            for (String packageName : packageNames) {
                // One placeholder per name: three names give "?,?,?," here, and after the trailing
                // comma is dropped the where clause reads packageName IN (?,?,?) with the names as
                // its arguments.
                selection.append("?,");
                selectionArgs[index++] = packageName;
            }
            // At least two names reach this branch, so the builder always holds a trailing comma
            // to remove.
            selection.deleteCharAt(selection.length() - 1);
            String where = DownloadInfos.PACKAGE_NAME + " IN (" + selection.toString() + ")";

            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(DownloadInfos.CONTENT_URI, where, selectionArgs);
        }
    }
}
