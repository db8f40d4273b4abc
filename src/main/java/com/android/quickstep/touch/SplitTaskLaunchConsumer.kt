/*
 * Handles a click on a split task during the interrupt animation by finishing the to-recents
 * animation and launching the touched task. accept posts all the work to the main executor. The
 * controller finishes the animation first. The task is then launched with animation once the
 * recents animation really finishes, or at once if no task animation manager exists, and the click
 * is recorded for statistics.
 */
package com.android.quickstep.touch

import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.views.TaskView
import com.android.statistics.RecentStatisticsRecorder
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import java.util.function.Consumer

class SplitTaskLaunchConsumer(
    private val touchedTaskView: TaskView,
    private val controller: TaskViewInterruptAnimTouchController,
    private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
    private val activityInterface: BaseActivityInterface<*, *>
) : Consumer<TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable> {
    override fun accept(startRunnable: TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable) {
        Executors.MAIN_EXECUTOR.post {
            LogUtils.i(
                "TaskViewInterruptAnimTouchController",
                "Split task click, finish recents anim and launch: $touchedTaskView"
            )
            // The finish is requested before the launch is queued or run, so the launch always
            // follows it.
            controller.finishToRecentsAnimation(swipeUpHandler, activityInterface)
            val taskAnimationManager = OplusBaseTouchInteractionService.instance?.mTaskAnimationManager
            if (taskAnimationManager != null) {
                taskAnimationManager.runOnceOnRecentsAnimRealFinish {
                    launchTask(
                        touchedTaskView
                    )
                }
            } else {
                launchTask(touchedTaskView)
            }
            // The record is updated right after the launch is queued, so when there is a manager
            // it can be written before the task actually launches.
            RecentStatisticsRecorder.updateTaskClickRecord(touchedTaskView)
        }
    }

    companion object {
        /**
         * Both the waiting path and the immediate path call this, so they start the same animated
         * launch.
         */
        private fun launchTask(view: TaskView) {
            view.launchTaskAnimated()
        }
    }
}
