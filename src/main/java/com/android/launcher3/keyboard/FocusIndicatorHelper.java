/*
 * Acts as the focus-change listener of the views it follows. It records the focused view in
 * mCurrentView and asks the container to redraw on every focus change. That field is the only
 * state, and subclasses read it when they draw.
 */
package com.android.launcher3.keyboard;

import android.view.View;

/** A helper class to draw background of a focused view. */
public abstract class FocusIndicatorHelper implements View.OnFocusChangeListener {

    protected final View mContainer;
    /** The focused view whose background the container draws (null: none). */
    protected View mCurrentView;

    public FocusIndicatorHelper(View container) {
        mContainer = container;
    }

    /** Follows the focus: the container draws again around the newly focused view. */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mCurrentView = v;
        } else if (mCurrentView == v) {
            mCurrentView = null;
        }
        // The container is invalidated on every change, even on a blur of a view that was not
        // recorded.
        mContainer.invalidate();
    }

    /** Simple subclass which assumes that the target view is a child of the container. */
    public static class SimpleFocusIndicatorHelper extends FocusIndicatorHelper {
        public SimpleFocusIndicatorHelper(View container) {
            super(container);
        }
    }
}
