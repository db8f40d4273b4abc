/*
 * Exposes three SQLite tables through a content provider whose operations all start by resolving
 * the incoming URI to a table name. getTableName maps each URI through the matcher from
 * buildUriMatcher and returns an empty name for unmatched URIs, which every operation treats as an
 * unknown table. Insert and update write only when the values carry non-empty "key" and "json"
 * strings, and successful writes notify observers. Exceptions inside each operation are logged
 * rather than rethrown, so callers get null or -1 instead.
 */
package com.tortafen.account.utility.Sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tortafen.account.utility.DebugHelper;

public class SettingsManagerContentProvider extends ContentProvider {

	public static String TAG = SettingsManagerContentProvider.class.getSimpleName();
	private static final String DBNAME = "sharedPreferences.db";
	private static final int VERSION = 1;
	private static final int CODE_PLUS_SERVICE = 1;
	private static final int CODE_NETWORK_LIMIT = 2;
	private static final int CODE_USER = 3;
	/**
	 * Created in onCreate and shared by every operation; each call asks it for a readable or
	 * writable database.
	 */
	private MainDatabaseHelper mMainDataBaseHelper;

	/**
	 * Maps the three table paths under one authority to the codes below, and getTableName turns
	 * each code back into a table name, so a path added here needs a matching case there.
	 */
	static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI("com.android.launcher.tortafen", "PLUS_SERVICE_SETTINGS", CODE_PLUS_SERVICE);
		matcher.addURI("com.android.launcher.tortafen", ContentProviderUri.Entry.TABLE_NAME_NETWORK_LIMIT, CODE_NETWORK_LIMIT);
		matcher.addURI("com.android.launcher.tortafen", "userinfo_settings", CODE_USER);
		return matcher;
	}

	@Override
	public boolean onCreate() {
		Context context = getContext().getApplicationContext();
		mMainDataBaseHelper = new MainDatabaseHelper(context, DBNAME, null, VERSION);
		return true;
	}

	@Nullable
	@Override
	public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
		Cursor cursor = null;
		// The database is opened before the try, so a failure to open reaches the caller instead
		// of being logged.
		SQLiteDatabase db = mMainDataBaseHelper.getReadableDatabase();
		String tableName = getTableName(uri);
		try {
			if (!TextUtils.isEmpty(tableName)) {
				cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
				DebugHelper.debugLog(TAG, "query, TableName:" + tableName + ", selection:" + selection);
			}
		} catch (Exception e) {
			DebugHelper.crashlyticsLogException(e);
		}
		// Stays null for an unmatched URI or a failed query.
		return cursor;
	}

	@Nullable
	@Override
	public String getType(@NonNull Uri uri) {
		return null;
	}

	@Nullable
	@Override
	public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
		Uri result = null;
		SQLiteDatabase db = mMainDataBaseHelper.getWritableDatabase();
		String tableName = getTableName(uri);
		try {
			if (!TextUtils.isEmpty(tableName)) {
				// A missing key or json value yields null and fails the empty check, so nothing is
				// written and null is returned without an exception; a null values object throws
				// and is only logged.
				String key = (String) values.get("key");
				String json = (String) values.get("json");
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(json)) {
					long rowId = db.insert(tableName, null, values);
					// SQLiteDatabase.insert returns -1 on failure, and the exception thrown for
					// that case is caught below, so the caller still just gets null.
					if (rowId > 0) {
						// The change notification goes to the new row's URI, not to the table URI
						// passed in.
						result = ContentProviderUri.Entry.buildUri(tableName, rowId);
						DebugHelper.debugLog(TAG, "insert, TableName:" + tableName + ", key:" + key + ", result:" + json);
						getContext().getContentResolver().notifyChange(result, null);
					} else {
						throw new SQLException("Failed to insert row into " + uri);
					}
				}
			} else {
				throw new SQLException("Insert unknown uri: " + uri);
			}
		} catch (Exception e) {
			DebugHelper.crashlyticsLogException(e);
		}
		return result;
	}

	@Override
	public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
		// -1 marks failure, which keeps it distinct from a successful delete of 0 rows.
		int count = -1;
		SQLiteDatabase db = mMainDataBaseHelper.getWritableDatabase();
		try {
			String tableName = getTableName(uri);
			if (!TextUtils.isEmpty(tableName)) {
				count = db.delete(tableName, selection, selectionArgs);
				DebugHelper.debugLog(TAG, "delete, TableName:" + tableName + ", selection:" + selection);
				// Observers of the table URI are notified even when no rows matched the selection.
				getContext().getContentResolver().notifyChange(uri, null);
			} else {
				throw new SQLException("Delete unknown uri: " + uri);
			}
		} catch (Exception e) {
			DebugHelper.crashlyticsLogException(e);
		}
		return count;
	}

	@Override
	public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
		int count = -1;
		SQLiteDatabase db = mMainDataBaseHelper.getWritableDatabase();
		try {
			String tableName = getTableName(uri);
			if (!TextUtils.isEmpty(tableName)) {
				String key = (String) values.get("key");
				String result = (String) values.get("json");
				// Values without a non-empty key or json leave count at -1 with no notification,
				// the same result as an unknown URI.
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(result)) {
					count = db.update(tableName, values, selection, selectionArgs);
					DebugHelper.debugLog(TAG, "update, TableName:" + tableName + ", selection:" + selection + ", result:" + result);
					getContext().getContentResolver().notifyChange(uri, null);
				}
			} else {
				throw new SQLException("Update unknown uri: " + uri);
			}
		} catch (Exception e) {
			DebugHelper.crashlyticsLogException(e);
		}
		return count;
	}

	@NonNull
	private String getTableName(Uri uri) {
		String tableName = "";
		// For NO_MATCH no case applies, so the empty default survives and the callers reject it
		// with TextUtils.isEmpty.
		final int match = buildUriMatcher().match(uri);
		switch (match) {
			case CODE_PLUS_SERVICE:
				tableName = "PLUS_SERVICE_SETTINGS";
				break;
			case CODE_NETWORK_LIMIT:
				tableName = ContentProviderUri.Entry.TABLE_NAME_NETWORK_LIMIT;
				break;
			case CODE_USER:
				tableName = "userinfo_settings";
				break;
		}
		return tableName;
	}
}
