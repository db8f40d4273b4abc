/*
 * A RecyclerView for the widget picker. It installs a vertical LinearLayoutManager when built,
 * keeps a RecyclerViewFastScroller set from outside, and scales fling velocities.
 * shouldContainerScroll decides who takes a drag: a touch whose x lies within a visible scroll bar
 * stays with the list. Otherwise the sheet scrolls only when the list cannot scroll further up.
 */
package com.android.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.views.RecyclerViewFastScroller;

/**
 * The list of the widget picker: a recycler view with the picker's scroll bar, a fling length
 * ratio, and the rule of when a touch scrolls the sheet holding the list instead of the list.
 */
public class WidgetsRecyclerViewR extends RecyclerView {

    private RecyclerViewFastScroller mScrollbar;
    private float mFlingRatio = 1f;

    public WidgetsRecyclerViewR(Context context) {
        this(context, null);
    }

    public WidgetsRecyclerViewR(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetsRecyclerViewR(Context context, AttributeSet attrs, int defStyleAttr) {
        // A negative style (the Kotlin subclasses' default) means none.
        super(context, attrs, Math.max(defStyleAttr, 0));
        // The widgets of the picker, one below the other.
        setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(context));
    }

    public RecyclerViewFastScroller getScrollbar() {
        return mScrollbar;
    }

    public void setScrollbar(RecyclerViewFastScroller scrollbar) {
        mScrollbar = scrollbar;
    }

    /**
     * True when a touch on {@code target} should move the sheet rather than the list: the list is
     * at its top and the touch is not on the scroll bar.
     */
    public boolean shouldContainerScroll(MotionEvent ev, View target) {
        // Only x is compared, so a touch anywhere in the scroll bar's column counts, whatever its
        // height.
        if (mScrollbar != null && mScrollbar.getVisibility() == VISIBLE
                && ev.getX() >= mScrollbar.getLeft() && ev.getX() <= mScrollbar.getRight()) {
            return false;
        }
        // canScrollVertically(-1) is false only at the top, so true here means the list has
        // nothing above.
        return !canScrollVertically(-1);
    }

    /** Flings go {@code ratio} times as far. */
    public void setFlingRatio(float ratio) {
        mFlingRatio = ratio;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // With ratio 0.5, a fling of 3001 px/s becomes 1501 after rounding, so the list travels a
        // shorter distance.
        return super.fling(Math.round(velocityX * mFlingRatio), Math.round(velocityY * mFlingRatio));
    }
}
