/*
 * Keeps the recents app-lock state: which tasks' apps are locked, whether an app may be locked,
 * and the lock-count limit. All reads and writes go through a lazily created IAppLockDataHandler
 * proxy around AppLockModel. The singleton's constructor loads default lock lists, forbid lists
 * and the limit from config, resources and SharedPreferences, then starts listening for low-power
 * and uninstall changes. Pull-down gestures and explicit lock and unlock calls end in lockApp,
 * lockApps, unlockApp or unlockApps, and each change posts an UpdateLockViewEvent. Failed locks
 * are shown through handleLockFail as a toast or a snackbar; the companion's isFromAppFeature flag
 * picks limits, texts and margins.
 */
package com.oplus.quickstep.applock

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Debug
import android.os.SystemClock
import android.os.UserHandle
import android.os.UserManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.android.common.LauncherApplication
import com.android.common.config.DebugLog2
import com.android.common.config.FeatureOption
import com.android.common.multiapp.MultiAppManager
import com.android.common.observer.LowPowerObserver
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogUtils
import com.android.common.util.ToastUtils
import com.android.common.util.VibrationUtils
import com.android.launcher.Launcher
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.RecentsActivity
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.rusconfig.RusBaseTxtConfigManager
import com.android.statistics.RecentStatisticsRecorder
import com.android.systemui.shared.recents.model.Task
import com.garberex.appcompat.snackbar.COUISnackBar
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.asyncRegisterReceiverPurely
import com.oplus.quickstep.common.IObserverListener
import com.oplus.quickstep.events.EventBus
import com.oplus.quickstep.events.ui.UpdateLockViewEvent
import com.oplus.quickstep.locksetting.ui.LockSettingActivity
import com.oplus.quickstep.memory.MemoryInfoManager
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.utils.RecentsLayoutManager
import com.oplus.quickstep.utils.SPUtils
import com.oplus.quickstep.utils.SynchronizeInvocationHandler
import com.oplus.util.OplusCommonConfig
import java.lang.reflect.Proxy
import kotlin.LazyThreadSafetyMode
import java.util.ArrayList
import kotlin.jvm.JvmStatic

/**
 * The constructor is private, so the only instance is the lazy companion property; getInstance and
 * initAsync both resolve to it.
 */
class OplusLockManager private constructor() {

    /**
     * Every IAppLockDataHandler call made here goes through SynchronizeInvocationHandler, built
     * with a fresh AppLockModel and TIME_OUT. If the cast fails the property is null, and each
     * caller then falls back: lookups give false or empty lists, and lockApp returns null.
     */
    private val appLockModel by lazy {
        (Proxy.newProxyInstance(
            javaClass.classLoader,
            arrayOf<Class<*>>(IAppLockDataHandler::class.java),
            SynchronizeInvocationHandler(AppLockModel(), TIME_OUT)
        ) as? IAppLockDataHandler?)?.apply {
            // initData runs once, inside the lazy block, before any caller can get the proxy.
            initData()
        }
    }

    /**
     * Set only by updateLowPowerMode. While true, canLockApp refuses every lock with
     * LOW_POWER_CANNOT_LOCK.
     */
    private var isLowPowerModCurrently = false

    /** Packages the update service allows to be super locked. */
    @Volatile
    private var allowSuperLockApps: List<String> = emptyList()

