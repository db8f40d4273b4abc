/*
 * Reverse-opens the touched task view as a single window. When the pending runnable is valid, it
 * detaches recents input, animates the view toward the last task, runs the reverse-start action
 * and starts the shared animator set. If the window spring is then absent or not running, it falls
 * back to the controller's plain launch. An invalid runnable goes straight to that fallback, and
 * both paths record the task click.
 */
package com.android.quickstep.touch

import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.views.TaskView
import com.android.statistics.RecentStatisticsRecorder
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import java.util.function.Consumer

/**
 * Reverse-opens the touched task view as a single task, falling back to a normal launch on failure.
 */
class ReverseOpenSingleTaskConsumer(
    private val touchedTaskView: TaskView,
    private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
    private val controller: TaskViewInterruptAnimTouchController,
    private val toLastTaskAnimSet: MultiAnimatorSet,
    private val toRecentsAnimRecord: AnimationRecord,
    private val startReverseAnim: Runnable,
    private val taskAnimationManager: TaskAnimationManager
) : Consumer<TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable> {

    override fun accept(startRunnable: TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable) {
        val pendingAnimValid = startRunnable.isValid
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "TaskViewInterruptAnimTouchController",
                "TaskView single reverse opening...pendingAnimValid:$pendingAnimValid, tv:$touchedTaskView"
            )
        }

        if (pendingAnimValid) {
            // Stop consuming input for the recents animation
            val inputProxy = swipeUpHandler.mInputConsumerProxy
            if (inputProxy != null) {
                inputProxy.destroy()
            }
            // Disabling the recents input consumer follows the proxy teardown; the ?. skips it
            // when no recents animation controller is present.
            swipeUpHandler.getRecentsAnimationController()?.disableInputConsumer()

            // The task view animation is set up before the reverse action runs and before the set
            // is started.
            controller.animateTaskViewToLastTask(touchedTaskView, toLastTaskAnimSet, toRecentsAnimRecord)

            startReverseAnim.run()
            // Start the window spring animation unless it is already idle
            if (toLastTaskAnimSet.rectFSpringAnim == null || !toLastTaskAnimSet.rectFSpringAnim!!.isNotRunning()) {
                // A null spring also reaches this block; the two ?. calls then do nothing and only
                // start() runs. InterruptSceneSet.get(false) supplies the launch-task window
                // params applied here.
                toLastTaskAnimSet.rectFSpringAnim?.setAnimParams(
                    RecentInterruptAnimConfig.InterruptSceneSet.get(false).launchTask.windowAnimParams
                )
                toLastTaskAnimSet.rectFSpringAnim?.updateSpringParam()
                toLastTaskAnimSet.start()
            }
            // Checked after start(). A null spring, or one that is still idle, means the window
            // did not animate, so the task is launched normally. Example: with a null spring the
            // set is started above and this fallback still runs.
            if (toLastTaskAnimSet.rectFSpringAnim == null || toLastTaskAnimSet.rectFSpringAnim!!.isNotRunning()) {
                LogUtils.i(
                    "TaskViewInterruptAnimTouchController",
                    "single reverse open window failed, fallback launchTaskAnimated, isReverseToOpen=${toLastTaskAnimSet.rectFSpringAnim?.isReverseToOpen()}, isNotRunning=${toLastTaskAnimSet.rectFSpringAnim?.isNotRunning()}"
                )
                controller.launchSingleReverseOpenFallback(taskAnimationManager, swipeUpHandler, touchedTaskView)
            }
        } else {
            controller.launchSingleReverseOpenFallback(taskAnimationManager, swipeUpHandler, touchedTaskView)
        }
        // The click is recorded on both branches, after the animation or the fallback has been
        // started.
        RecentStatisticsRecorder.updateTaskClickRecord(touchedTaskView)
    }
}
