/*
 * Holds process-wide flags for the app, cloud and layout restore phases and for a launcher reload
 * driven by restore, and passes restore milestones on to statistics, logging and the layout
 * guardian. The start and end setters just flip these flags. Lost views are only recovered when
 * both setStartLayoutLoad and one of the setStartLayoutLoadFromRestore calls happened before
 * binding finishes. Outside drawer mode, recovery runs right after workspace bind. In drawer mode
 * it is posted with a delay and runs early if the all-apps adapter finishes first. Each recovery
 * attempt resets both load flags afterwards.
 */
package com.android.launcher.backup.util

import android.content.Context
import com.android.common.LauncherApplication
import com.android.common.debug.LogUtils
import com.android.launcher.backup.mode.BackupDataModel
import com.android.launcher.backup.restore.guardian.LayoutRestoreGuardian
import com.android.launcher.backup.restore.guardian.TopAppRestoreGuardian
import com.android.launcher.backup.statistics.BRShortStatistics
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.util.Executors
import com.oplus.basecommon.thread.OplusExecutors

/**
 * Tracks the state of app, cloud and layout restores.
 */
object BRStateUtils {

    /**
     * Delay in milliseconds before the posted recovery runs in drawer mode, which gives
     * setFinishAllAppAdapterItemFromRestore a window to run it early.
     */
    private const val DELAY_RECOVER_TIME = 1000L

    private var mCloudRestoreStarted = false
    private var mAppRestoreStarted = false
    private var mLayoutRestoreStarted = false
    /**
     * record if the {@link LoaderTask}.{@code run} has start and we want to restore layout
     */
    private var mForceReLoadFromRestore = false
    /**
     * record if the @{link LoaderTask}.{@code run} has start.
     * if we restore layout data, weill be true.
     */
    private var mLoaderTaskStarted = false

    /**
     * special handling and recovery against some control tasks.
     */
    private val mRecoverLostTask = Runnable {
        // The runnable is kept as a single instance so that hasCallbacks and removeCallbacks on
        // the icon executor's handler can find the pending post. It uses the application context
        // because it runs later, away from any caller's context.
        val context = LauncherApplication.getAppContext()
        recoverLostView(context)
    }

    @JvmStatic
    fun isAppRestore(): Boolean {
        return mAppRestoreStarted
    }

    @JvmStatic
    fun isCloudRestore(): Boolean {
        return mCloudRestoreStarted
    }

    @JvmStatic
    fun isLayoutLoadFromRestore(): Boolean {
        return mForceReLoadFromRestore
    }

    @JvmStatic
    fun isLayoutRestore(): Boolean {
        return mLayoutRestoreStarted
    }

    private fun recoverLostView(context: Context) {
        val mode = LauncherModeManager.getInstance().curLauncherMode
        if (LogUtils.isLogOpen()) LogUtils.d("BR-Launcher_LayoutRestoreGuardian", "recoverLostView mode:$mode")

        // Recovery and the end-of-restore statistics only happen when a loader run was started and
        // also flagged as restore-driven.
        if (mLoaderTaskStarted && mForceReLoadFromRestore) {
            LayoutRestoreGuardian.recoverLostViewLayout(context)
            TopAppRestoreGuardian.getInstance().onRecoverLostEnd()
            BRShortStatistics.endAppOrLayoutRestore()
        }

        // Both flags are cleared whether or not recovery ran, so a repeated call, or the next
        // ordinary load, finds them false and skips recovery.
        mLoaderTaskStarted = false
        mForceReLoadFromRestore = false
    }

    @JvmStatic
    fun setBeforeLayoutLoadWhenEndRestore(
            context: Context, restoreDataList: List<BackupDataModel>,
            addRestoredDataToDb: Boolean
    ) {
        BRShortStatistics.recordRestoreDbData()
        // Records the restored database data in statistics before the guardian reconciles lost
        // layout entries in the database.
        LayoutRestoreGuardian.recoverLostDbLayout(context, restoreDataList,addRestoredDataToDb)
    }

    @JvmStatic
    fun setBeforeRestoreWhenEndParser(restoreDataList: List<BackupDataModel>) {
        BRShortStatistics.recordBackupXmlData(restoreDataList)
    }

    @JvmStatic
    fun setEndAppRestore() {
        mAppRestoreStarted = false
        RestoreLogHelper.onAppRestoreEnd()
    }

    @JvmStatic
    fun setEndCloudRestore() {
        mCloudRestoreStarted = false
    }

    @JvmStatic
    fun setEndLayoutLoad(bgDataModel: BgDataModel) {
        if (LogUtils.isLogOpen()) LogUtils.d("BR-Launcher_LayoutRestoreGuardian", "setEndLayoutLoad!")

        // Only restore-driven loads record the bound model into statistics; ordinary loads only
        // log.
        if (mLoaderTaskStarted && mForceReLoadFromRestore) {
            BRShortStatistics.recordRestoreBgDataData(bgDataModel)
        }
    }

    @JvmStatic
    fun setEndLayoutRestore() {
        mLayoutRestoreStarted = false
        RestoreLogHelper.onLayoutRestoreEnd()
    }

    @JvmStatic
    fun setFinishAllAppAdapterItemFromRestore(context: Context) {
        if (LogUtils.isLogOpen()) LogUtils.d("BR-Launcher_LayoutRestoreGuardian", "setFinishAllAppAdapterItemFromRestore!")

        // Runs recovery early only while the delayed task is still pending, and removes that task
        // first so it cannot run a second time.
        if (LauncherModeManager.getInstance().isInDrawerMode()
                && OplusExecutors.FETCH_ICON_EXECUTOR.handler.hasCallbacks(mRecoverLostTask)) {
            OplusExecutors.FETCH_ICON_EXECUTOR.handler.removeCallbacks(mRecoverLostTask)
            recoverLostView(context)
        }
    }

    @JvmStatic
    fun setFinishWorkspaceBindFromRestore(context: Context) {
        if (LogUtils.isLogOpen()) LogUtils.d("BR-Launcher_LayoutRestoreGuardian", "setFinishWorkspaceBindFromRestore!")

        // In drawer mode, recovery also waits for the all-apps list. Any earlier pending post is
        // replaced by a new one delayed by one second. In other modes recovery runs at once.
        if (LauncherModeManager.getInstance().isInDrawerMode()) {
            OplusExecutors.FETCH_ICON_EXECUTOR.handler.removeCallbacks(mRecoverLostTask)
            OplusExecutors.FETCH_ICON_EXECUTOR.handler.postDelayed(mRecoverLostTask,
                    DELAY_RECOVER_TIME)
        } else {
            recoverLostView(context)
        }
    }

    @JvmStatic
    fun setStartAppRestore() {
        mAppRestoreStarted = true
        RestoreLogHelper.onAppRestoreStart()
    }

    @JvmStatic
    fun setStartCloudRestore() {
        mCloudRestoreStarted = true
    }

    @JvmStatic
    fun setStartLayoutLoad() {
        mLoaderTaskStarted = true
    }

    /**
     * The app-triggered and layout-triggered variants set the same flag, so recovery does not tell
     * apart which restore caused the reload.
     */
    @JvmStatic
    fun setStartLayoutLoadFromRestoreWhenApp() {
        mForceReLoadFromRestore = true
    }

    @JvmStatic
    fun setStartLayoutLoadFromRestoreWhenLayout() {
        mForceReLoadFromRestore = true
    }

    @JvmStatic
    fun setStartLayoutRestore() {
        mLayoutRestoreStarted = true
        RestoreLogHelper.onLayoutRestoreStart()
    }

}
