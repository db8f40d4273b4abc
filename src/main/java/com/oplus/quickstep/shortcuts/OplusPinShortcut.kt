/*
 * Adds a recents task-menu entry that launches the task and, once the launch callback reports
 * success, asks SystemUiProxy to pin that task to the screen; if the launch fails, the task view
 * is told instead.
 */
package com.oplus.quickstep.shortcuts

import android.view.View
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.R
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.views.TaskView.TaskIdAttributeContainer
import com.oplus.quickstep.utils.OplusTaskUtils
import java.util.function.Consumer

class OplusPinShortcut (activity: BaseDraggingActivity, taskContainer: TaskIdAttributeContainer):
    RecentShortcut<BaseDraggingActivity>(R.drawable.ic_oplus_task_shortcut_pin,
    R.string.recent_task_option_pin, activity, taskContainer.itemInfo, taskContainer.taskView) {
    private val taskView = taskContainer.taskView

    companion object {
        /**
         * Launch-result callback: the task id is read when the result arrives, and pinning is
         * skipped if the view holds no task at that moment.
         */
        private fun runPinAction(shortcut: OplusPinShortcut, success: Boolean) {
            if (success) {
                if (shortcut.taskView.task != null) {
                    SystemUiProxy.INSTANCE[shortcut.mTarget].startScreenPinning(
                        shortcut.taskView.task!!.key.id)
                }
            } else {
                shortcut.taskView.notifyTaskLaunchFailed(TAG)
            }

        }

        private const val TAG = "Pin"
    }

    override fun onClick(view: View) {

        // Returns early when OplusTaskUtils reports a quick click, so a burst of taps does not
        // launch and pin the task again.
        if (OplusTaskUtils.isQucikClick()) {
            return
        }

        // Pin the task to the screen once it has been launched
        val listener = Consumer<Boolean> { success -> runPinAction(this, success) }
        taskView.launchTask(listener)
        // The menu is cleared right after the launch request, without waiting for the result
        // callback.
        clearMenuView(true)
    }
}
