/*
 * Each app_categories row maps a package and component pair, its composite key, to one category
 * string.
 */
package com.android.launcher3.allapps.dao

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "app_categories", primaryKeys = ["packageName", "componentName"])
data class AppCategoryEntity (
    val packageName: String,
    val componentName: String = "",
    val categoryType: String
)
