/*
 * Caches card UI data and instant-card URLs in SQLite through CardSQLiteCacheHelper, keyed by a
 * "cardId-cardType" string. The non-synchronized public methods pass work to
 * CardCacheUpdateHandler or InstantCardCacheUpdateHandler, each created with this cache. The
 * synchronized DB methods do the reads and writes themselves, serialized on this instance. Both
 * kinds of entry use the same _id key and store their payload in the uidata column, so card UI
 * data and an instant URL for the same id and type share one key. mWorkerHandler runs on the model
 * executor's looper, and mCallbackHandler runs on the main looper.
 */
package com.android.launcher3.card.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.card.manager.domain.model.CardModel;

import javax.annotation.Nullable;

import garsatia.app.bean.GarsatiaUIData;

public class CardCache {
    public static final String LOG_TAG = "CardCache";
    private static final String WHERE_CLAUSE_PROJECTION = " = ? ";
    private final CardSQLiteCacheHelper mDbHelper;
    public final Handler mWorkerHandler = new Handler(OplusExecutors.getMODEL_EXECUTOR().getLooper());
    public final Handler mCallbackHandler = new Handler(Looper.getMainLooper());
    private final CardCacheUpdateHandler mUpdateHandler = new CardCacheUpdateHandler(this);
    private final InstantCardCacheUpdateHandler mInstantCardUpdateHandler = new InstantCardCacheUpdateHandler(this);

    /**
     * Passed along with an asynchronous lookup to the update handlers to receive the loaded entry.
     */
    public interface OnCacheLoadedCallback {
        void onCacheLoaded(CachedEntry cachedEntry);
    }

    public CardCache(Context context) {
        this.mDbHelper = new CardSQLiteCacheHelper(context);
    }

    /**
     * Example: card 12 of type 3 gives the key "12-3"; every query, delete and write below uses
     * this string as _id.
     */
    private static String generateCacheEntryPrimaryKey(int cardId, int cardType) {
        return cardId + "-" + cardType;
    }

    /**
     * Formats args into format with String.format and logs at info level, passing "CardCache" and
     * tag ahead of the message.
     */
    public static void log(String tag, String format, Object... args) {
        LogUtils.i("CardCache", tag, String.format(format, args));
    }

    public void close() {
        new CardCacheUpdateHandler(this);
        // Closes the database helper that every DB method below uses.
        this.mDbHelper.close();
    }

    public void getCardCachedEntry(int cardId, int cardType, OnCacheLoadedCallback cb) {
        this.mUpdateHandler.getCardCachedEntry(cardId, cardType, cb);
    }

