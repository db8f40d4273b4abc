/*
 * Animates a clip rectangle whose left/right edges and top/bottom edges follow two separate
 * interpolators rather than the animation's own one. getTransformation first stores the raw linear
 * progress taken from the clock, then hands over to the base class, which calls
 * applyTransformation. That method ignores the interpolated time it receives and instead maps the
 * stored progress through the two interpolators to move the from-rectangle's edges toward the
 * to-rectangle.
 */
package com.android.wm.shell.flexibletask;

import android.graphics.Rect;
import android.view.animation.ClipRectAnimation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class FlexibleMaxClipRectAnimation extends ClipRectAnimation {

    private static final String TAG = "FlexibleMaxClipRectAnimation";
    private static final float VALUE1_0 = 1.0f;
    private static final float VALUE0_0 = 0.0f;

    /**
     * Both must be non-null; otherwise applyTransformation returns without setting any clip.
     */
    private Interpolator mLRTranslateInterpolator, mTBTranslateInterpolator;

    /** 归一化的时间因子 */
    private float mNormalizedTime;

    /**
     * Constructor to use when building a ClipRectAnimation from code
     *
     * @param fromClip Rectangle used to clip the content view at the beginning of the animation.
     * @param toClip   Rectangle used to clip the content view at the end of the animation.
     */
    public FlexibleMaxClipRectAnimation(Rect fromClip, Rect toClip, Interpolator lRTranslateInterpolator, Interpolator tBTranslateInterpolator) {
        super(fromClip, toClip);
        mLRTranslateInterpolator = lRTranslateInterpolator;
        mTBTranslateInterpolator = tBTranslateInterpolator;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        if (mLRTranslateInterpolator == null || mTBTranslateInterpolator == null) return;

        final float lRAlpha = mLRTranslateInterpolator.getInterpolation(mNormalizedTime);
        final float tBAlpha = mTBTranslateInterpolator.getInterpolation(mNormalizedTime);
        // Example: from (0,0,100,200) to (0,0,300,600) at progress 0.5, an LR value of 0.8 and a
        // TB value of 0.5 give right 100+160=260 and bottom 200+200=400. The int cast truncates
        // each offset toward zero.
        final int l = mFromRect.left
                + (int) ((mToRect.left - mFromRect.left) * lRAlpha);

        final int t2 = mFromRect.top + (int) ((mToRect.top - mFromRect.top) * tBAlpha);

        final int r = mFromRect.right
                + (int) ((mToRect.right - mFromRect.right) * lRAlpha);

        final int b = mFromRect.bottom + (int) ((mToRect.bottom - mFromRect.bottom) * tBAlpha);

        t.setClipRect(l, t2, r, b);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        final long startOffset = getStartOffset();
        final long duration = getDuration();

        // The progress is linear and is not clamped here. It must be stored before super runs,
        // because super is what calls applyTransformation.
        if (duration != 0) {
            mNormalizedTime =
                    (float) (currentTime - (getStartTime() + startOffset)) / (float) duration;
        } else {
            // time is a step-change with a zero duration
            mNormalizedTime = currentTime < getStartTime() ? VALUE0_0 : VALUE1_0;
        }
        return super.getTransformation(currentTime, outTransformation);
    }


    @Override
    public void getTransformationAt(float interpolatedTime, Transformation outTransformation) {
        super.getTransformationAt(interpolatedTime, outTransformation);
    }

}
