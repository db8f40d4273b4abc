/*
 * Handles a window animation back to the home screen. It raises the CPU booster's window-animation
 * hint at start and clears it at end, and it starts the home animation controller along with the
 * window animation. On success it jumps that controller to its end, resets the recents task
 * visuals in a later post, detaches recents and reports that the swipe home is complete. Unlike
 * the other gesture listeners, it does not call the handler's window-animation start and end
 * hooks.
 */
package com.oplus.quickstep.gesture

import android.animation.Animator
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.quickstep.SwipeUpAnimationLogic
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster

/**
 * Title: HomeAnimationListener
 * Description: Response to animation to home-screen
 */
class HomeAnimationListener(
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

    override fun onAnimationEnd(animation: Animator) {
        // Calling super first runs onAnimationSuccess for a run that was not cancelled, before the
        // end log and the factory's onEnd.
        super.onAnimationEnd(animation)
        LogUtils.d(swipeUpHandler.TAG, "createWindowAnimToClientHome onAnimationEnd")
        homeAnimationFactory.onEnd(animationId)
        swipeUpHandler.mActivityInterface.resetForceHideBackArrow()
        LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, false)
    }

    override fun onAnimationStart(animation: Animator) {
        LogUtils.d(
            swipeUpHandler.TAG,
            "#${animationId} createWindowAnimToClientHome onAnimationStart"
        )
        LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, true)
        homeAnim.dispatchOnStart()
    }

    override fun onAnimationSuccess(animator: Animator) {
        homeAnim.animationPlayer.end()
        // Posting defers the visual reset to the recents view's message queue; when there is no
        // recents view, nothing is reset.
        swipeUpHandler.mRecentsView?.post {
            resetRecentsTaskVisuals(swipeUpHandler)
        }
        swipeUpHandler.maybeUpdateRecentsAttachedState(false)
        swipeUpHandler.mActivityInterface.onSwipeUpToHomeComplete(swipeUpHandler.mDeviceState)
    }

}
