/*
 * Builds an AnimationSet that moves a surface from start bounds to end bounds over a fixed 336 ms
 * and samples it on each frame. In snapshot mode the set fades the snapshot out and holds it at
 * the inverse of the starting scale; otherwise it scales, translates and clips the real surface.
 * apply() writes the sampled matrix plus either alpha or a crop rectangle to the leash. Whether
 * the change is growing or shrinking decides if the fade or scale runs early or late in the
 * timeline.
 */
package com.android.wm.shell.splitscreen.animation;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.SurfaceControl;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ClipRectAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * An animation which changes {@link android.graphics.Rect} bounds of a surface.
 */
public class ChangeAnimationSpec implements AnimationSpec {

    /**
     * Fixed; getDuration() reports it and there is no setter.
     */
    private static final int ANIMATION_DURATION = 336;

    /**
     * Scratch arrays reused each frame: mFloats for setMatrix, mVecs for extracting the scale
     * factors.
     */
    private final float[] mFloats = new float[9];
    private final float[] mVecs = new float[4];

    private final Transformation mTransformation = new Transformation();
    private final Rect mTmpRect = new Rect();
    private final Rect mStartBounds;
    private final Rect mEndBounds;

    private final boolean mIsSnapshot;

    private Animation mAnimation;

    public ChangeAnimationSpec(Rect startBounds, Rect endBounds, Rect targetBounds,
            boolean isSnapshot) {
        // Copies so later changes to the caller's rectangles do not alter the animation.
        mStartBounds = new Rect(startBounds);
        mEndBounds = new Rect(endBounds);
        mIsSnapshot = isSnapshot;
        loadAnimation(ANIMATION_DURATION, targetBounds);
    }

    private void loadAnimation(long duration, Rect targetBounds) {
        // Sums the width and height changes; start 500x1000 to end 1000x1000 gives +500, so
        // growing. Equal sizes also count as growing.
        boolean growing =
                ((mEndBounds.width() - mStartBounds.width())
                        + (mEndBounds.height() - mStartBounds.height())) >= 0;
        // 70 percent of the duration; 336 ms gives 235 ms after truncation.
        final long fadeDuration = (long) (duration * 0.7f);
        // Starts at 30 percent plus 70 percent of the size ratio; width 500 to 1000 gives 0.3 +
        // 0.35 = 0.65.
        final float startScaleX = 0.3f + 0.7f * mStartBounds.width() / mEndBounds.width();
        final float startScaleY = 0.3f + 0.7f * mStartBounds.height() / mEndBounds.height();

        AnimationSet set = new AnimationSet(true);
        if (mIsSnapshot) {
            final AlphaAnimation alphaAnim;
            final ScaleAnimation scaleAnim;
            // Inverse of the start scale, about 1.54 for 0.65; from and to values are equal, so
            // this scale stays constant.
            final float scaleX = 1.0f / startScaleX;
            final float scaleY = 1.0f / startScaleY;
            alphaAnim = new AlphaAnimation(1f, 0f);
            alphaAnim.setDuration(fadeDuration);
            // A shrinking change fades out at the end of the animation.
            if (!growing) {
                // A shrinking change delays the fade to run from 101 ms to 336 ms; a growing one
                // fades from 0 to 235 ms.
                alphaAnim.setStartOffset(duration - fadeDuration);
            }
            set.addAnimation(alphaAnim);

            //  Scale back by the reverse amount.
            scaleAnim = new ScaleAnimation(scaleX, scaleX, scaleY, scaleY);
            scaleAnim.setDuration(duration);
            set.addAnimation(scaleAnim);

            set.initialize(mStartBounds.width(), mStartBounds.height(),
                    mEndBounds.width(), mEndBounds.height());
        } else {
            // Scales from the reduced start size up to full size.
            ScaleAnimation scale = new ScaleAnimation(
                    startScaleX, 1f, startScaleY, 1f);

            scale.setDuration(fadeDuration);
            // A shrinking change scales at the end of the animation.
            if (!growing) {
                scale.setStartOffset(duration - fadeDuration);
            }
            set.addAnimation(scale);

            TranslateAnimation translate = new TranslateAnimation(mStartBounds.left, mEndBounds.left,
                    mStartBounds.top, mEndBounds.top);
            translate.setDuration(duration);
            set.addAnimation(translate);

            final Rect startClip = new Rect(mStartBounds);
            final Rect endClip = new Rect(mEndBounds);
            // Clip rectangles are local to the surface, so they start at the origin; position is
            // handled by the translation.
            startClip.offsetTo(0, 0);
            endClip.offsetTo(0, 0);
            final ClipRectAnimation clipAnim = new ClipRectAnimation(startClip, endClip);
            clipAnim.setDuration(duration);
            set.addAnimation(clipAnim);

            set.initialize(mStartBounds.width(), mStartBounds.height(), targetBounds.width(),
                    targetBounds.height());
        }
        mAnimation = set;
    }

    @Override
    public void apply(SurfaceControl.Transaction t, SurfaceControl leash, long currentPlayTime) {
        // Play time is clamped so a longer runner animation holds this spec at its final frame.
        mAnimation.getTransformation(Math.min(currentPlayTime, mAnimation.getDuration()),
                mTransformation);
        if (mIsSnapshot) {
            t.setMatrix(leash, mTransformation.getMatrix(), mFloats);
            t.setAlpha(leash, mTransformation.getAlpha());
        } else {
            final Matrix matrix = mTransformation.getMatrix();
            t.setMatrix(leash, matrix, mFloats);
            // Maps unit vectors through the matrix, so mVecs[0] and mVecs[3] hold the x and y
            // scale; inverting them turns the clip back into unscaled surface pixels, for example
            // right 650 at scale 0.65 gives 1000, rounded by adding .5.
            mVecs[1] = mVecs[2] = 0;
            mVecs[0] = mVecs[3] = 1;
            matrix.mapVectors(mVecs);
            mVecs[0] = 1.f / mVecs[0];
            mVecs[3] = 1.f / mVecs[3];
            final Transformation transformation = mTransformation;
            final Rect clipRect = transformation.getClipRect();
            mTmpRect.left = (int) (clipRect.left * mVecs[0] + .5f);
            mTmpRect.right = (int) (clipRect.right * mVecs[0] + .5f);
            mTmpRect.top = (int) (clipRect.top * mVecs[3] + .5f);
            mTmpRect.bottom = (int) (clipRect.bottom * mVecs[3] + .5f);
            t.setWindowCrop(leash, mTmpRect);
        }
    }

    @Override
    public long getDuration() {
        return ANIMATION_DURATION;
    }

}
