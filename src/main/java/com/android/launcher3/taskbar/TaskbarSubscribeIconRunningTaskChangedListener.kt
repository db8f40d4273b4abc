/*
 * Decides when a subscribe overlay window should close as the running task changes. onShow records
 * the current top activity and whether a recents animation is running. onRunningTaskChanged
 * compares each new task against that record and calls the abstract onShouldCloseOverlayWindow
 * only when the top activity differs, the launcher is not resumed, and no recents animation was
 * pending from show time. Without a prior onShow call, lastTopActivity starts null, so the first
 * change with a non-null activity passes the first check.
 */
package com.android.launcher3.taskbar

import android.app.TaskInfo
import android.content.ComponentName
import android.content.Context
import com.android.quickstep.ITopTaskTrackerExt
import com.android.quickstep.TopTaskTracker
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil

abstract class TaskbarSubscribeIconRunningTaskChangedListener : ITopTaskTrackerExt.OnRunningTaskChangedListener {

    private var lastTopActivity: ComponentName? = null
    private var showWhenRecentsAnimatonRunning = false

    override fun onRunningTaskChanged(latest: TaskInfo, current: TaskInfo?) {
        // A null topActivity never counts as a match, so it always goes on to the later checks. A
        // repeated activity returns before the baseline is touched.
        if (latest.topActivity != null && latest.topActivity == lastTopActivity) {
            LogUtils.d(
                "Taskbar", TAG,
                "do not close subscribe overlay window when RunningTaskChange but same activity"
            )
            return
        }
        LogUtils.d(
            "Taskbar",
            TAG,
            " update top-activity, latest:${latest.topActivity},last:$lastTopActivity"
        )
        // The baseline is updated before the launcher and recents checks. A change suppressed by
        // those checks still becomes the new comparison point.
        lastTopActivity = latest.topActivity

        val openingLauncher = TaskbarUtils.getOplusLauncher()
        if (openingLauncher != null && openingLauncher.isResumed) {
            LogUtils.d(
                "Taskbar", TAG,
                "do not close subscribe overlay:window when onTaskStackChanged & launcher resume"
            )
            return
        }
        // One-shot flag: it is cleared by the first differing change that reaches here. Only that
        // single change is ignored after showing during a recents animation.
        if (showWhenRecentsAnimatonRunning) {
            showWhenRecentsAnimatonRunning = false
            LogUtils.d(
                "Taskbar", TAG,
                "do not close subscribe overlay:RecentsAnimationRunning"
            )
            return
        }
        onShouldCloseOverlayWindow()
    }

    fun onShow(context: Context) {
        lastTopActivity =
            TopTaskTracker.INSTANCE.get(context).getCachedTopTask(false).topTask?.topActivity
        val isRecentsAnimationRunning = RecentsViewAnimUtil.isRecentsAnimationRunning
        showWhenRecentsAnimatonRunning = isRecentsAnimationRunning
        LogUtils.d(
            "Taskbar", TAG,
            " [onShow] init top-activity, " +
                    "cur:${lastTopActivity},isRecentsAnimationRunning:${isRecentsAnimationRunning}"
        )
    }

    /**
     * Called when the subscribe overlay window should be closed.
     */
    abstract fun onShouldCloseOverlayWindow()

    companion object {
        private const val TAG = "TaskbarSubscribeIconRunningTaskChangedListener"
    }
}
