package com.android.wm.shell.splitscreen.animation;

import android.view.SurfaceControl;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

/**
 * Custom animations must extends this class.
 */
public abstract class CustomAnimationSpec implements AnimationSpec {
    private static final int ANIMATION_DURATION = 336;

    private final float[] mFloats = new float[9];

    private final Transformation mTransformation = new Transformation();
    private final Animation mAnimation;

    public CustomAnimationSpec() {
        // An alpha animation from 0 to 1 serves as a progress value, and onApply receives it after
        // the interpolator.
        mAnimation = new AlphaAnimation(0f, 1f);
        // Zero sizes are enough because alpha depends on no size.
        mAnimation.initialize(0, 0, 0, 0);
        mAnimation.setDuration(ANIMATION_DURATION);
    }

    @Override
    public void apply(SurfaceControl.Transaction t, SurfaceControl leash, long currentPlayTime) {
        mAnimation.getTransformation(Math.min(currentPlayTime, mAnimation.getDuration()),
                mTransformation);
        onApply(t, leash, mTransformation.getAlpha());
    }

    /**
     * Applies an alpha value on the specific surface to animate it.
     *
     * @param t     The transaction to apply.
     * @param leash The target surface to animate.
     * @param alpha Alpha value in the range [0, 1].
     */
    public abstract void onApply(SurfaceControl.Transaction t, SurfaceControl leash, float alpha);

    @Override
    public long getDuration() {
        return mAnimation.getDuration();
    }

    public void setDuration(long durationMs) {
        // This must be called before the runner's start(), which reads getDuration() once to size
        // the shared animator.
        mAnimation.setDuration(durationMs);
    }

    public void setInterpolator(Interpolator interpolator) {
        mAnimation.setInterpolator(interpolator);
    }

}
