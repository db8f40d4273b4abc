/*
 * Decides whether launcher clicks on an app should be refused while an old phone is backing up.
 * Two cached values drive the decision: a backing-up flag read from Settings.Secure
 * changeover_status, and a raw freeze-list string read from Settings.System. ContentObservers keep
 * both values fresh. registerBackupRestoreSceneObserver must run first to seed and observe these
 * values, and unregisterBackupRestoreSceneObserver drops the observers. Each query overload
 * (ItemInfo tag, intent list, package string, Task) narrows its input to package names. It then
 * requires the feature to be enabled, the backing-up flag, a freeze-list match, a running
 * backup-restore process and a package-manager freeze state.
 */
package com.android.launcher.backup.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.OplusPackageManager
import android.os.Debug
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.R
import com.android.launcher3.model.data.ItemInfo
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import com.oplus.quickstep.multiwindow.MultiWindowManager

/**
 * 备份期间置灰某些应用功能
 */
object BackupRestorePeriodDisableAppsHelper {

    private val TAG = "BackupRestorePeriodDisableAppsHelper"

    /**
     * Cached result of the last status read; only updateBackupRestoreStatus writes it, and it is
     * true only when changeover_status equals OLD_PHONE_IN_BACKUP_PERIOD.
     */
    private var mOldPhoneBackingup = false

    /**
     * Raw freeze-list text from Settings.System. It stays empty until the first
     * updateFreezeAppJsonStr, and it is matched by substring containment rather than parsed.
     */
    private var mFreezeAppList = ""

    /**
     * Created once by register and reused; unregister sets it back to null, so the next register
     * builds a fresh observer.
     */
    private var mBackupRestoreSceneObserver: BackupRestoreSceneObserver? = null

    private var mBackupRestoreFreezeAppListObserver: BackupRestoreFreezeAppListObserver? = null

    private const val KEY_BACKUPRESTORE_CHANGEOVER_STATUS = "changeover_status"

    private const val KEY_FREEZE_APP_LIST = "key_freeze_app_list"

    // freeze state
    private const val PACKAGE_FREEZE_FROM_BACKUPRESTORE = 1

    // from Settings.Secure.changeover_status
    private const val INITIAL_STATUS_IN_BACKUPRESTORE_PERIOD = 0

    private const val NEW_PHONE_IN_BACKUP_PERIOD = 1

    private const val OLD_PHONE_IN_BACKUP_PERIOD = 2

    private const val OLD_PHONE_IN_CONNECT_PERIOD = 3

    private const val NEW_PHONE_IN_RESTORE_PERIOD = 4

    private const val LOCAL_BACKUPRESTORE = 5


    /**
     * Read-only view of the cached flag, so callers cannot change it outside
     * updateBackupRestoreStatus.
     */
    private val oldPhoneBackingup: Boolean
        get() {
            return mOldPhoneBackingup
        }

