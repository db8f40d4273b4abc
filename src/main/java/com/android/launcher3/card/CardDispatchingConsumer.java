/*
 * Adds every animator handed to accept to the same PendingAnimation, in arrival order, so those
 * animators play as part of that animation. Callers pass it wherever a Consumer of Animator is
 * expected.
 */
package com.android.launcher3.card;

import android.animation.Animator;

import com.android.launcher3.anim.PendingAnimation;

import java.util.function.Consumer;

/** Adds each animator of a running state animation to a pending animation. */
public class CardDispatchingConsumer implements Consumer<Animator> {

    private final PendingAnimation mPendingAnimation;
    private final int mId;

    public CardDispatchingConsumer(PendingAnimation pendingAnimation, int id) {
        mPendingAnimation = pendingAnimation;
        mId = id;
    }

    @Override
    public void accept(Animator animator) {
        // The running state animation and the launch animation play together: the launch
        // animation drives the state animators from now on.
        mPendingAnimation.add(animator);
    }
}
