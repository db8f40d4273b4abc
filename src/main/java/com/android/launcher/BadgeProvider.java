/*
 * A content provider over one SQLite table, badge, opened through a process-wide BadgeHelper.
 * Query, insert, update and delete pass the caller's selection straight to that table whatever the
 * URI, and notify observers of the URI after a change. Inserts replace any row with the same
 * package and user because of the table's unique constraint. The static helpers clear one
 * package's badge, read the current user's serial number and write a dump line.
 */
package com.android.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.launcher.download.DownloadInfos;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Keeps the badge (unread count) of each app and user in badge.db, for the apps and the system
 * that set them; the same database also keeps the download state of the apps being installed.
 */
public class BadgeProvider extends ContentProvider {

    /**
     * CONTENT_URI and dumpBadges are both built from this value, so changing it moves both.
     */
    public static final String AUTHORITY = "com.android.launcher.badge";
    /**
     * Also serves as the MIME subtype that getType returns and as the path segment of CONTENT_URI.
     */
    private static final String TABLE_BADGE = "badge";

    /** The columns of the badge table. */
    public static final class BadgeItems {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_BADGE);
        public static final String ID = "_id";
        public static final String PACKAGE_NAME = "app_package_name";
        public static final String CLASS_NAME = "app_class_name";
        public static final String BADGE_COUNT = "app_badge_count";
        /**
         * clearBadgeCount matches this column against UserHandle.getIdentifier, not against a user
         * serial number.
         */
        public static final String USER_ID = "user_id";
    }

    /**
     * Set in onCreate and shared with every other caller of BadgeHelper.getInstance in the
     * process.
     */
    private BadgeHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // getInstance keeps one helper per process, so the provider and other callers share one
        // open helper.
        mDbHelper = BadgeHelper.getInstance(getContext());
        // Returning true marks the provider as ready; SQLiteOpenHelper opens the database lazily,
        // on first access.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The URI is not parsed; projection, selection and sort order come straight from the
        // caller, and group by and having are null.
        Cursor c = mDbHelper.getReadableDatabase().query(TABLE_BADGE, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registering the URI lets cursor observers reload when insert, update or delete notify
        // it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Always reports a directory type, vnd.android.cursor.dir/badge, even for a URI that ends
        // in an id.
        return "vnd.android.cursor.dir/" + TABLE_BADGE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE deletes any row with the same package and user before inserting, so the
        // new row gets a new _id. For example, two inserts for one package and user 0 leave a
        // single row.
        long id = mDbHelper.getWritableDatabase().insertWithOnConflict(TABLE_BADGE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 on failure; then nothing is notified and null is
        // returned.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // Returns the caller's URI with the new row id appended, for example …/badge/5.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDbHelper.getWritableDatabase().delete(TABLE_BADGE, selection, selectionArgs);
        // Observers are told only when a row was actually removed, so deleting nothing triggers no
        // reload.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Like delete, observers are notified only when at least one row changed.
        int count = mDbHelper.getWritableDatabase().update(TABLE_BADGE, values, selection,
                selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** Clears the badge of the package for the user. */
    public static void clearBadgeCount(Context context, String packageName, UserHandle user) {
        // A null package or user leaves the table untouched.
        if (packageName == null || user == null) {
            return;
        }
        // Goes through the resolver, so this provider's delete runs and notifies observers. For
        // user 0 the arguments are {packageName, "0"}.
        context.getContentResolver().delete(BadgeItems.CONTENT_URI,
                BadgeItems.PACKAGE_NAME + "=? AND " + BadgeItems.USER_ID + "=?",
                new String[]{packageName, String.valueOf(user.getIdentifier())});
    }

    /** The serial number of the user this process runs as. */
    public static long myUserSerialNumber(Context context) {
        UserManager um = context.getSystemService(UserManager.class);
        // Falls back to 0 when the UserManager service is unavailable; otherwise returns the
        // user's serial number, which is not the same as the user id.
        return um == null ? 0 : um.getSerialNumberForUser(Process.myUserHandle());
    }

    /** Writes the badges into a dump. */
    public static void dumpBadges(String prefix, FileDescriptor fd, PrintWriter writer,
            String[] args) {
        // Prints one line: the prefix, then the authority.
        writer.println(prefix + "BadgeProvider: authority=" + AUTHORITY);
    }

    /** The database of the badges and download states. */
    public static class BadgeHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "badge.db";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open.
         */
        private static final int DATABASE_VERSION = 1;
        /**
         * Created once by getInstance and kept for the life of the process.
         */
        private static BadgeHelper sInstance;

        /**
         * Synchronized so that two threads racing on the first call still get the same helper.
         */
        public static synchronized BadgeHelper getInstance(Context context) {
            if (sInstance == null) {
                // Holding the application context keeps the singleton from retaining an activity
                // or a service.
                sInstance = new BadgeHelper(context.getApplicationContext());
            }
            return sInstance;
        }

        private BadgeHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE(package, user) constraint is what lets insert's CONFLICT_REPLACE
            // overwrite a package's badge instead of adding a second row.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BADGE + " ("
                    + BadgeItems.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + BadgeItems.PACKAGE_NAME + " TEXT,"
                    + BadgeItems.CLASS_NAME + " TEXT,"
                    + BadgeItems.BADGE_COUNT + " INTEGER DEFAULT 0,"
                    + BadgeItems.USER_ID + " INTEGER DEFAULT 0,"
                    + "UNIQUE(" + BadgeItems.PACKAGE_NAME + "," + BadgeItems.USER_ID + "))");
            // The download table lives in the same file, but the provider's own operations never
            // reach it because they always use the badge table.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DownloadInfos.TABLE_NAME + " ("
                    + DownloadInfos._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DownloadInfos.TITLE + " TEXT,"
                    + DownloadInfos.PACKAGE_NAME + " TEXT,"
                    + DownloadInfos.PROFILE_ID + " INTEGER DEFAULT 0,"
                    + DownloadInfos.INSTALL_STATE + " INTEGER DEFAULT 0,"
                    + DownloadInfos.INSTALL_SOURCE + " TEXT,"
                    + DownloadInfos.ICON_PATH + " TEXT,"
                    + DownloadInfos.DOWNLOAD_PROGRESS + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both statements use IF NOT EXISTS, so rerunning onCreate keeps existing tables and
            // rows and creates only the missing ones.
            onCreate(db);
        }
    }
}
