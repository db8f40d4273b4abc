/*
 * Holds process-wide flags for the app, layout and cloud restore phases and for recovery, and uses
 * them to decide what happens when the loader and binding finish. A reload is first tagged as
 * coming from restore or recover, and onLayoutLoadStart copies those tags into loader and
 * finish-bind flags. onLayoutLoadEndOrCancel then records statistics and clears the loader flags.
 * Workspace binding posts mRecoverLostTask to the exception monitor's handler, and that task
 * repairs lost views after a restore or posts a view-lost check event. It then clears the
 * remaining reload tags. Every flag is a plain var with no locking.
 */
package com.android.launcher.backup.util

import android.content.Context
import com.android.common.LauncherApplication
import com.android.common.logcontroller.OppoRestoreLogController
import com.android.exceptionmonitor.LauncherExceptionEvent
import com.android.exceptionmonitor.LauncherExceptionMonitor
import com.android.launcher.backup.backrestore.restore.ShortcutRestoreHelper
import com.android.launcher.backup.backrestore.restore.guardian.LayoutRestoreGuardian
import com.android.launcher.backup.mode.BackupDataModel
import com.android.launcher.backup.statistics.BRShortStatistics
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.ota.AddCardManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.events.EventBus

object RestoreStateHelper {

    private const val TAG = "RestoreStateHelper"

    /**
     * Copied from mForceReLoadFromRestore in onLayoutLoadStart and cleared only in
     * recoverLostView. It therefore stays set across the loader end and workspace binding.
     */
    private var mFinishBindWillEndFromRestore = false
    /**
     * This snapshot is taken in onLayoutLoadStart and reset in onLayoutLoadEndOrCancel. It decides
     * whether the end of the load records restore statistics.
     */
    private var mLoaderTaskWillEndFromRestore = false
    private var mLoaderTaskWillEndFromLayoutRestore = false
    /**
     * Set by either onLayoutLoadStartFromRestore variant before a reload. It is cleared in
     * recoverLostView after binding, not at the end of the load.
     */
    private var mForceReLoadFromRestore = false
    private var mForceReLoadFromLayoutRestore = false
    /**
     * True only between onLayoutLoadStart and onLayoutLoadEndOrCancel.
     */
    private var mLoaderTaskStarted = false
    private var mLoadShortcutFromRestore = false
    private var mForceReLoadFromRecover = false
    private var mRebindFromRecover = false
    private var mRecovering = false
    // 标记层级：应用层回复起始至回复结束。
    private var mAppRestoreStarted = false
    // 标记层级：布局层回复起始至回复结束。
    private var mLayoutRestoreStarted = false
    private var mCloudRestoreStarted = false


    /**
     *递延异常恢复监听
     */
    private val DELAY_RECOVER_TIME = 1000L
    /**
     * The task takes the application context when it runs instead of holding a caller's context.
     * Every post and removeCallbacks passes this same instance, which is how those calls find a
     * queued copy.
     */
    private val mRecoverLostTask = Runnable {
        val appContext: Context = LauncherApplication.getAppContext()
        recoverLostView(appContext)
    }


    @JvmStatic
    fun isLoadShortcutFromRestore(): Boolean {
        return mLoadShortcutFromRestore
    }

    @JvmStatic
    fun isLoaderTaskStarted(): Boolean {
        return mLoaderTaskStarted
    }

    @JvmStatic
    fun isLoaderTaskWillEndFromRestore(): Boolean {
        return mLoaderTaskWillEndFromRestore
    }

    @JvmStatic
    fun isLoaderTaskWillEndFromLayoutRestore(): Boolean {
        return mLoaderTaskWillEndFromLayoutRestore
    }

    @JvmStatic
    fun isLayoutLoadFromRecover(): Boolean {
        return mForceReLoadFromRecover
    }

    @JvmStatic
    fun isRebindFromRecover(): Boolean {
        return mRebindFromRecover
    }

    @JvmStatic
    fun isLayoutLoadFromRestore(): Boolean {
        return mForceReLoadFromRestore
    }

    @JvmStatic
    fun isForceReLoadFromLayoutRestore(): Boolean {
        return mForceReLoadFromLayoutRestore
    }

    @JvmStatic
    fun isRecovering(): Boolean {
        return mRecovering
    }


    @JvmStatic
    fun onRecoverStart() {
        mRecovering = true
    }

    @JvmStatic
    fun onRecoverEnd() {
        mRecovering = false
    }

    /**
     *若仍处于恢复状态则强制结束，并记录原因
     */
    @JvmStatic
    fun ensureRecoverEnd(reason: String) {
        // Does nothing when recovery has already ended, so it can be called on any exit path. Only
        // a forced clear is written to the log file.
        if (!mRecovering) {
            return
        }

        LogUtils.toFile(TAG, "ensureRecoverEnd: force clear recovering, reason=$reason", true)

        mRecovering = false

    }

