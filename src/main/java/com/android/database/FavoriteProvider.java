/*
 * Exposes the favorites table to other components through two URI shapes: the collection path
 * "favorite" and the single-row path "favorite/#". Each operation matches the URI and hands the
 * work to FavoriteDAO. A single-row URI becomes an "_id = ?" selection using the numeric last
 * segment. onCreate builds the DAO, so no operation can run before the system calls it. Unmatched
 * URIs give -1 or null, and projection and sortOrder are not passed on.
 */
package com.android.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class FavoriteProvider extends ContentProvider {
	private final String TAG = "main";
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * Matched for "favorite/#", a single row by id.
	 */
	private static final int favorite = 1;
	/**
	 * Matched for "favorite", the whole table filtered by the caller's selection.
	 */
	private static final int favorites = 2;
	static {
		URI_MATCHER.addURI("com.iunin.database.FavoriteProvider", "favorite",
				favorites);
		URI_MATCHER.addURI("com.iunin.database.FavoriteProvider", "favorite/#",
				favorite);
	}

	private FavoriteDAO mFavoriteDAO = null;

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Log.i(TAG, "------>>" + method);
		Bundle result = new Bundle();
		result.putString("returnCall", "call被执行了");
		return result;
	}

	public FavoriteProvider() {
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = -1;
		try {
			switch (URI_MATCHER.match(uri)) {
			case favorites:
				count = mFavoriteDAO.delete(selection, selectionArgs);
				break;
			case favorite:
				// e.g. a URI ending "favorite/7" parses to 7 and deletes where _id = '7'.
				long id = ContentUris.parseId(uri);
				count = mFavoriteDAO.delete(DbHelper.ID + " = ?",
						new String[] { String.valueOf(id) });
				break;
			// An unmatched URI leaves count at -1.
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Logged for every outcome, including -1.
		Log.i(TAG, "---->>删除成功,count=" + count);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = -1;
		Uri res = null;
		// Only the collection URI inserts; a single-row URI returns null.
		if (URI_MATCHER.match(uri) == favorites) {
			id = mFavoriteDAO.insert(values);
			Log.i(TAG, "---->>插入成功, id=" + id);
			// If the DAO returned -1, the returned URI ends in -1.
			res = ContentUris.withAppendedId(uri, id);
		}
		return res;
	}

	@Override
	public boolean onCreate() {
		mFavoriteDAO = new FavoriteDAO(getContext());

		Log.i(TAG, "---->>onCreate()被调用");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		try {
			switch (URI_MATCHER.match(uri)) {
			case favorites:
				cursor = mFavoriteDAO.query(selection, selectionArgs);
				break;

			case favorite:
				long id = ContentUris.parseId(uri);
				cursor = mFavoriteDAO.query(DbHelper.ID + " = ?",
						new String[] { String.valueOf(id) });
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null cursor, from an unmatched URI or an exception, is logged as 0 rows.
		Log.i(TAG, "---->>查询成功，Count=" + (cursor == null ? 0 : cursor.getCount()));
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = -1;
		try {
			switch (URI_MATCHER.match(uri)) {
			case favorites:

				count = mFavoriteDAO.update(values, selection, selectionArgs);
				break;

			case favorite:
				// The id comes from the URI, and any selection the caller passed is dropped.
				long id = ContentUris.parseId(uri);
				count = mFavoriteDAO.update(values,
						DbHelper.ID + " = ?",
						new String[] { String.valueOf(id) });

				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i(TAG, "---->>更新成功，count=" + count);
		return count;
	}
}
