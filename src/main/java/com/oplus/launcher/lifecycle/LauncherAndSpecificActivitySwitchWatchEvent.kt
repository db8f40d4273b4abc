/*
 * When the device uses the transient taskbar, syncs the taskbar controller with launcher resume
 * and pause while the user switches between the launcher and a few specific search and app-edit
 * activities. onActivityExit picks the case and stores a one-shot runnable. The runnable runs at
 * once if the launcher is already in the matching state, or otherwise on the next onLauncherPause
 * or onLauncherResume, which then clear it. The controller flag 67108864 is set by the pause
 * runnable and cleared on every launcher resume and stop.
 */
package com.oplus.launcher.lifecycle

import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.android.launcher3.taskbar.TaskbarUtils
import com.oplus.app.OplusAppExitInfo
import com.oplus.basecommon.log.LogUtils

/**
 * 特定activity切换到Launcher（onPause或onResume）时，等Launcher的onResume回调后taskbar控制器再显隐
 */
class LauncherAndSpecificActivitySwitchWatchEvent(launcherAppSwitchMonitor: LauncherAppSwitchMonitor) :
    AbsLauncherWatchEvent(launcherAppSwitchMonitor) {

    companion object {
        private const val TAG = "LauncherAndSpecificActivitySwitchWatchEvent"

        private const val ACTIVITY_QUICK_SEARCH = "com.heytap.quicksearchbox.ui.activity.SearchHomeActivity"

        private const val ACTIVITY_DOCK_SEARCH = "com.heytap.docksearch.home.DockHomeActivity"

        private const val ACTIVITY_APP_EDIT = "com.android.launcher3.appedit.AppEditActivity"

        /**
         * Activity 包名
         */
        private const val ACTIVITY_LAUNCHER = "com.android.launcher.Launcher"

        /**
         * 观察的列表
         */
        private val OBSERVED_ACTIVITY_LIST = listOf(
            ACTIVITY_LAUNCHER,
            ACTIVITY_APP_EDIT,
            ACTIVITY_QUICK_SEARCH,
            ACTIVITY_DOCK_SEARCH,
        )

        // 从Launcher切换过去并onResume时观察的列表
        private val OBSERVER_RESUME_ACTIVITY_LIST = listOf(
            ACTIVITY_QUICK_SEARCH,
            ACTIVITY_DOCK_SEARCH,
        )

        // onPause并回到Launcher时观察的列表
        private val OBSERVER_PAUSE_ACTIVITY_LIST = listOf(
            ACTIVITY_APP_EDIT,
        )

        /**
         * This gate accepts only the transient taskbar, so only one of this watcher and the
         * hide-taskbar watcher is active on a device.
         */
        private fun featureEnabled(): Boolean {
            return FeatureOption.sIsSupportTaskBar && TaskbarUtils.isTransientTaskbar()
        }
    }

    private var launcherResumeIconAlignmentTriggerRunnable: Runnable? = null
    private var launcherPauseIconAlignmentTriggerRunnable: Runnable? = null

    /**
     * The watched list covers the launcher and all three specific activities, so both directions
     * of a switch reach onActivityExit.
     */
    override val configList: List<String>
        get() = OBSERVED_ACTIVITY_LIST

    override val configType: Int
        get() = 1

    override fun onActivityExit(launcher: Launcher, appExitInfo: OplusAppExitInfo) {
        val featureEnabled = featureEnabled()
        LogUtils.i(TAG, "onActivityExit featureEnabled:$featureEnabled; appEnterInfo:$appExitInfo")
        if (!featureEnabled) {
            return
        }
        val targetName = appExitInfo.targetName
        val resumingActivityName = appExitInfo.resumingActivityName
        // Example: the launcher exits and SearchHomeActivity resumes, which is the resume case;
        // app edit pausing while the launcher resumes is the pause case. Any other pair is
        // ignored.
        if (ACTIVITY_LAUNCHER == targetName && resumingActivityName != null && OBSERVER_RESUME_ACTIVITY_LIST.contains(
                resumingActivityName
            )
        ) {
            onSpecificActivityResumeFromLauncher(resumingActivityName, launcher.hasBeenResumed())
        } else if (ACTIVITY_LAUNCHER == resumingActivityName && targetName != null && OBSERVER_PAUSE_ACTIVITY_LIST.contains(
                targetName
            )
        ) {
            onSpecificActivityPauseToLauncher(targetName, launcher.hasBeenResumed())
        }
    }

    /**
     * Launcher pause
     */
    override fun onLauncherPause() {
        LogUtils.i(TAG, "onLauncherPause")
        if (launcherPauseIconAlignmentTriggerRunnable != null) {
            // Running and then nulling makes each stored runnable fire at most once, even over
            // repeated pauses.
            launcherPauseIconAlignmentTriggerRunnable!!.run()
        }
        launcherPauseIconAlignmentTriggerRunnable = null
    }

    /**
     * Launcher resume
     */
    override fun onLauncherResume() {
        LogUtils.i(TAG, "onLauncherResume")
        if (launcherResumeIconAlignmentTriggerRunnable != null) {
            launcherResumeIconAlignmentTriggerRunnable!!.run()
        }
        // This is cleared whether or not it ran, so a stale runnable cannot fire on a later
        // resume.
        launcherResumeIconAlignmentTriggerRunnable = null
        // Launcher resume, 清除该状态标记
        TaskbarUtils.getTaskbarUIController()?.taskbarLauncherStateController?.updateStateForFlag(
            67108864, false
        )
    }

    override fun onLauncherStop() {
        // Clearing the flag on stop as well as on resume keeps it from staying set when the
        // launcher stops without resuming.
        super.onLauncherStop()
        // 再次设置为false，防止Launcher时，一直为true
        TaskbarUtils.getTaskbarUIController()?.taskbarLauncherStateController?.updateStateForFlag(
            67108864, false
        )
    }

    private fun onSpecificActivityResumeFromLauncher(resumeActivityName: String, isLauncherResumed: Boolean) {
        LogUtils.i(TAG, "$resumeActivityName onResume; isLauncherResumed:$isLauncherResumed")
        // The runnable waits for the launcher's pause, and a newer assignment replaces one that
        // has not run yet.
        launcherPauseIconAlignmentTriggerRunnable = Runnable {
            TaskbarUtils.getTaskbarUIController()?.taskbarLauncherStateController?.updateStateForFlag(
                67108864, true
            )
            TaskbarUtils.getTaskbarUIController()?.onLauncherResumedOrPaused(false, true)
        }
        // If the launcher is not resumed, no pause is waited for, so the runnable runs now and is
        // dropped.
        if (!isLauncherResumed) {
            launcherPauseIconAlignmentTriggerRunnable!!.run()
            launcherPauseIconAlignmentTriggerRunnable = null
        }
    }

    private fun onSpecificActivityPauseToLauncher(pauseActivityName: String, isLauncherResumed: Boolean) {
        LogUtils.i(TAG, "$pauseActivityName onPause; isLauncherResumed:$isLauncherResumed")
        // This mirrors the resume case: it waits for the launcher's onResume unless the launcher
        // is already resumed, in which case it runs now and is cleared.
        launcherResumeIconAlignmentTriggerRunnable = Runnable {
            TaskbarUtils.getTaskbarUIController()?.onLauncherResumedOrPaused(true)
        }
        if (isLauncherResumed) {
            launcherResumeIconAlignmentTriggerRunnable!!.run()
            launcherResumeIconAlignmentTriggerRunnable = null
        }
    }
}
