/*
 * Scales the text view up while it is focused or pressed and back down otherwise, and fades its
 * foreground drawable in when selected and out when deselected. drawableStateChanged drives the
 * two scale methods and setSelected drives the two fade methods. Each pair shares one
 * ValueAnimator field, a boolean recording which target was last requested, and a current-value
 * field that the update listeners write through the static accessors. Before a new animation
 * starts, a running one is cancelled and its last animated value becomes the new start value, so
 * reversing mid-animation continues from the visible value instead of jumping. setForeground hides
 * a newly set foreground unless the view is already selected.
 */
package com.android.launcher.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.android.common.config.AnimationConstant;
import com.android.launcher3.R;

public class AdaptiveRotateStateAnimatorTextView extends AdaptiveScreenRotateTextView {

    private static final String TAG = "AdaptiveRotateStateAnimatorTextView";

    private static final int MIN_ALPHA = 0;
    private static final int MAX_ALPHA = 255;

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 1.1f;

    /**
     * Target scale for the focused or pressed state, read from the stateListMaxScale attribute in
     * the constructor and 1.1 when the attribute is absent.
     */
    private float mStateListMaxScale = MAX_SCALE;
    /**
     * Scale the view last showed. It is the start value of the next scale animation and begins at
     * 1.0, the resting scale.
     */
    private float mCurrentScale = MIN_SCALE;

    private ValueAnimator mScaleAnimator;
    private ValueAnimator mAlphaAnimator;

    /**
     * True once a grow animation has been requested and no shrink since. Repeated state changes in
     * the same direction then return early instead of restarting the animation.
     */
    private boolean mHasScale = false;
    /**
     * True once a fade-in has been requested and no fade-out since. It plays the same guard role
     * for the alpha pair.
     */
    private boolean mHasAlpha = false;

    /**
     * Foreground alpha last applied, from 0 to 255. It starts at 0, matching the hidden foreground
     * that setForeground leaves on an unselected view.
     */
    private int mCurrDrawableAlpha;

    public AdaptiveRotateStateAnimatorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveRotateStateAnimatorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.StateListAnimatorView);
        mStateListMaxScale = ta.getFloat(R.styleable.StateListAnimatorView_stateListMaxScale,
                MAX_SCALE);
        ta.recycle();
    }

    /**
     * Starts a 66 ms grow from the current scale to mStateListMaxScale. Example: if a shrink is at
     * 1.05 when the view is pressed again, that animator is cancelled and the new one runs from
     * 1.05 to 1.1.
     */
    private void animateToPress() {
        if (mHasScale) {
            return;
        }
        if (AnimationConstant.isAnimatorRunning(mScaleAnimator)) {
            mCurrentScale = ((Float) mScaleAnimator.getAnimatedValue()).floatValue();
            mScaleAnimator.cancel();
        }
        mScaleAnimator = ValueAnimator.ofFloat(mCurrentScale, mStateListMaxScale);
        mScaleAnimator.setDuration(66);
        mScaleAnimator.setInterpolator(AnimationConstant.CURVE_TOUCH_START);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCurrentScale(AdaptiveRotateStateAnimatorTextView.this, 0);
                if (null != animation) {
                    setCurrentScale(AdaptiveRotateStateAnimatorTextView.this,
                            ((Float) animation.getAnimatedValue()).floatValue());
                }
                // The stored value is applied to both axes, so the view scales uniformly about its
                // pivot.
                setScaleX(getCurrentScale(AdaptiveRotateStateAnimatorTextView.this));
                setScaleY(getCurrentScale(AdaptiveRotateStateAnimatorTextView.this));
            }
        });
        mScaleAnimator.start();
        // Set right after start, so the guard at the top blocks a second grow while this one runs
        // and after it ends.
        mHasScale = true;
    }

    /**
     * Mirror of animateToPress. It runs from the current scale back to 1.0 in 66 ms with the
     * touch-end curve, and only after a grow was requested.
     */
    private void animateToNormal() {
        if (!mHasScale) {
            return;
        }
        if (AnimationConstant.isAnimatorRunning(mScaleAnimator)) {
            mCurrentScale = ((Float) mScaleAnimator.getAnimatedValue()).floatValue();
            mScaleAnimator.cancel();
        }
        mScaleAnimator = ValueAnimator.ofFloat(mCurrentScale, MIN_SCALE);
        mScaleAnimator.setDuration(66);
        mScaleAnimator.setInterpolator(AnimationConstant.CURVE_TOUCH_END);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCurrentScale(AdaptiveRotateStateAnimatorTextView.this, 0);
                if (null != animation) {
                    setCurrentScale(AdaptiveRotateStateAnimatorTextView.this,
                            ((Float) animation.getAnimatedValue()).floatValue());
                }
                setScaleX(getCurrentScale(AdaptiveRotateStateAnimatorTextView.this));
                setScaleY(getCurrentScale(AdaptiveRotateStateAnimatorTextView.this));
            }
        });
        mScaleAnimator.start();
        mHasScale = false;
    }

    /**
     * Fades the foreground from its current alpha up to 255 over 150 ms. The stored alpha is
     * applied first, so the foreground shows the last recorded alpha even on the early-return
     * paths.
     */
    private void foregroundAnimateToSelected() {
        final Drawable foreground = getForeground();
        if (foreground == null) {
            return;
        }
        foreground.setAlpha(mCurrDrawableAlpha);
        if (mHasAlpha) {
            return;
        }
        // A StateListDrawable gets no fade and mHasAlpha stays false, so every later selection
        // also returns here after reapplying the stored alpha.
        if (foreground instanceof StateListDrawable) {
            return;
        }
        if (AnimationConstant.isAnimatorRunning(mAlphaAnimator)) {
            // Continues from the visible alpha. Example: a fade-out cancelled at 100 makes this
            // fade-in run from 100 to 255.
            mCurrDrawableAlpha = ((Integer) mAlphaAnimator.getAnimatedValue()).intValue();
            mAlphaAnimator.cancel();
        }
        mAlphaAnimator = ValueAnimator.ofInt(mCurrDrawableAlpha, MAX_ALPHA);
        mAlphaAnimator.setDuration(150);
        mAlphaAnimator.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT);
        mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (null != foreground && null != animation) {
                    setCurrDrawableAlpha(AdaptiveRotateStateAnimatorTextView.this,
                            ((Integer) animation.getAnimatedValue()).intValue());
                    foreground.setAlpha(getCurrDrawableAlpha(AdaptiveRotateStateAnimatorTextView.this));
                }
            }
        });
        mAlphaAnimator.start();
        mHasAlpha = true;
    }

    /**
     * Mirror of foregroundAnimateToSelected. It fades to 0 over 150 ms, and only after a fade-in
     * was requested.
     */
    private void foregroundAnimateToNormal() {
        final Drawable foreground = getForeground();
        if (foreground == null) {
            return;
        }
        foreground.setAlpha(mCurrDrawableAlpha);
        if (!mHasAlpha) {
            return;
        }
        if (foreground instanceof StateListDrawable) {
            return;
        }
        if (AnimationConstant.isAnimatorRunning(mAlphaAnimator)) {
            mCurrDrawableAlpha = ((Integer) mAlphaAnimator.getAnimatedValue()).intValue();
            mAlphaAnimator.cancel();
        }
        mAlphaAnimator = ValueAnimator.ofInt(mCurrDrawableAlpha, MIN_ALPHA);
        mAlphaAnimator.setDuration(150);
        mAlphaAnimator.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT);
        mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (null != foreground && null != animation) {
                    setCurrDrawableAlpha(AdaptiveRotateStateAnimatorTextView.this,
                            ((Integer) animation.getAnimatedValue()).intValue());
                    foreground.setAlpha(getCurrDrawableAlpha(AdaptiveRotateStateAnimatorTextView.this));
                }
            }
        });
        mAlphaAnimator.start();
        mHasAlpha = false;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Focus or press grows the view. Otherwise it shrinks only while enabled, so a disabled
        // view that stops being pressed keeps its current scale.
        if (isFocused() || isPressed()) {
            animateToPress();
        } else if (isEnabled()) {
            animateToNormal();
        }
    }

    @Override
    public void setForeground(Drawable drawable) {
        super.setForeground(drawable);
        // A new foreground starts at alpha 0 unless the view is selected, so on an unselected view
        // it appears only through the selection fade.
        if (drawable != null && !isSelected()) {
            drawable.setAlpha(MIN_ALPHA);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Each call runs one of the fades. The mHasAlpha guard inside each turns a repeated call
        // with the same value into a reapplication of the stored alpha.
        if (selected) {
            foregroundAnimateToSelected();
        } else {
            foregroundAnimateToNormal();
        }
    }

    /**
     * Static accessors that the update listeners use to read and write the instance fields.
     */
    public static float getCurrentScale(AdaptiveRotateStateAnimatorTextView adaptiver) {
        return adaptiver.mCurrentScale;
    }

    public static void setCurrentScale(AdaptiveRotateStateAnimatorTextView adaptiver, float scale) {
        adaptiver.mCurrentScale = scale;
    }

    public static int getCurrDrawableAlpha(AdaptiveRotateStateAnimatorTextView adaptiver) {
        return adaptiver.mCurrDrawableAlpha;
    }

    public static void setCurrDrawableAlpha(AdaptiveRotateStateAnimatorTextView adaptiver,
            int alpha) {
        adaptiver.mCurrDrawableAlpha = alpha;
    }
}
