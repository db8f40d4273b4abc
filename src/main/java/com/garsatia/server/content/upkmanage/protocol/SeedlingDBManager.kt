/*
 * Opens the Seedling database once from the SDK context and shares its UPK DAO through one manager
 * instance. getInstance must run before upkDao is read, because the lateinit DAO is set only
 * there.
 */
package com.garsatia.server.content.upkmanage.protocol

import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.upkmanage.database.SeedlingDatabase
import dao.UpkDao

class SeedlingDBManager {
    val upkDao: UpkDao
        get() = Companion.upkDao

    companion object {
        lateinit var upkDao: UpkDao
        private var seedlingDatabase: SeedlingDatabase? = null
        @Volatile
        @JvmField
        var instance: SeedlingDBManager? = null

        /**
         * The volatile instance is checked without a lock, then checked again inside synchronized,
         * so concurrent first calls open the database only once.
         */
        fun getInstance(): SeedlingDBManager = instance ?: synchronized(this) {
            instance ?: run {
                val database = SeedlingDatabase.getInstance(StaticSdk.instance.getContext())
                upkDao = database.upkDao()
                seedlingDatabase = database
                SeedlingDBManager().also { instance = it }
            }
        }
    }
}
