/*
 * Keeps the swipe handler and the home animation in step with a window animation shown on an
 * external screen. On start it opens an async trace, hides the recents view and starts the home
 * animation controller. On success it jumps the home animation to its end, detaches recents and
 * reports that the swipe home is complete. On end it notifies the handler and closes the trace.
 */
package com.oplus.quickstep.gesture

import android.animation.Animator
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.oplus.quickstep.utils.TracePrintUtil

/**
 * Title: ExternalScreenAnimationListener
 * Description: Response to external-screen animation
 */
class ExternalScreenAnimationListener(
    private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
    private val homeAnim: AnimatorPlaybackController,
) : AnimationSuccessListener() {

    companion object {
        /**
         * Does nothing when the handler has no recents view.
         */
        internal fun resetRecentsTaskVisuals(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            swipeUpHandler.run {
                mRecentsView?.let {
                    it.resetTaskVisuals()
                }
            }
        }
    }

    override fun onAnimationEnd(animation: Animator?) {
        swipeUpHandler.onWindowAnimationEnd(animationId)
        // The superclass end callback is what calls onAnimationSuccess for a run that was not
        // cancelled, so the success steps happen after onWindowAnimationEnd and before the
        // back-arrow reset.
        super.onAnimationEnd(animation)
        swipeUpHandler.mActivityInterface.resetForceHideBackArrow()
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_TO_ONE_PUTT)
    }

    override fun onAnimationStart(animation: Animator) {
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.GESTURE_TO_ONE_PUTT)
        swipeUpHandler.mRecentsView?.let {
            it.alpha = 0f
        }
        homeAnim.dispatchOnStart()
        swipeUpHandler.onWindowAnimationStart()
    }

    override fun onAnimationSuccess(animator: Animator) {
        homeAnim.animationPlayer.end()
        swipeUpHandler.mRecentsView?.post { resetRecentsTaskVisuals(swipeUpHandler) }
        swipeUpHandler.maybeUpdateRecentsAttachedState(false)
        swipeUpHandler.mActivityInterface.onSwipeUpToHomeComplete(swipeUpHandler.mDeviceState)
    }
}
