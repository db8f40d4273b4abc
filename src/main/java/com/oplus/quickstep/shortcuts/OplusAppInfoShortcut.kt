/*
 * Adds an app-info entry to a recent task's shortcut menu: a click opens the system details screen
 * for the task's item, then records two statistics events. The icon, label, item info and task
 * view all go to the SystemShortcut base, which supplies the mItemInfo used on click.
 */
package com.oplus.quickstep.shortcuts

import android.view.View
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.popup.SystemShortcut
import com.android.launcher3.util.OplusPackageManagerHelper
import com.android.quickstep.views.TaskView
import com.android.statistics.AppIconShortcutStatisticsManager
import com.android.statistics.RecentStatisticsRecorder
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusTaskUtils

class OplusAppInfoShortcut(private val activity: BaseDraggingActivity,
                                private val taskContainer: TaskView.TaskIdAttributeContainer) : SystemShortcut<BaseDraggingActivity>(
        R.drawable.ic_oplus_task_shortcut_app_info, R.string.app_info_drop_target_label_oplus, activity, taskContainer.itemInfo, taskContainer.taskView) {

    override fun onClick(v: View) {
        // A repeat tap flagged by isQucikClick returns at once, so no details screen opens and no
        // statistics are recorded.
        if (OplusTaskUtils.isQucikClick()) {
            return
        }
        // The clicked view's on-screen bounds go to the details launch together with a bundle
        // built from the activity's resident options.
        val iconBounds = Utilities.getViewBounds(v)
        OplusPackageManagerHelper.startDetailsActivityForInfo(activity, mItemInfo, iconBounds, activity.residentActivityOptions.toBundle())
        // If the item has no target component, a null package name is passed on.
        AppIconShortcutStatisticsManager.getInstance().statsClickAppInfo(mItemInfo.targetComponent?.packageName,
                "1")
        // The recent-task record uses the package resolved from the task itself, not from
        // mItemInfo.
        RecentStatisticsRecorder.updateOperateTaskRecord(STATS_SHORTCUT_TYPE_APP_INFO,
                RecentStatisticsRecorder.getPackageNameByTask(taskContainer.task))
        LogUtils.d(TAG, "click app info from recent task")
    }

    companion object {
        private const val TAG = "OplusAppInfoShortcut"
        private const val STATS_SHORTCUT_TYPE_APP_INFO = "7"
    }
}
