/*
 * Tracks which apps are archived, which are being restored, and the installer sessions behind each
 * restore, so launcher items can show the matching badge and install state. `isSupportArchived`
 * gates almost every entry point and returns false, so those methods exit early and the lists stay
 * empty. Package names are loaded from the package manager, and restore entries from
 * `ArchiveDatabaseUtils`. `updateSessionState` then moves packages through waiting, recovering,
 * recovered and canceled, and `updateItemInfoState` copies that state onto items and back into the
 * database. Shared state lives in thread-safe collections, and the slow work runs on a background
 * coroutine scope.
 */
package com.android.launcher3.pm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Process
import android.os.UserHandle

import com.android.common.LauncherApplication
import com.android.common.util.ToastUtils
import com.android.launcher.Launcher
import com.android.launcher.download.ArchiveDatabaseUtils
import com.android.launcher.download.OplusPackageInstallInfo
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusLauncherModel
import com.android.launcher3.R
import com.android.launcher3.aer.ProvisionManager
import com.android.launcher3.model.ShortcutsChangedTask
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.stack.utils.CommonUtils
import com.android.statistics.LauncherLayoutStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object AppArchiveManager {
    /**
     * Runs work on IO threads; the `SupervisorJob` keeps one failing child coroutine from
     * cancelling the rest of the scope.
     */
    private val archiveScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Holds package names the package manager reports as archived; `isAppArchived` and the badge
     * check read it.
     */
    private val mArchivedPackageNameList: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()

    /**
     * In-memory copy of the restore rows kept by `ArchiveDatabaseUtils`, holding each package's
     * install state and progress.
     */
    private val mRecoverItemInfoList: CopyOnWriteArrayList<OplusPackageInstallInfo> = CopyOnWriteArrayList()

    /**
     * Holds package names with a restore in progress; `isRecovering` reads it, and it is filled at
     * load time or when a waiting session arrives.
     */
    private val mRecoverPackageNameList: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()

    /**
     * Maps installer session id to its last reported state and package, so calls without a package
     * name can still resolve one.
     */
    private val sessionMap = ConcurrentHashMap<Int, SessionInfo>()

    /**
     * Holds packages whose unarchive request was sent in the last `DELAY_TIME` milliseconds; a
     * cancel only shows an error toast inside that window.
     */
    private val requestUnarchiveMap = ConcurrentHashMap<String, Boolean>()

    private const val INTENT_ACTION_UNARCHIVE = "com.android.settings.unarchive.action"
    /**
     * These four values are the only states `updateSessionState` acts on; any other string makes
     * it return false.
     */
    const val SESSION_STATE_WAITING = "state_waiting"
    const val SESSION_STATE_RECOVERING = "state_recovering"
    const val SESSION_STATE_RECOVERED = "state_recovered"
    const val SESSION_STATE_CANCELED = "state_canceled"
    /**
     * Used as the session id when a restore finishes outside a known session, as in
     * `changeInstalledAppInstallState`.
     */
    const val INVALID_SESSION_ID = PackageInstaller.SessionInfo.INVALID_ID

    private const val TAG = "AppArchiveManager"
    /**
     * Milliseconds that the unarchive request flag stays true, for example 50 ms after
     * `requestUnarchive` sets it.
     */
    const val DELAY_TIME: Long = 50

    /**
     * Records one session's state and package; it is replaced as a whole on each state change,
     * never mutated.
     */
    data class SessionInfo(
        val state: String,
        val packageName: String
    )

    @JvmStatic
    fun isSupportArchived(): Boolean {
        /**
         * Because this is false, every method that checks it first returns false or does nothing.
         */
        return false
    }

    @JvmStatic
    fun isAppArchived(packageName: String?): Boolean {
        // Null or empty names count as not archived, so no list lookup is made.
        if (packageName.isNullOrEmpty()) {
            return false
        }
        return isSupportArchived() && mArchivedPackageNameList.contains(packageName)
    }

    @JvmStatic
    fun isRecovering(packageName: String?): Boolean {
        // A null name gives false here, since no null is ever added to the list.
        return isSupportArchived() && mRecoverPackageNameList.contains(packageName)
    }

    @JvmStatic
    fun isWaiting(packageName: String?): Boolean {
        return if (isSupportArchived()) {
            // True when any tracked session for this package is in the waiting state; other
            // sessions of the same package do not matter.
            sessionMap.values.any { it.packageName == packageName && it.state == SESSION_STATE_WAITING }
        } else {
            false
        }
    }

    @JvmStatic
    fun isWaitingBySessionId(sessionId: Int): Boolean {
        // Unlike the other queries, this one is not gated by `isSupportArchived`; an unknown id
        // gives false.
        return sessionMap[sessionId]?.state == SESSION_STATE_WAITING
    }

    @JvmStatic
    fun isWorkProfileUser(userHandle: UserHandle?): Boolean {
        if (userHandle == null) {
            return false
        }
        // The launcher's own user is never treated as a work profile.
        if (Process.myUserHandle() == userHandle) {
            LogUtils.d(TAG, "ZJACT isMyUserHandleApp ")
            return false
        }
        // Only a user that `UserCache` reports as a managed profile can count as a work profile.
        if (!UserCache.INSTANCE[LauncherApplication.getAppContext()].isUserManagedProfiler(userHandle)) {
            LogUtils.d(TAG, "ZJACT is not UserManagedProfiler ")
            return false
        }
        // For a managed profile, the result follows `ProvisionManager`'s `isProfileManage` flag.
        LogUtils.d(TAG, "ZJACT isWorkProfileApp : ${ProvisionManager.getInstance().isProfileManage}")
        return ProvisionManager.getInstance().isProfileManage
    }

    @JvmStatic
    fun isShowAppArchivedBadge(packageName: String?, userHandle: UserHandle?): Boolean {
        if (!isSupportArchived()) {
            return false
        }
        if (packageName.isNullOrEmpty()) {
            return false
        }
        // The badge shows only for an archived app that is not being restored and is not in a work
        // profile.
        return isAppArchived(packageName) && !isRecovering(packageName) && !isWorkProfileUser(userHandle)
    }

    @JvmStatic
    fun isWorkProfileApp(itemInfo: ItemInfo?): Boolean {
        itemInfo ?: return false
        return isWorkProfileUser(itemInfo.user)
    }

    @JvmStatic
    fun initArchiveManager(context: Context) {
        LogUtils.d(TAG, "init ArchiveManager")
        if (!isSupportArchived()) {
            return
        }
        // Both loads run one after the other on the IO scope, so the recover list is filled after
        // the archived list.
        archiveScope.launch {
            updateAllArchivedPackageNames(context)
            updateAllRecoverPackageNames(context)
        }
    }

    @JvmStatic
    fun updateAllArchivedPackageNames(context: Context) {
        LogUtils.d(TAG, "update all archived app")
        // The list is cleared before the reload, so readers can briefly see it empty while the
        // package query runs.
        mArchivedPackageNameList.clear()
        val packageManager = context.packageManager
        val applicationInfo = packageManager.getInstalledApplications(
            PackageManager.ApplicationInfoFlags.of(PackageManager.MATCH_ARCHIVED_PACKAGES)
        )
        // `MATCH_ARCHIVED_PACKAGES` makes archived apps appear in the query, and the filter keeps
        // only those whose `isArchived` is true.
        val packageNameList = applicationInfo.filter { it.isArchived }.map { it.packageName }
        mArchivedPackageNameList.addAll(packageNameList)
    }

    @JvmStatic
    fun updateAllRecoverPackageNames(context: Context) {
        LogUtils.d(TAG, "update all recover app")
        val recoveringPackageInfoList = ArchiveDatabaseUtils.loadAllRecoverAppInfos(context)
        // A null result from the database leaves both recover lists as they were; a non-null one
        // replaces them.
        if (recoveringPackageInfoList != null) {
            mRecoverItemInfoList.clear()
            mRecoverItemInfoList.addAll(recoveringPackageInfoList)
            mRecoverPackageNameList.clear()
            mRecoverPackageNameList.addAll(recoveringPackageInfoList.map { it.mPackageName })
        }
    }

    @JvmStatic
    fun addAppToArchivedPackageNames(
        context: Context,
        packageName: String,
        model: OplusLauncherModel,
        userHandle: UserHandle
    ) {
        if (!isSupportArchived()) {
            return
        }
        LogUtils.d(TAG, "add archived app :$packageName")
        // Work-profile apps are never recorded as archived.
        if (isWorkProfileUser(userHandle)) {
            return
        }
        archiveScope.launch {
            try {
                // Throws if the package is unknown; the catch below logs it and skips the package.
                val applicationInfo = context.packageManager.getApplicationInfo(
                    packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.MATCH_ARCHIVED_PACKAGES)
                )
                if (applicationInfo.isArchived) {
                    mArchivedPackageNameList.addIfAbsent(packageName)
                    // UI and model callbacks run on the main dispatcher. The model task below is
                    // queued right away from the IO thread and does not wait for them.
                    launch(Dispatchers.Main) {
                        // Predicted apps are refreshed only when a launcher activity exists and
                        // drawer mode is active.
                        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
                        if (launcher != null && LauncherModeManager.getInstance()?.isInDrawerMode == true) {
                            launcher.tryAndUpdateArchivesPredictedApps()
                        }
                        LauncherAppState.getInstanceNoCreate()?.model?.onPackageArchived(packageName, userHandle)
                    }

                    model.enqueueModelUpdateTask(
                        ShortcutsChangedTask(
                            packageName,
                            emptyList(),
                            userHandle,
                            true
                        )
                    )
                }
            } catch (e: Throwable) {
                // Any failure, including a missing package, is logged and the package is not
                // added.
                LogUtils.w(TAG, "addAppToArchivedPackageNames skip: $packageName, $e")
            }
        }
    }

    @JvmStatic
    fun addAppToRecoverPackageNames(session: PackageInstaller.SessionInfo?) {
        session?.let {
            LogUtils.d(TAG, "add recover app :${it.appPackageName}")
            // The package is added at most once, however many sessions report it.
            mRecoverPackageNameList.addIfAbsent(it.appPackageName)
        }
    }

    @JvmStatic
    fun updateSessionState(sessionId: Int, state: String, session: PackageInstaller.SessionInfo?): Boolean {
        // Shorthand for the full overload with no explicit package name.
        return updateSessionState(sessionId, state, session, null)
    }

    @JvmStatic
    fun updateSessionState(
        sessionId: Int,
        state: String
    ): Boolean {
        return updateSessionState(sessionId, state, null, null)
    }

    @JvmStatic
    fun updateSessionState(sessionId: Int, state: String, session: PackageInstaller.SessionInfo?, packageName: String?): Boolean {
        if (!isSupportArchived()) {
            return false
        }
        if (isWorkProfileUser(session?.user)) {
            return false
        }
        // The package is taken from the explicit argument first, then from the session, then from
        // the stored session. For example, id 7 with neither of the first two uses
        // `sessionMap[7]`'s package.
        val mPackageName = packageName
            ?: session?.appPackageName
            ?: sessionMap[sessionId]?.packageName
        // Only packages already in the archived list are tracked, so events for normal installs
        // return false here.
        if (mPackageName == null || !isAppArchived(mPackageName)) {
            return false
        }
        when (state) {
            SESSION_STATE_WAITING -> {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "archived waiting:sessionId=$sessionId ,mPackageName=$mPackageName")
                }
                // A waiting session is stored even when `session` is null, but the package enters
                // the recover list only when `session` is given.
                sessionMap[sessionId] = SessionInfo(state, mPackageName)
                addAppToRecoverPackageNames(session)
                return true
            }

            SESSION_STATE_RECOVERING -> {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "archived recovering:sessionId=$sessionId ,mPackageName=$mPackageName")
                }
                // Overwrites the session's earlier waiting entry with the recovering state.
                sessionMap[sessionId] = SessionInfo(state, mPackageName)
                return true
            }

            SESSION_STATE_RECOVERED -> {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "archived recovered:sessionId=$sessionId ,mPackageName=$mPackageName")
                }
                // A finished restore clears the package from the recover and archived lists and
                // from this session id's entry.
                mRecoverPackageNameList.remove(mPackageName)
                mArchivedPackageNameList.remove(mPackageName)
                sessionMap.remove(sessionId)
                // Without a real session id, drop every session of this package
                if (sessionId == INVALID_SESSION_ID) {
                    sessionMap.values.removeAll { it.packageName == mPackageName }
                }
                // The memory entry is dropped at once, while the database row is deleted later on
                // the IO scope.
                mRecoverItemInfoList.removeIf { it.mPackageName == mPackageName }
                archiveScope.launch {
                    ArchiveDatabaseUtils.deleteRecoverItem(LauncherApplication.getAppContext(), mPackageName)
                }
                LauncherAppState.getInstanceNoCreate()?.model?.onPackageAdded(packageName, Process.myUserHandle())
                LauncherLayoutStatisticsManager.INSTANCE.increaseClickRestoreSuccessCount(mPackageName)
                return true
            }

            SESSION_STATE_CANCELED -> {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "archived canceled:sessionId=$sessionId ,mPackageName=$mPackageName")
                }
                // The error toast needs both a request made within the last `DELAY_TIME`
                // milliseconds and a session that was still waiting.
                if (true == requestUnarchiveMap[mPackageName] && isWaitingBySessionId(sessionId)) {
                    val launcher = CommonUtils.getLauncher()
                    if (launcher != null) {
                        ToastUtils.toastSingle(launcher, R.string.app_archived_recover_error)
                    }
                }
                // A cancel clears the recover entry and the session but keeps the package in the
                // archived list, so the archived badge can return.
                mRecoverPackageNameList.remove(mPackageName)
                sessionMap.remove(sessionId)
                LauncherLayoutStatisticsManager.INSTANCE.increaseClickRestoreFailedCount(mPackageName)
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun updateItemInfoState(context: Context, info: ItemInfoWithIcon) {
        if (!isSupportArchived()) {
            return
        }
        // Items without a target package are left unchanged.
        val packageName = info.targetPackage ?: return
        // Waiting is checked before recovering, so a package that is both waiting and in the
        // recover list is marked waiting.
        if (isWaiting(packageName)) {
            info.mInstallState.markRecoverWaiting()
            // An existing entry for the package stops both the memory and the database insert, so
            // each package gets at most one row.
            if (mRecoverItemInfoList.any { it.mPackageName == packageName }) {
                return
            }
            mRecoverItemInfoList.addIfAbsent(getInfo(info))
            archiveScope.launch {
                // `getInfo` runs again inside the coroutine, so the saved row holds the item's
                // fields as they are when the coroutine runs.
                ArchiveDatabaseUtils.addRecoverItem(context, getInfo(info))
            }
        } else if (isRecovering(packageName)) {
            info.mInstallState.markRecovering()
            // Finds the package's entry, then replaces it in place with fresh state and progress.
            // With no entry, only the database update runs.
            val findIndex = mRecoverItemInfoList.find { it.mPackageName == packageName }
            if (findIndex != null) {
                mRecoverItemInfoList[mRecoverItemInfoList.indexOf(findIndex)] = getInfo(info)
            }
            archiveScope.launch {
                ArchiveDatabaseUtils.update(context, getInfo(info))
            }
        } else {
            // Neither waiting nor recovering means the restore is over or never started, so the
            // item returns to the archived state and its saved progress is removed.
            info.mInstallState.markArchived()
            mRecoverItemInfoList.removeIf { it.mPackageName == packageName }
            archiveScope.launch {
                ArchiveDatabaseUtils.deleteRecoverItem(context, packageName)
            }
        }
    }

    @JvmStatic
    fun updateWorkspaceItemInfoIfArchived(info: ItemInfoWithIcon) {
        // Not gated by `isSupportArchived`; it relies only on the item's own archived flag.
        if (!info.getIsArchived()) {
            return
        }
        info.mInstallState.markArchived()
        // A matching restore entry overrides the archived state with the saved state and progress;
        // if several match, the last one wins.
        for (mRecoverInfo in mRecoverItemInfoList) {
            if (mRecoverInfo.mPackageName == info.getTargetPackage()) {
                info.mInstallState.reset(mRecoverInfo.mState.value())
                info.setProgressLevel(mRecoverInfo.mProgress, 1)
            }
        }
    }

    private fun getInfo(info: ItemInfoWithIcon): OplusPackageInstallInfo {
        // Snapshots the item's title, target package, install state value and progress level into
        // a database record.
        return OplusPackageInstallInfo(
            info.title.toString(),
            info.targetPackage,
            info.mInstallState.value(),
            info.getProgressLevel(),
            "",
            ""
        )
    }

    @JvmStatic
    fun requestUnarchive(context: Context, packageName: String, userHandle: UserHandle?) {
        if (!isSupportArchived()) {
            return
        }
        // A null user falls back to the launcher's own user.
        val mUserHandle = userHandle ?: Process.myUserHandle()
        LogUtils.d(TAG, "requestUnarchive：$packageName")
        if (packageName.isEmpty()) {
            LogUtils.d(TAG, "requestUnarchive packageName isEmpty ：$packageName")
            return
        }
        val mPackageInstaller = context.packageManager.packageInstaller
        // The broadcast is aimed at this app's own package with the unarchive action. Request code
        // 0 with `FLAG_ONE_SHOT` lets the intent fire at most once.
        val intent = Intent(INTENT_ACTION_UNARCHIVE).setPackage(context.packageName)
        val pendingIntent = PendingIntent.getBroadcastAsUser(
            context, 0, intent,
            PendingIntent.FLAG_ONE_SHOT or
                    PendingIntent.FLAG_MUTABLE,
            mUserHandle
            )
        try {
            LogUtils.e(TAG, "ums requestUnarchive")
            // The flag is set before the installer call, so it is already true if a cancel arrives
            // quickly. It is cleared after `DELAY_TIME`, even when the call throws.
            requestUnarchiveMap[packageName] = true
            // The request flag only stays set for a short moment
            Executors.MAIN_EXECUTOR.handler.postDelayed(
                { requestUnarchiveMap[packageName] = false },
                DELAY_TIME
            )
            mPackageInstaller.requestUnarchive(packageName, pendingIntent.intentSender)
            LauncherLayoutStatisticsManager.INSTANCE.increaseClickRestoreCount(packageName)
        } catch (e: Throwable) {
            // Any failure from the installer is logged, and the click count is not increased.
            LogUtils.w(TAG, "requestUnarchive fail :", e)
        }
    }

    @JvmStatic
    fun changeInstalledAppInstallState(packageName: String, userHandle: UserHandle?) {
        if (isWorkProfileUser(userHandle)) {
            return
        }
        archiveScope.launch {
            // Every workspace item for the package is marked installed on the IO thread, whatever
            // its user.
            LauncherAppState.getInstanceNoCreate()?.model?.mBgDataModel?.workspaceItems?.forEach { itemInfo ->
                if (itemInfo.targetPackage == packageName) {
                    itemInfo.mInstallState.markInstalled()
                }
            }
            // Finishes the restore with no session id, which also removes every session stored for
            // this package.
            updateSessionState(INVALID_SESSION_ID, SESSION_STATE_RECOVERED, null, packageName)
        }
    }
}
