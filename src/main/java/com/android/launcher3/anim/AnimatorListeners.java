/*
 * Wraps plain callbacks into animator listeners: one always runs at the end, one is told whether
 * the end followed a cancel, and one runs only on a clean end. The last two reuse
 * AnimationSuccessListener's cancel tracking.
 */
package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.function.Consumer;

/** Listeners made from callbacks. */
public class AnimatorListeners {

    /** A listener that runs the callback when the animation ends, cancelled or not. */
    public static Animator.AnimatorListener forEndCallback(Runnable callback) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback.run();
            }
        };
    }

    /** A listener giving the callback true when the animation ended without a cancel. */
    public static Animator.AnimatorListener forEndCallback(Consumer<? super Boolean> callback) {
        return new AnimationSuccessListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Replaces the success dispatch, while the inherited start and cancel callbacks
                // still keep mCancelled, so the consumer gets false when a cancel came since the
                // last start.
                callback.accept(!mCancelled);
            }

            @Override
            public void onAnimationSuccess(Animator animator) {
            }
        };
    }

    /** A listener that runs the callback only when the animation ends without a cancel. */
    public static Animator.AnimatorListener forSuccessCallback(Runnable callback) {
        return new AnimationSuccessListener() {
            @Override
            public void onAnimationSuccess(Animator animator) {
                callback.run();
            }
        };
    }
}
