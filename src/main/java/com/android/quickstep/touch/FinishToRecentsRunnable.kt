/*
 * Runs when an interrupted to-recents gesture must end, either marking the animation record or
 * finishing the animation through the controller.
 */
package com.android.quickstep.touch

import com.android.common.util.AppFeatureUtils
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler

class FinishToRecentsRunnable(
    private val toRecentsAnimRecord: ToRecentsAnimationRecord?,
    private val controller: TaskViewInterruptAnimTouchController,
    private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
    private val activityInterface: BaseActivityInterface<*, *>
) : Runnable {
    override fun run() {
        // With the interrupt spring feature on and a record present, only flag 1 is added and the
        // controller's finish is skipped; otherwise the animation is finished.
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            if (toRecentsAnimRecord != null) {
                toRecentsAnimRecord.addDetectedInteractionFlag(1)
                return
            }
        }
        controller.finishToRecentsAnimation(swipeUpHandler, activityInterface)
    }
}
