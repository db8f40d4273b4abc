/*
 * Keeps a view's visibility in step with its alpha during a fade. It shows the view when the
 * animation starts, and on each frame or successful end hides it once alpha falls below the cutoff
 * or shows it once alpha rises above.
 */
package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Hides the view (INVISIBLE) when its alpha reaches zero and shows it again otherwise.
 */
public class AlphaUpdateListener extends AnimationSuccessListener
        implements ValueAnimator.AnimatorUpdateListener {

    public static final float ALPHA_CUTOFF_THRESHOLD = 0.01f;

    private final View mView;

    public AlphaUpdateListener(View v) {
        mView = v;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator arg0) {
        updateVisibility(mView);
    }

    @Override
    public void onAnimationSuccess(Animator animator) {
        updateVisibility(mView);
    }

    @Override
    public void onAnimationStart(Animator arg0) {
        super.onAnimationStart(arg0);
        // We want the views to be visible for animation, so fade-in/out is visible
        mView.setVisibility(View.VISIBLE);
    }

    public static void updateVisibility(View view) {
        // Alpha exactly at the cutoff matches neither branch and leaves visibility alone. A GONE
        // view is switched too: to INVISIBLE below the cutoff, to VISIBLE above it.
        if (view.getAlpha() < ALPHA_CUTOFF_THRESHOLD && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        } else if (view.getAlpha() > ALPHA_CUTOFF_THRESHOLD
                && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
