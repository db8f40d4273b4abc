/*
 * Room data access for the `app_category` table, mapping each row's package name, component name
 * and category type to an `AppCategoryEntity`. Writes use one insertion adapter whose INSERT OR
 * REPLACE overwrites any row with the same package and component pair. The two delete statements
 * are shared: each call acquires one, binds it and releases it. Every write runs in a transaction
 * that commits only when `setTransactionSuccessful` is reached, so an exception rolls it back.
 * `getAllCategories` reads every row through a cursor.
 */
package com.android.launcher3.allapps.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppCategoryDao_Impl implements AppCategoryDao {
    // Database that supplies transactions, queries and the compiled statements below.
    private final RoomDatabase __db;

    // Compiled once and reused for every single or batch insert.
    private final EntityInsertionAdapter<AppCategoryEntity> __insertionAdapterOfAppCategoryEntity;

    // Shared delete statements: each user must acquire one and release it after use, or the pooled
    // statement is not handed out again.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageAndComponent;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByPackage;

    public AppCategoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAppCategoryEntity = new EntityInsertionAdapter<AppCategoryEntity>(__db) {
            @Override
            public String createQuery() {
                // With the composite primary key (`packageName`, `componentName`) from the table
                // definition, inserting an existing pair replaces that row's `categoryType`, so
                // this acts as an upsert.
                return "INSERT OR REPLACE INTO `app_category` (`packageName`,`componentName`,`categoryType`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AppCategoryEntity value) {
                if (value.getPackageName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getPackageName());
                }
                if (value.getComponentName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getComponentName());
                }
                if (value.getCategoryType() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getCategoryType());
                }
            }
        };
        this.__preparedStmtOfDeleteByPackageAndComponent = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM app_category WHERE packageName = ? AND componentName = ?";
                return query;
            }
        };
        this.__preparedStmtOfDeleteByPackage = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM app_category WHERE packageName = ?";
                return query;
            }
        };
    }

    // The entity uses only strings, so no type converters are registered.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insertOrUpdate(final AppCategoryEntity category) {
        // Room check that this blocking call is not made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAppCategoryEntity.insert(category);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertOrUpdateAll(final List<AppCategoryEntity> categories) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list is inserted in one transaction, so either every row is written or, on
            // an exception, none is.
            __insertionAdapterOfAppCategoryEntity.insert(categories);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateAppCategory(final String packageName, final String componentName, final String categoryType) {
        __db.beginTransaction();
        try {
            // The work itself is the interface's default method; any writes it makes share this
            // transaction and commit together.
            AppCategoryDao.super.updateAppCategory(packageName, componentName, categoryType);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByPackageAndComponent(final String packageName, final String componentName) {
        __db.assertNotSuspendingTransaction();
        // Placeholders are bound before the transaction opens; only the execution runs inside it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPackageAndComponent.acquire();
        int _argIndex = 1;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        _argIndex = 2;
        if (componentName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, componentName);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // The statement is released after the transaction ends, on success or failure, so it
            // goes back to the shared pool.
            __db.endTransaction();
            __preparedStmtOfDeleteByPackageAndComponent.release(_stmt);
        }
    }

    @Override
    public void deleteByPackage(final String packageName) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPackage.acquire();
        int _argIndex = 1;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        __db.beginTransaction();
        try {
            // Deletes every row for the package, whatever its component name.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByPackage.release(_stmt);
        }
    }

    @Override
    public List<AppCategoryEntity> getAllCategories() {
        final String _sql = "SELECT * FROM app_category";
        // The query has no placeholders, so it is acquired with 0 arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Runs without a cancellation signal.
        final Cursor _cursor = __db.query(_statement, null);
        try {
            // Column positions are looked up by name once; a missing column throws rather than
            // reading the wrong field.
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfComponentName = CursorUtil.getColumnIndexOrThrow(_cursor, "componentName");
            final int _cursorIndexOfCategoryType = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryType");
            // Pre-sized to the cursor's row count; an empty table yields an empty list, not null.
            final List<AppCategoryEntity> _result = new ArrayList<AppCategoryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppCategoryEntity _item;
                final String _tmpPackageName;
                // SQL NULL values map to null strings instead of being read with `getString`.
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                final String _tmpComponentName;
                if (_cursor.isNull(_cursorIndexOfComponentName)) {
                    _tmpComponentName = null;
                } else {
                    _tmpComponentName = _cursor.getString(_cursorIndexOfComponentName);
                }
                final String _tmpCategoryType;
                if (_cursor.isNull(_cursorIndexOfCategoryType)) {
                    _tmpCategoryType = null;
                } else {
                    _tmpCategoryType = _cursor.getString(_cursorIndexOfCategoryType);
                }
                _item = new AppCategoryEntity(_tmpPackageName,_tmpComponentName,_tmpCategoryType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