    /**
     * The lazy value is null when the application context is null. Each SPUtils and read call here
     * then uses its null-safe fallback.
     */
    private val sp by lazy {
        val context = LauncherApplication.getAppContext()
        return@lazy context?.getSharedPreferences(CONFIGURATION_SP_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The order matters. tryUpdateAppLockData writes the resource limit first, and
     * tryUpdateAppLockDataFormAppFeature then replaces it with the feature or memory-based limit.
     * Both lazy delegates above are declared earlier, so they exist when this block runs.
     */
    init {
        tryUpdateAppLockData()
        tryUpdateAppLockDataFormAppFeature()
        updateLowPowerMode()
        registerLowPowerModeChangeListener()
        registerAppUninstallListener()
    }

    /**
     * Returns true when a snackbar should still be shown, which means the lock did not take
     * effect. Example: when the app is already locked, lockApp returns Result.True, so this
     * returns false. Exceptions are logged and leave the default true.
     */
    private fun lock(task: Task): Boolean {
        var showSnackBar = true
        try {
            instance.run {
                val key = task.key
                LogUtils.i(TAG, "lock(), " + key.packageName + "#" + key.id + "#" + key.userId)
                val lockResult = lockApp(key.packageName, key.userId, key.baseIntent)
                // Under app-feature mode a LOCKED_COUNT_REACHED_LIMIT result still locks the app
                // in lockApp, so it counts as success here as well.
                if (lockResult != null && (lockResult is Result.True
                    || (lockResult.reason == Reason.LOCKED_COUNT_REACHED_LIMIT && isFromAppFeature))) {
                    showSnackBar = false
                }
                // isUsePopupWindowHint is false, so a limit failure from the pull-down path shows
                // the multi-line toast and not the snackbar.
                handleLockFail(lockResult, false)
            }
        } catch (t: Throwable) {
            LogUtils.e(TAG, "lock app error = " + t.message, t)
        }
        return showSnackBar
    }

    /**
     * Entries come back as the model stores them. getSuperLockingApps parses them with
     * convertPackageNameUserIdToArray.
     */
    fun getLockAppOfList(): List<String> {
        return appLockModel?.getLockApps() ?: emptyList()
    }

    /**
     * Needs a task key, lock support, not yet locked, and a non-managed user. If userManager is
     * null, the comparison with false fails and the result is false.
     */
    fun isAppAllowLock(task: Task?): Boolean {
        return null != task && null != task.key &&
                isAppSupportLock(task.key.packageName,
                    task.key.userId.toString(), task.key.baseIntent) &&
                !isAppLocking(task.key.packageName, task.key.userId)
                && userManager?.isManagedProfile(task.key.userId) == false
    }

    /**
     * The mirror of isAppAllowLock, but the app must already be locked. It has the same
     * null-userManager rule.
     */
    fun isAppAllowUnlock(task: Task?): Boolean {
        return null != task && null != task.key &&
                isAppSupportLock(task.key.packageName,
                    task.key.userId.toString(), task.key.baseIntent) &&
                isAppLocking(task.key.packageName, task.key.userId)
                && userManager?.isManagedProfile(task.key.userId) == false
    }

    /**
     * A null or empty package name, or a null user id, is never treated as locked.
     */
    fun isAppLocking(packageName: String?, userId: Int?): Boolean {
        if (packageName == null) {
            return false
        }
        return if (userId != null && packageName.isNotEmpty()) {
            appLockModel?.isLocking(packageName, userId.toString()) ?: false
        } else {
            false
        }
    }

    // package name and user id
    fun isAppLocking(packageNameUserId: String?): Boolean {
        if (packageNameUserId == null) {
            return false
        }
        // A string that the model cannot split gives false. A user id part that is not numeric
        // makes toInt throw to the caller.
        val packageNameUserIdArray =
            AppLockModel.convertPackageNameUserIdToArray(packageNameUserId)
                ?: return false
        return isAppLocking(packageNameUserIdArray[0], packageNameUserIdArray[1].toInt())
    }

    /**
     * Returns Result.True at once, without a UI notice, if the app is already locked. Otherwise it
     * returns the canLockApp result, whether or not the app was locked. Only a null model gives
     * null.
     */
    fun lockApp(packageName: String, userId: Int,
                intent: Intent? = null, needNotifyLockViewUiUpdate: Boolean = true): Result? {
        val model = appLockModel ?: return null
        if (model.isLocking(packageName, userId.toString())) {
            return Result.True()
        }

        var result = canLockApp(packageName, userId.toString(), intent)
        // Under app-feature mode an over-limit app is still locked, yet the returned result stays
        // False(LOCKED_COUNT_REACHED_LIMIT), so callers can still warn.
        if (result is Result.True ||
            (result.reason == Reason.LOCKED_COUNT_REACHED_LIMIT && isFromAppFeature)) {
            model.lockApps(listOf(Pair(packageName, userId.toString())))
            if (needNotifyLockViewUiUpdate) {
                notifyLockViewUiUpdate()
            }
        }
        return result
    }

    /**
     * Results line up only with tasks that have a key while the model exists. Other tasks add no
     * entry, so the list can be shorter than tasks. Every lock is written in one lockApps call,
     * followed by one UI notice.
     */
    fun lockApps(vararg tasks: Task) : List<Result> {
        val results: MutableList<Result> = ArrayList()
        val array = tasks.mapNotNull {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "lockApps," + it.key?.packageName + "-" + it.key?.userId)
            }
            // A non-local return from the lambda skips this task entirely and records no result
            // for it.
            val key = it.key ?: return@mapNotNull null
            val model = appLockModel ?: return@mapNotNull null
            if (model.isLocking(key.packageName, key.userId.toString())) {
                results.add(Result.True())
                return@mapNotNull null
            }
            val result = canLockApp(key.packageName, key.userId.toString(), key.baseIntent)
            results.add(result)
            if (result is Result.True ||
                (result.reason == Reason.LOCKED_COUNT_REACHED_LIMIT && isFromAppFeature)) {
                Pair(key.packageName, key.userId.toString())
            } else null
        }

        // Case traced: the only task is com.oplus.pscanvas, and canLockApp gives it True without a
        // limit check. The count of True is 1, so that True becomes
        // False(LOCKED_COUNT_REACHED_LIMIT) and nothing is locked. If another task was already
        // locked, its True makes the count 2, and the package is locked normally.
        var lockForLimit = false
        // 如果是场景化的锁屏占用的锁屏结果，需要同步更新整体的锁屏结果
        if (array.size == 1 && array[0].first == "com.oplus.pscanvas") {
            lockForLimit = results.count {
                it is Result.True
            } == 1
            if (lockForLimit) {
                val list = mutableListOf<Result>()
                for (result in results) {
                    list.add(
                        if (result is Result.True) Result.False(Reason.LOCKED_COUNT_REACHED_LIMIT)
                        else result
                    )
                }
                results.clear()
                results.addAll(list)
            }
        }

        // Nothing is written and no event is posted when there is nothing to lock, or when the
        // pscanvas case above turned the result into a limit failure.
        val lockingArray = if (array.isEmpty() || lockForLimit) {
            null
        } else {
            array
        }

        lockingArray?.let {
            appLockModel?.lockApps(it)
            notifyLockViewUiUpdate()
        }
        return results
    }

    fun markLockUpgrade(upgradeReason: LockUpgradeReason) {
        appLockModel?.markLockUpgrade(upgradeReason)
    }

