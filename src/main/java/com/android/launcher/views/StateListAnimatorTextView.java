/*
 * Grows a text view to 1.1x while it is focused or pressed, and shrinks it back to 1.0x once
 * neither holds, using a 66 ms animation. drawableStateChanged chooses the direction. The two
 * animate methods share mScaleAnimator, mCurrentScale and mHasScale, so a new animation starts
 * from wherever the running one had reached instead of jumping.
 */
package com.android.launcher.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.common.config.AnimationConstant;

public class StateListAnimatorTextView extends TextView {

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 1.1f;
    private float mCurrentScale = MIN_SCALE;//叠加缩放的值

    /**
     * True from the start of a grow until the next shrink. Repeated state changes in the same
     * direction return early, so only a real switch between normal and pressed starts an
     * animation.
     */
    private boolean mHasScale = false;
    private ValueAnimator mScaleAnimator;


    public StateListAnimatorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateListAnimatorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        if (!isFocused() && !isPressed()) {
            animateToNormal();
        } else {
            animateToPress();
        }
    }

    private void animateToNormal() {
        if (!mHasScale) {
            return;
        }
        // The live value is read before cancelling so the reverse animation begins mid-way. For
        // example, a release halfway through the grow shrinks from about 1.05 rather than from
        // 1.1.
        if (AnimationConstant.isAnimatorRunning(mScaleAnimator)) {
            mCurrentScale = (float) mScaleAnimator.getAnimatedValue();
            mScaleAnimator.cancel();
        }

        mScaleAnimator = ValueAnimator.ofFloat(mCurrentScale, MIN_SCALE);
        mScaleAnimator.setDuration(66L);
        mScaleAnimator.setInterpolator(AnimationConstant.CURVE_TOUCH_END);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    return;
                }

                mCurrentScale = (float) animation.getAnimatedValue();
                setScaleX(mCurrentScale);
                setScaleY(mCurrentScale);
            }
        });
        mScaleAnimator.start();
        // The flag is cleared as soon as the shrink starts, so a press during these 66 ms begins a
        // new grow from the current scale.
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

        mScaleAnimator = ValueAnimator.ofFloat(mCurrentScale, MAX_SCALE);
        mScaleAnimator.setDuration(66L);
        mScaleAnimator.setInterpolator(AnimationConstant.CURVE_TOUCH_START);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    return;
                }

                mCurrentScale = (float) animation.getAnimatedValue();
                setScaleX(mCurrentScale);
                setScaleY(mCurrentScale);
            }
        });
        mScaleAnimator.start();
        mHasScale = true;
    }
}
