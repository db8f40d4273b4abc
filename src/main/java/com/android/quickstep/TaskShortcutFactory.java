/*
 * A single-method factory, so each kind of task menu shortcut can be given as a lambda that
 * returns the shortcut or null.
 */
package com.android.quickstep;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.popup.SystemShortcut;
import com.android.quickstep.views.TaskView;

/**
 * Makes one kind of shortcut of a task's menu, or null when the task has none of that kind.
 * A Java interface, so its Kotlin implementations may take the arguments as nullable or not.
 */
@FunctionalInterface
public interface TaskShortcutFactory {
    SystemShortcut<?> getShortcut(BaseDraggingActivity activity,
            TaskView.TaskIdAttributeContainer taskContainer);
}
