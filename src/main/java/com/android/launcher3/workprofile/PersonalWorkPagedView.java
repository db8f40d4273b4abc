/*
 * A paged view whose pages are the personal and work tabs, with the sliding tab strip as its page
 * indicator.
 */
package com.android.launcher3.workprofile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.PagedView;

/** The pages of the personal and the work tab, with the tab strip as their indicator. */
public class PersonalWorkPagedView extends PagedView<PersonalWorkSlidingTabStrip> {

    public PersonalWorkPagedView(Context context) {
        this(context, null);
    }

    public PersonalWorkPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonalWorkPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The view group's own focus handling, for subclasses that add their own around it. */
    protected void superRequestChildFocus(View child, View focused) {
        // Calls the parent class's requestChildFocus directly, so a subclass that overrides
        // requestChildFocus can still reach the base handling.
        super.requestChildFocus(child, focused);
    }

    /** Whether the page shows, at least in part, at the current scroll. */
    protected boolean isVisible(int page) {
        // A page counts as visible when its scroll position is less than one view width from the
        // current scroll. For example, page scroll 1080, scrollX 500 and width 1080 give a
        // distance of 580, so the page is visible; a page exactly one width away is not.
        return Math.abs(getScrollForPage(page) - getScrollX()) < getWidth();
    }
}