    /**
     * The checks run in a fixed order, and the first one that fails gives the reason: support,
     * then low power, then the pscanvas exemption from the limit, then the limit. A null model
     * makes the limit check's comparison true, so the app is treated as over the limit.
     */
    private fun canLockApp(packageName: String, userId: String, intent: Intent?): Result {
        return if (!isAppSupportLock(packageName, userId, intent)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG,"$packageName-$userId no support lock")
            }
            Result.False(Reason.APP_SELF_CANNOT_LOCK)
        } else if (isLowPowerModCurrently) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG,"$packageName-$userId low power mode no lock")
            }
            Result.False(Reason.LOW_POWER_CANNOT_LOCK)
        } else if ("com.oplus.pscanvas" == packageName) {
            Result.True()
        } else if (appLockModel?.isExceededLockLimit(packageName, userId) != false) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG,"$packageName-$userId over limit no lock")
            }
            Result.False(Reason.LOCKED_COUNT_REACHED_LIMIT)
        } else {
            Result.True()
        }
    }

    /** Locked apps of the old backup format ("back_up_lock_apps"), as JSON. */
    fun getLockedAppsListString(): String = OplusLockBackupRestoreManager.instance.lockAppsOfJSON

    /** Installed apps of this phone for the old backup format ("back_up_installed_default_apps"). */
    fun getOldPhoneInstallAppsListString(): String =
        OplusLockBackupRestoreManager.instance.installedAppsOfJSON

    /**
     * These two fields buffer the old-format backup halves until both have arrived, in either
     * order.
     */
    private var oldFormatLockApps: String? = null
    private var oldFormatInstalledApps: String? = null

    /** Old-format restore: the installed apps of the backed-up phone; applied once both lists came. */
    fun resetInstalledDefaultApps(installedAppsOfJson: String) {
        // If the locked-apps half is still missing, restoreOldFormatLockData returns early and
        // keeps this value for later.
        oldFormatInstalledApps = installedAppsOfJson
        restoreOldFormatLockData()
    }

    /** Old-format restore: the locked apps of the backup; applied once both lists came. */
    fun resetLockModel(lockAppsOfJson: String) {
        oldFormatLockApps = lockAppsOfJson
        restoreOldFormatLockData()
    }

    /**
     * Both fields are cleared before the restore, so one pair of inputs is applied at most once. A
     * later pair starts fresh.
     */
    private fun restoreOldFormatLockData() {
        val lockApps = oldFormatLockApps ?: return
        val installedApps = oldFormatInstalledApps ?: return
        oldFormatLockApps = null
        oldFormatInstalledApps = null
        restoreLockAppsData(lockApps, installedApps)
    }

    /**
     * Returns false only when the model is unavailable. The restore result is not checked.
     */
    fun restoreLockAppsData(
            backupLockAppsOfJson: String,
            oldPhoneInstalledAppsOfJson: String
    ): Boolean {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG,"restoreLockedApp")
        }
        val model = appLockModel ?: return false
        model.restoreBackupLockApps(backupLockAppsOfJson, oldPhoneInstalledAppsOfJson)
        return true
    }

    /**
     * An intent flagged FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, or one reported as a redundant task,
     * can never be locked. A null intent skips the flag test. After that, the model must exist and
     * must not forbid the package for that user.
     */
    fun isAppSupportLock(packageName: String, userId: String, intent: Intent?): Boolean {
        return if ((intent == null ||
                    (intent.flags and Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    != Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) &&
            !OplusSpecialListHelper.getInstance().isRedundantTask(intent)) {
            val model = appLockModel
            model != null && !model.isForbidLock(packageName, userId)
        } else {
            false
        }
    }

    private fun registerLowPowerModeChangeListener() {
        try {
            // On each low-power change the state is read again and the lock views are refreshed,
            // because canLockApp's answer may have flipped.
            LowPowerObserver.instance.addListener(object : IObserverListener {
                override fun onChange(selfChange: Boolean) {
                    DebugLogUtils.logBoolean("low power mode changed: ",
                        TAG, LowPowerObserver.instance.isOpen)
                    updateLowPowerMode()
                    notifyLockViewUiUpdate()
                }
            })
        } catch (t: Throwable) {
            LogUtils.e(TAG, "registerLowPowerModeChangeListener fail", t)
        }
    }

    /**
     * Registration failures, and a missing context, are only logged. Lock scene data then stays in
     * place after an uninstall.
     */
    private fun registerAppUninstallListener() {
        try {
            val context = LauncherApplication.getAppContext()
            if (context != null) {
                // 注册应用卸载监听
                val updateListener = object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG,"app uninstall: $intent")
                        }
                        intent ?: return
                        // A package update (EXTRA_REPLACING) or the hide extra is not treated as
                        // an uninstall. In those cases the lock data is kept.
                        var replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                        if (!replacing) {
                            replacing = intent.getBooleanExtra(ACTION_HIDE_FLAG, false)
                        }
                        if (LogUtils.isLoggableDebug()) {
                            DebugLog2.logBoolean("not app uninstall:", TAG, replacing)
                        }
                        if (replacing) return
                        val data = intent.data ?: return
                        val packageName = data.schemeSpecificPart ?: return
                        // The cleanup uses this process's user id, not a user from the broadcast.
                        // Multi-app removals for other users go through the callback below.
                        appLockModel?.clearAppLockScenesInfo(packageName,
                            UserHandle.myUserId().toString())
                    }
                }
                context.asyncRegisterReceiverPurely(updateListener, IntentFilter().apply {
                    addAction(Intent.ACTION_PACKAGE_REMOVED)
                    addDataScheme(APP_UNINSTALL_BROADCAST_DATA_SCHEME)
                })
                // Only a multi-app removal changes lock data, clearing it for that UserHandle's
                // identifier. An addition is only logged.
                MultiAppManager.getInstance().setCallBacks(object : MultiAppManager.MultiAppCallbacks {
                    override fun onMultiPackageAdded(packageName: String?, userHandle: UserHandle) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG,"onMultiPackageAdded($packageName)")
                        }
                    }

                    override fun onMultiPackageRemoved(packageName: String?, userHandle: UserHandle) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG,"onMultiPackageRemoved($packageName)")
                        }

                        packageName ?: return
                        appLockModel?.clearAppLockScenesInfo(packageName,
                            userHandle.identifier.toString())
                    }
                })
            } else {
                LogUtils.i(TAG, "registerAppUninstallListener fail")
            }
        } catch (t: Throwable) {
            LogUtils.e(TAG, "registerAppUninstallListener fail", t)
        }
    }

    /**
     * Maps observer state 0 to off and 1 to on. Any other value is logged as a failure and leaves
     * isLowPowerModCurrently and the model's virtualize flag unchanged.
     */
    private fun updateLowPowerMode() {
        val lowPowerChange = when (getCurrentLowPowerModeState()) {
            TURN_OFF_LOW_POWER_MODE -> {
                false
            }
            TURN_ON_LOW_POWER_MODE -> {
                true
            }
            else -> null
        }
        when (lowPowerChange) {
            null -> {
                LogUtils.e(TAG, "updateLowPowerMode fail")
            }
            else -> {
                DebugLogUtils.logBoolean("updateLowPowerMode: ", TAG, lowPowerChange)
                isLowPowerModCurrently = lowPowerChange
                appLockModel?.setIsVirtualizeLockData(isLowPowerModCurrently)
            }
        }
    }

    private fun tryUpdateAppLockData() {
        // The Change pairs the stored default-list mode with whether OplusCommonConfig supplies a
        // non-empty list. See getDefaultGetModeCurrentChange for the mapping.
        val change = getDefaultGetModeCurrentChange()
        val localResourceLockDataVersion =
            LauncherApplication.getAppContext()?.resources?.getString(R.string.local_version) ?: ""
        // A missing preference, a null sp or a read exception all give "", which the version
        // comparison below treats as older than any non-empty resource version.
        val storedLockDataVersion = try {
            sp?.getString(LOCAL_CACHE_LOCK_DATA_VERSION_SP_KEY, "") ?: run {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("SPUtils", "getValue($LOCAL_CACHE_LOCK_DATA_VERSION_SP_KEY) fail, " +
                            "sp exception, defaultValue: , from: ${Debug.getCallers(1)}")
                }
                ""
            }
        } catch (t: Throwable) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("SPUtils", "getValue($LOCAL_CACHE_LOCK_DATA_VERSION_SP_KEY) fail", t)
            }
            ""
        }
        // Numeric versions are compared as numbers; any other version falls back to string order,
        // so an empty stored version is lower than any non-empty resource version.
        val isLocalResourceHeightVersion =
            RusBaseTxtConfigManager.isNewerVersion(localResourceLockDataVersion, storedLockDataVersion)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "initLockModel, change:" + change
                    + "; localResourceLockDataVersion:" + localResourceLockDataVersion
                    + "; storedLockDataVersion:" + storedLockDataVersion
                    + "; isLocalResourceHeightVersion:" + isLocalResourceHeightVersion
                    + "; appLockModel: " + appLockModel)
        }
        // update get lock mode
        SPUtils.saveValue(sp, GET_ALLOW_DEFAULT_LOCK_MODE_SP_KEY,
            when (change) {
                // The mode saved is the target half of the Change. Any *_TO_CONFIG stores config
                // mode, and any *_TO_RUS stores RUS mode, so the next start sees it as the source
                // half.
                Change.UNKNOWN_TO_CONFIG, Change.RUS_TO_CONFIG,
                Change.CONFIG_TO_CONFIG -> GET_ALLOW_DEFAULT_LOCK_BY_CONFIG
                Change.UNKNOWN_TO_RUS, Change.CONFIG_TO_RUS,
                Change.RUS_TO_RUS -> GET_ALLOW_DEFAULT_LOCK_BY_RUS
            }
        )
        // update lock app by change
        val defaultLockApps = when (change) {
            // Target config takes the list from OplusCommonConfig, which may be null. Target RUS
            // takes the bundled resource array, with a separate array chosen when
            // FeatureOption.isExp.
            Change.UNKNOWN_TO_CONFIG, Change.RUS_TO_CONFIG, Change.CONFIG_TO_CONFIG -> {
                getAllowDefaultLockAppsByConfig()
            }
            Change.UNKNOWN_TO_RUS, Change.CONFIG_TO_RUS, Change.RUS_TO_RUS -> {
                val context = LauncherApplication.getAppContext()
                context?.resources?.getStringArray(
                    if (FeatureOption.isExp) {
                        R.array.lock_applications_exp
                    } else {
                        R.array.lock_applications
                    }
                )?.toList() ?: emptyList()
            }
        }
        // A null config list skips the update. The condition below leaves out only RUS_TO_RUS when
        // the resource version is not newer, so an earlier RUS list survives a restart.
        if (defaultLockApps != null) {
            appLockModel?.run {
                if (change == Change.RUS_TO_CONFIG || change == Change.CONFIG_TO_CONFIG ||
                    change == Change.UNKNOWN_TO_CONFIG ||
                    change == Change.RUS_TO_RUS && isLocalResourceHeightVersion ||
                    change == Change.UNKNOWN_TO_RUS || change == Change.CONFIG_TO_RUS) {
                    updateAllowDefaultLockApps(defaultLockApps)
                }
            }
        }

        // update lock limit, forbid lock app
        val isConfigVersionChanged = change == Change.UNKNOWN_TO_RUS ||
                change == Change.CONFIG_TO_RUS ||
                (change == Change.UNKNOWN_TO_CONFIG ||
                        change == Change.RUS_TO_CONFIG ||
                        change == Change.CONFIG_TO_CONFIG ||
                        change == Change.RUS_TO_RUS) && isLocalResourceHeightVersion
        // UNKNOWN_TO_RUS and CONFIG_TO_RUS always reload the forbid list and the limit from
        // resources. Every other Change reloads them only when the resource version is newer. A
        // missing context gives an empty list and a limit of 0.
        appLockModel?.run {
            if (isConfigVersionChanged) {
                updateForbidLockApps(
                    LauncherApplication.getAppContext()?.resources
                        ?.getStringArray(R.array.forbid_lock_applications)
                        ?.toList() ?: emptyList()
                )
                updateNoDefaultLockAppLimit(
                    LauncherApplication.getAppContext()?.resources
                        ?.getInteger(R.integer.lock_count_limit) ?: 0
                )
            }
        }

        // The version is saved only when the resource data was applied, so a later RUS push is
        // compared against it in updateAppLockDataByRUS.
        if (isConfigVersionChanged) {
            SPUtils.saveValue(sp,
                LOCAL_CACHE_LOCK_DATA_VERSION_SP_KEY, localResourceLockDataVersion)
        }
    }

    /**
     * Decides isFromAppFeature and the memory-based lock limit, then overwrites the limit set by
     * tryUpdateAppLockData. This method has no catch, so a parse error in the limit string
     * propagates out of the constructor.
     */
    private fun tryUpdateAppLockDataFormAppFeature() {
        var lockAppLimitNum = ""
        // On RLM devices a non-empty feature limit wins, and isFromAppFeature keeps its current
        // value. Every other device switches to app-feature mode and reads the recents limit
        // string.
        if (FeatureOption.isRLMDevice &&
            !TextUtils.isEmpty(AppFeatureUtils.getLockAppLimitForFeature())) {
            lockAppLimitNum = AppFeatureUtils.getLockAppLimitForFeature()
        } else {
            isFromAppFeature = true
            lockAppLimitNum = AppFeatureUtils.getOplusRecentLockLimitNum()
        }

        // Without any limit string, app-feature mode is turned off again and this built-in string
        // is parsed. See getLockAppLimitForAppFeature for how it maps to a limit.
        if (TextUtils.isEmpty(lockAppLimitNum)) {
            isFromAppFeature = false
            lockAppLimitNum = "16|10-12|5"
        }

        // Unlike sp, this path dereferences the context directly, so a null context fails here.
        val context = LauncherApplication.getAppContext()
        val preferences = context.getSharedPreferences(
            CONFIGURATION_SP_NAME, Context.MODE_PRIVATE
        )
        // The fallback limit is the stored lock_app_limit, or
        // NO_DEFAULT_LOCKED_APP_LIMIT_DEFAULT_VALUE (5) when it is absent.
        val defaultValue = preferences?.getInt(
            NO_DEFAULT_LOCKED_APP_LIMIT_SP_KEY, NO_DEFAULT_LOCKED_APP_LIMIT_DEFAULT_VALUE
        ) ?: NO_DEFAULT_LOCKED_APP_LIMIT_DEFAULT_VALUE

        if (!TextUtils.isEmpty(lockAppLimitNum)) {
            val lockAppLimit =
                getLockAppLimitForAppFeature(
                    context, lockAppLimitNum ?: "", defaultValue
                )
            appLockModel?.updateNoDefaultLockAppLimit(lockAppLimit)
        }
    }

    // key：总内存大小， value：锁定数量上限
    private fun getLockAppLimitForAppFeature(context: Context?,
            lockAppLimitNum: String, defaultNum: Int): Int {
        // Returns defaultNum without parsing when the string is empty or the context is null.
        if (TextUtils.isEmpty(lockAppLimitNum) || context == null) {
            return defaultNum
        }
        // Parses "key|value" pairs separated by "-". Example: "16|10-12|5" gives {16→10, 12→5}.
        // Pairs without exactly two parts are skipped, and a non-numeric part makes toInt throw.
        val map = linkedMapOf<Int, Int>()
        val keyList = lockAppLimitNum.trim().split("-")
        for (key in keyList) {
            val keyRatio = key.split("|")
            if (keyRatio.size == 2) {
                map[keyRatio[0].toInt()] = keyRatio[1].toInt()
            }
        }
        val memoryInfo = MemoryInfoManager.getInstance(context).totalMemoryInfo
        var lockNumber: Int
        // App-feature mode rounds memory up to a fixed level and then looks that level up, so the
        // string's keys must be 8, 16 or 24 to match.
        if (isFromAppFeature) {
            lockNumber = calculateMemoryRange(memoryInfo)
        } else {
            // 限定内存范围
            if (!FeatureOption.isRLMDevice) {
                // Clamps memory into the range of the keys. With {16→10, 12→5}, memory 8 clamps to
                // 12, which gives 5. Memory 32 clamps to 16, which gives 10. Memory 14 stays 14,
                // which is no key, so the result is defaultNum.
                val minKey = map.keys.minOrNull() ?: Int.MIN_VALUE
                val maxKey = map.keys.maxOrNull() ?: Int.MAX_VALUE
                lockNumber = Utilities.boundToRange(memoryInfo, minKey, maxKey)
            } else {
                // RLM devices outside app-feature mode need an exact key match for the memory
                // value, or they get defaultNum.
                lockNumber = memoryInfo
            }
        }
        return map.getOrDefault(lockNumber, defaultNum)
    }

    /**
     * Rounds up to the next level. Example: 12 maps to 16, 8 maps to 8, and 30 maps to 24.
     */
    private fun calculateMemoryRange(memory: Int): Int {
        return when {
            memory <= APP_LIMIT_LEVEL_1 -> APP_LIMIT_LEVEL_1
            memory <= APP_LIMIT_LEVEL_2 -> APP_LIMIT_LEVEL_2
            else -> APP_LIMIT_LEVEL_3
        }
    }

    private fun getDefaultGetModeCurrentChange(): Change {
        val defaultLockApps = getAllowDefaultLockAppsByConfig()
        // An empty or null config list, including the empty list returned when the config call
        // throws, counts as no config data.
        val validDataByConfig = defaultLockApps?.isNotEmpty() == true
        // A missing key, a null sp or an exception all read as RUS mode. UNKNOWN_* is therefore
        // reached only when some other integer was stored.
        val defaultGet = try {
            sp?.getInt(GET_ALLOW_DEFAULT_LOCK_MODE_SP_KEY,
                GET_ALLOW_DEFAULT_LOCK_BY_RUS) ?: run {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("SPUtils", "getValue" +
                            "($GET_ALLOW_DEFAULT_LOCK_MODE_SP_KEY) fail, sp exception, defaultValue: " +
                            GET_ALLOW_DEFAULT_LOCK_BY_RUS + ", from: ${Debug.getCallers(1)}")
                }
                GET_ALLOW_DEFAULT_LOCK_BY_RUS
            }
        } catch (t: Throwable) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("SPUtils", "getValue" +
                        "($GET_ALLOW_DEFAULT_LOCK_MODE_SP_KEY) fail", t)
            }
            GET_ALLOW_DEFAULT_LOCK_BY_RUS
        }
        val change: Change
        when (defaultGet) {
            GET_ALLOW_DEFAULT_LOCK_BY_CONFIG -> {
                change = if (validDataByConfig) {
                    Change.CONFIG_TO_CONFIG
                } else {
                    Change.CONFIG_TO_RUS
                }
            }
            GET_ALLOW_DEFAULT_LOCK_BY_RUS -> {
                change = if (validDataByConfig) {
                    Change.RUS_TO_CONFIG
                } else {
                    Change.RUS_TO_RUS
                }
            }
            else -> {
                change = if (validDataByConfig) {
                    Change.UNKNOWN_TO_CONFIG
                } else {
                    Change.UNKNOWN_TO_RUS
                }
            }
        }
        return change
    }

    /**
     * Acts only when config now supplies a non-empty list. It then switches the stored mode to
     * config and replaces the default lock apps. In RUS mode with no config list it does nothing.
     */
    fun updateAppLockDataByConfig() {
        val change = getDefaultGetModeCurrentChange()
        LogUtils.i(TAG, "updateAppLockDataByConfig($change)")
        appLockModel?.run {
            if (change == Change.CONFIG_TO_CONFIG ||
                change == Change.RUS_TO_CONFIG ||
                change == Change.UNKNOWN_TO_CONFIG) {
                // update get lock mode
                SPUtils.saveValue(sp, GET_ALLOW_DEFAULT_LOCK_MODE_SP_KEY,
                    GET_ALLOW_DEFAULT_LOCK_BY_CONFIG)

                // update lock app
                getAllowDefaultLockAppsByConfig()?.let {
                    updateAllowDefaultLockApps(it)
                }
            }
        }
    }

    fun updateAppLockDataByRUS(version: String, lockLimit: Int,
                                forbidLockApps: List<String>,
                                allowDefaultLockApps: List<String>,
                                allowSuperLockApps: List<String>) {
        // The super-lock list is replaced on every call, even when the version check below rejects
        // the rest of the data.
        this.allowSuperLockApps = allowSuperLockApps
        val storedVersion = try {
            sp?.getString(LOCAL_CACHE_LOCK_DATA_VERSION_SP_KEY, "") ?: run {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("SPUtils", "getValue($LOCAL_CACHE_LOCK_DATA_VERSION_SP_KEY) fail, " +
                            "sp exception, defaultValue: , from: ${Debug.getCallers(1)}")
                }
                ""
            }
        } catch (t: Throwable) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("SPUtils", "getValue($LOCAL_CACHE_LOCK_DATA_VERSION_SP_KEY) fail", t)
            }
            ""
        }
        // RUS data is applied only when its version is strictly greater than the stored one, as
        // numbers when both are numeric. The default-app list is replaced only while in RUS mode.
        // The forbid list and the limit are replaced in either mode.
        if (RusBaseTxtConfigManager.isNewerVersion(version, storedVersion)) {
            LogUtils.i(TAG, "updateAppLockDataByRUS($version-$storedVersion)")
            appLockModel?.run {
                val defaultGet = try {
                    sp?.getInt(GET_ALLOW_DEFAULT_LOCK_MODE_SP_KEY,
                        GET_ALLOW_DEFAULT_LOCK_BY_RUS) ?: run {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("SPUtils", "getValue" +
                                    "($GET_ALLOW_DEFAULT_LOCK_MODE_SP_KEY) fail, sp exception, " +
                                    "defaultValue: $GET_ALLOW_DEFAULT_LOCK_BY_RUS" +
                                    ", from: ${Debug.getCallers(1)}")
                        }
                        GET_ALLOW_DEFAULT_LOCK_BY_RUS
                    }
                } catch (t: Throwable) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("SPUtils", "getValue" +
                                "($GET_ALLOW_DEFAULT_LOCK_MODE_SP_KEY) fail", t)
                    }
                    GET_ALLOW_DEFAULT_LOCK_BY_RUS
                }

                // The RUS default list replaces the current one only while the stored mode is RUS.
                // In config mode, the config list stays in charge.
                if (defaultGet == GET_ALLOW_DEFAULT_LOCK_BY_RUS) {
                    this
                } else {
                    null
                }?.updateAllowDefaultLockApps(allowDefaultLockApps)
            }
            appLockModel?.updateForbidLockApps(forbidLockApps)

            // On RLM devices a feature-supplied limit takes precedence, so the RUS limit is
            // ignored while getLockAppLimitForFeature is non-empty.
            if (FeatureOption.isRLMDevice) {
                if (TextUtils.isEmpty(AppFeatureUtils.getLockAppLimitForFeature())) {
                    appLockModel?.updateNoDefaultLockAppLimit(lockLimit)
                }
            } else {
                appLockModel?.updateNoDefaultLockAppLimit(lockLimit)
            }
            // Saving the version makes a second push of the same version fail the strictly-newer
            // check.
            SPUtils.saveValue(
                sp, LOCAL_CACHE_LOCK_DATA_VERSION_SP_KEY, version)
        } else {
            LogUtils.i(TAG, "updateAppLockDataByRUS fail, local is height version" +
                    "; version$version; versionFromSP: $storedVersion")
        }
    }

    private fun getCurrentLowPowerModeState(): Int {
        return LowPowerObserver.instance.mState
    }

    /**
     * 震动
     * @param taskBeingDragged
     */
    private fun vibrationOnTaskCardPullAndLock(taskBeingDragged: TaskView) {
        // Tablets get no vibration. Every other device vibrates with these fixed arguments.
        if (AppFeatureUtils.isTablet()) {
            // 平板中不震动
        } else {
            val context = taskBeingDragged.context
            VibrationUtils.vibrate(context, 1, 65L)
        }
    }

    /**
     * 用户下拉卡片锁定
     * @param mTaskBeingDragged
     */
    fun lockForPullDown(mTaskBeingDragged: TaskView?) {
        // lock returns true when the lock did not take effect, and embedded tasks use the result
        // from their own ruler. A false result therefore means success: vibrate and record the
        // operation. A true result only refreshes the lock views.
        if (null == mTaskBeingDragged) {
            return
        }

        val task = mTaskBeingDragged.task ?: return
        val lockForPullDownResult = if (task.hasEmbedded) {
            mTaskBeingDragged.embeddedRuler.onClickLockShortcut()
        } else {
            lock(task)
        }
        if (!lockForPullDownResult) {
            // 震动
            vibrationOnTaskCardPullAndLock(mTaskBeingDragged)
            // 埋点（下拉卡片加锁）
            RecentStatisticsRecorder.updateOperateTaskRecord(
                "2",
                RecentStatisticsRecorder.getPackageNameByTask(task))
        } else {
            // 通知锁定界面更新、刷新界面
            EventBus.getDefault()?.post(UpdateLockViewEvent())
        }
    }

    /**
     * 用户下拉卡片解锁
     * @param mTaskBeingDragged
     */
    fun unLockForPullDown(mTaskBeingDragged: TaskView?) {
        if (null == mTaskBeingDragged) {
            return
        }
        val lockManager = instance
        val task = mTaskBeingDragged.task ?: return
        // 解锁应用
        if (PocketStudioLocal.hasFeature) {
            // With the PocketStudio feature every task unlocks through the embedded ruler. Without
            // it, the task key is unlocked as a user operation that is not forced.
            mTaskBeingDragged.embeddedRuler.onClickUnLockShortcut()
        } else {
            task.key?.let { key ->
                lockManager.unlockApp(false, true,
                    key.packageName, key.userId)
            }
        }
        // The vibration runs whichever unlock path was taken, without checking that anything was
        // locked.
        vibrationOnTaskCardPullAndLock(mTaskBeingDragged)
    }

    /** The locked apps ("package|user") whose package may be super locked. */
    fun getSuperLockingApps(): List<String> = getLockAppOfList().filter { entry ->
        AppLockModel.convertPackageNameUserIdToArray(entry)?.let { it[0] in allowSuperLockApps } == true
    }

    /**
     * The check runs over the full locked list on each call.
     */
    fun hasSuperLockingApp(): Boolean = getSuperLockingApps().isNotEmpty()

    /** Whether an app of [taskView] is locked and may be super locked. */
    fun isAppSuperLocking(taskView: TaskView?): Boolean {
        // Only OplusTaskViewImpl can report several included task keys. Any other view, or a null
        // key list, gives false.
        val taskKeys = (taskView as? OplusTaskViewImpl)?.getAllTaskKeysIncluded() ?: return false
        return taskKeys.any {
            it?.packageName in allowSuperLockApps && isAppLocking(it?.packageName, it?.userId)
        }
    }

    /**
     * Returns true if any included task, such as one part of a split or embedded card, is locked.
     * Null keys count as not locked.
     */
    fun isAppsExistLocking(taskView: TaskView?): Boolean {
        val taskViewImpl: OplusTaskViewImpl = taskView as? OplusTaskViewImpl ?: return false
        val taskKeys = taskViewImpl.getAllTaskKeysIncluded()
        if (null == taskKeys) {
            return false
        } else {
            return taskKeys.any {
                isAppLocking(it?.packageName, it?.userId)
            }
        }
    }

    fun unlockApp(isForce: Boolean = false, isUserOperate: Boolean = true, packageName: String, userId: Int) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "unlockApp($isForce-$isUserOperate-$packageName-$userId)")
        }
        // Continues only when exactly one of the two flags is true. The defaults (false, true)
        // unlock, (true, false) unlocks, and equal flags return without doing anything.
        if (isForce == isUserOperate) {
            return
        }
        // The model's unLockApps and the UI notice run only if the app is locked right now.
        appLockModel?.run {
            if (isLocking(packageName, userId.toString())) {
                unLockApps(isForce, isUserOperate,
                    listOf(Pair(packageName, userId.toString())))
                notifyLockViewUiUpdate()
            }
        }
    }

    fun unlockApps(vararg tasks: Task) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "unlockApps, ${tasks.contentToString()}")
        }
        // Builds pairs only for tasks whose app is locked. Tasks without keys, or a missing model,
        // contribute nothing.
        val unlockApsArray = tasks.mapNotNull {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "unlockApps," + it.key?.packageName + "-" + it.key?.userId)
            }
            val key = it.key ?: return@mapNotNull null

            val lockApps = appLockModel?.run {
                if (isLocking(key.packageName, key.userId.toString())) {
                    key
                } else {
                    null
                }
            } ?: return@mapNotNull null
            return@mapNotNull Pair(lockApps.packageName, lockApps.userId.toString())
        }.let {
            // With nothing to unlock the method returns early, so no event is posted.
            if (it.isEmpty()) {
                null
            } else {
                it
            }
        } ?: return

        appLockModel?.unLockApps(false, true, unlockApsArray)

        // 通知锁定界面更新、刷新界面
        notifyLockViewUiUpdate()
    }

    /**
     * isFromAppFeature, userManager and the toast timestamp live here, shared by the single
     * instance and by static callers.
     */
    companion object {
        /** This lock manager supports super locking (getSuperLockingApps). */
        const val IS_SUPPORT_SUPER_LOCK = true

        /**
         * 处理锁定失败的情况
         */
        @JvmStatic
        fun handleLockFail(lockResult: Result?, isUsePopupWindowHint: Boolean = true) {
            // Only Result.False carries a reason to show. True and null results return silently,
            // and the else branch ignores any other reason.
            if (lockResult !is Result.False) {
                return
            }
            when (lockResult.reason) {
                Reason.APP_SELF_CANNOT_LOCK -> {
                    showToast(R.string.oplus_forbid_lock_toast_message,
                        Toast.LENGTH_LONG)
                }
                Reason.LOW_POWER_CANNOT_LOCK -> {
                    showToast(R.string.oplus_smart_enable_forbid_lock_message,
                        Toast.LENGTH_LONG)
                }
                Reason.LOCKED_COUNT_REACHED_LIMIT -> {
                    // The snackbar is shown only over a resumed activity. The Launcher's activity
                    // is tried first, then RecentsActivity. If neither is resumed, nothing is
                    // shown.
                    if (isUsePopupWindowHint) {
                        var isStatefulActivity: StatefulActivity<*>? =
                            com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity()
                        if (isStatefulActivity?.isResumed != true) {
                            isStatefulActivity = null
                        }
                        if (isStatefulActivity == null) {
                            isStatefulActivity =
                                RecentsActivity.ACTIVITY_TRACKER.getCreatedActivity()
                            if (isStatefulActivity?.isResumed != true) {
                                isStatefulActivity = null
                            }
                        }

                        val targetActivity = isStatefulActivity
                        if (targetActivity != null) {
                            // Text and bottom margin depend on isFromAppFeature. A missing
                            // resource gives an empty text and a margin of 0.
                            val toast = COUISnackBar.make(targetActivity.getOverviewPanel<View>(),
                                targetActivity.resources?.getString(
                                    if (isFromAppFeature) {
                                        R.string.oplus_lock_too_much_message
                                    } else {
                                        R.string.oplus_lock_too_much
                                    }
                                )?: "",
                                targetActivity.resources?.getDimensionPixelSize(
                                if (isFromAppFeature) {
                                    R.dimen.recents_lock_over_limit_hint_margin_bottom_app_feature
                                } else {
                                    R.dimen.recents_lock_over_limit_hint_margin_bottom
                                }) ?: 0
                            )
                            // Outside app-feature mode, the lambda passed with the lock-setting
                            // label starts LockSettingActivity. In app-feature mode an empty label
                            // and an empty lambda are passed.
                            if (!isFromAppFeature) {
                                toast.i(targetActivity.resources
                                    ?.getString(R.string.oplus_shortcut_lock_setting)) {
                                    toast.d()
                                    targetActivity.startActivity(
                                        LockSettingActivity.newIntent(targetActivity))
                                }
                            } else {
                                toast.i("") { }
                            }

                            // The rotation adjustment is applied before any colour change and
                            // before the final call that follows.
                            setAdaptiveSnackBar(toast)

                            // The snackbar's background and shadow colours are set through a
                            // reflected declared field, only when that field holds a ViewGroup.
                            // Any reflection failure leaves the default look.
                            try {
                                val field = COUISnackBar::class.java.getDeclaredField("h")
                                field.isAccessible = true
                                (field.get(toast) as? ViewGroup?)?.let {
                                    it.resources?.run {
                                        it.setBackgroundColor(this.getColor(
                                            R.color.oplus_snack_bar_background, null))
                                        it.outlineSpotShadowColor = this.getColor(
                                            R.color.coui_transparence, null)
                                    }
                                }
                            } catch (t: Throwable) {
                                // 反射修改样式失败时保持默认样式
                            }
                            toast.j()
                        }
                    } else {
                        // The non-popup path uses the rate-limited multi-line toast, with a
                        // different text when not in app-feature mode.
                        showMultiLineToast(LauncherApplication.getAppContext(),
                            LauncherApplication.getAppContext().getString(
                                if (isFromAppFeature) {
                                    R.string.oplus_lock_too_much_message
                                } else {
                                    R.string.oplus_lock_too_much_toast_message
                                }
                            ))
                    }
                }
                else -> {}
            }
        }

        /**
         * Touching the lazy instance on a pool thread runs the constructor, with its preference,
         * resource and config reads, off the calling thread.
         */
        @JvmStatic
        fun initAsync() {
            Executors.THREAD_POOL_EXECUTOR.execute {
                LogUtils.i(TAG, "initAsync start")
                instance
                LogUtils.i(TAG, "initAsync end")
            }
        }

        private const val TAG = "Lock-${"OplusLockManager"}"

        /**
         * Read when the companion initializes. A null result makes isAppAllowLock and
         * isAppAllowUnlock always return false.
         */
        private var userManager =
            LauncherApplication.getAppContext().getSystemService(Context.USER_SERVICE) as? UserManager?

        // 锁定上限提示吐司的最小间隔
        private const val TOAST_INTERVAL_TIME = 2500

        // 无默认支持加锁的应用锁定上限值
        private const val NO_DEFAULT_LOCKED_APP_LIMIT_DEFAULT_VALUE = 5

        // 获取锁屏更新类型接口(基于RUS/基于config)
        private const val GET_ALLOW_DEFAULT_LOCK_MODE_SP_KEY = "key_of_get_default_lock_app_type"

        // 保存无默认支持应用加锁上限的 sp的key
        private const val NO_DEFAULT_LOCKED_APP_LIMIT_SP_KEY = "lock_app_limit"

        // 应用退出低功耗模式
        private const val TURN_OFF_LOW_POWER_MODE = 0

        // 内存档位
        private const val APP_LIMIT_LEVEL_1 = 8

        private const val APP_LIMIT_LEVEL_3 = 24

        private const val APP_LIMIT_LEVEL_2 = 16

        // RUS本地默认更新
        private const val GET_ALLOW_DEFAULT_LOCK_BY_RUS = 1

        private const val TURN_ON_LOW_POWER_MODE = 1

        private const val LOCK_LIMIT_HINT_ROTATE_90 = 90F

        private const val LOCK_LIMIT_HINT_ROTATE_270 = 270F

        private const val LOCK_LIMIT_HINT_TRANSLATION_X_90 = -240F

        private const val LOCK_LIMIT_HINT_TRANSLATION_X_270 = 240F

        @JvmStatic
        fun getInstance(): OplusLockManager = instance

        /** The same single manager; Java callers hand in their context. */
        @JvmStatic
        fun getInstance(context: Context?): OplusLockManager = instance

        /**
         * SYNCHRONIZED lazy means concurrent first callers block until one constructor run
         * finishes, and then all share its result.
         */
        @JvmStatic
        @get:JvmName("instanceProp")
        val instance: OplusLockManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OplusLockManager()
        }

        /**
         * Written by tryUpdateAppLockDataFormAppFeature. It decides whether over-limit locks still
         * go through, and which hint text, margin and offsets are used.
         */
        var isFromAppFeature = false

        /**
         * 0 means no toast is pending in showMultiLineToast. It is set to elapsedRealtime when a
         * toast is shown.
         */
        private var sLastShowTime: Long = 0

        // 配置变更/未变更时的基于config默认锁屏列表应用更新
        private const val GET_ALLOW_DEFAULT_LOCK_BY_CONFIG = 2
        private const val GET_ALLOW_DEFAULT_LOCK_BY_CONFIG_KEY = "default_recent_lock_app"

        private const val APP_UNINSTALL_BROADCAST_DATA_SCHEME = "package"

        private const val LOCK_LIMIT_HINT_TRANSLATION_X_270_FEATURE = 240F

        private const val LOCK_LIMIT_HINT_TRANSLATION_X_90_FEATURE = -240f

        private const val LOCAL_CACHE_LOCK_DATA_VERSION_SP_KEY = "config_version"

        private const val SNACKBAR_LOCK_OVER_LIMIT_HINT_DISMISS_DELAY = 3000

        private const val CONFIGURATION_SP_NAME = "Configuration"

        private const val TIME_OUT: Long = 1000

        private const val ACTION_HIDE_FLAG = "android.intent.extra.OPLUS_HIDE"

        /**
         * Returns null when the bundle has no list under the key, and an empty list when the
         * config call throws. Callers treat both as no config data.
         */
        private fun getAllowDefaultLockAppsByConfig(): ArrayList<String>? {
            var allowDefaultLockAppsByConfig: ArrayList<String>? = null
            try {
                val oplusCommonConfig = OplusCommonConfig.getInstance()
                val bundle = oplusCommonConfig.getConfigInfo(
                    GET_ALLOW_DEFAULT_LOCK_BY_CONFIG_KEY, 1)
                allowDefaultLockAppsByConfig =
                    bundle.getStringArrayList(GET_ALLOW_DEFAULT_LOCK_BY_CONFIG_KEY)
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.toFile(TAG, "getAllowDefaultLockAppsFromConfig: $allowDefaultLockAppsByConfig")
                }
            } catch (t: Throwable) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.toFile(TAG,"getAllowDefaultLockAppsFromConfig fail", t)
                }
                allowDefaultLockAppsByConfig = ArrayList()
            }
            return allowDefaultLockAppsByConfig
        }

        private fun showToast(resId: Int, toastDuration: Int) {
            try {
                ToastUtils.toastSingle(LauncherApplication.getAppContext(),
                    resId, toastDuration)
            } catch (t: Throwable) {
                LogUtils.e(TAG, "showToast($resId) fail", t)
            }
        }

        /**
         * Every lock-state change here ends with this event, so lock views redraw from the model.
         */
        private fun notifyLockViewUiUpdate() {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "notifyLockViewUiUpdate, caller: " + Debug.getCallers(1))
            }
            val bus = EventBus.getDefault()
            if (bus != null) {
                bus.post(UpdateLockViewEvent())
            } else {
                LogUtils.i(TAG, "notifyLockViewUiUpdate fail")
            }
        }

        /**
         * Only ROTATION_90 and ROTATION_270 are adjusted: centred, rotated by 90° or 270°, bottom
         * margin cleared and shifted by ∓240 px. Every other rotation returns before the layout
         * params are written back.
         */
        private fun setAdaptiveSnackBar(snackBar: COUISnackBar) {
            val layoutParams = snackBar.layoutParams as FrameLayout.LayoutParams
            val rotation = RecentsLayoutManager.mRotation
            if (rotation == Surface.ROTATION_90) {
                layoutParams.gravity = Gravity.CENTER
                snackBar.rotation = LOCK_LIMIT_HINT_ROTATE_90
                layoutParams.bottomMargin = 0
                snackBar.translationX =
                    if (isFromAppFeature) LOCK_LIMIT_HINT_TRANSLATION_X_90_FEATURE
                    else LOCK_LIMIT_HINT_TRANSLATION_X_90
            } else if (rotation == Surface.ROTATION_270) {
                layoutParams.gravity = Gravity.CENTER
                snackBar.rotation = LOCK_LIMIT_HINT_ROTATE_270

                layoutParams.bottomMargin = 0
                snackBar.translationX =
                    if (isFromAppFeature) LOCK_LIMIT_HINT_TRANSLATION_X_270_FEATURE
                    else LOCK_LIMIT_HINT_TRANSLATION_X_270
            } else {
                return
            }
            snackBar.layoutParams = layoutParams
        }

        /**
         * 展示多行吐司提醒
         * @param context 应用上下文对象
         * @param message 展示的消息体
         */
        @SuppressLint("ShowToast")
        private fun showMultiLineToast(context: Context, message: String) {
            // The layout is inflated with no parent. The text view is filled only if the inflated
            // view has that id.
            val includeView = LayoutInflater
                .from(context).inflate(R.xml.lock_setting_limit_toast, null)
            includeView?.findViewById<TextView>(R.id.custom_toast_text)?.text = message

            val toast = Toast(context).apply {
                duration = Toast.LENGTH_SHORT
                view = includeView
            }

            val currentTime = SystemClock.elapsedRealtime()
            // Shows the toast only if more than TOAST_INTERVAL_TIME ms (2500) have passed.
            // Example: a toast at 10000 ms blocks another at 11000 ms, while one at 12600 ms
            // shows.
            if (currentTime - sLastShowTime > TOAST_INTERVAL_TIME) {
                sLastShowTime = currentTime

                toast.show()

                // Clearing sLastShowTime when the toast hides lets the next failure show at once,
                // instead of waiting out the 2500 ms.
                toast.addCallback(object: Toast.Callback() {
                    override fun onToastHidden() {
                        // 提示消失后允许再次展示
                        sLastShowTime = 0
                    }
                })
            }
        }
    }
}
