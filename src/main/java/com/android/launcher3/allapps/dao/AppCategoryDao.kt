package com.android.launcher3.allapps.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AppCategoryDao {
    @Query("SELECT * FROM app_categories")
    fun getAllCategories(): List<AppCategoryEntity>

    /**
     * REPLACE overwrites any row with the same packageName, the primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(appCategory: AppCategoryEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdateAll(appCategories: List<AppCategoryEntity>)

    /**
     * Rows are keyed only by packageName, so at most one row per package exists; this matches only
     * when its stored componentName is also equal.
     */
    @Query("DELETE FROM app_categories WHERE packageName = :packageName AND componentName = :componentName")
    fun deleteByPackageAndComponent(packageName: String, componentName: String)

    @Query("DELETE FROM app_categories WHERE packageName = :packageName")
    fun deleteByPackage(packageName: String)

    /**
     * Upsert; since packageName is the key, this replaces whatever row that package already has,
     * including its componentName.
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
