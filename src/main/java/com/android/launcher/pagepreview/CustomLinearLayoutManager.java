/*
 * A horizontal, non-reversed linear layout whose scrolling is gated by one flag. While the flag is
 * false, both can-scroll checks answer false, so the list ignores scroll gestures.
 */
package com.android.launcher.pagepreview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The layout manager of the page preview list: a row of the pages, side by side (the adapter
 * centres the strip by its width), whose scrolling can be switched off (while a page is dragged
 * in it).
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean mScrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Vertical stays false for a horizontal manager whatever the flag; the override only keeps
        // both axes under the same switch.
        return mScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return mScrollEnabled && super.canScrollHorizontally();
    }
}
