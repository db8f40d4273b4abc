/*
 * Stores and reads PredictedInfo records in the predicted_info table of a Room database, mapping
 * each object field to one column and back. Writes go through an insertion adapter, an update
 * adapter and two shared delete statements that are all built once in the constructor. Each write
 * runs in its own transaction, which commits only if the statement returns without throwing. Most
 * reads take a pooled RoomSQLiteQuery, bind arguments by position, copy cursor rows into new
 * PredictedInfo objects, then close the cursor and release the query in a finally block. Two reads
 * instead return the open Cursor to the caller.
 */
package com.android.launcher.predictedapps;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PredictedInfoDao_Impl implements PredictedInfoDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<PredictedInfo> __insertionAdapterOfPredictedInfo;
    /**
     * Shared statements compile their SQL once and are reused across calls, so every acquire must
     * be paired with a release or the statement stays taken.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeletePackageWithUser;
    private final SharedSQLiteStatement __preparedStmtOfDeleteUser;
    private final EntityDeletionOrUpdateAdapter<PredictedInfo> __updateAdapterOfPredictedInfo;

    public PredictedInfoDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfPredictedInfo = new EntityInsertionAdapter<PredictedInfo>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // nullif turns an mId of 0 into NULL, so a new object with the default id does not
                // insert a key of 0 and the table's own key rule decides the value.
                return "INSERT OR ABORT INTO `predicted_info` (`_id`,`component`,`launch_count`,`disable`,`disable_time`,`user`,`last_click_time`,`appwidget_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement statement, PredictedInfo value) {
                // Placeholders are 1-based and must follow the column order in the SQL text above.
                // Reordering either side stores values in the wrong columns without any error.
                statement.bindLong(1, (long) value.mId);
                if (value.mComponent == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.mComponent);
                }
                statement.bindLong(3, (long) value.mLaunchCount);
                // The boolean is stored as 1 or 0. Reads turn any non-zero value back into true.
                statement.bindLong(4, value.mIgnored ? 1 : 0);
                statement.bindLong(5, value.mIgnoreTime);
                statement.bindLong(6, (long) value.mUser);
                statement.bindLong(7, value.mLastClickTime);
                statement.bindLong(8, (long) value.appwidgetId);
            }
        };
        this.__updateAdapterOfPredictedInfo = new EntityDeletionOrUpdateAdapter<PredictedInfo>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // The row is found by its current _id, and _id is also written with the same
                // value, so the key never changes. If no row has that id, nothing is updated and
                // the count is 0.
                return "UPDATE OR ABORT `predicted_info` SET `_id` = ?,`component` = ?,`launch_count` = ?,`disable` = ?,`disable_time` = ?,`user` = ?,`last_click_time` = ?,`appwidget_id` = ? WHERE `_id` = ?";
            }

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement statement, PredictedInfo value) {
                statement.bindLong(1, (long) value.mId);
                if (value.mComponent == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.mComponent);
                }
                statement.bindLong(3, (long) value.mLaunchCount);
                statement.bindLong(4, value.mIgnored ? 1 : 0);
                statement.bindLong(5, value.mIgnoreTime);
                statement.bindLong(6, (long) value.mUser);
                statement.bindLong(7, value.mLastClickTime);
                statement.bindLong(8, (long) value.appwidgetId);
                // The ninth placeholder is the WHERE key, bound again from mId.
                statement.bindLong(9, (long) value.mId);
            }
        };
        this.__preparedStmtOfDeletePackageWithUser = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // LIKE with a trailing '%' is a prefix match: "com.foo" removes rows whose
                // component is "com.foo/.Main" and also "com.foobar/.X". An underscore in the
                // argument matches any single character.
                return "DELETE FROM predicted_info WHERE user= ?  AND component LIKE ? || '%'";
            }
        };
        this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM predicted_info WHERE user= ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // com.android.launcher.predictedapps.PredictedInfoDao
    public long insert(PredictedInfo predictedInfo) {
        // Room throws here if this blocking call is made from inside one of its coroutine-based
        // transactions.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // With OR ABORT, a constraint conflict throws. setTransactionSuccessful is then
            // skipped, so endTransaction rolls the insert back. On success the new row id is
            // returned.
            long insertAndReturnId = this.__insertionAdapterOfPredictedInfo.insertAndReturnId(predictedInfo);
            this.__db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.android.launcher.predictedapps.PredictedInfoDao
    public int update(PredictedInfo predictedInfo) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the number of rows changed, which is 0 when the id matches no row.
            int handle = this.__updateAdapterOfPredictedInfo.handle(predictedInfo);
            this.__db.setTransactionSuccessful();
            return handle;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.android.launcher.predictedapps.PredictedInfoDao
    public int deletePackageWithUser(int user, String packageName) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is bound before the transaction starts. It is released in the finally
        // block only after endTransaction, so the pool gets it back even when the delete throws.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeletePackageWithUser.acquire();
        acquire.bindLong(1, (long) user);
        // A null prefix makes `? || '%'` evaluate to NULL, so LIKE matches nothing and 0 rows are
        // deleted.
        if (packageName == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, packageName);
        }
        this.__db.beginTransaction();
        try {
            int executeUpdateDelete = acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeletePackageWithUser.release(acquire);
        }
    }

    @Override // com.android.launcher.predictedapps.PredictedInfoDao
    public int deleteUser(int user) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteUser.acquire();
        acquire.bindLong(1, (long) user);
        this.__db.beginTransaction();
        try {
            // Removes every row for this user regardless of component and returns how many were
            // removed.
            int executeUpdateDelete = acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteUser.release(acquire);
        }
    }

    @Override // com.android.launcher.predictedapps.PredictedInfoDao
    public PredictedInfo getInfoByUser(String component, int user) {
        PredictedInfo predictedInfo;
        // The second argument to acquire is the number of placeholders. It must match the count of
        // '?' in the text.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM predicted_info WHERE component= ? AND user= ? LIMIT 1", 2);
        if (component == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, component);
        }
        acquire.bindLong(2, (long) user);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = this.__db.query(acquire, null);
        try {
            // Column indices are looked up once by name before any row is read. A missing column
            // throws here instead of returning wrong data.
            int columnIndex = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int columnIndex2 = CursorUtil.getColumnIndexOrThrow(query, "component");
            int columnIndex3 = CursorUtil.getColumnIndexOrThrow(query, "launch_count");
            int columnIndex4 = CursorUtil.getColumnIndexOrThrow(query, "disable");
            int columnIndex5 = CursorUtil.getColumnIndexOrThrow(query, "disable_time");
            int columnIndex6 = CursorUtil.getColumnIndexOrThrow(query, "user");
            int columnIndex7 = CursorUtil.getColumnIndexOrThrow(query, "last_click_time");
            int columnIndex8 = CursorUtil.getColumnIndexOrThrow(query, "appwidget_id");
            if (query.moveToFirst()) {
                predictedInfo = new PredictedInfo();
                predictedInfo.mId = query.getInt(columnIndex);
                if (query.isNull(columnIndex2)) {
                    predictedInfo.mComponent = null;
                } else {
                    predictedInfo.mComponent = query.getString(columnIndex2);
                }
                predictedInfo.mLaunchCount = query.getInt(columnIndex3);
                predictedInfo.mIgnored = query.getInt(columnIndex4) != 0;
                predictedInfo.mIgnoreTime = query.getLong(columnIndex5);
                predictedInfo.mUser = query.getInt(columnIndex6);
                predictedInfo.mLastClickTime = query.getLong(columnIndex7);
                predictedInfo.appwidgetId = query.getInt(columnIndex8);
            } else {
                // No matching row gives null, so callers must check the result before using it.
                predictedInfo = null;
            }
            return predictedInfo;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override // com.android.launcher.predictedapps.PredictedInfoDao
    public int getIgnoredCount() {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM predicted_info WHERE disable = 1 ", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = this.__db.query(acquire, null);
        try {
            // COUNT(*) always yields exactly one row. The 0 fallback only covers a cursor that has
            // no first row.
            return query.moveToFirst() ? query.getInt(0) : 0;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override // com.android.launcher.predictedapps.PredictedInfoDao
    public Cursor getEnabledCursor() {
        // The caller owns the returned cursor and must close it. Rows come most-launched first.
        return this.__db.query(RoomSQLiteQuery.acquire("SELECT * FROM predicted_info WHERE disable = 0 ORDER BY launch_count DESC", 0));
    }

    @Override // com.android.launcher.predictedapps.PredictedInfoDao
    public Cursor getDisabledCursor() {
        // Ignored rows come in ascending disable_time order, so the oldest value is first.
        return this.__db.query(RoomSQLiteQuery.acquire("SELECT * FROM predicted_info WHERE disable = 1 ORDER BY disable_time", 0));
    }

    @Override // com.android.launcher.predictedapps.PredictedInfoDao
    public List<PredictedInfo> selectPredictedInfo(List<Integer> appwidgetIds, int user) {
        StringBuilder newStringBuilder = new StringBuilder();
        newStringBuilder.append("SELECT *");
        newStringBuilder.append("FROM predicted_info WHERE user = ? AND appwidget_id IN(");
        int size = appwidgetIds.size();
        // one "?" placeholder per id, separated by commas
        for (int j = 0; j < size; j++) {
            newStringBuilder.append("?");
            if (j < size - 1) {
                newStringBuilder.append(",");
            }
        }
        newStringBuilder.append(")");
        // For ids [5, 7] the text ends "IN(?,?)" and the query gets 3 arguments: the user at index
        // 1, then the ids at 2 and 3.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(newStringBuilder.toString(), size + 1);
        acquire.bindLong(1, (long) user);
        int i = 2;
        for (Integer num : appwidgetIds) {
            // A null id is bound as NULL. In SQL, NULL compares unknown inside IN, so it matches
            // no row.
            if (num == null) {
                acquire.bindNull(i);
            } else {
                acquire.bindLong(i, (long) num.intValue());
            }
            i++;
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = this.__db.query(acquire, null);
        try {
            int columnIndex = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int columnIndex2 = CursorUtil.getColumnIndexOrThrow(query, "component");
            int columnIndex3 = CursorUtil.getColumnIndexOrThrow(query, "launch_count");
            int columnIndex4 = CursorUtil.getColumnIndexOrThrow(query, "disable");
            int columnIndex5 = CursorUtil.getColumnIndexOrThrow(query, "disable_time");
            int columnIndex6 = CursorUtil.getColumnIndexOrThrow(query, "user");
            int columnIndex7 = CursorUtil.getColumnIndexOrThrow(query, "last_click_time");
            int columnIndex8 = CursorUtil.getColumnIndexOrThrow(query, "appwidget_id");
            // The list is sized to the row count up front. Rows are added in cursor order, which
            // this query does not sort.
            ArrayList<PredictedInfo> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                PredictedInfo predictedInfo = new PredictedInfo();
                predictedInfo.mId = query.getInt(columnIndex);
                if (query.isNull(columnIndex2)) {
                    predictedInfo.mComponent = null;
                } else {
                    predictedInfo.mComponent = query.getString(columnIndex2);
                }
                predictedInfo.mLaunchCount = query.getInt(columnIndex3);
                predictedInfo.mIgnored = query.getInt(columnIndex4) != 0;
                predictedInfo.mIgnoreTime = query.getLong(columnIndex5);
                predictedInfo.mUser = query.getInt(columnIndex6);
                predictedInfo.mLastClickTime = query.getLong(columnIndex7);
                predictedInfo.appwidgetId = query.getInt(columnIndex8);
                arrayList.add(predictedInfo);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override // com.android.launcher.predictedapps.PredictedInfoDao
    public PredictedInfo selectPredictedInfo(int appwidgetId, int user) {
        PredictedInfo predictedInfo;
        // LIMIT 1 returns a single row even if several rows share this widget id for the user.
        // Which one comes back is not fixed, because the query has no ORDER BY.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT *FROM predicted_info WHERE appwidget_id= ?  AND user = ? LIMIT 1", 2);
        acquire.bindLong(1, (long) appwidgetId);
        acquire.bindLong(2, (long) user);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = this.__db.query(acquire, null);
        try {
            int columnIndex = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int columnIndex2 = CursorUtil.getColumnIndexOrThrow(query, "component");
            int columnIndex3 = CursorUtil.getColumnIndexOrThrow(query, "launch_count");
            int columnIndex4 = CursorUtil.getColumnIndexOrThrow(query, "disable");
            int columnIndex5 = CursorUtil.getColumnIndexOrThrow(query, "disable_time");
            int columnIndex6 = CursorUtil.getColumnIndexOrThrow(query, "user");
            int columnIndex7 = CursorUtil.getColumnIndexOrThrow(query, "last_click_time");
            int columnIndex8 = CursorUtil.getColumnIndexOrThrow(query, "appwidget_id");
            if (query.moveToFirst()) {
                predictedInfo = new PredictedInfo();
                predictedInfo.mId = query.getInt(columnIndex);
                if (query.isNull(columnIndex2)) {
                    predictedInfo.mComponent = null;
                } else {
                    predictedInfo.mComponent = query.getString(columnIndex2);
                }
                predictedInfo.mLaunchCount = query.getInt(columnIndex3);
                predictedInfo.mIgnored = query.getInt(columnIndex4) != 0;
                predictedInfo.mIgnoreTime = query.getLong(columnIndex5);
                predictedInfo.mUser = query.getInt(columnIndex6);
                predictedInfo.mLastClickTime = query.getLong(columnIndex7);
                predictedInfo.appwidgetId = query.getInt(columnIndex8);
            } else {
                predictedInfo = null;
            }
            return predictedInfo;
        } finally {
            query.close();
            acquire.release();
        }
    }
}
