/*
 * Defines the SQLite database behind the card cache: its file name, version and a single table.
 * The table is created on demand, keyed by a text id, and holds the card id, card type and
 * serialized UI data.
 */
package com.android.launcher3.card.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.launcher3.util.SQLiteCacheHelper;

class CardSQLiteCacheHelper extends SQLiteCacheHelper {

    private static final String CARD_CACHE_DB = "card_cache.db";

    private static final String CARD_CACHE_TABLE_CACHES = "caches";

    public static final String COLUMN_CARD_INDEX_ID = "_id";
    public static final String COLUMN_CARDID = "cardid";
    public static final String COLUMN_CARDTYPE = "cardtype";
    public static final String COLUMN_UIDATA = "uidata";

    /**
     * Columns read back for an entry; the text key _id is left out.
     */
    public static final String[] DEFAULT_QUERY_COLUMNS = {
            COLUMN_CARDID,
            COLUMN_CARDTYPE,
            COLUMN_UIDATA,
    };

    /**
     * Schema version handed to the base helper along with the file and table names.
     */
    private static final int DB_VERSION = 2;

    public CardSQLiteCacheHelper(Context context) {
        super(context, CARD_CACHE_DB, DB_VERSION, CARD_CACHE_TABLE_CACHES);
    }

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated call leave an existing table and its rows untouched.
        String s = "CREATE TABLE IF NOT EXISTS "
                + CARD_CACHE_TABLE_CACHES
                + " (  _id TEXT PRIMARY KEY,"
                + " cardid INTEGER NOT NULL,"
                + " cardtype INTEGER NOT NULL,"
                + " uidata TEXT);";
        db.execSQL(s);
    }
}
