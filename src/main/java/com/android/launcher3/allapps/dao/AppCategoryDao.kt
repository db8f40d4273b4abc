/*
 * Room data access for the app_categories table. It reads every row, upserts one or many rows by
 * their package and component key, and deletes rows by that key or by a whole package.
 */
package com.android.launcher3.allapps.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AppCategoryDao {
    /**
     * Returns the whole table in no set order, or an empty list when nothing is stored.
     */
    @Query("SELECT * FROM app_categories")
    fun getAllCategories(): List<AppCategoryEntity>

    /**
     * REPLACE overwrites any row with the same packageName and componentName, the primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(appCategory: AppCategoryEntity)

    /**
     * Each list item is upserted; a later item with the same key replaces an earlier one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdateAll(appCategories: List<AppCategoryEntity>)

    @Query("DELETE FROM app_categories WHERE packageName = :packageName AND componentName = :componentName")
    fun deleteByPackageAndComponent(packageName: String, componentName: String)

    /**
     * Removes every component row of the package, including one stored with an empty
     * componentName.
     */
    @Query("DELETE FROM app_categories WHERE packageName = :packageName")
    fun deleteByPackage(packageName: String)

    /**
     * Upsert; replaces the row of the same package and component.
     */
    fun updateAppCategory(packageName: String, componentName: String, categoryType: String) {
        val entity = AppCategoryEntity(
            packageName = packageName,
            componentName = componentName,
            categoryType = categoryType
        )
        insertOrUpdate(entity)
    }
}
