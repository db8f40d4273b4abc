/*
 * Animates a surface between two rectangles. On each frame the interpolated rectangle from a
 * ClipRectAnimation is turned into a matrix that stretches content of the end size to fill it and
 * moves it to that rectangle's position. An optional listener receives each rectangle before the
 * matrix is applied, and duration and interpolator can be changed after construction.
 */
package com.android.wm.shell.splitscreen.animation;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceControl;
import android.view.animation.Animation;
import android.view.animation.ClipRectAnimation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

/**
 * An animation which changes {@link android.graphics.Rect} bounds of a surface.
 */
public class RectAnimationSpec implements AnimationSpec {

    /**
     * Default duration; setDuration() can replace it.
     */
    private static final int ANIMATION_DURATION = 336;

    private final float[] mFloats = new float[9];

    private final Transformation mTransformation = new Transformation();
    private final Matrix mTmpTransform = new Matrix();
    private final RectF mTmpSourceRectF = new RectF();
    private final RectF mTmpDestinationRectF = new RectF();
    private final Animation mAnimation;
    /**
     * Optional; null means no per-frame callback.
     */
    private OnAnimationUpdateListener listener;

    public RectAnimationSpec(Rect startBounds, Rect endBounds) {
        final ClipRectAnimation animation = new ClipRectAnimation(startBounds, endBounds);
        animation.setDuration(ANIMATION_DURATION);
        mAnimation = animation;

        // The rectangles are absolute pixels, so zero sizes are passed when initializing before
        // sampling.
        mAnimation.initialize(0, 0, 0, 0);
        // Source is the end size at the origin; end bounds 0,0,1000,800 give a 1000x800 source.
        mTmpSourceRectF.set(endBounds);
        mTmpSourceRectF.offsetTo(0, 0);
    }

    @Override
    public void apply(SurfaceControl.Transaction t, SurfaceControl leash,
            long currentPlayTime) {
        // Clamped so times past the duration hold the final rectangle.
        mAnimation.getTransformation(Math.min(currentPlayTime, mAnimation.getDuration()),
                mTransformation);
        final Rect rect = mTransformation.getClipRect();
        if (listener != null) {
            listener.onAnimationUpdate(rect);
        }
        // For a current rect 100,50,600,450 the destination is 500x400 at the origin, FILL gives a
        // 0.5 scale on both axes, and the post-translate moves it to 100,50.
        mTmpDestinationRectF.set(rect);
        mTmpDestinationRectF.offsetTo(0, 0);
        mTmpTransform.setRectToRect(mTmpSourceRectF, mTmpDestinationRectF, Matrix.ScaleToFit.FILL);
        mTmpTransform.postTranslate(rect.left, rect.top);
        t.setMatrix(leash, mTmpTransform, mFloats);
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

    /**
     * an interface allowing the listener to adjust the logic for each clip rect update
     */
    public interface OnAnimationUpdateListener {

        /**
         * Called with the clip rect of each animation update.
         */
        void onAnimationUpdate(Rect rect);
    }

    public void setOnAnimationUpdateListener(OnAnimationUpdateListener listener) {
        this.listener = listener;
    }
}
