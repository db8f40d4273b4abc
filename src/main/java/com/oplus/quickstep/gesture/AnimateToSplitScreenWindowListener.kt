/*
 * Listens to the animation that turns the swiped app into a zoom window and keeps the handler,
 * icon state and tracing in step with it. Start opens a GESTURE_TO_ZOOM_WINDOW trace that cancel
 * and end both close. It also records the running task's package in IconUtils, which cancel and
 * end clear again. Success ends the home animation player and resets recents task visuals on a
 * later post.
 */
package com.oplus.quickstep.gesture

import android.animation.Animator
import com.android.common.util.IconUtils
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.quickstep.SwipeUpAnimationLogic
import com.oplus.quickstep.utils.TracePrintUtil

class AnimateToSplitScreenWindowListener(
    private val handler: OplusBaseSwipeUpHandler<*, *, *>,
    private val homeAnim: AnimatorPlaybackController,
    private val homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
) : AnimationSuccessListener() {

    override fun onAnimationCancel(animation: Animator?) {
        homeAnimationFactory.onCancel(getAnimationId())
        IconUtils.resetZoomWindowPackage()
        super.onAnimationCancel(animation)

        TracePrintUtil.asyncTraceEnd(
            TracePrintUtil.Type.GESTURE_TO_ZOOM_WINDOW
        )
    }

    override fun onAnimationEnd(animation: Animator?) {
        IconUtils.resetZoomWindowPackage()
        homeAnimationFactory.onEnd(getAnimationId())
        handler.onWindowAnimationEnd(getAnimationId())
        super.onAnimationEnd(animation)
        handler.mActivityInterface.resetForceHideBackArrow()

        TracePrintUtil.asyncTraceEnd(
            TracePrintUtil.Type.GESTURE_TO_ZOOM_WINDOW
        )
    }

    override fun onAnimationStart(animation: Animator?) {
        TracePrintUtil.asyncTraceBegin(
            TracePrintUtil.Type.GESTURE_TO_ZOOM_WINDOW
        )
        // The input consumer proxy is destroyed before the window animation takes over.
        handler.mInputConsumerProxy.destroy()
        // Any null link gives a null package name, which is passed to IconUtils as it is.
        val packageName = handler.mRecentsView
            ?.runningTaskView?.task?.packageName
        IconUtils.setZoomWindowPackage(packageName)
        handler.isInfloatingWindow = true
        // Alpha 0 makes the recents view fully transparent while the zoom window animates.
        handler.mRecentsView?.let { rv ->
            rv.alpha = 0f
        }
        // Only start is dispatched to homeAnim here; its player is ended in onAnimationSuccess.
        homeAnim.dispatchOnStart()
        handler.onWindowAnimationStart()
    }

    override fun onAnimationSuccess(animator: Animator?) {
        homeAnim.animationPlayer.end()

        if (handler.mRecentsView != null) {
            // Posting defers the visual reset to the view's queue rather than running it inside
            // this callback.
            handler.mRecentsView?.post {
                resetRecentsTaskVisuals(handler)
            }
        }
        handler.maybeUpdateRecentsAttachedState(false)
        handler.mActivityInterface.onSwipeUpToHomeComplete(handler.mDeviceState)
    }

    companion object {
        /**
         * Resets the task visuals of the handler's recents view, if there is one.
         */
        private fun resetRecentsTaskVisuals(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            handler.mRecentsView?.resetTaskVisuals()
        }
    }
}
