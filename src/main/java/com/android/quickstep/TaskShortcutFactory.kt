package com.android.quickstep

import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.views.TaskView

/**
 * Makes one kind of shortcut of a task's menu, or null when the task has none of that kind.
 */
fun interface TaskShortcutFactory {
    fun getShortcut(
        activity: BaseDraggingActivity,
        taskContainer: TaskView.TaskIdAttributeContainer
    ): SystemShortcut<*>?
}
