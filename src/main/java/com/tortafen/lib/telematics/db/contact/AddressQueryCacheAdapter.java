/*
 * Keeps a local SQLite cache that maps an address string to the raw JSON response stored for it,
 * with create and update timestamps per row. Instance methods use the db field, so open() must run
 * before any of them and close() after. Inserting an address that is already cached first deletes
 * the first matching row, then adds a new one. Lookups match the address with LIKE and parse the
 * stored JSON into an AddressInfo. The nested Helper runs each operation as a self-contained open,
 * call, close sequence.
 */
package com.tortafen.lib.telematics.db.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortafen.lib.telematics.model.web.reponse.search.AddressInfo;

import org.json.JSONObject;

public class AddressQueryCacheAdapter extends SQLiteOpenHelper {
	
	public static final String TAG = "AddressQueryCacheAdapter";
	protected SQLiteDatabase db;
	/**
	 * Caps the number of rows getAllEntries returns, taking the 2000 highest ids.
	 */
	protected final int MAX_COUNT= 2000;

	public static final String KEY_ID = "_id";
	public static final String KEY_ADDRESS = "address";
	/**
	 * The COLUMN_* indices follow the table's column order, with _id at 0. They are only valid for
	 * queries that return every column, such as the null projection in getRawDataByAddress.
	 */
	public static final int COLUMN_POI_ADDRESS = 1;
	public static final String KEY_RAW_RESPONSE = "raw_response";
	public static final int COLUMN_RAW_RESPONSE = 2;
	public static final String KEY_CREATE_TIME = "create_time";
	public static final int COLUMN_CREATE_TIME = 3;
	public static final String KEY_UPDATE_TIME = "update_time";
	public static final int COLUMN_UPDATE_TIME = 4;
	
	protected Context context;

	protected static final int DATABASE_VERSION = 2;
	static final String DATABASE_NAME = "address_query_cache1.db";
	static final String DATABASE_TABLE = "address_query_cache";
	
	protected final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " "
			+ "(" 
			+ KEY_ID + " INTEGER PRIMARY KEY"
			+ " AUTOINCREMENT,"
			+ KEY_ADDRESS + " STRING," 
			+ KEY_RAW_RESPONSE + " STRING," 
			+ KEY_CREATE_TIME + " LONG," 
			+ KEY_UPDATE_TIME + " LONG" 
			+ ");";
	