    /**
     * Returns true as soon as any running process name appears in the backuprestore_package_name
     * resource array. A missing process list or missing array counts as not alive.
     */
    private fun isBackupRestoreActivityAlive(): Boolean {
        val processes = "isBackupRestoreActivityAlive"
        val context = LauncherApplication.getAppContext()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val backupRestoreProcessList = activityManager?.runningAppProcesses
        val packageNameArray = context.resources?.getStringArray(R.array.backuprestore_package_name)
        if (backupRestoreProcessList == null || packageNameArray == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "$processes : BackupRestore processes no alive1")
            }
            return false
        }


        for (runningAppProcess in backupRestoreProcessList) {
            val processName = runningAppProcess.processName
            if (packageNameArray.contains(processName)) {
                return true
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "$processes : BackupRestore processes no alive2")
        }
        return false
    }


    /**
     * Accepts one package or several joined by "|". It returns true if any non-empty part reports
     * freeze state PACKAGE_FREEZE_FROM_BACKUPRESTORE, for example "a|b" with b frozen gives true.
     */
    private fun isPackageInFreezeState(packageName: String?): Boolean {
        val tag = "isPackageInFreezeState"
        if (TextUtils.isEmpty(packageName)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "$tag : packageName is null")
            }
            return false
        }
        var isFreeze = false
        // An exception from the package manager is logged and swallowed; the method then returns
        // whatever isFreeze had reached before the failure.
        kotlin.runCatching {
            val arr = packageName?.split("|")
            val manager = OplusPackageManager()
            arr?.forEach {
                if (!TextUtils.isEmpty(it)) {
                    if (manager.getDataMoveFreezeState(it) == PACKAGE_FREEZE_FROM_BACKUPRESTORE) {
                        isFreeze = true
                    }
                }
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "$tag : isFreeze = $isFreeze")
            }
        }.onFailure {
            LogUtils.i(TAG, "$tag : error message =" + it.message)
        }
        return isFreeze
    }


    // old phone 备份期间冻结功能名单列表中的app
    private fun isPackageNameInFreezeList(packageName: String?): Boolean {
        val tag = "isPackageNameInFreezeList"
        if (TextUtils.isEmpty(packageName)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "$tag : packageName is null")
            }
            return false
        }

        val arr = packageName?.split("|")

        // True when any non-empty "|"-separated part occurs anywhere inside mFreezeAppList. For
        // example, "x|y" matches when the list text contains "y". A blank mFreezeAppList matches
        // nothing that is non-empty.
        return arr?.any { !TextUtils.isEmpty(it) && mFreezeAppList.contains(it) } ?: false
    }


    /**
     * Inverts the feature flag, so every public entry point below returns false or does nothing on
     * devices where the flag marks the feature unsupported.
     */
    private fun isSupportBackupRestorePeriodDisableUseApps(): Boolean {
        return !AppFeatureUtils.isNotSupportBackuprestorePeriodDisableApps()
    }

    /**
     * A null context shows nothing; passing isBackup = false switches the message to the
     * recovering-data text.
     */
    fun showToast(context: Context?, isBackup: Boolean = true) {
        val res = if (isBackup) R.string.backing_up_data_try_again_later else R.string.recovering_data_try_again_later
        context?.run {
            Toast.makeText(this, res, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Its onChange runs on the handler of Executors.MAIN_EXECUTOR and re-reads changeover_status
     * into the cached flag.
     */
    internal class BackupRestoreSceneObserver : android.database.ContentObserver(Executors.MAIN_EXECUTOR.handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            updateBackupRestoreStatus()
        }
    }

    /**
     * Its onChange runs on the same handler and re-reads the freeze-list text, so queries see the
     * new list after the next change notification.
     */
    internal class BackupRestoreFreezeAppListObserver : android.database.ContentObserver(Executors.MAIN_EXECUTOR.handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            updateFreezeAppJsonStr()
        }
    }

    /**
     * Refreshes mOldPhoneBackingup from Settings.Secure. It logs only real transitions, together
     * with the caller stack when info logging is on.
     */
    private fun updateBackupRestoreStatus() {
        val tag = "updateBackuprestoreStatus"
        if (!isSupportBackupRestorePeriodDisableUseApps()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "updateBackupRestoreStatus : isSupportBackupRestorePeriodDisableUseApps == false")
            }
            return
        }
        val contentResolver = LauncherApplication.getAppContext().contentResolver
        if (contentResolver == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "$tag : contentResolver == null")
            }
            return
        }
        // A missing setting falls back to INITIAL_STATUS_IN_BACKUPRESTORE_PERIOD (0), which yields
        // false below.
        val value = Settings.Secure.getInt(contentResolver, KEY_BACKUPRESTORE_CHANGEOVER_STATUS, INITIAL_STATUS_IN_BACKUPRESTORE_PERIOD)

        // Only status 2 counts as backing up; any other value, such as 4 or 5, clears the flag.
        val isOldPhoneBackingUp = value == OLD_PHONE_IN_BACKUP_PERIOD
        if (mOldPhoneBackingup == isOldPhoneBackingUp) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "$tag : mOldPhoneBackingup no changes, no updates needed")
            }
        } else {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "$tag : mOldPhoneBackingup = $mOldPhoneBackingup ==> $isOldPhoneBackingUp, Caller = ${Debug.getCallers(10)}")
            } else {
                LogUtils.toFile(TAG, "$tag : mOldPhoneBackingup = $mOldPhoneBackingup ==> $isOldPhoneBackingUp")
            }
            mOldPhoneBackingup = isOldPhoneBackingUp
        }

    }


    /**
     * Copies the Settings.System freeze-list string into mFreezeAppList; a null setting becomes an
     * empty string, so containment checks then match nothing non-empty.
     */
    private fun updateFreezeAppJsonStr() {
        val tag = "updateFreezeAppJsonStr"
        LauncherApplication.getAppContext()?.run {
            val value = Settings.System.getString(contentResolver, KEY_FREEZE_APP_LIST) ?: ""
            mFreezeAppList = value
            LogUtils.toFile(TAG, "$tag : mFreezeAppList = $value")
        }
    }

    /**
     * Only an ItemInfo with a targetComponent yields a package name; any other tag becomes null,
     * and the string overload then returns false.
     */
    fun isNotSupportClickAppsWhenOldPhoneBackingup(tag: Any?): Boolean {
        val packageName = when (tag) {
            is ItemInfo -> {
                tag.targetComponent?.packageName
            }
            else -> null
        }

        return isNotSupportClickAppsWhenOldPhoneBackingup(packageName)
    }

    /**
     * Seeds both cached values and then observes both settings. Until this runs, the flag stays
     * false, so every query returns false.
     */
    fun registerBackupRestoreSceneObserver() {
        if (!isSupportBackupRestorePeriodDisableUseApps()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "registerBackupRestoreSceneObserver : isSupportBackupRestorePeriodDisableUseApps == false")
            }
            return
        }
        val contentResolver = LauncherApplication.getAppContext().contentResolver
        if (contentResolver == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "registerBackupRestoreSceneObserver : contentResolver == null")
            }
            return
        }
        if (mBackupRestoreSceneObserver == null) {
            mBackupRestoreSceneObserver = BackupRestoreSceneObserver()
        }

        if (mBackupRestoreFreezeAppListObserver == null) {
            mBackupRestoreFreezeAppListObserver = BackupRestoreFreezeAppListObserver()
        }

        // Each value is read before its observer is registered, so the cache is already correct
        // before any change notification arrives. A failure at any step is logged and skips the
        // remaining steps.
        kotlin.runCatching {
            // 初次更新下
            updateBackupRestoreStatus()
            mBackupRestoreSceneObserver?.run {
                // Passing true also delivers changes for descendant URIs of the setting.
                contentResolver.asyncRegisterContentObserverPurely(Settings.Secure.getUriFor(KEY_BACKUPRESTORE_CHANGEOVER_STATUS), true, this)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "registerBackupRestoreSceneObserver : mBackupRestoreSceneObserver register true")
                }
            }
            updateFreezeAppJsonStr()
            mBackupRestoreFreezeAppListObserver?.run {
                contentResolver.asyncRegisterContentObserverPurely(Settings.System.getUriFor(KEY_FREEZE_APP_LIST), true, this)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "registerBackupRestoreSceneObserver : mBackupRestoreFreezeAppListObserver register true")
                }
            }
        }.onFailure {
            LogUtils.i(TAG, "registerBackupRestoreSceneObserver : error message" + it.message)
        }
    }

    /**
     * Detaches both observers and nulls them. The cached flag and list keep their last values, so
     * queries answer from stale state until the next register.
     */
    fun unregisterBackupRestoreSceneObserver() {
        if (!isSupportBackupRestorePeriodDisableUseApps()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "unregisterBackupRestoreSceneObserver : isSupportBackupRestorePeriodDisableUseApps == false")
            }
            return
        }
        val contentResolver = LauncherApplication.getAppContext().contentResolver
        if (contentResolver == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "unregisterBackupRestoreSceneObserver : contentResolver == null")
            }
            return
        }
        kotlin.runCatching {
            mBackupRestoreSceneObserver?.run {
                contentResolver.asyncUnregisterObserverPurely(this)
                // Clearing the field lets a later register create and attach a new observer
                // instead of reusing a detached one.
                mBackupRestoreSceneObserver = null
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "unregisterBackupRestoreSceneObserver : mBackupRestoreSceneObserver unregister true")
                }
            }
            mBackupRestoreFreezeAppListObserver?.run {
                contentResolver.asyncUnregisterObserverPurely(this)
                mBackupRestoreFreezeAppListObserver = null
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "unregisterBackupRestoreSceneObserver : mBackupRestoreFreezeAppListObserver unregister true")
                }
            }
        }.onFailure {
            LogUtils.i(TAG, "unregisterBackupRestoreSceneObserver : error message" + it.message)
        }
    }


    /**
     * Returns false early when the feature is off or no backup is running, which avoids building
     * the joined string.
     */
    fun isNotSupportClickAppsWhenOldPhoneBackingup(intentList: List<Intent>?): Boolean {
        if (!isSupportBackupRestorePeriodDisableUseApps() || !oldPhoneBackingup) {
            return false
        }
        val sb = StringBuilder()
        // Intents without an explicit package are skipped, so only set packages are joined with a
        // trailing "|".
        intentList?.forEach {
            it.`package`?.run { sb.append(this).append("|") }
        }
        // Drops the trailing separator: packages "a" and "b" give "a|b|" and then "a|b". With no
        // packages the result is "", which the string overload treats as false.
        val packageName = sb.toString().dropLast(1)
        return isNotSupportClickAppsWhenOldPhoneBackingup(packageName)
    }


    /**
     * Checks a single or "|"-joined package name; empty input returns false before any setting or
     * service is consulted.
     */
    fun isNotSupportClickAppsWhenOldPhoneBackingup(packageName: String?): Boolean {
        if (TextUtils.isEmpty(packageName)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isNotSupportClickAppsWhenOldPhoneBackingup : packageName is null")
            }
            return false
        }
        // Short-circuit order matters: the cheap cached checks run first, and the process scan and
        // package-manager query run only when every earlier condition holds.
        return (isSupportBackupRestorePeriodDisableUseApps() && oldPhoneBackingup
                && isPackageNameInFreezeList(packageName)
                && isBackupRestoreActivityAlive()
                && isPackageInFreezeState(packageName))
    }

    /**
     * 注意：分屏类的如果包含不支持的类型 即 containUnsupportedSplitAppInTasks = true，此时 containFreezeApp 也返回 false
     * 即只有全部是支持的类型，才会走 containFreezeApp 的判断
     */
    fun isNotSupportClickAppsWhenOldPhoneBackingup(task: Task?): Boolean {
        if (task == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isNotSupportClickAppsWhenOldPhoneBackingup: task is null")
            }
            return false
        }
        // Tasks without a package name are never blocked.
        val packageName = task.packageName
        if (TextUtils.isEmpty(packageName) || packageName == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isNotSupportClickAppsWhenOldPhoneBackingup: packageName=$packageName")
            }
            return false
        }
        val isSupportBackupRestorePeriodDisableUseApps = isSupportBackupRestorePeriodDisableUseApps()
        val oldPhoneBackingup = oldPhoneBackingup
        // These checks are shared by both branches below; if any of them is false, the embedded
        // tasks are not inspected.
        val isBackupRestoreActivityAlive = isBackupRestoreActivityAlive()
        if (!isSupportBackupRestorePeriodDisableUseApps || !oldPhoneBackingup || !isBackupRestoreActivityAlive) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isNotSupportClickAppsWhenOldPhoneBackingup: isSupportBackupRestorePeriodDisableUseApps=$isSupportBackupRestorePeriodDisableUseApps, isOldBackingUp=$oldPhoneBackingup, isBackupRestoreActivityAlive=${isBackupRestoreActivityAlive}")
            }
            return false
        }
        val sb = StringBuilder("task: ")
        var containUnsupportedSplitAppInTasks = false
        // For a task with embedded tasks, every embedded task is checked. One task that does not
        // support split makes the final result false. Otherwise the result is true if any embedded
        // package is both in the list and frozen.
        val containFreezeApp = if (task.hasEmbedded) {
            var containFreezeAppInTasks = false
            for (taskInfo in task.embeddedTasks) {
                val taskSupportSplit = MultiWindowManager.isTaskSupportSplit(taskInfo)
                if (!containUnsupportedSplitAppInTasks && !taskSupportSplit) {
                    containUnsupportedSplitAppInTasks = true
                }
                val packageNameEmbedded = taskInfo.packageName
                // Unlike the string overload, this tests the whole embedded package name against
                // the list without splitting on "|".
                val freezeNameInList = mFreezeAppList.contains(packageNameEmbedded)
                val freezeStateInList = isPackageInFreezeState(taskInfo.packageName)
                if (!containFreezeAppInTasks && freezeNameInList && freezeStateInList) {
                    containFreezeAppInTasks = true
                }
                // Each entry records package, split support, list match and freeze state for the
                // single summary log line below.
                sb.append("${taskInfo.packageName}-$taskSupportSplit-$freezeNameInList-$freezeStateInList | ")
            }
            containFreezeAppInTasks
        } else {
            val freezeNameInList = mFreezeAppList.contains(packageName)
            val freezeStateInList = isPackageInFreezeState(packageName)
            sb.append("$packageName-$freezeNameInList-$freezeStateInList ")
            // A plain task is blocked only when its package is both listed and frozen.
            freezeNameInList && freezeStateInList
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "isNotSupportClickAppsWhenOldPhoneBackingup: containUnsupportedSplitAppInTasks=$containUnsupportedSplitAppInTasks, containFreezeApp=$containFreezeApp, $sb")
        }
        // Example: embedded tasks A (split supported, listed and frozen) and B (split unsupported)
        // give containFreezeApp = true. The unsupported flag is also true, so the method returns
        // false.
        return !containUnsupportedSplitAppInTasks && containFreezeApp
    }
}
