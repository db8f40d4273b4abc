/*
 * Gives one process-wide object for deleting, inserting, querying and updating rows of the
 * app_list table, all through a single SQLiteDatabase field taken from the shared DbHelper
 * instance. delete and update reopen that field when it is closed. insert closes it after writing,
 * and query replaces it with the readable database. Cursors returned by query belong to the
 * caller; isDataExist and isNull close theirs with try-with-resources. Exceptions are printed and
 * reported as -1 or a null cursor.
 */
package com.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AppListDAO {
	/**
	 * Created on first use under the class lock in getInstance, then reused.
	 */
	private static AppListDAO dao = null;
	private DbHelper helper = null;
	/**
	 * Shared by every method; insert may leave it closed, which is why delete and update check
	 * isOpen first.
	 */
	private SQLiteDatabase db = null;

	private AppListDAO(Context context) {
		helper = DbHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Only the context from the first call is used; later calls return the existing object and
	 * ignore their argument.
	 */
	public static AppListDAO getInstance(Context context) {
		synchronized (AppListDAO.class) {
			if (dao == null) {
				dao = new AppListDAO(context);
			}
			return dao;
		}

	}

	/**
	 * 根据条件删除表内的数据，如果selection为null，将删除该表所有记录
	 * 
	 * @param selection
	 *            条件表达式(e.g.:"_id = ? ")
	 * @param selectionArgs
	 *            条件值
	 * @return 被影响的行数
	 */
	public int delete(String selection, String[] selectionArgs) {
		// Stays -1 when an exception is caught, so callers can tell a failure from 0 matched rows.
		int count = -1;
		try {
			// Needed because insert closes this same handle after each row.
			if (!db.isOpen()) {
				db = helper.getWritableDatabase();
			}
			count = db.delete(DbHelper.APP_LIST_TABLE, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * 插入一条记录，完成后关闭数据库
	 */
	public long insert(ContentValues values) {
		// SQLiteDatabase.insert also returns -1 on failure, so both failure paths yield the same
		// value.
		long id = -1;

		try {
			if (!db.isOpen()) {
				db = helper.getWritableDatabase();
			}
			id = db.insert(DbHelper.APP_LIST_TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the shared handle, so the next delete or update reopens it at its isOpen
			// check.
			if (db != null)
				db.close();
		}
		return id;
	}

	/**
	 * 判断表内是否已存在指定包名和类名的记录
	 */
	public boolean isDataExist(String pkg, String cls) {
		// Both columns must match, e.g. pkg "p", cls "c" binds as app_pkg = 'p' AND app_class =
		// 'c'.
		try (Cursor cursor = query(DbHelper.APP_PKG + " = ? AND " + DbHelper.APP_CLASS + " = ?", new String[] { pkg,cls })) {
			return cursor.getCount() > 0;
		}
	}

	public boolean isNull() {
		// 根据条件查询表内的数据，如果selection为null，将返回所有记录
		try (Cursor cursor = query(null, null)) {
			// True when the table has no rows at all.
			return cursor.getCount() <= 0;
		}
	}

	/**
	 * 根据条件查询表内的数据，如果selection为null，将返回所有记录
	 * 
	 * @param selection
	 *            条件表达式(e.g.:"_id = ? ")
	 * @param selectionArgs
	 *            条件值
	 * @return Cursor
	 */
	public Cursor query(String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// Always reassigns the shared field, so later calls use whatever handle the helper
			// returns here.
			db = helper.getReadableDatabase();
			// distinct 用于从查询游标中筛选出独特的记录，false则否，true删除游标中重复的数据；

			cursor = db.query(true, // 是否删除游标中重复的数据,true/false
					DbHelper.APP_LIST_TABLE, // 表名
					null, // 返回的列，null为返回所有
					selection, // WHERE child _id = ?
					selectionArgs, // ? 号数组源
					null, // GROUP BY 语句
					null, // HAVING 语句
					DbHelper.APP_TYPE, // ORDER BY 语句，如：age desc
					null); // limit 描述行数的字符串
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return cursor;
	}

	/**
	 * 根据条件更新已存在的数据，例如：
	 * 
	 * UPDATE person SET phone = 555688 WHERE personid < 2;
	 * 
	 * 其中条件表达式为 personid < 2 ，set 后面的是条件值
	 * 
	 * @param values
	 *            条件值(e.g.:"set phone = 555688")
	 * @param selection
	 *            条件表达式(e.g.:"where personid < 2")
	 * @param selectionArgs
	 * @return 被影响的行数
	 */
	public int update(ContentValues values, String selection, String[] selectionArgs) {
		// -1 means an exception was caught; otherwise it is the number of rows changed.
		int count = -1;
		try {
			if (!db.isOpen()) {
				db = helper.getWritableDatabase();
			}
			count = db.update(DbHelper.APP_LIST_TABLE, values, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return count;
	}

}
