/*
 * Locks the app of a recents task from its menu entry. onClick picks one of three routes: a
 * grouped view locks its primary and secondary tasks together through OplusLockManager, a task
 * with embedded content defers to the view's embedded ruler, and any other task goes through lock.
 * The chosen route yields a flag, which is true for a null task or when no lock result was
 * Result.True. After the menu closes, that flag decides whether an UpdateLockViewEvent is posted
 * or a statistics record is written.
 */
package com.oplus.quickstep.shortcuts

import android.view.View
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.R
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.TaskView
import com.android.statistics.RecentStatisticsRecorder
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.applock.Result
import com.oplus.quickstep.events.EventBus
import com.oplus.quickstep.events.ui.UpdateLockViewEvent
import com.oplus.quickstep.utils.OplusTaskUtils

/**
 * Menu option to lock [Task]
 */
class OplusLockAppShortcut(
    target: BaseDraggingActivity?,
    private val taskContainer: TaskView.TaskIdAttributeContainer,
    labelId: Int
) : RecentShortcut<BaseDraggingActivity>(
    R.drawable.ic_oplus_task_shortcut_lock, labelId, target,
    taskContainer.itemInfo, taskContainer.taskView
) {

    override fun onClick(view: View) {
        if (OplusTaskUtils.isQucikClick()) return

        val manager = OplusLockManager.getInstance()
        val taskView = taskContainer.taskView
        val task = taskView.task

        // Example: a grouped view whose two results are one Result.True and one failure gives
        // false, so only the statistics record is written; every result, success or not, is still
        // passed to handleLockFail.
        val shouldLock = when {
            task == null -> {
                true
            }

            taskView is OplusGroupedTaskView -> {
                val tasks = arrayListOf(task as Task)
                (taskView as OplusGroupedTaskView).getSecondaryTask()?.let { tasks.add(it) }
                // Stays true only if no task got locked
                var fail = true
                manager.lockApps(*tasks.toTypedArray()).forEach { result ->
                    if (result is Result.True) {
                        fail = false
                    }
                    OplusLockManager.handleLockFail(result)
                }
                fail
            }

            else -> {
                if (task.hasEmbedded) {
                    taskView.embeddedRuler.onClickLockShortcut()
                } else {
                    lock(task as Task)
                }
            }
        }

        clearMenuView(true)

        if (shouldLock) {
            EventBus.getDefault()?.post(UpdateLockViewEvent())
        } else {
            RecentStatisticsRecorder.updateOperateTaskRecord(
                "2",
                RecentStatisticsRecorder.getPackageNameByTask(taskContainer.task)
            )
        }
    }

    /**
     * Returns true unless at least one task's lockApp result is Result.True. Null tasks or keys
     * are skipped. An exception stops the loop and is logged, and the flag keeps whatever value it
     * had reached by then.
     */
    fun lock(vararg tasks: Task?): Boolean {
        var fail = true
        runCatching {
            val manager = OplusLockManager.getInstance()
            tasks.forEach { task ->
                task?.key?.let { key ->
                    LogUtils.i(
                        "", "OplusLockAppShortcut", "lock(), ${key.packageName}#${key.id}#${key.userId}"
                    )
                    OplusLockManager.handleLockFail(
                        manager.lockApp(key.packageName, key.userId, key.baseIntent)?.also {
                            if (it is Result.True) {
                                fail = false
                            }
                        }
                    )
                }
            }
        }.onFailure {
            LogUtils.d("", "OplusLockAppShortcut", "lock app error = $it")
        }
        return fail
    }
}
