// Stand-in for the phone maker's framework render-thread animators
// (com.oplus.view.OplusRenderNodeAnimator). The framework runs these animations on the render
// thread; the stand-in runs them on the UI thread with a value animator that drives the target
// frame by frame until it reports that it has settled.
package com.oplus.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AnimationUtils;

public final class OplusRenderNodeAnimator {
    /** Upper bound of a driven animation; it ends earlier when the target settles. */
    private static final long MAX_DURATION = 60_000;

    private OplusRenderNodeAnimator() {
    }

    /** An animator that drives the target (a spring, for one) until it settles. */
    public static Animator createRtAnimator(IRtAnimationTarget target, View view) {
        return new TargetAnimator(target);
    }

    /** Moves a running driven animation towards a new final position. */
    public static void animateToFinalPosition(Animator animator, float finalPosition) {
        if (animator instanceof TargetAnimator) {
            ((TargetAnimator) animator).mTarget.animateToFinalPosition(finalPosition);
        }
    }

    /** The animator set played for the view; here it plays as it is. */
    public static Animator createRenderValueAnimator(AnimatorSet animatorSet, View view) {
        return animatorSet;
    }

    /** Render-thread priority of the animator; the stand-in has no render-thread animators. */
    private static void setAnimatorPriority(Animator animator, boolean highPriority) {
    }

    private static final class TargetAnimator extends ValueAnimator {
        final IRtAnimationTarget mTarget;

        TargetAnimator(IRtAnimationTarget target) {
            mTarget = target;
            setFloatValues(0f, 1f);
            setDuration(MAX_DURATION);
            addUpdateListener(animation -> {
                if (mTarget.doFrame(AnimationUtils.currentAnimationTimeMillis())) {
                    end();
                }
            });
        }

        @Override
        public void start() {
            mTarget.start();
            super.start();
        }

        @Override
        public void cancel() {
            mTarget.cancel();
            super.cancel();
        }
    }
}
