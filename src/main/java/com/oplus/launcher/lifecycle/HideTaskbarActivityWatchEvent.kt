/*
 * Hides the taskbar while a full-screen activity on the HideTaskbarAppListManager list is shown,
 * and shows it again when the user leaves for an activity not on that list. inHideTaskbarActivity
 * records whether a hiding activity is on top. A pending show, whether it is waiting for the
 * launcher to reach NORMAL or for an icon alignment animation to end, reads that flag or is
 * cancelled through it. The launcher is held through a weak reference set in onLauncherCreate.
 * Until then, the display id lookup, the state listener and the launcher state check all see null.
 */
package com.oplus.launcher.lifecycle

import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.taskbar.OplusTaskbarStashController
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.splitscreen.SplitScreenUtils
import com.android.launcher3.taskbar.taskbarfilter.HideTaskbarAppListManager
import com.oplus.app.OplusAppEnterInfo
import com.oplus.app.OplusAppExitInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.multiwindow.MultiWindowManager
import java.lang.ref.WeakReference

/**
 * 隐藏taskbar的页面事件监听
 */
class HideTaskbarActivityWatchEvent(launcherAppSwitchMonitor: LauncherAppSwitchMonitor) :
    AbsLauncherWatchEvent(launcherAppSwitchMonitor) {

    companion object {
        private const val TAG = "HTBAWE"

        /**
         * Activity 包名
         */
        const val ACTIVITY_LAUNCHER = "com.android.launcher.Launcher"

        /**
         * 延迟检查是否在圈子搜系列页面的延迟时长
         */
        private const val DELAY_CHECK_TASKBAR_IN_CIRCLE_TO_SEARCH = 500L

        /**
         * 延迟显示taskbar
         */
        private const val DELAY_SHOWING_PAGE_ANIM_START_DELAY = 500L

        /**
         * This is the opposite gate to the transient-taskbar watcher; the entry points and the
         * state listener all return early when it is false.
         */
        private fun featureEnabled(): Boolean {
            return !TaskbarUtils.isTransientTaskbar() && FeatureOption.sIsSupportTaskBar
        }
    }

    /**
     * 是否为隐藏taskbar页面
     */
    private var inHideTaskbarActivity = false

    /**
     * Launcher的弱引用
     */
    private var launcherWeakRef: WeakReference<Launcher?>? = null

    /**
     * 更新taskbar显示状态
     */
    private fun updateTaskbarVisibility(show: Boolean) {
        // A show requested through this overload starts with no animation delay.
        updateTaskbarVisibility(show, 0)
    }

    override val configList: List<String>
        get() = HideTaskbarAppListManager.getList()

    override val configType: Int
        get() = 1

    override fun onActivityEnter(appEnterInfo: OplusAppEnterInfo) {
        if (!featureEnabled()) {
            return
        }
        LogUtils.i(TAG, "===== onActivityEnter:$appEnterInfo")
        // 非全屏窗口模式不隐藏taskbar
        val windowMode = appEnterInfo.windowMode
        if (windowMode != 1) {
            LogUtils.i(TAG, "skip updateTaskbarVisibility, because windowMode is $windowMode")
            return
        }
        LogUtils.i(TAG, "isEmbeddedTask(appEnterInfo.intent):" + SplitScreenUtils.isEmbeddedTask(appEnterInfo.intent))
        // displayId is null before onLauncherCreate or after the launcher is collected, and is
        // passed to isInSplitScreenMode as is.
        val displayId = launcherWeakRef?.get()?.displayId
        if (MultiWindowManager.isInSplitScreenMode(displayId) && SplitScreenUtils.isEmbeddedTask(appEnterInfo.intent)
        ) {
            // 分屏
            LogUtils.i(TAG, "skip updateTaskbarVisibility, because in split mode")
            return
        }
        // Setting the flag first matters: a show already waiting on the icon alignment callback
        // reads this flag when it fires, so it hides instead of showing.
        inHideTaskbarActivity = true
        removeLauncherStateListener()
        updateTaskbarVisibility(false)
        OccludesOrHideTaskbarActivityWatchEvent.notifyNotOccludesOrHideTaskbarWindowStateChanged(
            launcherAppSwitchMonitor,
            appEnterInfo.targetName,
            true
        )
    }

    override fun onActivityExit(launcher: Launcher, appExitInfo: OplusAppExitInfo) {
        if (!featureEnabled()) {
            return
        }
        LogUtils.i(TAG, "===== onActivityExit:$appExitInfo")
        // 在隐藏taskbar列表中，不处理
        if (configList.isNotEmpty() && configList.contains(appExitInfo.resumingActivityName)) {
            LogUtils.i(TAG, "onActivityExit  appExitInfo.resumingActivityName:" + appExitInfo.resumingActivityName)
            return
        }
        inHideTaskbarActivity = false
        // 移除状态监听
        removeLauncherStateListener()
        if (appExitInfo.resumingActivityName.equals(ACTIVITY_LAUNCHER)) {
            // With no launcher reference this state is null, so the branch below is taken and the
            // null-safe add registers nothing.
            val launcherState = launcherWeakRef?.get()?.stateManager?.state
            if (launcherState != LauncherState.NORMAL) {
                // 桌面不是Normal时候，监听state
                launcherWeakRef?.get()?.stateManager?.addStateListener(launcherStateListener)
            } else {
                updateTaskbarVisibility(true)
            }
        } else if (HideTaskbarAppListManager.isDelayShowingPage(
                appExitInfo.targetName,
                appExitInfo.resumingActivityName
            )
        ) {
            // For pages the manager marks as delayed, the show animation starts after 500 ms
            // rather than at once.
            updateTaskbarVisibility(true, DELAY_SHOWING_PAGE_ANIM_START_DELAY)
        } else {
            updateTaskbarVisibility(true)
        }
        // Every exit that gets past the early returns reports false, pairing with the true sent
        // from onActivityEnter.
        OccludesOrHideTaskbarActivityWatchEvent.notifyNotOccludesOrHideTaskbarWindowStateChanged(
            launcherAppSwitchMonitor,
            appExitInfo.targetName,
            false
        )
    }

    override fun onLauncherCreate(launcher: Launcher?) {
        super.onLauncherCreate(launcher)
        // A weak reference keeps this watcher from holding the launcher alive after it is
        // destroyed.
        launcherWeakRef = WeakReference(launcher)
    }

    override fun onLauncherDestroy(launcher: Launcher?) {
        super.onLauncherDestroy(launcher)
        removeLauncherStateListener()
        // After this, every launcher lookup through the reference yields null until the next
        // onLauncherCreate.
        launcherWeakRef?.clear()
    }

    override fun onLauncherStop() {
        // Removing the listener on stop means a later move to NORMAL does not show the taskbar
        // through this path.
        super.onLauncherStop()
        // 移除状态监听
        removeLauncherStateListener()
    }

    /**
     * 状态切换监听
     */
    private val launcherStateListener: StateManager.StateListener<LauncherState> =
        object : StateManager.StateListener<LauncherState> {
            override fun onStateTransitionStart(toState: LauncherState?) {
                super.onStateTransitionStart(toState)
                if (!featureEnabled()) {
                    return
                }
                LogUtils.i(
                    TAG,
                    ("hdie taskbar onStateTransitionStart toState=" + toState + ",inHideTaskbarActivity="
                            + inHideTaskbarActivity)
                )
                // The listener is one-shot: on a transition toward NORMAL with no hiding activity
                // on top, it unregisters itself and makes the same non-delayed show call as the
                // plain show path.
                if (LauncherState.NORMAL == toState && !inHideTaskbarActivity) {
                    removeLauncherStateListener()
                    OplusTaskbarStashController.onTaskbarHidden(false, false)
                }
            }
        }

    private fun removeLauncherStateListener() {
        // This goes through the weak reference, so once the launcher is gone nothing is removed.
        launcherWeakRef?.get()?.stateManager?.removeStateListener(launcherStateListener)
    }

    /**
     * 更新taskbar显示状态
     *
     * @param show 是否显示
     */
    private fun updateTaskbarVisibility(show: Boolean, showAnimDelay: Long) {
        if (!featureEnabled()) {
            return
        }
        LogUtils.i(TAG, "updateTaskbarVisibility show:$show, showAnimDelay:$showAnimDelay")
        val controller = TaskbarUtils.getTaskbarLauncherStateController()
        // The hide path is never deferred; only a show waits for the icon alignment animation.
        if (controller != null && controller.isIconAlignmentAnimating() && show) {
            // 待图标对齐动画结束，再显示taskbar
            LogUtils.i(TAG, "updateTaskbarVisibility $show, but icon alignment animating, set callback")
            controller.addIconAlignmentEndCallback {
                // The callback ignores showAnimDelay and reads inHideTaskbarActivity when the
                // animation ends, so an activity entering in the meantime turns this into a hide.
                OplusTaskbarStashController.onTaskbarHidden(inHideTaskbarActivity, true)
            }
        } else if (show) {
            OplusTaskbarStashController.onTaskbarHidden(false, false, showAnimDelay)
        } else {
            // 隐藏taskbar
            OplusTaskbarStashController.onTaskbarHidden(true, false)
        }
    }


}
