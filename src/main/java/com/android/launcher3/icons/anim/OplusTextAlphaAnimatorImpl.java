/*
 * Fades a BubbleTextView's text in or out with an ObjectAnimator on TEXT_ALPHA_PROPERTY and
 * reports whether a fade-in is in progress. playTextAlphaAnimation builds and starts a new
 * animator on each call, cancelTextAlphaAnimator stops the latest one, and its listener keeps
 * mTextInVisibleAnimation current for textInVisibleAnimation.
 */
package com.android.launcher3.icons.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.animation.Interpolator;

import com.android.launcher3.BubbleTextView;

/**
 * Animates the text alpha of a {@link BubbleTextView}.
 */
class OplusTextAlphaAnimatorImpl implements ITextAlphaAnimator {
    private BubbleTextView mView;
    private ObjectAnimator mTextAlphaAnimator;
    /**
     * True from the start of a fade-in until its animator ends, which Android also reports after a
     * cancel; fade-outs never set it.
     */
    private boolean mTextInVisibleAnimation;


    public OplusTextAlphaAnimatorImpl(BubbleTextView view) {
        mView = view;
    }

    public static void setTextInVisibleAnimation(OplusTextAlphaAnimatorImpl impl, boolean isInVisible) {
        impl.mTextInVisibleAnimation = isInVisible;
    }

    @Override
    public void cancelTextAlphaAnimator() {
        // Only the most recently created animator is tracked.
        if (mTextAlphaAnimator != null && mTextAlphaAnimator.isRunning()) {
            mTextAlphaAnimator.cancel();
        }
    }

    @Override
    public void playTextAlphaAnimation(long duration, Interpolator interpolator, final boolean show) {
        // Show fades from 0 to 1 and hide from 1 to 0. The explicit start value means each fade
        // restarts from its start value, not from the current alpha.
        float fromAlpha = 0.0f;
        float toAlpha = 1.0f;
        if (!show) {
            fromAlpha = 1.0f;
            toAlpha = 0.0f;
        }
        mTextAlphaAnimator = ObjectAnimator.ofFloat(mView, BubbleTextView.TEXT_ALPHA_PROPERTY,
                fromAlpha, toAlpha);
        mTextAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setTextInVisibleAnimation(OplusTextAlphaAnimatorImpl.this, false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (show) {
                    setTextInVisibleAnimation(OplusTextAlphaAnimatorImpl.this, true);
                }
            }
        });
        mTextAlphaAnimator.setDuration(duration);
        mTextAlphaAnimator.setInterpolator(interpolator);
        mTextAlphaAnimator.start();
    }

    @Override
    public boolean textInVisibleAnimation() {
        return mTextInVisibleAnimation;
    }

}
