/*
 * Stores package name and uid pairs in a one-table SQLite database through SQLiteOpenHelper,
 * normally reached through the getInstance singleton. onCreate builds the table the first time the
 * database is opened; insertDB, updateDB, queryData and the two deleteDataById overloads each get
 * the writable database, run one statement, log any exception without rethrowing, and close the
 * database in finally. Because each method closes the connection it used, the next call reopens
 * it.
 */
package com.oplus.autotest.coverageLib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理 SQLite.
 *
 */
public class ServiceSQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = "ServiceSQLiteHelper";
    private static final String DATABASE_NAME = "coverage_service";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which runs no statements, on existing
     * databases.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "table_coverage_service";
    private static final String CRATE_TABLE = "CREATE TABLE IF NOT EXISTS";
    /**
     * Shared helper created on the first getInstance call; the Context passed then is the one it
     * keeps, and contexts passed later are ignored.
     */
    private static ServiceSQLiteHelper instance = null;
    /**
     * 主键
     */
    public final String ID = "id";

    /**
     * UID
     */
    public final String UID = "uid";

    /**
     * 应用包名
     */
    public final String NAME = "pkg";

    /**
     * Uses the fixed database name coverage_service and version 1 with the default cursor factory;
     * getInstance builds the helper through this constructor.
     */
    public ServiceSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This and the following constructors pass their arguments straight to SQLiteOpenHelper,
     * letting a caller choose a database name or version other than the ones getInstance uses.
     */
    public ServiceSQLiteHelper(@Nullable Context context, @Nullable String name,
                               @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public ServiceSQLiteHelper(@Nullable Context context, @Nullable String name,
                               @Nullable SQLiteDatabase.CursorFactory factory,
                               int version, @Nullable DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public ServiceSQLiteHelper(@Nullable Context context, @Nullable String name, int version,
                               @NonNull SQLiteDatabase.OpenParams openParams) {
        super(context, name, version, openParams);
    }

    /**
     * 获取实例.
     *
     * @param context 上下文
     * @return ServiceSQLiteHelper
     */
    public static ServiceSQLiteHelper getInstance(Context context) {
        // Double-checked creation: the outer check skips the lock once the helper exists, and the
        // inner check stops a thread that waited on the lock from building a second one.
        if (instance == null) {
            synchronized (ServiceSQLiteHelper.class) {
                if (instance == null) {
                    instance = new ServiceSQLiteHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        System.out.println("sql is onCreate");
        // Produces CREATE TABLE IF NOT EXISTS table_coverage_service ( id integer primary key
        // autoincrement ,uid varchar(32),pkg varchar(32)); the uid column is text-typed, so
        // integer uids are stored as text.
        String sql = CRATE_TABLE + " " + TABLE_NAME + " ( "
                + ID + " integer primary key autoincrement ,"
                + UID + " varchar(" + 32 + ")," + NAME
                + " varchar(" + 32 + "))";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * 插入数据.
     *
     * @param uid  UID
     * @param name APP包名
     */
    public void insertDB(Integer uid, String name) {
        // An insert error is logged and not rethrown; the same uid and package can be inserted
        // more than once, since only id is unique.
        SQLiteDatabase db = getWritableDatabase();
        System.out.println("sql is insertDB");
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(this.UID, uid);
            contentValues.put(this.NAME, name);
            db.insert(TABLE_NAME, null, contentValues);
        } catch (Exception e) {
            Log.e(TAG, "insertDB: " + e);
        } finally {
            db.close();
        }
    }

    /**
     * 更新 uid.
     *
     * @param oldUid  oldUid
     * @param name    pkg name
     * @param currUid currUid
     */
    public void updateDB(Integer oldUid, String name, Integer currUid) {
        System.out.println("sql is updateDB" + oldUid + "  new = " + currUid);
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(this.UID, currUid);
            // Matches on both pkg and uid, so only rows of this package with oldUid get currUid.
            db.update(TABLE_NAME, contentValues, "pkg=? and"
                    + " uid= ?", new String[]{name, String.valueOf(oldUid)});
        } catch (Exception e) {
            Log.e(TAG, "insertDB: " + e);
        } finally {
            db.close();
        }
    }

    /**
     * 查询所有AIDL使用者 UID
     *
     * @param name name
     * @return 查询到的 invokers
     */
    public List<CoverageServiceInfo> queryData(String name) {
        List<CoverageServiceInfo> mInvokerList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        System.out.println("this in queryData");
        try {
            // Selects every row of the table, with no selection or order clause.
            Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CoverageServiceInfo coverageServiceInfo = new CoverageServiceInfo();
                        System.out.println("this in queryData NAME" + " " + cursor.getString(cursor
                                .getColumnIndex(NAME)));
                        // The uid is read back with getInt, which converts the stored text, e.g.
                        // "10123" becomes 10123.
                        coverageServiceInfo.setUid(cursor.getInt(cursor.getColumnIndex(UID)));
                        coverageServiceInfo.setPkg(cursor.getString(cursor.getColumnIndex(NAME)));
                        System.out.println("this in queryData coverageServiceInfo" + " " + coverageServiceInfo);
                        mInvokerList.add(coverageServiceInfo);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            // On an exception partway through, the rows already added stay in the list that is
            // returned.
            Log.e(TAG, "queryData: " + e);
        } finally {
            db.close();
        }
        return mInvokerList;
    }

    /**
     * 删除指定uid数据.
     */
    public void deleteDataById(Integer uid, String name) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Removes only rows where both pkg and uid match; uid is compared as its decimal
            // string, e.g. 10123 as "10123".
            db.delete(TABLE_NAME, "pkg=? and"
                    + " uid= ?", new String[]{name, String.valueOf(uid)});
        } catch (Exception e) {
            Log.e(TAG, "insertDB: " + e);
        } finally {
            db.close();
        }
    }

    /**
     * delete item.
     *
     * @param id id
     */
    public void deleteDataById(int id) {
        SQLiteDatabase db = getWritableDatabase();
        System.out.println("deleteDataById =" + id);
        try {
            // Removes the single row with this primary key; an id with no row deletes nothing.
            db.delete(TABLE_NAME, ID + "= ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Log.e(TAG, "insertDB: " + e);
        } finally {
            db.close();
        }
    }
}
