/*
 * Listens to the split-window animation back to home. At start it can hide the recents view and
 * tells the CPU booster that a window animation is running. At end it calls super first, which for
 * an uncancelled run dispatches onAnimationSuccess before the home animation factory is ended and
 * the once-gesture controller is cleared. On success it sends the booster's end notice, deferring
 * it until the workspace page transition ends if one is in progress.
 */
package com.oplus.quickstep.gesture

import android.animation.Animator
import com.android.launcher3.Launcher
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.quickstep.SwipeUpAnimationLogic
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.utils.OplusAnimManager
import kotlin.jvm.internal.Ref

class SplitWindowAnimationToHomeListener(
    private val forceInvisibleRecentsView: Ref.BooleanRef,
    private val handler: OplusBaseSwipeUpHandler<*, *, *>,
    private val homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
) : AnimationSuccessListener() {

    override fun onAnimationStart(animation: Animator?) {
        // The Ref is read when the animation starts, so its value can be set after this listener
        // is built.
        if (forceInvisibleRecentsView.element)
            handler.mRecentsView?.alpha = 0f //hide recents view when animation started

        // notify animate state
        LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, true)
    }

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        // The factory is ended on every finish, cancelled or not, and only after success handling
        // has run.
        homeAnimationFactory.onEnd(animationId)
        OplusAnimManager.getAnimController().setOnceGestureProcessing(null)
    }

    /**
     * Called when the animation finishes successfully.
     */
    override fun onAnimationSuccess(animator: Animator?) {
        // notify windowAnimate end
        if (handler.mActivity is Launcher && (handler.mActivity as Launcher).workspace.isPageInTransition) {
            (handler.mActivity as Launcher).workspace.addPageTransitionEndCallback("OplusBaseSwipeUpHandler#createSplitWindowAnimationToHome#onAnimationSuccess") {
                // If the workspace is mid page transition, the end notice waits for the
                // transition-end callback. Otherwise the else branch sends it immediately.
                LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, false)
            }
        } else {
            LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, false)
        }
    }
}
