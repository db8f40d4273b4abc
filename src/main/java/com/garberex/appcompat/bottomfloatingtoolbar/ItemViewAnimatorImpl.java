/*
 * Per-item animation state the menu view reads directly: it compares state with 0, 1 and 2 and
 * checks needsUpdate during layout, alongside start and target values, direction flags and two
 * Runnable callbacks.
 */
package com.garberex.appcompat.bottomfloatingtoolbar;

public class ItemViewAnimatorImpl implements IBottomFloatingToolbarItemViewAnimator {

    public final void setOffset(float offset) {
        throw null;
    }

    public final void startAnimation(String reason, boolean force) {
        throw null;
    }

    public int state;

    public float translation;

    public boolean needsUpdate;

    public Runnable startAction;

    public Runnable endAction;

    public float startValue;

    public float targetValue;

    public boolean reversed;

    public boolean cancelled;

    public boolean animating;
}
