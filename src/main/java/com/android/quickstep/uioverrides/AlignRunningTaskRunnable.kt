/*
 * Hands a still-running recents spring over to a pending animation. When the swipe-up handler's
 * record has its rect spring animation running, the record gets interaction flag 4 and the applied
 * view's interrupt spring controller is asked for an aligning animation. If one comes back, it is
 * queued on the pending animation, the show action runs and the record's animator set is ended. An
 * end listener later clears the flag, stops the gesture, targets HOME and cancels a running scale
 * animator. The running task view id is reset whenever a running spring record was found.
 */
package com.android.quickstep.uioverrides

import com.android.launcher3.anim.PendingAnimation
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.GestureState
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler

import java.util.function.Consumer

class AlignRunningTaskRunnable(
    private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
    private val applyView: LauncherRecentsView,
    private val recentsView: LauncherRecentsView,
    private val pendingAnimation: PendingAnimation,
    private val showRunningTaskAction: Runnable
) : Runnable {

    override fun run() {
        val toRecentsAnimRecord = swipeUpHandler.toRecentsAnimRecord ?: return
        val toRecentsAnimationRecord = toRecentsAnimRecord.takeIf { it.isRectFSpringAnimRunning }
            ?: return
        toRecentsAnimationRecord.addDetectedInteractionFlag(4)
        val alignRunningTaskViewWithAnimation =
            applyView.recentInterruptSpringCtrl.alignRunningTaskViewWithAnimation(
                toRecentsAnimationRecord
            )
        // When no aligning animation is returned, the flag set above stays on the record, because
        // only the end listener clears it.
        if (alignRunningTaskViewWithAnimation != null) {
            pendingAnimation.add(alignRunningTaskViewWithAnimation)
            showRunningTaskAction.run()
            toRecentsAnimationRecord.animatorSet.end(4)
            pendingAnimation.addEndListener(object : Consumer<Boolean> {
                override fun accept(b: Boolean) {
                    toRecentsAnimationRecord.clearDetectedInteractionFlag(4)
                    recentsView.mOrientationState.setGestureActive(false)
                    recentsView.oplusSwipeUpHandler?.gestureState
                        ?.setEndTarget(GestureState.GestureEndTarget.HOME)
                    // takeIf gives null for a stopped scale animator, so cancel is only called on
                    // one that is running.
                    val scaleAnim = recentsView.recentInterruptSpringCtrl.recentsViewScaleAnimator
                        .takeIf { it.isRunning }
                    scaleAnim?.cancel()
                }
            })
        }
        recentsView.resetRunningTaskViewId()
    }

}
