/*
 * Decides on the main thread how to open the touched task view for a pending-animation start
 * runnable. When the pending animation is valid, it first tries the card-first launch helper;
 * otherwise it caches local transition info and launches the task with logging start and end
 * callbacks. When the pending animation is invalid, it uses the default animated launch. If a
 * TaskAnimationManager exists, that launch waits until the recents animation really finishes. The
 * task click is recorded for statistics straight away, before the posted work runs.
 */
package com.android.quickstep.touch

import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.views.TaskView
import com.android.statistics.RecentStatisticsRecorder
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.integration.LocalTransInfo
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.OplusAnimManager
import java.util.function.Consumer

/**
 * Starts the multi reverse-open of the touched task view on the main thread.
 */
class ReverseAnimStartConsumer(
    private val touchedTaskView: TaskView,
    private val controller: TaskViewInterruptAnimTouchController,
    private val taskAnimationManager: TaskAnimationManager?,
    private val toRecentsAnimRecord: AnimationRecord,
    private val activityInterface: BaseActivityInterface<*, *>,
    private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>
) : Consumer<TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable> {

    override fun accept(startRunnable: TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable) {
        // The whole decision is posted, so accept returns before any launch begins.
        Executors.MAIN_EXECUTOR.post(Runnable {
            var pendingAnimValid = false
            // On panoramic-fold devices, touching a floating-window task view makes the pending
            // animation invalid even when the runnable itself reports valid.
            if (PanoramaUtil.supportPanoramicFold()) {
                pendingAnimValid = !startRunnable.isTouchFloatWindowTaskView(touchedTaskView)
                        && startRunnable.isValid
            } else {
                pendingAnimValid = startRunnable.isValid
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "TaskViewInterruptAnimTouchController",
                    "TaskView multi reverse opening...pendingAnimValid:$pendingAnimValid, tv:$touchedTaskView" +
                            ", touchFloatWindowTaskView:${startRunnable.isTouchFloatWindowTaskView(touchedTaskView)}"
                )
            }
            // The card-first path needs a non-null TaskAnimationManager. The short-circuit &&
            // calls runCardFirstThenLaunch only after shouldRunCardFirstLaunch passes and the
            // manager exists. A true result ends the posted work here.
            if (pendingAnimValid) {
                // Tile card-first launch path, if applicable
                if (SlideUpInterruptManager.interruptHelper.shouldRunCardFirstLaunch(
                        true,
                        controller.recentsView
                    ) &&
                    taskAnimationManager != null &&
                    SlideUpInterruptManager.interruptHelper.runCardFirstThenLaunch(
                        touchedTaskView,
                        toRecentsAnimRecord,
                        activityInterface,
                        swipeUpHandler,
                        taskAnimationManager
                    )
                ) {
                    LogUtils.i("TaskViewInterruptAnimTouchController", "multiReverseOpen: tile card-first launch path")
                    return@Runnable
                }
                // Transition info for the touched view is cached before launchTask is called.
                OplusAnimManager.getAnimController().cacheLocalTransInfo(
                    LocalTransInfo(touchedTaskView, null, null, true)
                )
                // The animation id is read once and given to both callbacks, so their logs point
                // to the same to-recents record.
                val animationId = toRecentsAnimRecord.animationId
                touchedTaskView.launchTask(
                    ReverseOpenLaunchStartedConsumer(animationId, swipeUpHandler),
                    ReverseOpenLaunchEndedConsumer(animationId)
                )
            } else {
                // Without a manager there is nothing to wait for, so the else branch launches at
                // once.
                if (taskAnimationManager != null) {
                    controller.runOnceOnRecentsAnimRealFinish(
                        taskAnimationManager, swipeUpHandler, true
                    ) { touchedTaskView.launchTaskAnimated() }
                } else {
                    touchedTaskView.launchTaskAnimated()
                }
            }
        })
        // Runs on the calling thread, before the posted block executes.
        RecentStatisticsRecorder.updateTaskClickRecord(touchedTaskView)
    }
}
