/*
 * Plain mutable holder of the targets for one icon scale animation, filled by chained setters and
 * read back through getters.
 */
package com.android.launcher3.icons.anim;

import android.view.animation.Interpolator;

/**
 * Target values of one icon scale animation (for example the icon moving into a folder
 * preview): scale, alpha and, when set, translation, with the duration and interpolator.
 * The setters return the params so they chain.
 */
public class IconAnimationParams {

    /**
     * Scale and alpha default to 1, so an untouched params object asks for the icon as it is.
     */
    public float mScaleX = 1f;
    public float mScaleY = 1f;
    public float mAlpha = 1f;
    /**
     * Both offsets stay 0 until setTranslation gives them.
     */
    public int mTransX;
    public int mTransY;
    /** Whether the translation is animated too (set once a translation is given). */
    public boolean mNeedTransAnimation;
    /**
     * Stays -1 until setDuration is called; the getter returns it unchanged.
     */
    public long mDuration = -1;
    public Interpolator mInterpolator;

    public IconAnimationParams setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
        return this;
    }

    public IconAnimationParams setAlpha(float alpha) {
        mAlpha = alpha;
        return this;
    }

    public IconAnimationParams setTranslation(int transX, int transY) {
        mTransX = transX;
        mTransY = transY;
        // Giving a translation turns the flag on, and a later setNeedTransAnimation(false) turns
        // it off again while keeping the values, so call order matters: setTranslation(10,
        // 0).setNeedTransAnimation(false) keeps transX 10 with no translation animation.
        mNeedTransAnimation = true;
        return this;
    }

    public IconAnimationParams setNeedTransAnimation(boolean needTransAnimation) {
        mNeedTransAnimation = needTransAnimation;
        return this;
    }

    public IconAnimationParams setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public IconAnimationParams setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
        return this;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public int getTransX() {
        return mTransX;
    }

    public int getTransY() {
        return mTransY;
    }

    public boolean getNeedTransAnimation() {
        return mNeedTransAnimation;
    }

    public long getDuration() {
        return mDuration;
    }

    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    @Override
    public String toString() {
        // The interpolator is left out of the text.
        return "IconAnimationParams{scale=" + mScaleX + "x" + mScaleY + ", alpha=" + mAlpha
                + ", trans=" + mTransX + "," + mTransY + ", needTrans=" + mNeedTransAnimation
                + ", duration=" + mDuration + "}";
    }
}
