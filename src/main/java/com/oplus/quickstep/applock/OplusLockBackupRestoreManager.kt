/*
 * Serves both sides of backup and restore for locked apps as one shared instance. On backup,
 * lockAppsOfJSON blocks until a LockSettingModel fetch reports, then returns the current locked
 * apps in the fetched order as Gson JSON; installedAppsOfJSON serializes the installed apps. On
 * restore, startRestore opens a session, and restoreLockApps and restoreInstalledApps may arrive
 * in either order. Each stores its payload and retries the restore, which runs once both are
 * present, and endRestore clears the session.
 */
package com.oplus.quickstep.applock

import com.android.common.LauncherApplication
import com.android.common.util.PackageUtils
import com.google.gson.Gson
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.locksetting.contract.AppEntry
import com.oplus.quickstep.locksetting.contract.LockSettingModel
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.resume
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

class OplusLockBackupRestoreManager private constructor() {

    companion object {
        private val TAG = "Lock-${OplusLockBackupRestoreManager::class.java.simpleName}"

        const val BACK_UP_INSTALLED_APPS = "back_up_installed_default_apps"
        const val BACK_UP_LOCK_APPS = "back_up_lock_apps"
        @JvmStatic
        val instance: OplusLockBackupRestoreManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OplusLockBackupRestoreManager()
        }
    }

    private var isRestoring = false
    private var isRestoreComplete = false
    private var installedAppsOfBackup: String? = null
    private var lockAppsOfBackup: String? = null

    /**
     * Resumes only from inside the listener, so the caller waits until fetchData reports back.
     */
    private suspend fun fetchLockAppsOfJSON(): String = suspendCancellableCoroutine { continuation ->
        LockSettingModel().fetchData(object : LockSettingModel.OnFetchDataResultListener{
            override fun onFetchDataResult(lockedApps: java.util.ArrayList<AppEntry>?, unlockedApps: java.util.ArrayList<AppEntry>?) {
                val oldLockAppsList = OplusLockManager.instance.getLockAppOfList()
                // The fetch gives null lists when there is no launcher activity: no order then.
                val dataOrderMap = lockedApps.orEmpty().withIndex().associate { it.value.mPkgFormatStr to it.index }
                val sortedLockAppsList =
                    oldLockAppsList.sortedWith(compareBy { dataOrderMap[it] ?: Int.MAX_VALUE })

                // A serialization failure resumes with an empty string instead of propagating, so
                // the caller always gets a value.
                runCatching {
                    continuation.resume(Gson().toJson(sortedLockAppsList))
                }.onFailure {
                    continuation.resume("")
                }
            }
        })
    }

    val lockAppsOfJSON: String
        get() = runBlocking { fetchLockAppsOfJSON() }

    val installedAppsOfJSON: String
        get() = Gson().toJson(
            PackageUtils.getInstalledApp(LauncherApplication.getAppContext())
        )

    private fun tryRestoreLockAppsData() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "tryRestoreLockAppsData")
        }

        // Restores only between startRestore and endRestore, and at most once successfully per
        // session.
        if (!isRestoring) return
        if (isRestoreComplete) return

        // Waits for both payloads; whichever of restoreLockApps and restoreInstalledApps arrives
        // second triggers the restore.
        val restoreLockAppsOfJSON = lockAppsOfBackup ?: return
        val restoreInstalledAppsOfJSON = installedAppsOfBackup ?: return

        // A false result leaves the session open, so the next payload call retries.
        this.isRestoreComplete = OplusLockManager.instance.restoreLockAppsData(
            restoreLockAppsOfJSON,
            restoreInstalledAppsOfJSON
        )
    }

    /**
     * Resets all session state so the next startRestore begins fresh;
     * isHasSuperLockFunctionOfBackup is not reset here.
     */
    fun endRestore() {
        lockAppsOfBackup = null
        installedAppsOfBackup = null
        isRestoring = false
        this.isRestoreComplete = false

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "endRestore")
        }
    }

    fun restoreInstalledApps(installedAppsOfBackup: String) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "restoreInstalledApps: $installedAppsOfBackup")
        }

        this.installedAppsOfBackup = installedAppsOfBackup
        tryRestoreLockAppsData()
    }

    fun restoreLockApps(lockedAppsOfBackup: String) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "restoreLockApps: $lockedAppsOfBackup")
        }

        this.lockAppsOfBackup = lockedAppsOfBackup
        tryRestoreLockAppsData()
    }

    /** Whether the backed-up phone had the super lock function. */
    var isHasSuperLockFunctionOfBackup = false
        private set

    fun restoreIsHasSuperLockFunction(isHasSuperLockFunction: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "restoreIsHasSuperLockFunction: $isHasSuperLockFunction")
        }
        isHasSuperLockFunctionOfBackup = isHasSuperLockFunction
    }

    /**
     * startRestore does not attempt a restore itself, so payloads stored before it wait until
     * another payload call arrives.
     */
    fun startRestore() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "startRestore")
        }

        isRestoring = true
    }

}
