/*
 * When grid recents is enabled, copies the grid app-to-recents X translation computed by the
 * handle's TaskViewSimulator onto the TaskView children of the handler's recents view, then logs
 * the value if info logging is on.
 */
package com.oplus.quickstep.gesture

import com.android.launcher.AnimationLogger
import com.android.quickstep.RemoteTargetGluer
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig

class SetAppToRecentsTranslationRunnable(
    private val handle: RemoteTargetGluer.RemoteTargetHandle,
    private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
) : Runnable {
    override fun run() {
        if (OplusGridRecentsConfig.isEnable()) {
            val gridTasksAppToRecentsTranslationX = handle.taskViewSimulator.gridTasksAppToRecentsTranslationX
            // A zero translation skips both the loop and the log, so children keep whatever
            // translation they already had.
            if (gridTasksAppToRecentsTranslationX != 0F) {
                val recentsView = swipeUpHandler.getRecentsView()
                if (recentsView != null) {
                    // Only direct children are visited and non-TaskView children are skipped;
                    // every TaskView gets the same value.
                    for (i in 0 until recentsView.childCount) {
                        val child = recentsView.getChildAt(i)
                        if (child is TaskView) {
                            child.setAppToRecentsTranslationX(gridTasksAppToRecentsTranslationX)
                        }
                    }
                }
                // Logging runs even when the recents view is null and no child was updated.
                if (LogUtils.isLoggableInfo()) {
                    AnimationLogger.log("superOnRecentsAnimationStart setAppToRecentsTranslationX=",
                        gridTasksAppToRecentsTranslationX, swipeUpHandler.TAG)
                }
            }
        }
    }
}
