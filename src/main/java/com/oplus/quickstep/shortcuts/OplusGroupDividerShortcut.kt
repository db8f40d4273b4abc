package com.oplus.quickstep.shortcuts

import android.view.View
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.R
import com.android.quickstep.views.TaskView

/**
 * Menu option with the pin icon and label; clicking it does nothing.
 */
class OplusGroupDividerShortcut(
    activity: BaseDraggingActivity,
    taskContainer: TaskView.TaskIdAttributeContainer
) : RecentShortcut<BaseDraggingActivity>(
    R.drawable.ic_oplus_task_shortcut_pin,
    R.string.recent_task_option_pin,
    activity,
    taskContainer.itemInfo,
    taskContainer.taskView
) {
    /**
     * This shortcut does nothing when tapped. It only shows the pin icon and label in the menu.
     */
    override fun onClick(view: View?) {
    }
}
