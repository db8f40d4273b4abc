/*
 * Contract for a multi-window task shortcut policy: callers first ask isSupport for an activity
 * and task container, and call get to build the SystemShortcut only when that returns true.
 */
package com.oplus.quickstep.multiwindow

import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.popup.SystemShortcut
import com.android.quickstep.views.TaskView

abstract class AbsMultiWindowShortcutPolicy {
    abstract fun isSupport(
        activity: BaseDraggingActivity,
        taskContainer: TaskView.TaskIdAttributeContainer
    ): Boolean
    abstract fun get(
        activity: BaseDraggingActivity,
        taskContainer: TaskView.TaskIdAttributeContainer
    ): SystemShortcut<BaseDraggingActivity>
}
