/*
 * Tracks a swipe animation into a floating window or mini window, keeping the zoom-window package,
 * the swipe handler and the home animation in step. Start records the running task's package with
 * IconUtils, marks the handler as being in a floating window and hides recents. Success finishes
 * the home animation and reports that the swipe home is complete. Cancel and end both clear the
 * package, notify the home animation factory and close the GESTURE_TO_ZOOM_WINDOW trace.
 */
package com.oplus.quickstep.gesture

import android.animation.Animator
import com.android.common.util.IconUtils
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.quickstep.SwipeUpAnimationLogic
import com.oplus.quickstep.utils.TracePrintUtil

/**
 * Title: FloatOrMiniWindowAnimationListener
 * Description: Monitor the status of the animation effects of
 * floating-window and mini-window
 */
class FloatOrMiniWindowAnimationListener(
    private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
    private val homeAnim: AnimatorPlaybackController,
    private val homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
) : AnimationSuccessListener() {

    companion object {
        internal fun resetRecentsTaskVisuals(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
            swipeUpHandler.run {
                mRecentsView?.let {
                    it.resetTaskVisuals()
                }
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        homeAnimationFactory.onCancel(animationId)
        IconUtils.resetZoomWindowPackage()
        // This marks the run as cancelled, so the end callback that follows skips
        // onAnimationSuccess.
        super.onAnimationCancel(animation)
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_TO_ZOOM_WINDOW)
    }

    override fun onAnimationEnd(animation: Animator?) {
        IconUtils.resetZoomWindowPackage()
        homeAnimationFactory.onEnd(animationId)
        swipeUpHandler.onWindowAnimationEnd(animationId)
        // For a run that was not cancelled, this call triggers onAnimationSuccess after the
        // factory and the handler have been told that the animation ended.
        super.onAnimationEnd(animation)
        swipeUpHandler.mActivityInterface.resetForceHideBackArrow()
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_TO_ZOOM_WINDOW)
    }

    override fun onAnimationStart(animation: Animator) {
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.GESTURE_TO_ZOOM_WINDOW)

        // If any link in the chain from the recents view to the package name is missing, null is
        // passed.
        IconUtils.setZoomWindowPackage(
            swipeUpHandler.mRecentsView?.runningTaskView?.task?.packageName
        )
        swipeUpHandler.isInfloatingWindow = true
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
