/*
 * Lazily builds a single Room database from the application context under a fixed file name and
 * exposes its DAO for the compatible-app table.
 */
package com.android.launcher3.popup.taskbarcompatiblefilter

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.android.launcher3.popup.taskbarcompatiblefilter.dao.CompatibleAppsDao

abstract class CompatibleAppsDB : RoomDatabase() {
    abstract val compatibleAppsDao: CompatibleAppsDao

    companion object {
        private const val DB_NAME = "taskbar_compatible_apps.db"
        @Volatile
        private var instantce: CompatibleAppsDB? = null
        private fun createInstance(context: Context): CompatibleAppsDB {
            return Room.databaseBuilder(
                context.applicationContext, CompatibleAppsDB::class.java, DB_NAME
            ).fallbackToDestructiveMigration().build()
        }

        /**
         * Double-checked locking on the volatile field lets concurrent first callers build only
         * one database.
         */
        fun getInstance(context: Context) : CompatibleAppsDB? {
            if (instantce == null) {
                synchronized(CompatibleAppsDB::class.java) {
                    if (instantce == null) {
                        instantce = createInstance(context)
                    }
                }
            }
            return instantce
        }
    }
}
