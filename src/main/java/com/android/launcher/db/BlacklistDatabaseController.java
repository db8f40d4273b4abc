/*
 * Wraps one writable SQLite handle, opened through a shared BlacklistDatabaseHelper, for lookups
 * and updates on the official, ordinary and user_present tables. Lookups map an ordinary package
 * name to its official one through official_id, read popup text per type, and read or write
 * present flags keyed by package and user. Blacklist data is replaced in two steps:
 * initBlacklistTables creates empty staging tables, and finishUpdateBlacklistTables later swaps
 * them in under the live names. The two must be called in that order, with the new rows written to
 * the staging tables in between.
 */
package com.android.launcher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.launcher.HomeActivity;
import com.android.launcher.db.utils.DatabaseUtils;
import com.privilin.plugin.hmpad.HMPay;

public class BlacklistDatabaseController {
	
	/**
	 * Temporary name the live official table is renamed to during the swap in
	 * finishUpdateBlacklistTables, dropped right after.
	 */
	public static final String OFFICIAL_TABLE_NAME_OLD = "official_old";
	
	/**
	 * Staging schema with the same columns as BlacklistDatabaseHelper.CREATE_OFFICIAL_TABLE, so
	 * after the rename the lookups below still find the columns they name.
	 */
	public static final String CREATE_OFFICIAL_TABLE_NEW = "CREATE TABLE IF NOT EXISTS official_new(" +
			"id  INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"package_name VARCHAR," +
			"start_popup_text VARCHAR, " +
			"install_popup_text VARCHAR)";
	
	public static final String ORDINARY_TABLE_NAME_OLD = "ordinary_old";
			
	/**
	 * Same columns as the ordinary table; official_id holds an id of the official table, as the
	 * join in getPackageNameMapping uses it.
	 */
	public static final String CREATE_ORDINARY_TABLE_NEW = "CREATE TABLE IF NOT EXISTS ordinary_new(" +
			"id  INTEGER PRIMARY KEY AUTOINCREMENT," +
			"package_name VARCHAR," +
			"official_id INTEGER)";
	
	public static final String OFFICIAL_TABLE_NAME_NEW = "official_new";
	
	public static final String ORDINARY_TABLE_NAME_NEW = "ordinary_new";
	
	
	/**
	 * Selects the start_popup_text column in getPopupText; every other type value selects
	 * install_popup_text.
	 */
	public static final int POPUP_TYPE_STARTUP = 0;
	public static final int POPUP_TYPE_INSTALL = 1;

	
	/**
	 * Holder class: controller is built only when this class is first used in getInstance, which
	 * is after dbHelper is set, because the constructor needs dbHelper.
	 */
	static final class DBControllerProxy {
        public static BlacklistDatabaseController controller = new BlacklistDatabaseController();
    }
	
	
    /**
     * The helper is created from the first context passed; later calls ignore their context and
     * return the same controller.
     */
    public static BlacklistDatabaseController getInstance(Context context) {
    	if(dbHelper == null) {
    		dbHelper = new BlacklistDatabaseHelper(context);
    	}
    	return DBControllerProxy.controller;
    }
	
    
	/**
	 * Opened once in the constructor and shared by all queries; nothing here closes it.
	 */
	private SQLiteDatabase database;
	private static BlacklistDatabaseHelper dbHelper;
	
