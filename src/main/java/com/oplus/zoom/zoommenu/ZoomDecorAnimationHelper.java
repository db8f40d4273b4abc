/*
 * Runs show and hide animations for parts of the zoom window decoration: the handle background,
 * the scale bound line, the three-button card, the zoom tip text and the handle icon's tint. Each
 * update method takes its target and a boolean, cancels its own previous animator if it is still
 * running, then builds and starts a new one that it stores for the next call. The five animator
 * fields are separate, so different parts can animate at the same time. Each method returns
 * without doing anything when its target, drawable or AnimationUpdater argument is null.
 */
package com.oplus.zoom.zoommenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

public class ZoomDecorAnimationHelper {
    private static final String TAG = "ZoomDecor";

    /**
     * bound line anim time 250ms
     */
    private static final int BOUND_ALPHA_ANIM_TIME = 250;

    /**
     * Duration in milliseconds of the handle tint change.
     */
    private static final int COLOR_CHANGE_ANIM_TIME = 217;

    /**
     * three button anim time 200ms
     */
    private static final int BUTTON_ALPHA_ANIM_TIME = 200;

    /**
     * Duration in milliseconds of the handle background fade and width change.
     */
    private static final long HANDLE_BACKGROUND_ANIM_TIME = 217;

    /**
     * x1 and x2 control points of the cubic curve for the bound and tip fades; y1 is 0 and y2 is 1
     * in each PathInterpolator built from these pairs.
     */
    private static final float SCALE_ALPHA_ANIM_1 = 0.33f;
    private static final float SCALE_ALPHA_ANIM_2 = 0.67f;

    private static final float COLOR_ALPHA_ANIM_1 = 0.33f;
    private static final float COLOR_ALPHA_ANIM_2 = 0.67f;

    /**
     * Control points for the three-button fade. The low second x value makes the curve rise early
     * and settle slowly.
     */
    private static final float BUTTON_ALPHA_ANIM_1 = 0.3f;
    private static final float BUTTON_ALPHA_ANIM_2 = 0.1f;

    private static final float HANDLE_BACKGROUND_ALPHA_ANIM_1 = 0.2f;
    private static final float HANDLE_BACKGROUND_ALPHA_ANIM_2 = 0.2f;

    /**
     * Last animator started by each update method, kept so the next call to the same method can
     * cancel it.
     */
    private AnimatorSet mHandleBackgroundAnimator;
    private ValueAnimator mBoundAlphaAnimator;
    private ValueAnimator mThreeButtonAnimator;
    private ValueAnimator mZoomTipAnimator;
    private ValueAnimator mHandleColorAnimator;

    /**
     * add handle background anim
     *
     * @param handleBackground background of handle
     * @param state show background or hide
     * @param animationUpdater animation callback
     */
    public void updateHandleBackgroundWithAnim(View handleBackground, boolean state, AnimationUpdater animationUpdater) {
        if (handleBackground == null || animationUpdater == null) {
            return;
        }
        Log.d(TAG, "updateHandleBackgroundWithAnim current state is " + state);
        // Each new animator starts from its fixed start value, not from where the cancelled one
        // stopped. Example: a show cancelled at alpha 0.5 is followed by a hide that jumps to
        // alpha 1.0 and then fades to 0.
        AnimatorSet animatorSet = this.mHandleBackgroundAnimator;
        if (animatorSet != null && animatorSet.isRunning()) {
            this.mHandleBackgroundAnimator.cancel();
        }
        ObjectAnimator alphaAnim;
        ObjectAnimator scaleAnim;
        if (state) {
            alphaAnim = ObjectAnimator.ofFloat(handleBackground, View.ALPHA, 0.0f, 1.0f);
            // Only SCALE_X changes, from 62.5% to full width while fading in, so the height is
            // never scaled.
            scaleAnim = ObjectAnimator.ofFloat(handleBackground, View.SCALE_X, 0.625f, 1.0f);
        } else {
            alphaAnim = ObjectAnimator.ofFloat(handleBackground, View.ALPHA, 1.0f, 0.0f);
            scaleAnim = ObjectAnimator.ofFloat(handleBackground, View.SCALE_X, 1.0f, 0.625f);
        }
        // The field now refers to the new set, so the next call cancels this one rather than a
        // finished one.
        mHandleBackgroundAnimator = new AnimatorSet();
        mHandleBackgroundAnimator.playTogether(alphaAnim,scaleAnim);
        mHandleBackgroundAnimator.setDuration(HANDLE_BACKGROUND_ANIM_TIME);
        mHandleBackgroundAnimator.setInterpolator(new PathInterpolator(HANDLE_BACKGROUND_ALPHA_ANIM_1, 0.0f,
                HANDLE_BACKGROUND_ALPHA_ANIM_2, 1.0f));
        mHandleBackgroundAnimator.start();
    }

