/*
 * Checks for launcher icons that have gone missing and has ViewLostCheckHelper find and reload
 * them, as a detector run by LauncherExceptionMonitor. The monitor calls enabled to decide whether
 * an entrance state should trigger a check. isAvailable and startDetect override
 * BasePeriodDetector hooks, and the three config-name getters give the base class the keys for
 * this detector's list, interval and maximum count. isLostCheckAvailable gathers the launcher
 * states in which the check is skipped, and it is public and takes a log tag so any caller can
 * reuse it.
 */
package com.android.exceptionmonitor.iconlost

import com.android.exceptionmonitor.BasePeriodDetector
import com.android.exceptionmonitor.LauncherExceptionMonitor
import com.android.exceptionmonitor.util.ViewLostCheckHelper
import com.android.launcher.Launcher
import com.android.launcher.backup.backrestore.restore.guardian.LayoutRestoreGuardian
import com.android.launcher.backup.util.RestoreStateHelper
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.model.ChildrenModeManager
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.LauncherAppState
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.AvoidUpdateDuringAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager

class IconLostDetector(
    detectMessageType: Int,
    launcherExceptionMonitor: LauncherExceptionMonitor?
) : BasePeriodDetector(detectMessageType, launcherExceptionMonitor) {
    /**
     * The mask is 0x2 | 0x4 | 0x8 = 0xE. For ENTRANCE_FINISH_BINDING_ITEMS, 0x4 & 0xE = 0x4, so
     * the result is true; the periodic entrance gives 0x1 & 0xE = 0 and falls through to the base
     * class rule.
     */
    override fun enabled(entranceState: Int): Boolean {
        // 数据加载完成、绑定完成和搜索结果返回的时机都触发检测
        if (entranceState and (LauncherExceptionMonitor.ENTRANCE_LOADER_TASK_ENDED or LauncherExceptionMonitor.ENTRANCE_FINISH_BINDING_ITEMS or LauncherExceptionMonitor.ENTRANCE_QUICK_SEARCH_QUERY_RESULT) != 0) {
            return true
        }
        return super.enabled(entranceState)
    }

    /**
     * Config keys handed to BasePeriodDetector for this detector's list, interval time and maximum
     * count.
     */
    override fun getConfigListNameDetect(): String =
        CONFIG_LIST_NAME_LAUNCHER_ICON_DETECT
    override fun getConfigNameIntervalTime(): String =
        CONFIG_NAME_LAUNCHER_ICON_DETECT_INTERVAL_TIME
    override fun getConfigNameMaxCount(): String =
        CONFIG_NAME_LAUNCHER_ICON_DETECT_MAX_COUNT

    /**
     * Returns ViewLostCheckHelper's result unchanged.
     */
    override fun startDetect(launcher: Launcher?): Boolean {
        return ViewLostCheckHelper.detectLostAppsAndForceReload()
    }

    /**
     * Gates run in order: a null launcher, a launcher not paused, every state in
     * isLostCheckAvailable, and only then the base class rule. Each rejection logs its reason
     * under a fixed tag.
     */
    override fun isAvailable(launcher: Launcher?, isDetectPeriod: Boolean): Boolean {
        if (launcher == null) {
            LogUtils.d(
                "LauncherExceptionHandler",
                "startDetect return, launcher is null"
            )
            return false
        }
        // The check runs only while launcher.isPaused() returns true.
        if (!launcher.isPaused()) {
            LogUtils.d(
                "LauncherExceptionHandler",
                "startDetect return, isNotPaused"
            )
            return false
        }
        if (!isLostCheckAvailable(launcher, "LauncherExceptionHandler")) {
            return false
        }
        return super.isAvailable(launcher, isDetectPeriod)
    }

    companion object {
        private const val CONFIG_LIST_NAME_LAUNCHER_ICON_DETECT =
            "launcher_exception_icon_lost_detect"
        private const val CONFIG_NAME_LAUNCHER_ICON_DETECT_INTERVAL_TIME =
            "launcher_exception_icon_lost_detect_interval_time"
        private const val CONFIG_NAME_LAUNCHER_ICON_DETECT_MAX_COUNT =
            "launcher_exception_icon_lost_detect_max_count"

        /**
         * 判断当前状态下是否可以进行图标丢失检查
         */
        @JvmStatic
        fun isLostCheckAvailable(launcher: Launcher, tag: String): Boolean {
            // Each blocking state logs under the caller's tag and returns false at once, so the
            // log names only the first reason met.
            if (ChildrenModeManager.getInstance(launcher).isInChildrenMode) {
                LogUtils.d(tag, "lost check unavailable, isInChildrenMode")
                return false
            }
            if (SuperPowerModeManager.getInstance(launcher).isInSuperPowerMode) {
                LogUtils.d(tag, "lost check unavailable, isInSuperPowerMode")
                return false
            }
            if (OplusAnimManager.getAnimController().isAppWindowAnimRunning()) {
                LogUtils.d(tag, "lost check unavailable, isAppWindowAnimRunning")
                return false
            }
            if (AvoidUpdateDuringAnimUtil.isDuringCoreAnim()) {
                LogUtils.d(tag, "lost check unavailable, isDuringCoreAnim")
                return false
            }
            // An empty workspace counts as not yet set up; a null workspace makes the !! throw.
            if (launcher.getWorkspace()!!.childCount == 0) {
                LogUtils.d(tag, "lost check unavailable, isWorkspaceNotInitialized")
                return false
            }
            // The all-apps container matters only in drawer mode; outside it, an empty apps view
            // does not block the check.
            if (LauncherModeManager.getInstance().isInDrawerMode && launcher
                    .getAppsView()!!
                    .childCount == 0
            ) {
                LogUtils.d(tag,
                        "lost check unavailable, isAllAppContainerNotInitialized")
                return false
            }
            // Layout restore, cloud restore, app restore and the restore guardian each block the
            // check while active.
            if (RestoreStateHelper.isLayoutRestore) {
                LogUtils.d(tag, "lost check unavailable, isBRLayoutRestore")
                return false
            }
            if (RestoreStateHelper.isCloudRestore) {
                LogUtils.d(tag, "lost check unavailable, isBRCloudRestore")
                return false
            }
            // Fetched once and reused for the restore and model checks below; a null model makes
            // the !! throw.
            val appState = LauncherAppState.INSTANCE.get(launcher)
            if (appState.isAppRestoring()) {
                LogUtils.d(tag, "lost check unavailable, isBRAppRestoring")
                return false
            }
            if (LayoutRestoreGuardian.isRestoreGuarding()) {
                LogUtils.d(tag, "lost check unavailable, isBRRestoreGuarding")
                return false
            }
            // The workspace must not be loading, no loader task may run and the model must be
            // loaded, so the check sees finished data.
            if (launcher.isWorkspaceLoading) {
                LogUtils.d(tag, "lost check unavailable, isWorkspaceLoading")
                return false
            }
            if (appState.model!!.isLoaderTaskRunning) {
                LogUtils.d(tag, "lost check unavailable, isLoaderTaskRunning")
                return false
            }
            if (!appState.model!!.isModelLoaded) {
                LogUtils.d(tag, "lost check unavailable, isModelNotLoaded")
                return false
            }
            // The toggle-bar arrange state is the last blocker; passing every check returns true.
            if (launcher.inToggleBarArrangeState()) {
                LogUtils.d(tag, "lost check unavailable, inToggleBarArrangeState")
                return false
            }
            return true
        }
    }
}
