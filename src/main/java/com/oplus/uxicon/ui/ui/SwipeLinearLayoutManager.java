/*
 * A grid layout manager that gives one special answer for the swipe layout's refresh view.
 * getDecoratedBottom finds that view by its id and returns its bottom decoration height plus 1
 * instead of its laid-out bottom. Every other child, and every child when no swipe layout is set,
 * gets the default value.
 */
package com.oplus.uxicon.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

public class SwipeLinearLayoutManager extends GridLayoutManager {
    public UxSwipeRefreshLayout swipeLayout;

    public SwipeLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SwipeLinearLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setSwipeLayout(UxSwipeRefreshLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    public int getDecoratedBottom(View child) {
        // Only the refresh view is singled out, so its measured bottom is a fixed small number no
        // matter where it sits.
        if (this.swipeLayout == null || child.getId() != this.swipeLayout.refreshViewId) {
            return super.getDecoratedBottom(child);
        }
        return getBottomDecorationHeight(child) + 1;
    }
}
