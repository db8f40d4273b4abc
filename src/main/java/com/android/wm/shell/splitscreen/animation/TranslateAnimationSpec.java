/*
 * Moves a surface by the given x and y pixel offsets over 336 ms by default, writing the
 * translation matrix to the leash on every frame. The duration and interpolator can be changed
 * after construction, and play times past the end hold the final offset.
 */
package com.android.wm.shell.splitscreen.animation;

import android.view.SurfaceControl;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * An animation which translates a surface.
 */
public class TranslateAnimationSpec implements AnimationSpec {

    private static final int ANIMATION_DURATION = 336;

    private final float[] mFloats = new float[9];
    private final Transformation mTransformation = new Transformation();
    private final Animation mAnimation;

    public TranslateAnimationSpec(int fromXDelta, int toXDelta, int fromYDelta, int toYDelta) {
        mAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        // The offsets are absolute pixels, so zero sizes are passed when initializing.
        mAnimation.initialize(0, 0, 0, 0);
        mAnimation.setDuration(ANIMATION_DURATION);
    }

    @Override
    public void apply(SurfaceControl.Transaction t,
            SurfaceControl leash, long currentPlayTime) {
        mAnimation.getTransformation(
                Math.min(currentPlayTime, mAnimation.getDuration()), mTransformation);
        t.setMatrix(leash, mTransformation.getMatrix(), mFloats);
    }

    @Override
    public long getDuration() {
        return mAnimation.getDuration();
    }

    public void setDuration(long durationMs) {
        mAnimation.setDuration(durationMs);
    }

    public void setInterpolator(Interpolator interpolator) {
        mAnimation.setInterpolator(interpolator);
    }

}
