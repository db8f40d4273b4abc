/*
 * Animator listener that ignores start and repeat events and reacts only to the animation ending
 * or being cancelled.
 */
package com.garberex.appcompat.bottomfloatingtoolbar;

import android.animation.Animator;

class ItemViewAnimatorImpl$2 implements Animator.AnimatorListener {
    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        throw null;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        throw null;
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
