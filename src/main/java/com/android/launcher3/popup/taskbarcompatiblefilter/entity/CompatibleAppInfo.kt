/*
 * Room row of the TaskbarApps table, keyed by id, holding package and activity names and a per-app
 * display count.
 */
package com.android.launcher3.popup.taskbarcompatiblefilter.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "TaskbarApps")
data class CompatibleAppInfo(
    var packageName: String,
    var activityName: String,
    var selfDisplayTimes: Int,
    @PrimaryKey @ColumnInfo(name = "id")
    var id: String,
)