    /**
     * Fades the scale bound line in when state is true and out when it is false, over 250 ms.
     */
    public void updateScaleBoundWithAnim(View scaleBound, boolean state, AnimationUpdater animationUpdater) {
        if (scaleBound == null || animationUpdater == null) {
            return;
        }
        Log.d(TAG, "updateScaleBoundWithAnim current state is " + state);
        ValueAnimator valueAnimator = this.mBoundAlphaAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.mBoundAlphaAnimator.cancel();
        }
        ValueAnimator alphaAnim;
        if (state) {
            alphaAnim = ObjectAnimator.ofFloat(scaleBound, View.ALPHA, 0.0f, 1.0f);
        } else {
            alphaAnim = ObjectAnimator.ofFloat(scaleBound, View.ALPHA, 1.0f, 0.0f);
        }
        // Uses the same 250 ms duration and 0.33/0.67 curve that the zoom tip reuses.
        alphaAnim.setDuration(BOUND_ALPHA_ANIM_TIME);
        alphaAnim.setInterpolator(new PathInterpolator(SCALE_ALPHA_ANIM_1, 0.0f, SCALE_ALPHA_ANIM_2, 1.0f));
        this.mBoundAlphaAnimator = alphaAnim;
        alphaAnim.start();
    }

    /**
     * Fades the three-button card in when state is true and out when it is false, over 200 ms.
     */
    public void updateThreeButtonWithAnim(View threeButtonCardView, boolean state, AnimationUpdater animationUpdater) {
        if (threeButtonCardView == null || animationUpdater == null) {
            return;
        }
        Log.d(TAG, "updateThreeButtonWithAnim change state, current state is " + state);
        ValueAnimator valueAnimator = this.mThreeButtonAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.mThreeButtonAnimator.cancel();
        }
        ValueAnimator alphaAnim;
        if (state) {
            alphaAnim = ObjectAnimator.ofFloat(threeButtonCardView, View.ALPHA, 0.0f, 1.0f);
        } else {
            alphaAnim = ObjectAnimator.ofFloat(threeButtonCardView, View.ALPHA, 1.0f, 0.0f);
        }
        alphaAnim.setDuration(BUTTON_ALPHA_ANIM_TIME);
        alphaAnim.setInterpolator(new PathInterpolator(BUTTON_ALPHA_ANIM_1, 0.0f,
                BUTTON_ALPHA_ANIM_2, 1.0f));
        this.mThreeButtonAnimator = alphaAnim;
        alphaAnim.start();
    }

    /**
     * Fades the zoom tip in when state is true and out when it is false, using the bound line's
     * timing and curve.
     */
    public void updateZoomTipWithAnim(View zoomTipTextView, boolean state, AnimationUpdater animationUpdater) {
        if (zoomTipTextView == null || animationUpdater == null) {
            return;
        }
        Log.d(TAG, "updateZoomTipWithAnim current state is " + state);
        ValueAnimator valueAnimator = this.mZoomTipAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.mZoomTipAnimator.cancel();
        }
        ValueAnimator alphaAnim;
        if (state) {
            alphaAnim = ObjectAnimator.ofFloat(zoomTipTextView, View.ALPHA, 0.0f, 1.0f);
        } else {
            alphaAnim = ObjectAnimator.ofFloat(zoomTipTextView, View.ALPHA, 1.0f, 0.0f);
        }
        alphaAnim.setDuration(BOUND_ALPHA_ANIM_TIME);
        alphaAnim.setInterpolator(new PathInterpolator(SCALE_ALPHA_ANIM_1, 0.0f, SCALE_ALPHA_ANIM_2, 1.0f));
        this.mZoomTipAnimator = alphaAnim;
        alphaAnim.start();
    }

    /**
     * When state is true, tints the drawable from #0A7FFB to #BDBDBD over 217 ms; when false, the
     * direction is reversed.
     */
    public void updateHandleColorWithAnim(ImageView imageView, Drawable drawable, boolean state,
                                          AnimationUpdater animationUpdater) {
        if (imageView == null || drawable == null || animationUpdater == null) {
            return;
        }
        Log.d(TAG, "updateHandleColorWithAnim current state is " + state);
        ValueAnimator colorAnimator = this.mHandleColorAnimator;
        if (colorAnimator != null && colorAnimator.isRunning()) {
            this.mHandleColorAnimator.cancel();
        }
        // ArgbEvaluator interpolates the color channel by channel between the two parsed integers
        // at each eased fraction.
        if (state) {
            colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.parseColor("#0A7FFB"), Color.parseColor("#BDBDBD"));
        } else {
            colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.parseColor("#BDBDBD"), Color.parseColor("#0A7FFB"));
        }
        // Each frame retints the shared drawable and sets it on the image view again so the new
        // tint is shown.
        colorAnimator.addUpdateListener(animation -> {
            drawable.setTint((Integer) animation.getAnimatedValue());
            imageView.setImageDrawable(drawable);
        });
        // Sets the exact final color at the end. Because cancel also triggers onAnimationEnd, a
        // cancelled color change jumps to its own end color before the next one starts from its
        // start color.
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "updateHandleColor end");
                if (state) {
                    drawable.setTint(Color.parseColor("#BDBDBD"));
                    imageView.setImageDrawable(drawable);
                } else {
                    drawable.setTint(Color.parseColor("#0A7FFB"));
                    imageView.setImageDrawable(drawable);
                }
            }
        });
        colorAnimator.setDuration(COLOR_CHANGE_ANIM_TIME);
        colorAnimator.setInterpolator(new PathInterpolator(COLOR_ALPHA_ANIM_1, 0.0f, COLOR_ALPHA_ANIM_2, 1.0f));
        this.mHandleColorAnimator = colorAnimator;
        colorAnimator.start();
    }

    /**
     * Callback type that each update method requires to be non-null before it animates.
     */
    public interface AnimationUpdater {
        void onAnimationUpdate();
    }
}
