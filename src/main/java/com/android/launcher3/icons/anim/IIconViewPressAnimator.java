/*
 * Reads the current press animation value and resets the press state for touch, long click or
 * floating.
 */
package com.android.launcher3.icons.anim;

/** The press (touch down) animation of an icon view. */
public interface IIconViewPressAnimator {

    float getPressAnimationCurrentValue();

    void resetPressAnimatorStateForTouch(boolean isAnimated);

    void resetPressAnimStateForLongClick();

    void resetPressAnimStateForFloating();
}
