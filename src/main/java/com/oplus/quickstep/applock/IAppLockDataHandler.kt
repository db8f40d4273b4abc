/*
 * Declares the app-lock data operations, split into queries marked @ReadData and mutations marked
 * @WriteData. Single-app queries take the package name and user id as separate strings, while bulk
 * lock and unlock take collections of string pairs.
 */
package com.oplus.quickstep.applock

import com.oplus.quickstep.utils.ReadData
import com.oplus.quickstep.utils.WriteData

/**
 * The interface that defines the operations on app lock data.
 */
interface IAppLockDataHandler {

    @ReadData
    fun getLockApps(): List<String>

    @ReadData
    fun isLocking(packageName: String, userId: String): Boolean

    @ReadData
    fun isForbidLock(packageName: String, userId: String): Boolean

    @ReadData
    fun isExceededLockLimit(packageName: String, userId: String): Boolean

    @WriteData
    fun initData()

    @WriteData
    fun setIsVirtualizeLockData(isVirtualize: Boolean)

    @WriteData
    fun updateForbidLockApps(forbidLockApps: List<String>)

    @WriteData
    fun updateAllowDefaultLockApps(allowDefaultLockApps: List<String>)

    @WriteData
    fun updateNoDefaultLockAppLimit(noDefaultLockAppLimit: Int)

    @WriteData
    fun lockApps(packageNameUserIds: Collection<Pair<String, String>>)

    /**
     * One call carries both whether the unlock is forced and whether the user asked for it,
     * alongside the affected apps.
     */
    @WriteData
    fun unLockApps(
        isForce: Boolean,
        isUserOperate: Boolean,
        packageNameUserIds: Collection<Pair<String, String>>
    )

    @WriteData
    fun clearAppLockScenesInfo(packageName: String, userId: String)

    @WriteData
    fun markLockUpgrade(upgradeReason: LockUpgradeReason)

    // Data Backup and Recovery Methods
    @WriteData
    fun restoreBackupLockApps(
        backupLockAppsOfJson: String,
        oldPhoneInstalledAppsOfJson: String
    )
}
