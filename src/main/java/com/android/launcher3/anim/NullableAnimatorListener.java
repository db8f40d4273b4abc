/*
 * Supplies empty default start, end and cancel callbacks for Animator.AnimatorListener, so an
 * implementer overrides only the ones it handles.
 */
package com.android.launcher3.anim;

import android.animation.Animator;


public interface NullableAnimatorListener extends Animator.AnimatorListener {
    default void onAnimationCancel(Animator animation) {
    }

    default void onAnimationEnd(Animator animation) {
    }

    default void onAnimationStart(Animator animation) {
    }
}