	public AddressQueryCacheAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	public AddressQueryCacheAdapter(Context context){
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * If a writable handle cannot be obtained, a read-only one is used instead, so later insert
	 * and delete calls run against a read-only database.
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
	 * Returns the new row id, or -1 for a null or empty address. Example: caching "Main St" twice
	 * leaves a single row, with a new id and fresh timestamps. Both timestamps are set to the
	 * current time, so update_time never differs from create_time here.
	 */
	public long insertEntry(String addr, String rawData) {
		boolean bExist;
		long result;
		if(addr!=null&&addr.length()>0){
			bExist = isExist(addr);
			if(bExist){
				removeByAddr(addr);
			}
			
			ContentValues contentValues = new ContentValues();
			contentValues.put(KEY_ADDRESS, addr);
			contentValues.put(KEY_RAW_RESPONSE, rawData);
			contentValues.put(KEY_CREATE_TIME, System.currentTimeMillis());
			contentValues.put(KEY_UPDATE_TIME, System.currentTimeMillis());
			
			result = db.insert(DATABASE_TABLE, null, contentValues);
		}else{
			result =  -1;
		}
		
		return result;
	}
	

	/**
	 * Deletes only the first matched row, by its _id. Returns true when that delete removed a row
	 * and false when nothing matched.
	 */
	private boolean removeByAddr( String addr) {
		boolean isSuccess = false;
		String where = KEY_ADDRESS + " LIKE ?";
		// The address is bound as the LIKE pattern. Under SQLite's default LIKE, ASCII letter case
		// is ignored when matching.
		Cursor cur = db.query(true, DATABASE_TABLE, null, where, new String[] { addr }, null, null, null, null);
		int dataCount = 0;
		if(cur!=null){
			dataCount= cur.getCount();
			if (dataCount > 0 && cur.moveToFirst()) {
				int colIndxId = cur.getColumnIndexOrThrow(KEY_ID);
				long id = cur.getLong(colIndxId);
				if (db.delete(DATABASE_TABLE, KEY_ID + "=" + id, null) > 0) {
					isSuccess= true;
				} else {
					isSuccess= false;
				}
			}
			
		}
		return isSuccess;
	}
	
	/**
	 * True when at least one row's address matches the LIKE pattern.
	 */
	private boolean isExist(String addr) {
		boolean isExist = false;
		String where = KEY_ADDRESS + " LIKE ?";
		Cursor cur = db.query(true, DATABASE_TABLE, null, where, new String[] { addr }, null, null, null, null);
		if (cur.getCount()> 0) {
			isExist=  true;
		} else {
			isExist=  false;
		}
		return isExist;
	}

	/**
	 * Returns id, address and raw response for rows with a non-zero id, newest id first, at most
	 * MAX_COUNT rows.
	 */
	public Cursor getAllEntries() {
		return db.query(DATABASE_TABLE, new String[] { KEY_ID, KEY_ADDRESS, KEY_RAW_RESPONSE }, KEY_ID+"!=0", null, null,
				null, KEY_ID + " DESC", String.valueOf(MAX_COUNT) );
		
	}

	/**
	 * Returns every column of every row, highest id first, with no limit.
	 */
	public Cursor getAll() {
				String qSql = "SELECT * FROM " + DATABASE_TABLE + " ORDER BY " + KEY_ID + " DESC";
				Cursor cur = db.rawQuery(qSql, null);
				return cur;
	}
	/**
	 * Counts rows by running the full getAll query.
	 */
	public int getCount() throws SQLException {
		Cursor mCursor = getAll();
		mCursor.moveToFirst();
		int dataCount = mCursor.getCount();
		return dataCount;
	}

	/**
	 * Returns false when the table was already empty, because no row was deleted.
	 */
	public boolean deleteAll() {
			
			return db.delete(DATABASE_TABLE, null, null) > 0;
			
	}

	/**
	 * Reads the first matched row. Returns null when nothing matches, when raw_response is null,
	 * or when JSON parsing or AddressInfo construction throws.
	 */
	public AddressInfo getRawDataByAddress(String addr) throws SQLException {
		
		AddressInfo result=null;
		String where = KEY_ADDRESS + " LIKE ?";
		Cursor cur = db.query(true, DATABASE_TABLE, null, where, new String[] { addr }, null, null, null, null);
		if(cur!=null&&cur.moveToFirst()){
			String rawData = cur.getString(COLUMN_RAW_RESPONSE);
			if(rawData!=null){
				try {
					result=  new AddressInfo(new JSONObject(rawData));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
		}
		return result;
	
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// A schema version change drops the table, discarding all cached addresses.
		database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		onCreate(database);
	}
	
	/**
	 * Each method builds its own adapter and closes it before returning, so no state carries over
	 * between calls.
	 */
	public static class Helper{

		public static void insert(Context context, String addr, String rawData){
			
			AddressQueryCacheAdapter adapter = new AddressQueryCacheAdapter(context);
			adapter.open();
			adapter.insertEntry(addr, rawData);
			adapter.close();
		}
		public static int getCount(Context context){
			AddressQueryCacheAdapter adapter = new AddressQueryCacheAdapter(context);
			adapter.open();
			int count = adapter.getCount();
			adapter.close();
			return count;
		}
		public static void clearAll(Context context) {
			AddressQueryCacheAdapter adapter = new AddressQueryCacheAdapter(context);
			adapter.open();
			adapter.deleteAll();
			adapter.close();
		}
		
		public static boolean isExist(Context context,String addr){
			AddressQueryCacheAdapter adapter = new AddressQueryCacheAdapter(context);
			adapter.open();
			boolean isExist = adapter.isExist(addr);
			adapter.close();
			return isExist;
		}
		
		public static AddressInfo getCahceDataByAddr(Context context, String addr) {
			AddressQueryCacheAdapter adapter = new AddressQueryCacheAdapter(context);
			adapter.open();
			AddressInfo result = adapter.getRawDataByAddress(addr);
			adapter.close();
			return result;
		}
		
		
	}
}
