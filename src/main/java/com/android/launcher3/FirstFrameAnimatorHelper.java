/*
 * Pauses an animator as soon as it starts, forces a redraw of the one view given at construction,
 * and on that view's next draw puts the animator back to its starting play time and resumes it, so
 * no frames elapse before the view is drawn. addTo can be called for many animators, and they all
 * wait on the same view.
 */
package com.android.launcher3;

import android.view.View;

/** Delays the start of an animation until the first frame of its view was drawn. */
public class FirstFrameAnimatorHelper {

    private final View mRootView;

    public FirstFrameAnimatorHelper(View target) {
        mRootView = target;
    }

    /**
     * Makes the animator wait for the next drawn frame of the view before it starts (the view may
     * be drawn late, and the first frames would be skipped otherwise); returns the animator.
     */
    public <T extends android.animation.ValueAnimator> T addTo(T anim) {
        anim.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                // A detached view never draws, so the draw listener would never fire and the
                // animator would stay paused; here it just runs as usual.
                if (!mRootView.isAttachedToWindow()) {
                    return;
                }
                final android.animation.ValueAnimator va =
                        (android.animation.ValueAnimator) animation;
                // The play time at start is kept so the frames that pass while paused are not
                // counted once it resumes.
                final long playTime = va.getCurrentPlayTime();
                va.pause();
                mRootView.getViewTreeObserver().addOnDrawListener(
                        new android.view.ViewTreeObserver.OnDrawListener() {
                            @Override
                            public void onDraw() {
                                // The listener is removed in a posted runnable because a
                                // ViewTreeObserver does not allow removing an OnDrawListener while
                                // onDraw is running.
                                mRootView.post(() -> {
                                    mRootView.getViewTreeObserver().removeOnDrawListener(this);
                                    va.setCurrentPlayTime(playTime);
                                    va.resume();
                                });
                            }
                        });
                // Forces a draw pass so the listener fires even when nothing else would redraw the
                // view.
                mRootView.invalidate();
            }
        });
        return anim;
    }
}
