package com.android.launcher3.keyboard;

import android.view.View;

/** A helper class to draw background of a focused view. */
public abstract class FocusIndicatorHelper {

    protected final View mContainer;

    public FocusIndicatorHelper(View container) {
        mContainer = container;
    }

    /** Simple subclass which assumes that the target view is a child of the container. */
    public static class SimpleFocusIndicatorHelper extends FocusIndicatorHelper {
        public SimpleFocusIndicatorHelper(View container) {
            super(container);
        }
    }
}
