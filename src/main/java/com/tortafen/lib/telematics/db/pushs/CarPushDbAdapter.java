/*
 * Stores push messages in a local SQLite table keyed by push id, with title, content and a read
 * flag. Callers must call open() first, because every query goes through the db field it sets,
 * then run their operations and call close(). Inserts store the read flag as -1 and updateEntry
 * rewrites a row with the flag set to 1, which CarPushItem.setHasRead(int) reads back as unread
 * and read. The nested Helper wraps each operation in its own open, run and close cycle with a
 * fresh adapter, logging exceptions instead of throwing them.
 */
package com.tortafen.lib.telematics.db.pushs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class CarPushDbAdapter extends SQLiteOpenHelper {

    // ===========================================================
    // Database setting
    // ===========================================================
    /**
     * database內所有key的值
     */
    static final String KEY_PUSH_ID = "push_id";
    static final String KEY_PUSH_TITLE = "push_title";
    static final String KEY_PUSH_CONTENT = "push_content";
    static final String KEY_PUSH_HAS_READ = "push_has_read";
    /**
     * database內所有key的位置
     */
    public static final int COLUMN_PUSH_ID = 0;
    /**
     * These positions match the projection order built in get(), which reads columns by them;
     * getAll uses SELECT * and is read by column name instead.
     */
    public static final int COLUMN_PUSH_TITLE = 1;
    public static final int COLUMN_PUSH_CONTENT = 2;
    public static final int COLUMN_PUSH_HAS_READ = 3;
    /**
     * database版號
     */
    protected static final int DATABASE_VERSION = 1;
    /**
     * database名稱與資料表名稱
     */
    static final String DATABASE_NAME = "car_push.db";
    /**
     * DATABASE_CREATE spells this table name out literally, so renaming the table means editing
     * both.
     */
    static final String DATABASE_TABLE = "car_push";

    // ===========================================================
    // Member
    // ===========================================================
    protected Context context;
    /**
     * push_id is the primary key, so inserting an id that already exists fails and insert returns
     * -1.
     */
    protected final String DATABASE_CREATE = "CREATE TABLE car_push (" 
            + KEY_PUSH_ID + " LONG PRIMARY KEY," 
            + KEY_PUSH_TITLE + " STRING," 
            + KEY_PUSH_CONTENT + " STRING," 
            + KEY_PUSH_HAS_READ + " INTEGER);";

    /**
     * Null until open() runs; apart from close and deleteAll, every method that queries
     * dereferences it without a check.
     */
    protected SQLiteDatabase db;

    // ===========================================================
    // Constructor
    // ===========================================================
    /**
     * Constructs a new instances and bind it to the given context
     * 
     * @param ctx Context - the object will bind to this context
     */
    public CarPushDbAdapter(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(ctx, name, factory, version);
    }

    /**
     * Constructs a new instances and bind it to the given context
     * 
     * @param ctx Context - the object will bind to this context
     */
    public CarPushDbAdapter(Context ctx) {
        this(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public void open() throws SQLException {

        try {
            // On first use this may create the database file and run onCreate, or run onUpgrade
            // when the version has changed.
            db = getWritableDatabase();
        }

        // Open the database in read only mode, if cannot open in writable mode
        catch (SQLiteException e) {
            // In read-only mode, insert, update and delete calls will not succeed.
            db = getReadableDatabase();
        }

    }

    /**
     * Closes only the handle obtained in open(); the isOpen check makes a second call harmless.
     */
    @Override
    public void close() {
        // db can be null if open() method fails
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Returns the new row id, or -1 for a null item or a failed insert such as a duplicate push
     * id. The read flag is stored as -1, so a freshly inserted row reads back as unread.
     */
    public long insertEntry(CarPushItem carPushItem) {

        // Return -1 if the given object is null
        if (carPushItem == null) {
            return -1;
        }

        long PushId = carPushItem.getId();
        String PushTitle = carPushItem.getPushTitle();
        String PushContent = carPushItem.getPushContent();

        // Insert a row into the database with the give values
        ContentValues contentValues = getContentValues(PushId, PushTitle, PushContent, -1);

        long result = db.insert(DATABASE_TABLE, null, contentValues);
        
        return result;
    }

    /**
     * Shared by insert and update; the push id is written too, so an update sets the key column to
     * the same value it matched on.
     */
    ContentValues getContentValues(long PushId, String PushTitle, String PushContent, int pushHasRead) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_PUSH_ID, PushId);
        contentValues.put(KEY_PUSH_TITLE, PushTitle);
        contentValues.put(KEY_PUSH_CONTENT, PushContent);
        contentValues.put(KEY_PUSH_HAS_READ, pushHasRead);
        
        return contentValues;
    }

    /**
     * Attempts every item even after a failure and returns 0 only if all inserts succeed,
     * otherwise -1. Example: with three items where the second repeats a stored id, the first and
     * third are stored and the result is -1. An empty list returns 0.
     */
    public long insertEntrys(ArrayList<CarPushItem> carPushItems) {

        // Return -1 if the given object is null
        long status = 0;
        if (carPushItems == null) {
            status = -1;
        } else {
            for (CarPushItem carPushItem : carPushItems) {
                long result = insertEntry(carPushItem);
                if (result == -1) {
                    status = -1;
                }
            }
        }
        return status;
    }

    /**
     * Takes only the ids from getAll, largest id first, and loads each row again through get(), so
     * N rows cost N+1 queries. An empty table yields an empty list, and a cursor index error
     * yields null.
     */
    public ArrayList<CarPushItem> getAllEnterisList() {

        Cursor cursor = null;
        ArrayList<CarPushItem> resultCarPushItems = null;
        try {
            cursor = getAll();
            resultCarPushItems = new ArrayList<CarPushItem>();
            CarPushItem carPushItem = null;
            cursor.moveToFirst();
            int count = cursor.getCount();
            // The count check guards the do-while, whose body reads the current row before the
            // first moveToNext and so needs at least one row.
            if (count > 0) {
                do {
                    long nid = cursor.getLong(cursor.getColumnIndex(KEY_PUSH_ID));
                    carPushItem = get(nid);
                    resultCarPushItems.add(carPushItem);
                } while (cursor.moveToNext());
            }
        } catch (CursorIndexOutOfBoundsException e) {
            resultCarPushItems = null;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultCarPushItems;
    }

    /**
     * Returns an open cursor that the caller must close; rows are ordered by push_id from largest
     * to smallest.
     */
    public Cursor getAll() {

        String sql = "SELECT * FROM " + DATABASE_TABLE + " ORDER BY " + KEY_PUSH_ID + " DESC";
        return db.rawQuery(sql, null);
    }

    /**
     * 取出資料庫中資料個數
     * 
     * @return 個數
     * @throws SQLException
     */
    public int getCount() throws SQLException {
        // The cursor is closed once the count is read.
        final Cursor mCursor = getAll();
        mCursor.moveToFirst();

        final int dataCount = mCursor.getCount();
        mCursor.close();
        return dataCount;
    }

    /**
     * Rewrites title and content from the item and forces has_read to 1 whatever the item's own
     * flag is. Returns the number of rows changed, which is 0 when no row has that id.
     */
    public long updateEntry(CarPushItem CarPushItem) {
        long id = CarPushItem.getId();
        String pushTitle = CarPushItem.getPushTitle();
        String pushContent = CarPushItem.getPushContent();

        ContentValues contentValues = getContentValues(id, pushTitle, pushContent, 1);
        long result = db.update(DATABASE_TABLE, contentValues, KEY_PUSH_ID + "=" + id, null);
        return result;
    }
    
    /**
     * Marking a push as read goes through updateEntry's fixed 1, so this also overwrites title and
     * content with the item's values.
     */
    public long updateCarPushItemHasRead(CarPushItem CarPushItem) {
        return updateEntry(CarPushItem);
    }

    /**
     * Returns true only when at least one row was removed; an empty table or an adapter that was
     * never opened gives false.
     */
    public boolean deleteAll() {

        boolean bResult = false;
        if (db != null) {
            int result = db.delete(DATABASE_TABLE, null, null);
            if (result > 0) {
                bResult = true;
            }
        }
        return bResult;
    }

    /**
     * Returns null when no row has this id. The cursor is closed before returning.
     */
    public CarPushItem get(long nid) throws SQLException {
        final String[] queryArgu = new String[] {
                KEY_PUSH_ID,
                KEY_PUSH_TITLE,
                KEY_PUSH_CONTENT,
                KEY_PUSH_HAS_READ };
        // Selects distinct rows for this id, and because push_id is the key at most one row
        // matches. The projection order fixes the COLUMN_ indexes read below.
        final Cursor mCursor = db.query(true, DATABASE_TABLE, queryArgu, KEY_PUSH_ID + "=" + nid, null, null, null, null, null);
        mCursor.moveToFirst();

        CarPushItem carPushItem = null;
        if (mCursor.getCount() > 0) {
            String pushTitle = mCursor.getString(COLUMN_PUSH_TITLE);
            String pushContent = mCursor.getString(COLUMN_PUSH_CONTENT);
            int pushHasRead = mCursor.getInt(COLUMN_PUSH_HAS_READ);

            // The id passed in is reused rather than read back from the row.
            carPushItem = new CarPushItem(nid, pushTitle, pushContent);
            carPushItem.setHasRead(pushHasRead);
        }
        mCursor.close();
        return carPushItem;
    }

    @Override
    public void onCreate(SQLiteDatabase _db) {

        _db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        // Dropping and recreating the table means every stored push is lost whenever
        // DATABASE_VERSION rises.
        _db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        onCreate(_db);
    }

    /**
     * Returns the number of deleted rows; any exception, including one from a null item, is logged
     * and gives 0.
     */
    public int removeEntry(CarPushItem carPushItem) {

        int bResult = 0;
        try {
            long id = carPushItem.getId();
            bResult = db.delete(DATABASE_TABLE, KEY_PUSH_ID + "=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bResult;
    }
    
    /**
     * Each method creates its own adapter, opens it, runs one operation and closes it. Exceptions
     * are logged and replaced by a default result: 0 for getCount, null for getItem, and nothing
     * for the void methods.
     */
    public static class Helper {

        public static int getCount(Context context) {
            int count = 0;
            try {
                CarPushDbAdapter dbAdapter = new CarPushDbAdapter(context);
                dbAdapter.open();
                count = dbAdapter.getCount();
                dbAdapter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }

        public static void deleteAll(Context context) {
            try {
                CarPushDbAdapter dbAdapter = new CarPushDbAdapter(context);
                dbAdapter.open();
                dbAdapter.deleteAll();
                dbAdapter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void updateCarPushItemHasRead(Context context, CarPushItem selectedCarPushItem) {
            try {
                CarPushDbAdapter dbAdapter = new CarPushDbAdapter(context);
                dbAdapter.open();
                dbAdapter.updateCarPushItemHasRead(selectedCarPushItem);
                dbAdapter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static ArrayList<CarPushItem> getAllCarPushItem(Context context) {
            ArrayList<CarPushItem> carPushItems = null;
            try {
                CarPushDbAdapter dbAdapter = new CarPushDbAdapter(context);
                dbAdapter.open();
                carPushItems = dbAdapter.getAllEnterisList();
                dbAdapter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A thrown exception and a null result from getAllEnterisList both end as an empty
            // list, so callers never receive null.
            if (carPushItems == null) {
                carPushItems = new ArrayList<CarPushItem>();
            }
            return carPushItems;
        }

        public static void insert(Context context, CarPushItem carPushItem) {
            try {
                CarPushDbAdapter dbAdapter = new CarPushDbAdapter(context);
                dbAdapter.open();
                dbAdapter.insertEntry(carPushItem);
                dbAdapter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void insertAll(Context context, ArrayList<CarPushItem> carPushItems) {
            try {
                CarPushDbAdapter dbAdapter = new CarPushDbAdapter(context);
                dbAdapter.open();
                dbAdapter.insertEntrys(carPushItems);
                dbAdapter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static CarPushItem getItem(Context context, long nid) {
            CarPushItem carPushItem = null;
            try {
                CarPushDbAdapter dbAdapter = new CarPushDbAdapter(context);
                dbAdapter.open();
                carPushItem = dbAdapter.get(nid);
                dbAdapter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return carPushItem;
        }
        
        public static void remove(Context context, CarPushItem carPushItem) {
            try {
                CarPushDbAdapter dbAdapter = new CarPushDbAdapter(context);
                dbAdapter.open();
                dbAdapter.removeEntry(carPushItem);
                dbAdapter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
