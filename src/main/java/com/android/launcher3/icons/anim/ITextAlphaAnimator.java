/*
 * Starts, cancels and queries the alpha animation of an icon view's label.
 */
package com.android.launcher3.icons.anim;

import android.view.animation.Interpolator;

/** Animates the alpha of the label of an icon view. */
public interface ITextAlphaAnimator {

    void cancelTextAlphaAnimator();

    void playTextAlphaAnimation(long duration, Interpolator interpolator, boolean show);

    boolean textInVisibleAnimation();
}
