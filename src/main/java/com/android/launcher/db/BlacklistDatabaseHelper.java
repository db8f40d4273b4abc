/*
 * Defines the schema of launcherConfig.db and creates it: official holds official package names
 * with their popup texts, ordinary maps other package names to an official id, and user_present
 * stores one present flag per package and user. SQLiteOpenHelper runs onCreate only when the
 * database file does not exist yet, and BlacklistDatabaseController opens the database through
 * this helper.
 */
package com.android.launcher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.launcher.HomeActivity;

public class BlacklistDatabaseHelper extends SQLiteOpenHelper {
	
	
	/**
	 * onUpgrade is empty, so raising this number would reopen existing files without changing
	 * their tables.
	 */
	public static final int DB_VERSION_CODE = 1;
	public static final String BLACKLIST_DATABASE_NAME = "launcherConfig.db";
	
	public static final String OFFICIAL_TABLE_NAME = "official";
	public static final String OFFICIAL_COLUMN_PACKAGE_NAME = "package_name";
	public static final String OFFICIAL_COLUMN_START_POPUP = "start_popup_text";
	public static final String OFFICIAL_COLUMN_INSTALL_POPUP = "install_popup_text";
	public static final String CREATE_OFFICIAL_TABLE = "CREATE TABLE IF NOT EXISTS " + OFFICIAL_TABLE_NAME + "(" +
			"id  INTEGER PRIMARY KEY AUTOINCREMENT, " +
			OFFICIAL_COLUMN_PACKAGE_NAME + " VARCHAR," +
			OFFICIAL_COLUMN_START_POPUP + " VARCHAR, " +
			OFFICIAL_COLUMN_INSTALL_POPUP + " VARCHAR)";
	
	
	public static final String ORDINARY_TABLE_NAME = "ordinary";
	public static final String ORDINARY_COLUMN_PACKAGE_NAME = "package_name";
	public static final String ORDINARY_COLUMN_OFFICIAL_ID = "official_id";
	
	public static final String CREATE_ORDINARY_TABLE = "CREATE TABLE IF NOT EXISTS " + ORDINARY_TABLE_NAME + "(" +
			"id  INTEGER PRIMARY KEY AUTOINCREMENT," + 
			ORDINARY_COLUMN_PACKAGE_NAME + " VARCHAR," +
			ORDINARY_COLUMN_OFFICIAL_ID + " INTEGER)";
	public static final String USER_PRESENT_TABLE_NAME = "user_present";
    public static final String USER_PRESENT_COLUMN_PACKAGE_NAME = "package_name";
    public static final String USER_PRESENT_COLUMN_USER_ID = "user_id";
    public static final String USER_PRESENT_COLUMN_PRESENT_FLG = "present_flg";
    
    /**
     * The composite primary key allows one row per package and user pair, which the controller's
     * update-then-insert relies on; the column order here is the order its positional INSERTs
     * fill.
     */
    private static final String CREATE_USER_PRESENT_TABLE = "CREATE TABLE IF NOT EXISTS "
            + USER_PRESENT_TABLE_NAME + "( "
            + USER_PRESENT_COLUMN_PACKAGE_NAME + " VARCHAR,"
            + USER_PRESENT_COLUMN_USER_ID + " VARCHAR,"
            + USER_PRESENT_COLUMN_PRESENT_FLG + " SMALLINT, " + "constraint pk_t2 primary key ("  
            + USER_PRESENT_COLUMN_PACKAGE_NAME + ", " + USER_PRESENT_COLUMN_USER_ID + "))";


	public BlacklistDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Used by the controller; the four-argument constructor lets a caller pick another name,
	 * factory or version.
	 */
	public BlacklistDatabaseHelper(Context context) {
		super(context, BLACKLIST_DATABASE_NAME, null, DB_VERSION_CODE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		HomeActivity.logger(" BlacklistDatabaseHelper onCreate: ");
        HomeActivity.logger(CREATE_OFFICIAL_TABLE);
        HomeActivity.logger(CREATE_ORDINARY_TABLE);
        HomeActivity.logger(CREATE_USER_PRESENT_TABLE);

		db.execSQL(CREATE_OFFICIAL_TABLE);
		db.execSQL(CREATE_ORDINARY_TABLE);
		db.execSQL(CREATE_USER_PRESENT_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	
}
