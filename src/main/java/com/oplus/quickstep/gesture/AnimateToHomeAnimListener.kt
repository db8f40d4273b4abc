/*
 * Listens to the animation that carries a swiped-up app window back to home and moves the swipe-up
 * handler through the end of the gesture. Start and end tell the handler that the window animation
 * began or ended, keyed by getAnimationId(). On success, the gesture state is set to
 * STATE_END_TARGET_ANIMATION_FINISHED at once, or later through a callback when the anim
 * controller refuses to finish recents yet. Without a recents animation controller, cancel and
 * success reset the handler instead.
 */
package com.oplus.quickstep.gesture

import android.animation.Animator
import com.android.common.debug.DebugLogPUtils
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.GestureState
import com.android.quickstep.SwipeUpAnimationLogic
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusAnimManager

class AnimateToHomeAnimListener(
    private val handler: OplusBaseSwipeUpHandler<*, *, *>,
    private val homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
) : AnimationSuccessListener() {
    override fun onAnimationCancel(animation: Animator?) {
        super.onAnimationCancel(animation)
        LogUtils.d(
            "",
            handler.TAG,
            "createAnimateToHome onAnimationCancel(), #" + getAnimationId() +
                ", OplusBaseSwipeUpHandler.hashCode=" + handler.hashCode() +
                ", mRecentsAnimationController=" + handler.mRecentsAnimationController
        )
        // A live controller means there is a gesture to finish, so the state is advanced; with
        // none there is nothing to finish and the handler is reset.
        if (handler.mRecentsAnimationController != null) {
            handler.mGestureState.setState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED)
        } else {
            handler.reset()
        }
    }

    override fun onAnimationEnd(animation: Animator?) {
        LogUtils.d("", handler.TAG, "createAnimateToHome onAnimationEnd(), #" + getAnimationId())
        // The between-end-and-finish flag is set only when the handler marked this as a to-home
        // animation.
        if (handler.toHomeAnim) {
            OplusAnimManager.getAnimController().setBetweenTransitionEndAndFinish(true)
        }

        val controller = TaskbarUtils.getTaskbarLauncherStateController()
        controller?.iconAlignmentRunnerInterface?.onAppCloseAnimEnd("animate_to_home_end")

        // The id from getAnimationId() lets the handler match this end to the start reported in
        // onAnimationStart.
        handler.onWindowAnimationEnd(getAnimationId())
        super.onAnimationEnd(animation)

        DebugLogPUtils.debugLogP("HM_APP_GAP", "launcher", ".activity_exit_gesture", " end")
    }

    override fun onAnimationStart(animation: Animator?) {
        LogUtils.d("", handler.TAG, "createAnimateToHome onAnimationStart(), #" + getAnimationId())

        DebugLogPUtils.debugLogP("HM_APP_GAP", "launcher", ".activity_exit_gesture", " begin")
        handler.onWindowAnimationStart()
    }

    override fun onAnimationSuccess(animator: Animator?) {
        LogUtils.d(
            "",
            handler.TAG,
            "createAnimateToHome onAnimationSuccess(), #" + getAnimationId() +
                "  mRecentsAnimationController=null " + (handler.mRecentsAnimationController == null) +
                ", mGestureState=" + handler.mGestureState.hashCode()
        )
        // Returning after reset keeps the state and deferral steps below from running without a
        // controller.
        if (handler.mRecentsAnimationController == null) {
            handler.reset()
            return
        }

        // A null at any link of this chain leaves appToHomeAnim null, which the check below treats
        // as nothing to wait for.
        val appToHomeAnim = homeAnimationFactory.getAnimRecord()?.animatorSet?.rectFSpringAnim

        LogUtils.d("", handler.TAG, "createAnimateToHome onAnimationSuccess(), appToHomeAnim=null  " + (appToHomeAnim == null))

        // Recents finish immediately when there is no spring animation or the controller allows it
        // for this animation id; otherwise the state change is deferred.
        if (appToHomeAnim == null || OplusAnimManager.getAnimController()
                .canFinishRecentsAnim(appToHomeAnim, getAnimationId())
        ) {
            handler.mGestureState.setState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED)
        } else {
            LogUtils.i("", handler.TAG, "Cannot finish recents now, delay it")
            // Mark the state of RecentsAnim to be delayed
            OplusAnimManager.getMultiAppAnimMergeHelper().setRecentsAnimEndState(
                false, "recents delay finish."
            )
            // Register a callback to delay finish recents.
            OplusAnimManager.getAnimController().setRecentsAnimFinishCallback {
                markRecentsAnimationFinished(handler)
            }
        }
    }

    companion object {
        /**
         * Runs from the deferred callback: it sets the finished gesture state, then marks the
         * recents end state true, pairing the false mark set when the finish was delayed.
         */
        private fun markRecentsAnimationFinished(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            handler.mGestureState.setState(
                GestureState.STATE_END_TARGET_ANIMATION_FINISHED
            )
            // Mark the state of RecentsAnim to be completed
            OplusAnimManager.getMultiAppAnimMergeHelper().setRecentsAnimEndState(
                true, "recents delay finish end."
            )
        }
    }
}
