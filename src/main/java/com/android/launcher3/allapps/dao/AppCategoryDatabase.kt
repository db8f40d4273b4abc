/*
 * Holds one process-wide Room database for app categories, built lazily from the application
 * context and reached through getInstance.
 */
package com.android.launcher3.allapps.dao

import android.content.Context

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.Room

@Database(entities = [AppCategoryEntity::class], version = 1, exportSchema = false)
abstract class AppCategoryDatabase : RoomDatabase() {
    abstract fun appCategoryDao(): AppCategoryDao

    companion object {
        private const val DB_NAME = "app_category.db"
        private const val TAG = "AppCategoryDatabase"

        @Volatile
        private var INSTANCE: AppCategoryDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppCategoryDatabase {
            // The volatile read skips the lock once the database is set, and the second check
            // inside the lock stops two threads from building two databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): AppCategoryDatabase {
            val builder = Room.databaseBuilder(
                context.applicationContext,
                AppCategoryDatabase::class.java,
                DB_NAME
            )
            // On a schema version change without a migration, tables are dropped and recreated, so
            // stored categories are lost.
            builder.fallbackToDestructiveMigration()
            return builder.build()
        }

        /**
         * 销毁 INSTANCE
         */
        fun destroyInstance() {
            // The next getInstance call builds a new database object.
            INSTANCE = null
        }
    }
}
