/*
 * A horizontal row of tab views that serves as a page indicator: selecting page i marks child i as
 * selected and clears every other child. Marker counts and scroll updates from the pager change
 * nothing, because the children themselves are the tabs.
 */
package com.android.launcher3.workprofile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.launcher3.pageindicators.PageIndicator;

/** Supports two indicator colors, dedicated for personal and work tabs. */
public class PersonalWorkSlidingTabStrip extends LinearLayout implements PageIndicator {

    public PersonalWorkSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Selects the tab of the page. */
    @Override
    public void setActiveMarker(int activePage) {
        // An index with no matching child, such as -1 or a value past the last tab, leaves every
        // tab deselected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == activePage);
        }
    }

    /** One tab a page: the tabs are the strip's children. */
    @Override
    public void setMarkersCount(int numMarkers) {
    }

    @Override
    public void setScroll(int currentScroll, int totalScroll) {
    }

    /** Interface definition for a callback to be invoked when an active page has been changed. */
    public interface OnActivePageChangedListener {
        void onActivePageChanged(int currentActivePage);
    }
}
