/*
 * Once the screenshot is ready, tags the to-recents record with the given interaction state. If an
 * alignment animation for the running task view is produced, it starts that animation and the
 * optional show action. It then finishes the to-recents animation. The finally block clears the
 * handler's waiting-for-screenshot flag even if a step throws.
 */
package com.android.quickstep.touch

import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler

/**
 * Finishes the to-recents animation once the screenshot has been captured.
 */
class ScreenshotCapturedRunnable(
    private val toRecentsAnimRecord: ToRecentsAnimationRecord?,
    private val controller: TaskViewInterruptAnimTouchController,
    private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
    private val activityInterface: BaseActivityInterface<*, *>,
    private val state: Int,
    private val showRunningTaskAction: Runnable?
) : Runnable {
    override fun run() {
        try {
            if (toRecentsAnimRecord != null) {
                toRecentsAnimRecord.addDetectedInteractionFlag(state)
                val retRec = controller.recentsView?.recentInterruptSpringCtrl
                    ?.alignRunningTaskViewWithAnimation(toRecentsAnimRecord)
                // With no recents view or no alignment result, the show action is skipped, but
                // finishing still proceeds.
                if (retRec != null) {
                    retRec.start()
                    showRunningTaskAction?.run()
                }
            }
            controller.finishToRecentsAnimation(swipeUpHandler, activityInterface)
        } finally {
            swipeUpHandler.setPendingFinishToRecentsWaitingScreenshot(false)
        }
    }
}
