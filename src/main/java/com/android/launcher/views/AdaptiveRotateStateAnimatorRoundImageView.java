/*
 * Round image view that scales itself up while pressed or focused and fades its foreground
 * drawable in while selected. drawableStateChanged picks the scale target and setSelected picks
 * the alpha target. Each target has one shared animator, a current value and a flag recording the
 * last target. A running animator is sampled before it is cancelled, so an interrupted press,
 * release, selection or deselection continues from the visible value rather than restarting from
 * an end point.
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

/**
 * Round image view that scales up while pressed or focused
 * and fades its foreground in while selected.
 */
public class AdaptiveRotateStateAnimatorRoundImageView extends AdaptiveScreenRotateRoundImageView {
    private static final float MAX_SCALE = 1.10f;
    private static final float MIN_SCALE = 1.0f;
    private static final int MAX_ALPHA = 255;
    private static final int MIN_ALPHA = 0;
    private ValueAnimator mScaleAnimator;
    /**
     * Scale reached while pressed; the stateListMaxScale attribute overrides the 1.10 default.
     */
    private float mStateListMaxScale = MAX_SCALE;
    private float mCurrentScale = MIN_SCALE;
    /**
     * Set when a scale-up begins and cleared when a scale-down begins; a second request for the
     * same direction returns early.
     */
    private boolean mHasScale = false;
    private ValueAnimator mAlphaAnimator;
    /**
     * Zero until animated; it is pushed to the foreground on every setSelected call, so before any
     * fade-in the foreground is drawn fully transparent.
     */
    private int mCurrDrawableAlpha;
    /**
     * Set when a fade-in begins and cleared when a fade-out begins, so repeated setSelected calls
     * with the same value start no new animation.
     */
    private boolean mHasAlpha = false;

    public AdaptiveRotateStateAnimatorRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveRotateStateAnimatorRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StateListAnimatorView);
        mStateListMaxScale = typedArray.getFloat(R.styleable.StateListAnimatorView_stateListMaxScale, MAX_SCALE);
        // The styled attributes are released immediately after the max scale is read.
        typedArray.recycle();
    }

    private void animateToNormal() {
        if (!mHasScale) {
            return;
        }
        // Example: pressed again while scaling down at 1.04, the next scale-up runs 1.04 to the
        // max over 66 ms.
        if (AnimationConstant.isAnimatorRunning(mScaleAnimator)) {
            mCurrentScale = (float) mScaleAnimator.getAnimatedValue();
            mScaleAnimator.cancel();
        }

        mScaleAnimator = ValueAnimator.ofFloat(mCurrentScale, MIN_SCALE);
        mScaleAnimator.setDuration(66);
        mScaleAnimator.setInterpolator(AnimationConstant.CURVE_TOUCH_END);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentScale = 0.0f;
                if (animation != null) {
                    mCurrentScale = (float) animation.getAnimatedValue();
                }
                setScaleX(mCurrentScale);
                setScaleY(mCurrentScale);
            }
        });
        mScaleAnimator.start();
        mHasScale = false;
    }

    private void animateToPress() {
        if (mHasScale) {
            return;
        }

        if (AnimationConstant.isAnimatorRunning(mScaleAnimator)) {
            mCurrentScale = (float) mScaleAnimator.getAnimatedValue();
            mScaleAnimator.cancel();
        }

        // From the resting 1.0, or from the sampled value when a scale-down was interrupted, up to
        // the attribute-driven maximum.
        mScaleAnimator = ValueAnimator.ofFloat(mCurrentScale, mStateListMaxScale);
        mScaleAnimator.setDuration(66);
        mScaleAnimator.setInterpolator(AnimationConstant.CURVE_TOUCH_START);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentScale = 0.0f;
                if (animation != null) {
                    mCurrentScale = (float) animation.getAnimatedValue();
                }
                setScaleX(mCurrentScale);
                setScaleY(mCurrentScale);
            }
        });
        mScaleAnimator.start();
        mHasScale = true;
    }

    /**
     * 按下或获得焦点时放大，否则恢复原大小
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed or focused views scale up; an unfocused, unpressed view is scaled back down only
        // while it is enabled.
        if (isFocused() || isPressed()) {
            animateToPress();
        } else if (isEnabled()) {
            animateToNormal();
        }
    }


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            foregroundAnimateToSelected();
        } else {
            foregroundAnimateToNormal();
        }
    }

    private void foregroundAnimateToNormal() {
        final Drawable foreground = getForeground();
        if (foreground == null) {
            return;
        }

        // Set before the early returns so a foreground swapped in since the last call matches the
        // current alpha at once.
        foreground.setAlpha(mCurrDrawableAlpha);

        if (!mHasAlpha) {
            return;
        }

        // No fade-out is run for a StateListDrawable foreground; it stays at the alpha just
        // applied.
        if (foreground instanceof StateListDrawable) {  //list 有前景时默认不执行动画
            return;
        }

        // Example: deselected at alpha 200 during a fade-in, the fade-out then runs 200 to 0 over
        // 150 ms.
        if (AnimationConstant.isAnimatorRunning(mAlphaAnimator)) {
            mCurrDrawableAlpha = (int) mAlphaAnimator.getAnimatedValue();
            mAlphaAnimator.cancel();
        }

        mAlphaAnimator = ValueAnimator.ofInt(mCurrDrawableAlpha, MIN_ALPHA);
        mAlphaAnimator.setDuration(150L);
        mAlphaAnimator.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT);
        mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if ((foreground != null) && (animation != null)) {
                    mCurrDrawableAlpha = (int) animation.getAnimatedValue();
                    foreground.setAlpha(mCurrDrawableAlpha);
                }
            }
        });
        mAlphaAnimator.start();
        mHasAlpha = false;
    }

    private void foregroundAnimateToSelected() {
        final Drawable foreground = getForeground();
        if (foreground == null) {
            return;
        }

        foreground.setAlpha(mCurrDrawableAlpha);

        if (mHasAlpha) {
            return;
        }

        if (AnimationConstant.isAnimatorRunning(mAlphaAnimator)) {
            mCurrDrawableAlpha = (int) mAlphaAnimator.getAnimatedValue();
            mAlphaAnimator.cancel();
        }

        // Targets full opacity 255 from the current alpha, 0 the first time the view is selected.
        mAlphaAnimator = ValueAnimator.ofInt(mCurrDrawableAlpha, MAX_ALPHA);
        mAlphaAnimator.setDuration(150L);
        mAlphaAnimator.setInterpolator(AnimationConstant.CURVE_OPACITY_INOUT);
        mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if ((foreground != null) && (animation != null)) {
                    mCurrDrawableAlpha = (int) animation.getAnimatedValue();
                    foreground.setAlpha(mCurrDrawableAlpha);
                }
            }
        });
        mAlphaAnimator.start();
        mHasAlpha = true;
    }

}
