/*
 * Opens LockSettingActivity from a recents task menu, first writing a statistics record tagged
 * with the task's package, and starts it with the activity's resident ActivityOptions.
 */
package com.oplus.quickstep.shortcuts

import android.view.View
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.R
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.views.TaskView
import com.android.statistics.RecentStatisticsRecorder
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.locksetting.ui.LockSettingActivity
import com.oplus.quickstep.utils.OplusTaskUtils

/**
 * Shortcut for opening [LockSettingActivity].
 */
class OplusLockSettingsShortcut(
    private val activity: BaseDraggingActivity,
    private val taskContainer: TaskView.TaskIdAttributeContainer
) : SystemShortcut<BaseDraggingActivity>(
    R.drawable.ic_oplus_task_shortcut_settings,
    R.string.oplus_shortcut_lock_setting,
    activity,
    taskContainer.itemInfo,
    taskContainer.taskView
) {

    companion object {
        private const val TAG = "OplusLockSettingsShortcut"
    }

    /**
     * Taps rejected by the quick-click guard return before anything is recorded or started.
     */
    override fun onClick(view: View) {
        if (OplusTaskUtils.isQucikClick()) {
            LogUtils.i(TAG, "quick click the LockSettings menu")
            return
        }
        RecentStatisticsRecorder.updateOperateTaskRecord(
            "8",
            RecentStatisticsRecorder.getPackageNameByTask(taskContainer.task)
        )
        activity.startActivity(
            LockSettingActivity.newIntent(activity),
            activity.residentActivityOptions.toBundle()
        )
    }
}
