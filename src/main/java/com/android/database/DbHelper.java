/*
 * Defines the schema of one SQLite file holding four tables, along with the column names and type
 * codes that the DAOs and providers build their SQL from. onCreate creates userinfo, favorites,
 * playlist and app_list, then seeds app_list from a raw XML resource through insetInitData. That
 * method writes through mDefaultWritableDatabase, so onCreate stores its handle before calling it.
 * getWritableDatabase hands back that stored handle while it is open. getInstance shares one
 * helper, but the public constructor lets other classes build their own.
 */
package com.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import com.android.launcher.R;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class DbHelper extends SQLiteOpenHelper {

	private static final String db = "iunin_data.db";
	/**
	 * Passed to the superclass as the schema version; onUpgrade changes no tables, so raising it
	 * only reaches that no-op.
	 */
	private static int version = 1;

	public static final String ID = "_id";
	public static final String TYPE = "type";
	public static final String NAME = "name";
	public static final String PAHT = "picPath";
	public static final String ORDERBY = "orderBy";

	public static final String table = "userinfo";
	public static final String FAVORITES_TABLE = "favorites";
	public static final String PLAYLIST_TABLE = "playlist";

	public static final String RES_NAME = "res_name";
	public static final String RES_PATH = "res_paht";
	public static final String RES_PIC = "res_pic";
	public static final String RES_TYPE = "type";
	public static final String RES_POSITION = "res_position";

	public static final String APP_LIST_TABLE = "app_list";
	public static final String APP_PKG = "app_pkg";
	public static final String APP_CLASS = "app_class";
	/**
	 * Same column name as TYPE and RES_TYPE, so every DAO sorts its results by a column called
	 * "type".
	 */
	public static final String APP_TYPE = "type";

	public static final int USER = 1;
	public static final int PUBLIC = 2;

	public static final int RES_MOVIE = 1;
	public static final int RES_MUSIC = 2;
	public static final int RES_APP = 3;

	/**
	 * APP_NORMAL (1) sorts before APP_ADD (2) when ordering by type, so the seeded APP_ADD row
	 * comes after the seeded items; APP_GONE and ADD share the value 3.
	 */
	public static final int APP_ADD = 2;
	public static final int APP_NORMAL = 1;
	public static final int APP_GONE = 3;
	public static final int ADD = 3;

	/**
	 * Set only in onCreate and onUpgrade; insetInitData reads it without a null check, so it must
	 * run after one of them.
	 */
	private SQLiteDatabase mDefaultWritableDatabase = null;
	private static DbHelper mInstance = null;
	private Context context;

	public DbHelper(Context context) {
		super(context, db, null, version);
		this.context = context;
	}

	/**
	 * The lock makes concurrent first calls create one helper, and the first caller's context is
	 * the one kept.
	 */
	public static DbHelper getInstance(Context context) {
		synchronized (DbHelper.class) {
			if (mInstance == null) {
				mInstance = new DbHelper(context);
			}
			return mInstance;
		}
	}

	// 创建或升级过程中已拿到的数据库直接返回，避免再次打开
	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Reuses the handle given to onCreate or onUpgrade while it is open; otherwise the
		// superclass opens the file, creating it on first use.
		return mDefaultWritableDatabase != null && mDefaultWritableDatabase.isOpen() ? mDefaultWritableDatabase
				: super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {

		// Must come before insetInitData, which has no other way to reach the database being
		// created.
		mDefaultWritableDatabase = database;
		String sql = "create table " + table + " (" + ID
				+ " integer primary key autoincrement," + NAME
				+ " varchar(64)," + PAHT + " text," + TYPE + " integer)";
		database.execSQL(sql);

		sql = "create table " + FAVORITES_TABLE + " (" + ID
				+ " integer primary key autoincrement," + NAME
				+ " varchar(64)," + RES_NAME + " text," + RES_PATH + " text,"
				+ RES_PIC + " text," + RES_TYPE + " integer)";
		database.execSQL(sql);

		sql = "create table " + PLAYLIST_TABLE + " (" + ID
				+ " integer primary key autoincrement," + NAME
				+ " varchar(64)," + RES_NAME + " text," + RES_PATH + " text,"
				+ RES_PIC + " text," + RES_POSITION + " integer," + RES_TYPE
				+ " integer)";
		database.execSQL(sql);

		sql = "create table " + APP_LIST_TABLE + " (" + ID
				+ " integer primary key autoincrement," + APP_PKG + " text,"
				+ APP_CLASS + " text," + APP_TYPE + " integer)";
		database.execSQL(sql);

		// A failure while seeding is printed and swallowed, so onCreate still returns normally
		// with the tables in place.
		try {
			insetInitData(R.raw.app);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each item element's text is split on commas into a package and a class, and one app_list row
	 * with type APP_NORMAL is inserted per item.
	 */
	public void insetInitData(int raw) throws Exception {

		InputStream in = context.getResources().openRawResource(raw);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");

		int type = parser.getEventType();
		// Checks whether app_list is empty, so the APP_ADD row is added only once.
		Cursor c = mDefaultWritableDatabase.query(true, // 是否删除游标中重复的数据,true/false
				APP_LIST_TABLE, // 表名
				null, // 返回的列，null为返回所有
				null, // WHERE child _id = ?
				null, // ? 号数组源
				null, // GROUP BY 语句
				null, // HAVING 语句
				APP_TYPE, // ORDER BY 语句，如：age desc
				null);
		// Adds one row with empty package and class and type APP_ADD before any item rows.
		if (c.getCount() <= 0) {
			ContentValues values = new ContentValues();
			values.put(APP_PKG, "");
			values.put(APP_CLASS, "");
			values.put(APP_TYPE, APP_ADD);
			mDefaultWritableDatabase.insert(APP_LIST_TABLE, null, values);
		}
		// Walks the XML event by event; only a START_TAG named item leads to an insert, and every
		// other event is skipped.
		while (type != XmlPullParser.END_DOCUMENT) {

			switch (type) {

			case XmlPullParser.START_TAG:
				String elemName = parser.getName();
				if ("item".equals(elemName)) {
					// Moves to the element's text event so getText returns the item's content.
					parser.next();
					String value = parser.getText();
					// "p,c" gives pkg "p" and cls "c"; "p" alone gives cls "b"; "," splits to zero
					// parts and gives "a" and "b".
					String[] sp = value.split(",");
					int len = sp.length;
					String pkg = null;
					String cls = null;
					if (len == 1) {
						pkg = sp[0];
						cls = "b";
					} else if (len > 1) {
						pkg = sp[0];
						cls = sp[1];
					} else {
						pkg = "a";
						cls = "b";
					}
					ContentValues values = new ContentValues();
					values.put(APP_PKG, pkg);
					values.put(APP_CLASS, cls);
					values.put(APP_TYPE, APP_NORMAL);

					mDefaultWritableDatabase.insert(APP_LIST_TABLE, null,
							values);
				}
				break;
			case XmlPullParser.END_TAG:
				break;

			case XmlPullParser.TEXT:
				break;
			}

			// After an item, the parser sits on the text event, so this advances to its END_TAG.
			type = parser.next();

		}
	}

	/**
	 * Only records the handle; existing tables and rows are left as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int arg1, int arg2) {
		mDefaultWritableDatabase = database;
	}

}
