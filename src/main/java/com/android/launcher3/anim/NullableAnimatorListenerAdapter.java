/*
 * A listener adapter with no-op start, end and cancel callbacks that also carries an integer
 * animation id, which callers can set and read back.
 */
package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;


public class NullableAnimatorListenerAdapter extends AnimatorListenerAdapter implements
        NullableAnimatorListener {

    /**
     * Stays -1 until setAnimationId is called; nothing here checks or changes it otherwise.
     */
    private int mAnimationId = -1;

    public int getAnimationId() {
        return this.mAnimationId;
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
    }

    public void onAnimationStart(Animator animation) {
    }

    public void setAnimationId(int animationId) {
        this.mAnimationId = animationId;
    }
}
