/*
 * Bridges the end of a launch animation to the launcher's NORMAL state. It only acts if
 * onAnimationStart has set isStarted first. In that case onAnimationEnd tells the pending
 * animation's playback controller that the animation has ended. It then finishes the recents
 * animation with a completion runnable that moves the state manager to NORMAL without animating.
 */
package com.android.quickstep;

import android.animation.Animator;

import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.NullableAnimatorListenerAdapter;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.statemanager.StateManager;
import com.android.quickstep.views.RecentsView;

class GoToNormalStateAnimListener extends NullableAnimatorListenerAdapter {

    final PendingAnimation pendingAnimation;
    final RecentsView recentsView;
    final StateManager stateManager;
    /**
     * Set only by onAnimationStart and never cleared here, so after one real start every later end
     * callback runs the finish path again.
     */
    private boolean isStarted = false;

    public GoToNormalStateAnimListener(PendingAnimation pendingAnimation, RecentsView recentsView,
            StateManager stateManager) {
        this.pendingAnimation = pendingAnimation;
        this.recentsView = recentsView;
        this.stateManager = stateManager;
    }

    // Entry point for the runnable passed to finishRecentsAnimation.
    public static void goToNormalState(StateManager stateManager) {
        goToNormalStateBody(stateManager);
    }

    private static void goToNormalStateBody(StateManager stateManager) {
        stateManager.goToState(LauncherState.NORMAL, false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // An end callback with no start before it does nothing, so neither the controller's end
        // dispatch nor the recents finish can run for an animation that never began.
        if (!this.isStarted) {
            return;
        }
        this.pendingAnimation.createPlaybackController().dispatchOnEnd();
        // The NORMAL switch sits inside the completion runnable, so it happens after the recents
        // animation has finished and not straight after the end dispatch.
        this.recentsView.finishRecentsAnimation(false, () -> goToNormalState(this.stateManager));
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.isStarted = true;
    }
}