    @JvmStatic
    val isAppRestore: Boolean get() = mAppRestoreStarted

    @JvmStatic
    val isLayoutRestore: Boolean get() = mLayoutRestoreStarted

    @JvmStatic
    val isCloudRestore: Boolean get() = mCloudRestoreStarted


    @JvmStatic
    fun onAppRestoreStart() {
        mAppRestoreStarted = true
        // App and layout phase changes are also forwarded to OppoRestoreLogController, while the
        // cloud restore methods only toggle their flag.
        OppoRestoreLogController.getInstance().onAppRestoreStart()
    }

    @JvmStatic
    fun onAppRestoreEnd() {
        mAppRestoreStarted = false
        OppoRestoreLogController.getInstance().onAppRestoreEnd()
    }

    @JvmStatic
    fun onLayoutRestoreStart() {
        mLayoutRestoreStarted = true
        OppoRestoreLogController.getInstance().onLayoutRestoreStart()
    }

    @JvmStatic
    fun onLayoutRestoreEnd() {
        mLayoutRestoreStarted = false
        OppoRestoreLogController.getInstance().onLayoutRestoreEnd()
    }

    @JvmStatic
    fun onCloudRestoreStart() {
        mCloudRestoreStarted = true
    }

    @JvmStatic
    fun onCloudRestoreEnd() {
        mCloudRestoreStarted = false
    }


    /**
     * 标记此次重新加载来自恢复，并跟随layout恢复状态
     */
    @JvmStatic
    fun onLayoutLoadStartFromRestoreWhenLayout() {
        mForceReLoadFromRestore = true
        mLoadShortcutFromRestore = true
        mForceReLoadFromLayoutRestore = true
    }

    /**
     * 标记此次重新加载来自恢复，并跟随app恢复状态
     */
    @JvmStatic
    fun onLayoutLoadStartFromRestoreWhenApp() {
        mForceReLoadFromRestore = true
        mLoadShortcutFromRestore = true
        // Cleared explicitly so a layout-restore mark left by an earlier reload does not carry
        // into this app-restore reload.
        mForceReLoadFromLayoutRestore = false
    }

    @JvmStatic
    fun onLayoutLoadStartFromRecover() {
        mForceReLoadFromRecover = true
    }

    @JvmStatic
    fun onRebindStartFromRecover() {
        mRebindFromRecover = true
    }

    /**
     * 更新LayoutRestore布局所需flag设置
     */
    @JvmStatic
    fun onLayoutLoadStart() {
        mLoaderTaskStarted = true
        // Snapshots the pending tags. After onLayoutLoadStartFromRestoreWhenLayout these three
        // become true, after the WhenApp variant the layout one is false, and with no tag all
        // three are false.
        mLoaderTaskWillEndFromRestore = mForceReLoadFromRestore
        mLoaderTaskWillEndFromLayoutRestore = mForceReLoadFromLayoutRestore

        mFinishBindWillEndFromRestore = mForceReLoadFromRestore
    }

    /**
     * 回复过程中，解析Backup.xml结束后记录统计数据。
     */
    @JvmStatic
    fun onRestoreBeforeWhenEndParser(restoreDataList: List<BackupDataModel>) {
        BRShortStatistics.recordBackupXmlData(restoreDataList)
    }

    /**
     * 记录恢复数据库统计，并恢复丢失的数据库布局
     */
    @JvmStatic
    fun onLayoutLoadBeforeWhenEndRestore(
            context: Context, restoreDataList: List<BackupDataModel>,
            onlyHasStandardData: Boolean
    ) {
        BRShortStatistics.recordRestoreDbData()
        LayoutRestoreGuardian.recoverLostDbLayout(context, restoreDataList, onlyHasStandardData)
    }


