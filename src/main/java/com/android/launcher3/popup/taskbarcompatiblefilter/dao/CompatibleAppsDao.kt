/*
 * Room data access for the taskbarapps table. It reads every row, replaces the whole set by
 * delete-then-insert, and sets one row's display count by id.
 */
package com.android.launcher3.popup.taskbarcompatiblefilter.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.android.launcher3.popup.taskbarcompatiblefilter.entity.CompatibleAppInfo

@Dao
interface CompatibleAppsDao {

    @Query("select * from taskbarapps")
    fun queryAll(): List<CompatibleAppInfo>

    /**
     * Deletes first so reinserted ids don't clash with old rows on the id primary key.
     */
    fun updateAllApps(apps: List<CompatibleAppInfo>) {
        deleteAllApps()
        insertALlApps(apps)
    }

    @Insert
    fun insertALlApps(apps: List<CompatibleAppInfo>): List<Long>

    @Query("delete from taskbarapps")
    fun deleteAllApps()

    /**
     * Matches id with LIKE, so % and _ in the argument act as wildcards.
     */
    @Query("UPDATE  taskbarapps set selfDisplayTimes = :singleAppTotalDisplayTimes where id like :myPackageName")
    fun updateApp(myPackageName: String, singleAppTotalDisplayTimes: Int)
}
