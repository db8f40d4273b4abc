/*
 * Stores and reads compatible-app rows in the taskbar_compatible_apps table through a
 * RoomDatabase. The constructor builds one insertion adapter and two shared statements. Each write
 * method then runs its statement inside a transaction that commits only if
 * setTransactionSuccessful is reached before endTransaction. queryAll maps every row back into a
 * CompatibleAppInfo. In every statement, placeholders are bound in the same order as the columns
 * appear in its SQL string.
 */
package com.android.launcher3.popup.taskbarcompatiblefilter.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.launcher3.popup.taskbarcompatiblefilter.entity.CompatibleAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CompatibleAppsDao_Impl implements CompatibleAppsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CompatibleAppInfo> __insertionAdapterOfCompatibleAppInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllApps;

  private final SharedSQLiteStatement __preparedStmtOfUpdateApp;

  public CompatibleAppsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds each CompatibleAppInfo to the four placeholders in column order. Because the statement
    // is INSERT OR REPLACE, a row that clashes with an existing key or unique constraint is
    // replaced rather than failing the insert.
    this.__insertionAdapterOfCompatibleAppInfo = new EntityInsertionAdapter<CompatibleAppInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `taskbar_compatible_apps` (`packageName`,`activityName`,`selfDisplayTimes`,`id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CompatibleAppInfo value) {
        // Null strings go through bindNull, because Android's bindString rejects a null value.
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
        if (value.getActivityName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getActivityName());
        }
        stmt.bindLong(3, value.getSelfDisplayTimes());
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
      }
    };
    // Each SharedSQLiteStatement keeps a compiled statement that acquire hands out and release
    // gives back, so it can be reused across calls.
    this.__preparedStmtOfDeleteAllApps = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from taskbar_compatible_apps ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateApp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update taskbar_compatible_apps set selfDisplayTimes = ? where packageName == ? ";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because every column maps straight to a string or an integer, so no type
   * converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Long> insertALlApps(final List<CompatibleAppInfo> applicationInfos) {
    // The whole list is inserted in one transaction, so a failure part-way rolls back every row
    // and no id list is returned.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per input item, in input order; an empty input list yields an empty id
      // list.
      List<Long> _result = __insertionAdapterOfCompatibleAppInfo.insertAndReturnIdsList(applicationInfos);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllApps() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllApps.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; if this throws, endTransaction runs without the success mark and the
      // delete is rolled back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, so the shared statement is free for the next
      // call.
      __preparedStmtOfDeleteAllApps.release(_stmt);
    }
  }

  @Override
  public void updateAllApps(final List<CompatibleAppInfo> applicationInfos) {
    __db.beginTransaction();
    try {
      // All database work done by the interface's default updateAllApps shares this one
      // transaction, so its changes commit together or not at all.
      CompatibleAppsDao.super.updateAllApps(applicationInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateApp(final String packageName, final int selfDisplayTimes) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateApp.acquire();
    // Placeholder 1 is the new count and placeholder 2 is the package name, as in the SQL; for
    // example, updateApp("a.b", 3) sets selfDisplayTimes to 3 on every row whose packageName is
    // a.b.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, selfDisplayTimes);
    _argIndex = 2;
    // A null name binds NULL, and in SQL NULL == NULL is not true, so no row is updated.
    if (packageName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateApp.release(_stmt);
    }
  }

  @Override
  public List<CompatibleAppInfo> queryAll() {
    final String _sql = "SELECT * FROM taskbar_compatible_apps";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of silently reading the wrong field.
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
      final int _cursorIndexOfSelfDisplayTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "selfDisplayTimes");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<CompatibleAppInfo> _result = new ArrayList<CompatibleAppInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CompatibleAppInfo _item;
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final String _tmpActivityName;
        if (_cursor.isNull(_cursorIndexOfActivityName)) {
          _tmpActivityName = null;
        } else {
          _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
        }
        final int _tmpSelfDisplayTimes;
        _tmpSelfDisplayTimes = _cursor.getInt(_cursorIndexOfSelfDisplayTimes);
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item = new CompatibleAppInfo(_tmpPackageName,_tmpActivityName,_tmpSelfDisplayTimes,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
