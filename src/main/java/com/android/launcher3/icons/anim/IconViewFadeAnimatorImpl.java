/*
 * Fades an icon view's alpha to 1 or 0, either at once or with a single ObjectAnimator kept in a
 * field, so that a new request cancels the running one first.
 */
package com.android.launcher3.icons.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.android.launcher3.BubbleTextView;

/** Fades the icon view in and out. */
public class IconViewFadeAnimatorImpl implements IIconViewFadeAnimator {

    private static final long FADE_DURATION = 200;

    private final BubbleTextView mView;
    private ObjectAnimator mFadeAnimator;

    public IconViewFadeAnimatorImpl(BubbleTextView view) {
        mView = view;
    }

    /**
     * Fades the view to alpha 1 (fade in) or 0 (fade out). Returns false when the view is already
     * in that state and nothing was started.
     */
    @Override
    public boolean applyViewFadeState(boolean isFadeIn, int animatorDelay, boolean animate,
            ViewAlphaAnimatorCallBacks callBacks) {
        final float target = isFadeIn ? 1f : 0f;
        if (mFadeAnimator != null) {
            // Cancelling a started animator runs its end listener, so an interrupted fade still
            // reports its end before the new request goes on.
            mFadeAnimator.cancel();
            mFadeAnimator = null;
        }
        // The check is exact, so a view left at 0.4 by an interrupted fade is animated on from
        // 0.4; when this returns false no callback is called.
        if (mView.getAlpha() == target) {
            return false;
        }
        if (!animate) {
            mView.setAlpha(target);
            if (callBacks != null) {
                callBacks.onAnimationEnd();
            }
            return true;
        }
        mFadeAnimator = ObjectAnimator.ofFloat(mView, View.ALPHA, target);
        mFadeAnimator.setDuration(FADE_DURATION);
        // A negative delay is clamped to 0.
        mFadeAnimator.setStartDelay(Math.max(0, animatorDelay));
        mFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFadeAnimator = null;
                if (callBacks != null) {
                    callBacks.onAnimationEnd();
                }
            }
        });
        mFadeAnimator.start();
        return true;
    }
}