	private BlacklistDatabaseController() {
		database = dbHelper.getWritableDatabase();
	}
		
	
	
	
	/**
	 * 根据普通包名获取官方包名映射
	 */
	public String getPackageNameMapping(String ordinaryPackageName) {
		// Joins official and ordinary on official.id = ordinary.official_id and keeps rows whose
		// ordinary package name equals the argument, bound as a parameter.
		String query = "SELECT " + DatabaseUtils.parseTableAndColumn("official", BlacklistDatabaseHelper.OFFICIAL_COLUMN_PACKAGE_NAME) +
				" FROM " + BlacklistDatabaseHelper.OFFICIAL_TABLE_NAME + "," + BlacklistDatabaseHelper.ORDINARY_TABLE_NAME +
				" WHERE " + DatabaseUtils.parseTableAndColumn("official", "id") + "=" + DatabaseUtils.parseTableAndColumn("ordinary", BlacklistDatabaseHelper.ORDINARY_COLUMN_OFFICIAL_ID) +
				" AND " + DatabaseUtils.parseTableAndColumn("ordinary", BlacklistDatabaseHelper.ORDINARY_COLUMN_PACKAGE_NAME) + "=(?)";
		HomeActivity.logger("BlacklistDatabaseController.getPackageNameMapping, query: " + query);
		// Stays empty when no row matches or the query throws; with several matches only the first
		// row is read.
		String packageNameString = "";
		try {
			Cursor c = database.rawQuery(query, new String[] {
				ordinaryPackageName
			});
			if (c.getCount() > 0) {
				c.moveToFirst();
				packageNameString = c.getString(c.getColumnIndex(BlacklistDatabaseHelper.OFFICIAL_COLUMN_PACKAGE_NAME));
			}
			c.close();
		} 
		catch (Exception e) { 
			HomeActivity.logger("cbx", "getPackageNameMapping ERROR: " + e.toString());
			e.printStackTrace();
		}

		HomeActivity.logger("cbx", "getPackageNameMapping :" + ordinaryPackageName + "->" + packageNameString);
			
		return packageNameString;
	}
	
	
	/**
	 * 获取广告窗口显示内容
	 */
	public String getPopupText(String officialPackageName, int type) {
		String column = "";
		// Example: type 1, or any other non-zero value, reads install_popup_text.
		if(type == POPUP_TYPE_STARTUP) {
			column = BlacklistDatabaseHelper.OFFICIAL_COLUMN_START_POPUP;
		}
		else {
			column = BlacklistDatabaseHelper.OFFICIAL_COLUMN_INSTALL_POPUP;
		}
		String query = "SELECT " + column + 
				" FROM " + BlacklistDatabaseHelper.OFFICIAL_TABLE_NAME + 
				" WHERE " + BlacklistDatabaseHelper.OFFICIAL_COLUMN_PACKAGE_NAME + "=(?)";
		HomeActivity.logger("BlacklistDatabaseController.getPopupText, query: " + query);
		String tipString = "";
		try {
			Cursor c = database.rawQuery(query, new String[] {
				officialPackageName
			});
			if (c.getCount() > 0) {
				c.moveToFirst();
				
				tipString = c.getString(c.getColumnIndex(column));
			}
			c.close();
		}
		catch (Exception x) {
			x.printStackTrace();
		}
		return tipString;
	}
	
	
	/**
	 * 标记是否已领取赠送
	 */
	public void markPresentFlg(String packageName, String userID, int flg) {
		HomeActivity.logger("mark present flg:" + userID + ": " + packageName + ": " + flg);
		try {
			ContentValues cv = new ContentValues();
			cv.put(BlacklistDatabaseHelper.USER_PRESENT_COLUMN_PRESENT_FLG, flg);
			// Update first; the user_present primary key on package_name and user_id means at most
			// one row changes.
			int cnt = database.update(BlacklistDatabaseHelper.USER_PRESENT_TABLE_NAME,
					cv,
					BlacklistDatabaseHelper.USER_PRESENT_COLUMN_PACKAGE_NAME + "=(?) and " +
					BlacklistDatabaseHelper.USER_PRESENT_COLUMN_USER_ID + "=(?)",
					new String[] { packageName, userID });
			HomeActivity.logger("got cnt: " + cnt);
			// No row for the pair yet, so insert one; VALUES relies on the column order
			// package_name, user_id, present_flg, and the flag's string form is stored as a number
			// because the column has integer affinity.
			if (cnt <= 0) {
				database.execSQL("INSERT INTO " + BlacklistDatabaseHelper.USER_PRESENT_TABLE_NAME + " VALUES (?, ?, ?)", new String[] {
						packageName, userID, flg + ""
				});
			}	
		} 
		catch (Exception x) { 
			HomeActivity.logger("cbx", "markPresentFlg ERROR:" + x.toString());
			x.printStackTrace();
		}
	}
	
	
	public int getPackageIdByPackageName(String packageName) {
		String query = "SELECT " + "id" + 
				" FROM " + BlacklistDatabaseHelper.OFFICIAL_TABLE_NAME + 
				" WHERE " + BlacklistDatabaseHelper.OFFICIAL_COLUMN_PACKAGE_NAME + "=(?)";
		// 0 means not found, since AUTOINCREMENT ids start at 1; this query has no try block, so
		// SQLite errors reach the caller.
		int id = 0;
		Cursor c = database.rawQuery(query, new String[] {
			packageName
		});
		if (c.getCount() > 0) {
			c.moveToFirst();
			id = c.getInt(c.getColumnIndex("id"));
		}
		c.close();
		return id;
	}
	
	
	/**
     * set user_present table
     */
    public void setUserPresentTable(
            String packageName, String userId, int presentFlg) {
    	// Same update-then-insert as markPresentFlg, without logging and with the flag bound as an
    	// Integer.
    	try {
	    	ContentValues cv = new ContentValues();
			cv.put(BlacklistDatabaseHelper.USER_PRESENT_COLUMN_PRESENT_FLG, presentFlg);
			int cnt = database.update(BlacklistDatabaseHelper.USER_PRESENT_TABLE_NAME,
					cv,
					BlacklistDatabaseHelper.USER_PRESENT_COLUMN_PACKAGE_NAME + "=(?) and " +
					BlacklistDatabaseHelper.USER_PRESENT_COLUMN_USER_ID + "=(?)",
					new String[] { packageName, userId });
			if (cnt <= 0) {
                database.execSQL("INSERT INTO "
                        + BlacklistDatabaseHelper.USER_PRESENT_TABLE_NAME
                        + " VALUES (?, ?, ?)", new Object[] {
                        packageName, userId, presentFlg
                });   
            }

    	} 
    	catch (Exception x) { 
    		HomeActivity.logger("cbx", "setUserPresentTable ERROR : " + x.toString());
    		x.printStackTrace();
    	}
    }

    
	/**
     * return is present received
     */
    public boolean isPresentReceived(String privilinPackageName, String userId) {
        boolean isReceived = false;
        String sql = "SELECT "
                + BlacklistDatabaseHelper.USER_PRESENT_COLUMN_PRESENT_FLG
                + " from " + BlacklistDatabaseHelper.USER_PRESENT_TABLE_NAME
                + " where "
                + BlacklistDatabaseHelper.USER_PRESENT_COLUMN_PACKAGE_NAME
                + "=(?) and "
                + BlacklistDatabaseHelper.USER_PRESENT_COLUMN_USER_ID + "=(?)";   
        HomeActivity.logger("cbx", "isPresentReceived: " + privilinPackageName + "->" + userId);
		Cursor c = database.rawQuery(sql, new String[] {
				privilinPackageName, userId
		});
		// True only for a stored flag of -1, the value isNeedPresent writes when it hands over an
		// unknown user's present; a flag of 1, any other value, or no row gives false.
		if (c.getCount() > 0) {
			c.moveToFirst();
			int receivedFlg = c.getInt(c.getColumnIndex(BlacklistDatabaseHelper.USER_PRESENT_COLUMN_PRESENT_FLG));
			if (receivedFlg == -1) {
                isReceived = true;
            }
		}
		else {
			HomeActivity.logger("cbx", "isPresentReceived: flg is not 1");
		}
		c.close();

        return isReceived;
    }

