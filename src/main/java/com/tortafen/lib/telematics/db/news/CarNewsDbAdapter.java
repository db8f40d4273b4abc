/*
 * Stores car news items as raw JSON rows keyed by a numeric news id, each with a has_read value.
 * New items are written with has_read -1, and updateEntry rewrites the row with has_read 1.
 * Listing takes the ids from getAll, newest first, and then reloads each row through get(), which
 * parses the JSON into a CarNewsItem and applies the stored flag. Instance methods need open()
 * first. The Helper methods wrap one operation each in open and close, print any exception and
 * return a default value.
 */
package com.tortafen.lib.telematics.db.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class CarNewsDbAdapter  extends SQLiteOpenHelper {
	protected SQLiteDatabase db;
	protected final int MAX_COUNT= 999;
	public static final String KEY_NEWS_JSON_DATA = "news_json_data";
	/**
	 * These indices match both the column order in DATABASE_CREATE and the projection in get():
	 * JSON data at 0, news_id at 1, has_read at 2.
	 */
	public static final int COLUMN_NEWS_JSON_DATA = 0;
	public static final String KEY_NEWS_ID = "news_id";
	public static final int COLUMN_NEWS_TIME_IN_MILLIS = 1;
	
	public static final String KEY_NEWS_HAS_READ = "news_has_read";
	public static final int COLUMN_NEWS_HAS_READ = 2;
	protected Context context;

	protected static final int DATABASE_VERSION = 1;
	static final String DATABASE_NAME = "car_news.db";
	static final String DATABASE_TABLE = "car_news";
	/**
	 * news_id is the primary key, so inserting an id that already exists fails.
	 * SQLiteDatabase.insert reports that failure as -1 instead of throwing.
	 */
	protected final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " "
			+ "(" 
			+ KEY_NEWS_JSON_DATA + " STRING,"
			+ KEY_NEWS_ID + " LONG PRIMARY KEY," 
			+ KEY_NEWS_HAS_READ + " INTEGER" 
			+ ");";

	public CarNewsDbAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	public CarNewsDbAdapter(Context context){
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Falls back to a read-only handle when a writable one cannot be opened.
	 */
	public void open() throws SQLException {
		try {
			 db =getWritableDatabase();
		} catch (SQLiteException ex) {
			db = getReadableDatabase();
		}
	}

	@Override
	public void close() {
		if (db != null&&db.isOpen()) {
			db.close();
		}
	}
	
	/**
	 * @return : the row ID of the inserted row, or -1 if nothing was inserted or an error occurred.
	 */
	public long insertEntry(CarNewsItem carNewsItem) {
		
		long rowId;
		
		if(carNewsItem==null){
			rowId= -1;
		}else{
			String jsonData = carNewsItem.getRawJsonData();
			long id = Long.valueOf(carNewsItem.getId());
			// The item's id is parsed with Long.valueOf. A new row gets has_read -1, which
			// updateEntry later replaces with 1.
			ContentValues contentValues = getContentValues(jsonData, id, -1);
			rowId= db.insert(DATABASE_TABLE, null, contentValues);
		}
		return rowId;
	}

	/**
	 * Builds values for all three columns, so both insert and update overwrite the whole row.
	 */
	ContentValues getContentValues(String jsonData, long id, int hasRead) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_NEWS_JSON_DATA, jsonData );
		contentValues.put(KEY_NEWS_ID, id);
		contentValues.put(KEY_NEWS_HAS_READ, hasRead);
		return contentValues;
	}

	/**
	 * Returns 0 when every insert succeeds, including for an empty list. Returns -1 when the list
	 * is null or any single insert failed. Failures do not stop the loop: with three items where
	 * the second is a duplicate id, the first and third are stored and the result is -1.
	 */
	public long insertEntrys(ArrayList<CarNewsItem> carNewsItems) {
		long rowId;
		
		if(carNewsItems==null){
			rowId= -1;
		}else{
			rowId = 0;
			
			for(CarNewsItem carNewsItem: carNewsItems){
				long result = insertEntry(carNewsItem);
				if(result==-1){
					rowId= -1;
				}
			}
		}
		
		return rowId;
	}
	
	/**
	 * Returns an empty list for an empty table and null if a CursorIndexOutOfBoundsException
	 * occurs. An entry is null wherever get() could not parse the stored JSON. The cursor is
	 * closed in finally on every path.
	 */
	public ArrayList<CarNewsItem> getAllEnterisList() {

		Cursor cursor = null;
		ArrayList<CarNewsItem> list ;
		try {
			cursor = getAll();
			list = new ArrayList<CarNewsItem>();
			cursor.moveToFirst();
			int dataCount = cursor.getCount();

			if (dataCount > 0) {
				do {
					// The column is looked up by name because getAll selects with *.
					long timeInMillis= cursor.getLong(cursor.getColumnIndex(KEY_NEWS_ID));
					CarNewsItem carNewsItem = get(timeInMillis);
					list.add(carNewsItem);
				} while (cursor.moveToNext());
			}
		} catch (CursorIndexOutOfBoundsException e) {
			e.printStackTrace();
			list = null;
			
		} finally{
			if (cursor != null) cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Orders rows by news_id, highest first.
	 */
	public Cursor getAll() {
		String qSql = "SELECT * FROM " + DATABASE_TABLE + " ORDER BY " + KEY_NEWS_ID +" DESC";

		Cursor cur = db.rawQuery(qSql, null);
		return cur;
	}

	/**
	 * Closes the cursor after reading the count.
	 */
	public int getCount() throws SQLException {
		Cursor mCursor = getAll();
		int dataCount = 0;
		mCursor.moveToFirst();
		dataCount = mCursor.getCount();
		mCursor.close();
		return dataCount;
	}

	/**
	 * Finds the row by the item's id and sets has_read to 1, also rewriting the JSON from the
	 * item. Returns the number of rows changed, which is 0 when that id is not stored.
	 */
	public long updateEntry(CarNewsItem carNewsItem) {
		String jsonData = carNewsItem.getRawJsonData();
		long id = Long.valueOf(carNewsItem.getId());
		ContentValues contentValues = getContentValues(jsonData, id, 1);
		return db.update(DATABASE_TABLE, contentValues, KEY_NEWS_ID+"="+id, null);
		
	}

	public long updateCarNewsItemHasRead(CarNewsItem carNewsItem) {
		return updateEntry(carNewsItem);
	}

	/**
	 * Returns false when the database was never opened or the table holds no rows.
	 */
	public boolean deleteAll() {
		return db!=null&&db.delete(DATABASE_TABLE, null, null) > 0;
	}

	/**
	 * The argument is matched against news_id. Returns null when no row has that id or when the
	 * stored JSON throws JSONException.
	 */
	public CarNewsItem get(long timeInMillis) throws SQLException {
		CarNewsItem carNewsItem= null;
		String[] queryArgu = new String[] {KEY_NEWS_JSON_DATA, KEY_NEWS_ID, KEY_NEWS_HAS_READ};
		Cursor mCursor = db.query(true, DATABASE_TABLE, queryArgu, KEY_NEWS_ID+"="+timeInMillis, null, null,
				null, null, null);
		// The cursor must be on the first row before the getString and getInt calls below.
		mCursor.moveToFirst();
		int dataCount =mCursor.getCount();
		if(dataCount>0){
			String rawData = mCursor.getString(COLUMN_NEWS_JSON_DATA);
			int hasRead = mCursor.getInt(COLUMN_NEWS_HAS_READ);
			
			try {
				carNewsItem = new CarNewsItem(rawData);
				carNewsItem.setHasRead(hasRead);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mCursor.close();
		return carNewsItem;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// A version change drops the table, so all stored news is lost.
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE );
		onCreate(database);
	}
	
	/**
	 * Returns the number of rows deleted. Any exception, for example when the id cannot be parsed,
	 * is printed and 0 is returned.
	 */
	public int removeEntry(CarNewsItem carNewsItem){
		int bResult =0;
		long id;
		try {
			id = Long.valueOf(carNewsItem.getId());
			bResult = db.delete(DATABASE_TABLE, KEY_NEWS_ID + "=" +id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bResult;
	}

	/**
	 * Each method opens a new adapter for a single call. Exceptions are printed and swallowed, so
	 * callers only see default results.
	 */
	public static class Helper{

		public static int getCount(Context context){
			int count = 0;
			try {
				CarNewsDbAdapter dbAdapter = new CarNewsDbAdapter(context);
				dbAdapter.open();
				count = dbAdapter.getCount();
				dbAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return count;
		}
		
		public static void deleteAll(Context context){
			try {
				CarNewsDbAdapter dbAdapter = new CarNewsDbAdapter(context);
				dbAdapter.open();
				dbAdapter.deleteAll();
				dbAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			
			
		}
		public static void updateCarNewsItemHasRead(Context context,
				CarNewsItem selectedCarItem) {
			try {
				CarNewsDbAdapter dbAdapter = new CarNewsDbAdapter(context);
				dbAdapter.open();
				dbAdapter.updateCarNewsItemHasRead(selectedCarItem);
				dbAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * Never returns null: a failure or a null list from the adapter becomes an empty list.
		 */
		public static ArrayList<CarNewsItem> getAllCarNewsItem(Context context) {
			
			ArrayList<CarNewsItem>  list= null;
			try {
				CarNewsDbAdapter dbAdapter = new CarNewsDbAdapter(context);
				dbAdapter.open();
				list = dbAdapter.getAllEnterisList();
				dbAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(list==null){
				list = new ArrayList<CarNewsItem>();
			}
			return list;
		}

		public static void insert(Context context, CarNewsItem item) {
			
			try {
				CarNewsDbAdapter dbAdapter = new CarNewsDbAdapter(context);
				dbAdapter.open();
				dbAdapter.insertEntry(item);
				dbAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static void insertAll(Context context,
				ArrayList<CarNewsItem> items) {
			
			try {
				CarNewsDbAdapter dbAdapter = new CarNewsDbAdapter(context);
				dbAdapter.open();
				dbAdapter.insertEntrys(items);
				dbAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		public static void remove(Context context, CarNewsItem carNewsItem) {
			
			try {
				CarNewsDbAdapter dbAdapter = new CarNewsDbAdapter(context);
				dbAdapter.open();
				dbAdapter.removeEntry(carNewsItem);
				dbAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