    @JvmStatic
    fun onAllAppAdapterFinishBindingFromRestore(context: Context) {
        if (LauncherModeManager.getInstance().isInDrawerMode()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                        "LauncherExceptionMonitor",
                        "RestoreGuardian or ViewLostCheck finishAllAppAdapterBinding!"
                )
            }
            LauncherExceptionMonitor.getInstance(context).handler?.let {
                // Acts only while the task is still queued. It drops the queued copy, including
                // the 1000 ms delayed one from drawer-mode workspace binding, and reposts it to
                // run next, which cuts the wait short. If nothing is queued, nothing is posted.
                if (it.hasCallbacks(mRecoverLostTask)) {
                    LauncherExceptionMonitor.getInstance(context).handler?.removeCallbacks(
                            mRecoverLostTask
                    )
                    LauncherExceptionMonitor.getInstance(context).handler?.post(mRecoverLostTask)
                }
            }
        }
    }

    /**
     * 绑定完成后将丢失视图恢复任务投递到异常监控的handler，抽屉模式下延迟执行。
     * @param context
     */
    @JvmStatic
    fun onWorkspaceFinishBindingFromRestore(context: Context) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("LauncherExceptionMonitor", "RestoreGuardian or ViewLostCheck finishWorkspaceBinding!")
        }
        // The card follow-up runs only for restore-driven binds. Any Throwable is caught and
        // logged, so a card failure cannot stop the task from being scheduled below.
        if (mFinishBindWillEndFromRestore) {
            try {
                AddCardManager.addFailedCardToHiddenCardListCurMode()
                AddCardManager.sendTurnOnWifiNotificationIfNeed()
            } catch (throwable: Throwable) {
                LogUtils.e(
                        "LauncherExceptionMonitor",
                        "onWorkspaceFinishBindingFromRestore addFailedCardToHiddenCardListCurMode failed!"
                )
            }
        }
        // Removing before posting keeps at most one copy of the task queued when binding finishes
        // more than once.
        LauncherExceptionMonitor.getInstance(context).handler?.removeCallbacks(
                mRecoverLostTask
        )

        // In drawer mode the task waits 1000 ms, which leaves room for
        // onAllAppAdapterFinishBindingFromRestore to run it sooner. Otherwise it runs on the
        // handler's next turn.
        if (LauncherModeManager.getInstance().isInDrawerMode()) {
            LauncherExceptionMonitor.getInstance(context).handler?.postDelayed(
                    mRecoverLostTask,
                    DELAY_RECOVER_TIME
            )
        } else {
            LauncherExceptionMonitor.getInstance(context).handler?.post(mRecoverLostTask)
        }

    }

    @JvmStatic
    fun onLayoutLoadEndOrCancel(bgDataModel: BgDataModel) {
        val curMode = LauncherModeManager.getInstance().curLauncherMode
        // A restore-driven load records bg data statistics, and reports the end only when binding
        // will also finish from restore. A load that is neither restore- nor recover-driven posts
        // a LauncherExceptionEvent instead, and a recover-driven load does neither.
        if (mLoaderTaskWillEndFromRestore) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("BR-Launcher_BRShortStatistics", "BRStatistics loaderEndOrCancel mode:$curMode")
            }
            BRShortStatistics.recordRestoreBgDataData(bgDataModel)
            if (mFinishBindWillEndFromRestore) {
                BRShortStatistics.restoreEndToReportOBUS(bgDataModel, "", false)
            }
        } else if (!mForceReLoadFromRecover && !mRebindFromRecover) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                        "LauncherExceptionMonitor",
                        "ViewLostCheck loaderEndOrCancel mode:$curMode"
                )
            }
            EventBus.getDefault()
                    .post(LauncherExceptionEvent(2, false, true))
        }
        // Only loader-scope flags are reset here. The force-reload and finish-bind flags stay set
        // because recoverLostView still reads them after workspace binding.
        mLoaderTaskWillEndFromRestore = false
        mLoaderTaskWillEndFromLayoutRestore = false

        mLoaderTaskStarted = false
        mLoadShortcutFromRestore = false
        ShortcutRestoreHelper.clearRestoreShortcuts()
    }

    @JvmStatic
    private fun recoverLostView(context: Context) {
        // Drops any other queued copy, so the work below runs once per scheduling, whether it
        // arrives through the delay or through the all-apps repost.
        LauncherExceptionMonitor.getInstance(context).handler?.removeCallbacks(
                mRecoverLostTask
        )
        val curMode = LauncherModeManager.getInstance().curLauncherMode
        // Lost-view repair and the end of restore statistics happen only for binds that began as
        // restore reloads.
        if (mFinishBindWillEndFromRestore) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                        "LayoutRestoreGuardian",
                        "RestoreGuardian recoverLostView mode:$curMode"
                )
            }
            LayoutRestoreGuardian.recoverLostViewLayout(context)
            BRShortStatistics.endAppOrLayoutRestore()
        }
        mFinishBindWillEndFromRestore = false
        // The view-lost check event goes out only for binds with no restore or recover tag. The
        // tags are read here before they are cleared below.
        if (!mForceReLoadFromRestore && !mForceReLoadFromRecover && !mRebindFromRecover) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                        "LauncherExceptionMonitor",
                        "ViewLostCheck finishBindItem mode:$curMode"
                )
            }
            EventBus.getDefault()
                    .post(
                            LauncherExceptionEvent(
                                    4, false, true
                            )
                    )
        }
        // Clearing these tags last ends the cycle started by the onLayoutLoadStartFrom and
        // onRebindStartFromRecover calls, so the next reload starts untagged.
        mForceReLoadFromRestore = false
        mForceReLoadFromLayoutRestore = false
        mForceReLoadFromRecover = false
        mRebindFromRecover = false
    }


}