    /**
     * Reads the first row for the key and parses its uidata JSON. It returns null when no row
     * exists, the value is empty, parsing yields null, or a caught SQLite, argument or JSON syntax
     * error occurs. The finally block closes the cursor on every path.
     */
    @Nullable
    public synchronized CachedEntry getCardFromDBCache(int cardId, int cardType) {
        CachedEntry entry = null;
        Cursor cursor = null;
        try {
            try {
                CardSQLiteCacheHelper dbHelper = this.mDbHelper;
                String[] columns = CardSQLiteCacheHelper.DEFAULT_QUERY_COLUMNS;
                cursor = dbHelper.query(columns, "_id = ? ", new String[]{generateCacheEntryPrimaryKey(cardId, cardType)});
                // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing,
                // and the catch below turns that into a null result.
                int uiDataIndex = cursor.getColumnIndexOrThrow("uidata");
                if (cursor.moveToNext()) {
                    String uiDataString = cursor.getString(uiDataIndex);
                    if (TextUtils.isEmpty(uiDataString)) {
                        log("CardCache", "getCardFromDBCache failed, uiData is empty, cardId=%d,type=%d", Integer.valueOf(cardId), Integer.valueOf(cardType));
                    } else {
                        GarsatiaUIData uiData = GarsatiaUIData.Companion.fromJsonString(uiDataString);
                        if (uiData != null) {
                            entry = new CachedEntry(cardId, cardType, uiData);
                        } else {
                            log("CardCache", "getCardFromDBCache failed,uiData parse failed!, cardId=%d,type=%d", Integer.valueOf(cardId), Integer.valueOf(cardType));
                        }
                    }
                }
            } catch (SQLiteException | IllegalArgumentException | JsonSyntaxException e) {
                log("CardCache", "Error reading card cache. e:%s", e);
            }
            return entry;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void getInstantCardCachedEntry(int cardId, int cardType, OnCacheLoadedCallback cb) {
        this.mInstantCardUpdateHandler.getCardCachedEntry(cardId, cardType, cb);
    }

    /**
     * Same lookup as getCardFromDBCache, but the uidata string is returned as a URL with no JSON
     * parsing, so only SQLite and argument errors are caught. An empty value counts as a miss.
     */
    @Nullable
    public synchronized CachedEntry getInstantCardFromDBCache(int cardId, int cardType) {
        CachedEntry entry = null;
        Cursor cursor = null;
        try {
            try {
                CardSQLiteCacheHelper dbHelper = this.mDbHelper;
                String[] columns = CardSQLiteCacheHelper.DEFAULT_QUERY_COLUMNS;
                cursor = dbHelper.query(columns, "_id = ? ", new String[]{generateCacheEntryPrimaryKey(cardId, cardType)});
                int instantCardUrlIndex = cursor.getColumnIndexOrThrow("uidata");
                if (cursor.moveToNext()) {
                    String instantCardUrl = cursor.getString(instantCardUrlIndex);
                    if (!TextUtils.isEmpty(instantCardUrl)) {
                        entry = new CachedEntry(cardId, cardType, instantCardUrl);
                    } else {
                        log("CardCache", "getInstantCardFromDBCache failed, instantCardUrl is empty, cardId=%d,type=%d", Integer.valueOf(cardId), Integer.valueOf(cardType));
                    }
                }
            } catch (SQLiteException | IllegalArgumentException e) {
                log("CardCache", "Error reading card cache. e:%s", e);
            }
            return entry;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void removeCardCache(int cardId, int cardType) {
        this.mUpdateHandler.removeCardCache(cardId, cardType);
    }

    public synchronized void removeCardFromDBCache(int cardId, int cardType) {
        log("CardCache", "removeCardFromDBCache cardId=%d,type=%d", Integer.valueOf(cardId), Integer.valueOf(cardType));
        // Deletes by the shared key, which instant-card writes also use for the same id and type.
        this.mDbHelper.delete("_id = ? ", new String[]{generateCacheEntryPrimaryKey(cardId, cardType)});
    }

    public void removeInstantCardCache(int cardId, int cardType) {
        this.mInstantCardUpdateHandler.removeCardCache(cardId, cardType);
    }

    public void updateCardCache(CardModel card) {
        this.mUpdateHandler.updateCache(card);
    }

    public synchronized void updateCardToDBCache(int cardId, int cardType, GarsatiaUIData uiData) {
        // A null uiData is logged and nothing is written.
        if (uiData == null) {
            log("CardCache", "updateCardToDBCache but uiData is null!");
            return;
        }
        log("CardCache", "updateCardToDBCache cardId=%d,cardType=%d,uiData=%s", Integer.valueOf(cardId), Integer.valueOf(cardType), uiData);
        // The UI data is stored as its JSON string, which getCardFromDBCache parses back with
        // GarsatiaUIData.Companion.fromJsonString.
        String uiDataString = uiData.toJsonString();
        ContentValues values = new ContentValues();
        // _id holds the combined key that every lookup uses; cardid and cardtype are also stored
        // as separate integer columns.
        values.put("_id", generateCacheEntryPrimaryKey(cardId, cardType));
        values.put("cardid", Integer.valueOf(cardId));
        values.put("cardtype", Integer.valueOf(cardType));
        values.put("uidata", uiDataString);
        this.mDbHelper.insertOrReplace(values);
    }

    public void updateInstantCardCache(CardModel card) {
        this.mInstantCardUpdateHandler.updateCache(card);
    }

    public synchronized void updateInstantCardToDBCache(int cardId, int cardType, String instantCardUrl) {
        // Only null is rejected; an empty URL is still written, though getInstantCardFromDBCache
        // treats an empty value as a miss.
        if (instantCardUrl == null) {
            log("CardCache", "updateInstantCardToDBCache but instantCardUrl is null!");
            return;
        }
        log("CardCache", "updateInstantCardToDBCache cardId=%d,cardType=%d", Integer.valueOf(cardId), Integer.valueOf(cardType));
        ContentValues values = new ContentValues();
        values.put("_id", generateCacheEntryPrimaryKey(cardId, cardType));
        values.put("cardid", Integer.valueOf(cardId));
        values.put("cardtype", Integer.valueOf(cardType));
        // The URL goes into the same uidata column that card UI data uses.
        values.put("uidata", instantCardUrl);
        this.mDbHelper.insertOrReplace(values);
    }
}
