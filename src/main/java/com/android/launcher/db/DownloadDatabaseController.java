/*
 * Keeps one row per unfinished download in a private SQLite table keyed by package name, behind a
 * process-wide singleton. The constructor opens the database writable right away. addDownloadTask
 * writes a row, updateProgress and deleteDownloadTask change a row by package, and the two queries
 * read back either one task's source or every task. The source column is written only by
 * addDownloadTask and read only by getDownloadAppSource; getAllDownloadAppInfo leaves it out.
 */
package com.android.launcher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.launcher.model.DownloadAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads not finished yet, kept across restarts with the source that asked for each.
 */
public class DownloadDatabaseController {
	public static final String DOWNLOAD_DATABASE_NAME = "launcherDownload.db";
	public static final String TABLE_NAME = "download_task";
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	public static final String COLUMN_DOWNLOAD_URL = "download_url";
	public static final String COLUMN_ICON_URL = "icon_url";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_PROGRESS = "progress";
	public static final String COLUMN_SOURCE = "source";

	private static DownloadDatabaseController sInstance;
	private final SQLiteDatabase database;

	private DownloadDatabaseController(Context context) {
		// getWritableDatabase creates the file and runs onCreate the first time it is called, on
		// the calling thread. So the first getInstance call does disk work.
		database = new SQLiteOpenHelper(context, DOWNLOAD_DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// package_name is the primary key, which is what lets replace overwrite an
				// existing task instead of adding a second row.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
						+ COLUMN_PACKAGE_NAME + " VARCHAR PRIMARY KEY, "
						+ COLUMN_DOWNLOAD_URL + " VARCHAR, "
						+ COLUMN_ICON_URL + " VARCHAR, "
						+ COLUMN_SIZE + " INTEGER, "
						+ COLUMN_PROGRESS + " INTEGER, "
						+ COLUMN_SOURCE + " VARCHAR)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * Synchronized so two threads cannot build two instances. Only the application context is
	 * kept, so the singleton does not hold on to the caller's activity or service.
	 */
	public static synchronized DownloadDatabaseController getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadDatabaseController(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * A second task for the same package replaces the first.
	 */
	public void addDownloadTask(DownloadAppInfo app, String source) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_PACKAGE_NAME, app.mPackageName);
		values.put(COLUMN_DOWNLOAD_URL, app.mDownloadUrl);
		values.put(COLUMN_ICON_URL, app.mIconUrl);
		values.put(COLUMN_SIZE, app.size);
		values.put(COLUMN_PROGRESS, app.progress);
		values.put(COLUMN_SOURCE, source);
		// replace is an insert-or-replace: an existing row for the package is dropped and this one
		// inserted, so the old progress and source are lost.
		database.replace(TABLE_NAME, null, values);
	}

	public void updateProgress(String packageName, int progress) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_PROGRESS, progress);
		// Only the progress column changes. For a package with no row, nothing is updated and
		// nothing is inserted.
		database.update(TABLE_NAME, values, COLUMN_PACKAGE_NAME + "=?", new String[] {packageName});
	}

	public void deleteDownloadTask(String packageName) {
		// Deleting a package that has no task does nothing.
		database.delete(TABLE_NAME, COLUMN_PACKAGE_NAME + "=?", new String[] {packageName});
	}

	/**
	 * The source the task was added with, or "" for a package with no task.
	 */
	public String getDownloadAppSource(String packageName) {
		try (Cursor cursor = database.query(TABLE_NAME, new String[] {COLUMN_SOURCE},
				COLUMN_PACKAGE_NAME + "=?", new String[] {packageName}, null, null, null)) {
			// moveToFirst is false when no row matches. A row whose source is null also yields "",
			// so callers cannot tell the two cases apart.
			return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
		}
	}

	public List<DownloadAppInfo> getAllDownloadAppInfo() {
		List<DownloadAppInfo> apps = new ArrayList<>();
		try (Cursor cursor = database.query(TABLE_NAME, new String[] {COLUMN_PACKAGE_NAME,
				COLUMN_DOWNLOAD_URL, COLUMN_ICON_URL, COLUMN_SIZE, COLUMN_PROGRESS},
				null, null, null, null, null)) {
			// Rows come back in the table's own order. With no tasks the list is empty, never
			// null.
			while (cursor.moveToNext()) {
				DownloadAppInfo app = new DownloadAppInfo();
				app.mPackageName = cursor.getString(0);
				app.mDownloadUrl = cursor.getString(1);
				app.mIconUrl = cursor.getString(2);
				app.size = cursor.getInt(3);
				app.progress = cursor.getInt(4);
				apps.add(app);
			}
		}
		return apps;
	}
}
