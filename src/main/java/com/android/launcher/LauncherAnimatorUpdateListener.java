/*
 * Turns a float ValueAnimator's value into a pair of weights that add up to 1, and passes them to
 * the abstract two-argument onAnimationUpdate.
 */
package com.android.launcher;

import android.animation.ValueAnimator;

public abstract class LauncherAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public abstract  void onAnimationUpdate(float from, float to);

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == null) {
            return;
        }
        // The cast requires an animator that produces Float values. For an animated value of 0.25
        // this gives out 0.25 and in 0.75, and the call below passes from = 0.75 and to = 0.25.
        final float out = (float) animation.getAnimatedValue();
        final float in = 1f - out;
        onAnimationUpdate(in, out);
    }
}
