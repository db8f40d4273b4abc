/*
 * Recents menu shortcut that, when clicked, asks OplusLockManager to unlock the app behind its
 * task view and then closes the menu through clearMenuView from RecentShortcut. A grouped task
 * view unlocks its primary task and, if present, its secondary task in one call. A single task is
 * handed to the embedded ruler when PocketStudioLocal.hasFeature is set, and is otherwise unlocked
 * by its key's package name and user id.
 */
package com.oplus.quickstep.shortcuts

import android.view.View
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.R
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.utils.OplusTaskUtils

class OplusUnLockAppShortcut(
    target: BaseDraggingActivity?,
    private val taskContainer: TaskView.TaskIdAttributeContainer
) : RecentShortcut<BaseDraggingActivity>(
    R.drawable.ic_oplus_task_shortcut_unlock, R.string.oplus_shortcut_locked_app,
    target, taskContainer.itemInfo, taskContainer.taskView
) {
    override fun onClick(view: View) {
        // Returning here also skips clearMenuView, so the menu stays open when
        // OplusTaskUtils.isQucikClick() reports true.
        if (OplusTaskUtils.isQucikClick()) {
            return
        }
        val lockManager = OplusLockManager.getInstance()
        taskContainer.taskView?.let { taskView ->
            val task = taskView.task ?: return@let
            if (taskView is OplusGroupedTaskView) {
                val tasks = java.util.ArrayList<Task>()
                tasks.add(task)
                taskView.getSecondaryTask()?.let { tasks.add(it) }
                lockManager.unlockApps(*tasks.toTypedArray())
            } else {
                if (PocketStudioLocal.hasFeature) {
                    taskView.embeddedRuler.onClickUnLockShortcut()
                } else {
                    task.key?.let { lockManager.unlockApp(false, true, it.packageName, it.userId) }
                }
            }
        }
        clearMenuView(true)
    }
}
