/*
 * Reads and writes the userinfo table through a DbHelper of its own, asking it for a database on
 * each call. insertUser closes that database after writing; the other methods leave it open.
 * queryUser returns a distinct result ordered by type that the caller must close. isUserNameRepeat
 * builds on queryUser and closes its cursor itself. Exceptions are printed, and the methods then
 * return -1 or a null cursor.
 */
package com.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserDAO {
	private DbHelper helper = null;

	public UserDAO(Context context) {
		// New helper per UserDAO, separate from the DbHelper singleton.
		helper = new DbHelper(context);
	}

	/**
	 * 根据条件删除userinfo表内的数据，如果selection为null，将删除该表所有记录
	 * 
	 * @param selection
	 *            条件表达式(e.g.:"_id = ? ")
	 * @param selectionArgs
	 *            条件值
	 * @return 被影响的行数
	 */
	public int deleteUser(String selection, String[] selectionArgs) {
		// -1 only when an exception is caught; 0 means no rows matched.
		int count = -1;

		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			count = db.delete(DbHelper.table, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return count;
	}

	/**
	 * 插入到userinfo表内
	 */
	public long insertUser(ContentValues values) {
		long id = -1;
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();
			id = db.insert(DbHelper.table, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the helper's database; the helper reopens it on the next request.
			if (db != null)
				db.close();
		}
		return id;
	}

	public boolean isUserNameRepeat(String name) {
		// True when at least one row has exactly this name, e.g. "ann" binds as name='ann'.
		try (Cursor cursor = queryUser(DbHelper.NAME + "=?", new String[] { name })) {
			return cursor.getCount() > 0;
		}
	}

	/**
	 * 根据条件查询userinfo表内的数据，如果selection为null，将返回所有记录
	 * 
	 * @param selection
	 *            条件表达式(e.g.:"_id = ? ")
	 * @param selectionArgs
	 *            条件值
	 * @return Cursor
	 */
	public Cursor queryUser(String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// distinct 用于从查询游标中筛选出独特的记录，false则否，true删除游标中重复的数据；

			cursor = db.query(true, // 是否删除游标中重复的数据,true/false
					DbHelper.table, // 表名
					null, // 返回的列，null为返回所有
					selection, // WHERE child _id = ?
					selectionArgs, // ? 号数组源
					null, // GROUP BY 语句
					null, // HAVING 语句
					DbHelper.TYPE, // ORDER BY 语句，如：age desc
					null); // limit 描述行数的字符串
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return cursor;
	}

	/**
	 * 根据条件更新已存在的userinfo表内的数据，例如：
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
	public int updateUser(ContentValues values, String selection, String[] selectionArgs) {
		// -1 marks a caught exception; otherwise it is the number of rows changed.
		int count = -1;

		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			count = db.update(DbHelper.table, values, selection, selectionArgs);

		} catch (Exception e) {
			e.printStackTrace();
		} 

		return count;
	}
}
