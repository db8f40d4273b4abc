/*
 * A vertical LinearLayout that keeps its refresh and load-more state as flags.
 * setCanRefresh(false) also clears the refreshing flag. startLoadMore only sets its flag, so
 * callers show the footer through setmFootViewVisibility, while stopLoadMore both clears the flag
 * and hides the footer.
 */
package com.oplus.uxicon.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holds a page's icon list with a footer below it that shows while more icons load. Pull to
 * refresh is off unless setCanRefresh(true); its header view has the id refreshViewId.
 */
public class UxSwipeRefreshLayout extends LinearLayout {
    /**
     * Each instance gets a fresh id from View.generateViewId, so several layouts on one screen
     * have distinct header ids.
     */
    public int refreshViewId = View.generateViewId();
    public int refreshViewHeight;
    private int mRefreshStyle;
    private boolean mCanRefresh = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private ViewGroup mFootView;

    public UxSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public UxSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRefreshStyle(int style) {
        mRefreshStyle = style;
    }

    public void setCanRefresh(boolean canRefresh) {
        mCanRefresh = canRefresh;
        if (!canRefresh) {
            mRefreshing = false;
        }
    }

    /** The footer goes below the list, hidden until loading more makes it visible. */
    public void setFootView(ViewGroup footView) {
        // A replaced footer is removed first, so at most one footer is a child; passing null only
        // removes the old one.
        if (mFootView != null) {
            removeView(mFootView);
        }
        mFootView = footView;
        if (footView != null) {
            footView.setVisibility(View.GONE);
            // Added after the children already present, so it sits below them, and children added
            // later go below it.
            addView(footView);
        }
    }

    /**
     * Does nothing until a footer has been set.
     */
    public void setmFootViewVisibility(int visibility) {
        if (mFootView != null) {
            mFootView.setVisibility(visibility);
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void startLoadMore() {
        mLoadingMore = true;
    }

    /** Loading ended: the footer hides again. */
    public void stopLoadMore() {
        mLoadingMore = false;
        setmFootViewVisibility(View.GONE);
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }
}
