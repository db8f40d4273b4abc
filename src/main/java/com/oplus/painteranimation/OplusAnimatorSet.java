/*
 * Lets callers build and run an ordinary AnimatorSet through a wrapper that also records the scene
 * and property names an animation is painted under. Children are added through play and listeners
 * through addListener, both straight on the wrapped set, and start and cancel act on it too. The
 * names can be set one at a time with no effect beyond storing them; only setUniquePaintingName
 * stores both and then hands the set to SimulationInteractor.
 */
package com.oplus.painteranimation;

import android.animation.Animator;
import android.animation.AnimatorSet;

/**
 * Wraps an AnimatorSet so it can carry a scene name and a property name. Once named, the wrapped
 * set is passed to the animation painter; listeners and children go to the wrapped set.
 */
public class OplusAnimatorSet implements VeriableModeInterface {
    private final AnimatorSet mAnimSet;
    /**
     * Both names start empty rather than null, so the getters and toString show empty strings
     * until a caller sets them.
     */
    private String mSceneName = "";
    private String mPropertyName = "";

    public OplusAnimatorSet() {
        this(new AnimatorSet());
    }

    public OplusAnimatorSet(AnimatorSet animSet) {
        // A null argument is replaced by a fresh set, so mAnimSet is never null.
        mAnimSet = animSet != null ? animSet : new AnimatorSet();
    }

    /** The wrapped set, which is what gets started. */
    public AnimatorSet getInternalAnimSet() {
        return mAnimSet;
    }

    /**
     * Returns the wrapped set's Builder, so with, before and after calls arrange the children
     * inside the wrapped set.
     */
    public AnimatorSet.Builder play(Animator anim) {
        return mAnimSet.play(anim);
    }

    public void addListener(Animator.AnimatorListener listener) {
        mAnimSet.addListener(listener);
    }

    public void start() {
        mAnimSet.start();
    }

    public void cancel() {
        mAnimSet.cancel();
    }

    @Override
    public String getPaintingPropertyName() {
        return mPropertyName;
    }

    @Override
    public String getPaintingSceneName() {
        return mSceneName;
    }

    @Override
    public void setPaintingPropertyName(String propertyName) {
        mPropertyName = propertyName;
    }

    @Override
    public void setPaintingSceneName(String sceneName) {
        mSceneName = sceneName;
    }

    @Override
    public void setUniquePaintingName(String sccnename, String propertyname) {
        mSceneName = sccnename;
        mPropertyName = propertyname;
        // Called only after both fields are stored, so SimulationInteractor receives the new
        // names; the single setters above never reach it.
        SimulationInteractor.tryPaintAnimation(mSceneName, mPropertyName, mAnimSet);
    }

    @Override
    public String toString() {
        return "OplusAnimatorSet@" + Integer.toHexString(hashCode())
                + ", internal anim :" + mAnimSet
                + "; scene = " + mSceneName + "; property = " + mPropertyName;
    }
}
