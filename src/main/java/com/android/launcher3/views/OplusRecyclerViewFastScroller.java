/*
 * Extends the base fast scroller with two hooks: updateWidth sets the view's layout width to the
 * base class's touch width, and a sort-rule change from the taskbar all-apps container only
 * redraws the thumb.
 */
package com.android.launcher3.views;

import android.content.Context;
import android.util.AttributeSet;

/** The launcher's fast scroller with its own width and touch-up handling. */
public class OplusRecyclerViewFastScroller extends RecyclerViewFastScroller
        implements com.android.launcher3.allapps.LauncherTaskbarAllAppsContainerView.DrawAppSortUpdateListener {

    public OplusRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public OplusRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes the view as wide as the touch area of the thumb (after a display or font change),
     * so touches beside the thin thumb still reach it.
     */
    public void updateWidth() {
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        // Skips the layout pass when the width already matches, and changes nothing while the view
        // has no layout params.
        if (lp != null && lp.width != mTouchWidth) {
            lp.width = mTouchWidth;
            setLayoutParams(lp);
        }
    }

    /** The list was sorted by another rule: the thumb redraws for the new order. */
    @Override
    public void drawAppSortUpdate(int appSortRule) {
        invalidate();
    }
}