    /**
     * return is present need
     */

    public boolean isNeedPresent(String packageName) {
        boolean includePresent = false;
        String sql = "SELECT "
                + BlacklistDatabaseHelper.USER_PRESENT_COLUMN_PRESENT_FLG
                + " from " + BlacklistDatabaseHelper.USER_PRESENT_TABLE_NAME
                + " where "
                + BlacklistDatabaseHelper.USER_PRESENT_COLUMN_PACKAGE_NAME
                + "=(?) and "
                + BlacklistDatabaseHelper.USER_PRESENT_COLUMN_USER_ID + "=(?)";
        // Without a logged-in HMPay user nothing is queried and false is returned.
        if (HMPay.isLogined()) {
        	String userId = HMPay.getUserInfo().getUserId();
        
	        try {
	        	Cursor c = database.rawQuery(sql, new String[] {
	        			packageName, userId
	        	});
	        	
	        	// The user already has a row: a present is pending only while its flag is 1.
	        	if (c.getCount() > 0) {
	        		c.moveToFirst();
	        		int receivedFlg = c.getInt(c.getColumnIndex(BlacklistDatabaseHelper.USER_PRESENT_COLUMN_PRESENT_FLG));
	        		if (receivedFlg == 1) {
	        			includePresent = true; 
	        		}
	        	}
	        	else {
	        		// a present recorded for an unknown user is handed over to the logged-in user
	        		ContentValues cv = new ContentValues();
	    			cv.put(BlacklistDatabaseHelper.USER_PRESENT_COLUMN_PRESENT_FLG, -1);
	    			// Example: a row (pkg, unknown, 1) and none for user u. The unknown row
	    			// becomes -1, setUserPresentTable adds (pkg, u, 1) and the call returns true;
	    			// a later call finds that row and returns true while its flag stays 1.
	    			int cnt = database.update(BlacklistDatabaseHelper.USER_PRESENT_TABLE_NAME,
	    					cv,
	    					BlacklistDatabaseHelper.USER_PRESENT_COLUMN_PACKAGE_NAME + "=(?) and " +
	    					BlacklistDatabaseHelper.USER_PRESENT_COLUMN_USER_ID + "=(?) and " +
	    					BlacklistDatabaseHelper.USER_PRESENT_COLUMN_PRESENT_FLG + "=(?)",
	    					new String[] { packageName, "unknown", "1" });  
	    			HomeActivity.logger("cbx", "isNeedPresent cnt : " + cnt);
	    			if (cnt > 0) {
	    				includePresent = true;
	    				setUserPresentTable(packageName, userId, 1);
	    			}
	        	}
	            c.close();
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
	        }
        }
        return includePresent;
    }
	
	
	/**
	 * 清空旧的表并生成新表
	 */
	public void initBlacklistTables() {
		// Drops leftovers of an earlier run, including official_old and ordinary_old, so the
		// CREATE statements start from empty tables.
		database.execSQL("drop table if exists " + OFFICIAL_TABLE_NAME_NEW);
    	database.execSQL("drop table if exists " + OFFICIAL_TABLE_NAME_OLD);
    	database.execSQL("drop table if exists " + ORDINARY_TABLE_NAME_NEW);
    	database.execSQL("drop table if exists " + ORDINARY_TABLE_NAME_OLD);
    	database.execSQL(CREATE_OFFICIAL_TABLE_NEW);
    	database.execSQL(CREATE_ORDINARY_TABLE_NEW);
	}
	
	
	/**
	 * 完成新表生成后操作
	 */
	public void finishUpdateBlacklistTables() {
		//rename and delete official table
		database.execSQL("alter table " + BlacklistDatabaseHelper.OFFICIAL_TABLE_NAME + " rename to " + "official_old");
		// Order matters: the live table must be moved aside before official_new can take its name;
		// both tables must exist or ALTER throws, and nothing here catches it.
		database.execSQL("alter table " + OFFICIAL_TABLE_NAME_NEW + " rename to " + BlacklistDatabaseHelper.OFFICIAL_TABLE_NAME);
		database.execSQL("drop table if exists " + OFFICIAL_TABLE_NAME_OLD);
		// After a successful rename official_new no longer exists, so this drop finds nothing.
		database.execSQL("drop table if exists " + OFFICIAL_TABLE_NAME_NEW);
		
		//rename and delete ordinary table
		database.execSQL("alter table " + BlacklistDatabaseHelper.ORDINARY_TABLE_NAME + " rename to " + "ordinary_old");
		database.execSQL("alter table " + ORDINARY_TABLE_NAME_NEW + " rename to " + BlacklistDatabaseHelper.ORDINARY_TABLE_NAME);
		database.execSQL("drop table if exists " + ORDINARY_TABLE_NAME_OLD);
		database.execSQL("drop table if exists " + ORDINARY_TABLE_NAME_NEW);
	}
	
	
	/**
	 * Exposes the shared handle, for example for writing rows into the staging tables between
	 * initBlacklistTables and finishUpdateBlacklistTables.
	 */
	public SQLiteDatabase getDatabase() {
		return database;
	}
}
