/*
 * Single-method contract for fading a whole icon view, with an optional delay and an end callback.
 */
package com.android.launcher3.icons.anim;

/** Fades a whole icon view in or out. */
public interface IIconViewFadeAnimator {

    boolean applyViewFadeState(boolean isFadeIn, int animatorDelay, boolean animate,
            ViewAlphaAnimatorCallBacks callBacks);
}
