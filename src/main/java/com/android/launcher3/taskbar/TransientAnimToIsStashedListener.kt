/*
 * Records a stash animation's progress as states on a shared MultiStateCallback. Start clears
 * every stash state and then sets START. Success sets SUCCESS only if START is present, and cancel
 * sets CANCELED.
 */
package com.android.launcher3.taskbar

import android.animation.Animator
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.taskbar.TaskbarLauncherStateController.STATE_STASH_ALL_STATES
import com.android.launcher3.taskbar.TaskbarLauncherStateController.STATE_STASH_ANIMATION_CANCELED
import com.android.launcher3.taskbar.TaskbarLauncherStateController.STATE_STASH_ANIMATION_START
import com.android.launcher3.taskbar.TaskbarLauncherStateController.STATE_STASH_ANIMATION_SUCCESS
import com.android.quickstep.MultiStateCallback

class TransientAnimToIsStashedListener(
    private val iconAlignmentStateCallback: MultiStateCallback
) : AnimationSuccessListener() {
    override fun onAnimationSuccess(animator: Animator) {
        // Success is recorded only while START is present; otherwise the states are left
        // unchanged.
        if (iconAlignmentStateCallback.hasStates(STATE_STASH_ANIMATION_START)) {
            iconAlignmentStateCallback.setState(STATE_STASH_ANIMATION_SUCCESS)
        }
    }

    override fun onAnimationStart(animation: Animator) {
        // Clearing first drops SUCCESS or CANCELED left over from an earlier run, so the states
        // describe only this run.
        iconAlignmentStateCallback.clearState(STATE_STASH_ALL_STATES)
        iconAlignmentStateCallback.setState(STATE_STASH_ANIMATION_START)
    }

    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        // CANCELED is added while START stays set.
        iconAlignmentStateCallback.setState(STATE_STASH_ANIMATION_CANCELED)
    }
}
