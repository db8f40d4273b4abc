/*
 * Turns a menu-button press made during the task view interrupt animation into a delayed menu
 * click on the touched TaskView. accept posts the click to the main executor. When a task
 * animation manager is present, the click waits until the recents animation really finishes. In
 * every path the click goes through the recents view's interrupt spring controller, which runs it
 * after the tile-to-stack animation if needed.
 */
package com.android.quickstep.touch

import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import java.util.function.Consumer

class MenuClickRunnableConsumer(
    private val touchedTaskView: TaskView,
    private val controller: TaskViewInterruptAnimTouchController
) : Consumer<TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable> {
    override fun accept(startRunnable: TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable) {
        // Posting runs the click later on the main executor instead of inside the caller's call.
        Executors.MAIN_EXECUTOR.post {
            runMenuClick(
                controller,
                touchedTaskView
            )
        }
    }

    companion object {
        fun runAfterTileToStack(
            controller: TaskViewInterruptAnimTouchController,
            view: TaskView
        ) {
            // Because of the safe calls, no click happens at all if recentsView or
            // interruptSpringCtrl is null.
            controller.recentsView?.interruptSpringCtrl?.executeAfterTileToStackAnimIfNeeded {
                controller.recentsView?.performMenuButtonClick(
                    view
                )
            }
        }

        private fun runMenuClick(controller: TaskViewInterruptAnimTouchController, view: TaskView) {
            LogUtils.i(
                "TaskViewInterruptAnimTouchController",
                "tryCreateMenuClickRunnable: Menu button clicked during interrupt anim: $view"
            )
            // Both the service instance and its manager can be null, and in either case the click
            // does not wait for the recents animation to finish.
            val taskAnimationManager = OplusBaseTouchInteractionService.instance?.mTaskAnimationManager
            if (taskAnimationManager != null) {
                // Wait until the recents animation has really finished before clicking the menu
                taskAnimationManager.runOnceOnRecentsAnimRealFinish {
                    runAfterTileToStack(
                        controller,
                        view
                    )
                }
            } else {
                // This is the same action as runAfterTileToStack, run without waiting for the
                // recents animation.
                controller.recentsView?.interruptSpringCtrl?.executeAfterTileToStackAnimIfNeeded {
                    controller.recentsView?.performMenuButtonClick(
                        view
                    )
                }
            }
        }
    }
}
