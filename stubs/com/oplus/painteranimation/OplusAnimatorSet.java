// Stand-in for the phone maker's "painter animation" library class com.oplus.painteranimation.OplusAnimatorSet:
// an animator set the system can trace by a painting name. Here it wraps a plain AnimatorSet; the
// painting name is only kept.
package com.oplus.painteranimation;

import android.animation.Animator;
import android.animation.AnimatorSet;

public class OplusAnimatorSet {
    private final AnimatorSet mAnimSet;
    private String mPaintingName;
    private String mPaintingDescription;

    public OplusAnimatorSet() {
        this(new AnimatorSet());
    }

    public OplusAnimatorSet(AnimatorSet animSet) {
        mAnimSet = animSet != null ? animSet : new AnimatorSet();
    }

    public AnimatorSet getInternalAnimSet() {
        return mAnimSet;
    }

    public AnimatorSet.Builder play(Animator anim) {
        return mAnimSet.play(anim);
    }

    public void addListener(Animator.AnimatorListener listener) {
        mAnimSet.addListener(listener);
    }

    /** Names the animation for tracing (a unique name and a description). */
    public void setUniquePaintingName(String name, String description) {
        mPaintingName = name;
        mPaintingDescription = description;
    }

    public String getUniquePaintingName() {
        return mPaintingName;
    }

    public void start() {
        mAnimSet.start();
    }

    public void cancel() {
        mAnimSet.cancel();
    }
}
