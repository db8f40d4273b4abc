package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.views.RecyclerViewFastScroller;

/**
 * The recycler view that shows an all apps list, with its fast scroller.
 */
public class AllAppsRecyclerView extends androidx.recyclerview.widget.COUIRecyclerView {

    protected AlphabeticalAppsList<?> mApps;
    public int mNumAppsPerRow = 1;
    protected RecyclerViewFastScroller mScrollbar;
    protected OplusAllAppsFastScrollHelper mFastScrollHelper;
    private int mTouchSlop;
    /** Heights of the item views by view type (measured ahead, for the scroll position). */
    protected final android.util.SparseIntArray mViewHeights = new android.util.SparseIntArray();
    /** Scroll offsets of the positions already worked out. */
    protected final android.util.SparseIntArray mCachedScrollPositions =
            new android.util.SparseIntArray();
    private float mFlingRatio = 1f;
    private boolean mDispatchEventWhileOverScrolling;
    /** The launcher this list shows in; null in the taskbar's all apps. */
    protected com.android.launcher.Launcher mLauncher;

    public AllAppsRecyclerView(Context context) {
        this(context, null);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        Object activityContext = com.android.launcher3.views.ActivityContext.lookupContextNoThrow(context);
        mLauncher = activityContext instanceof com.android.launcher.Launcher
                ? (com.android.launcher.Launcher) activityContext : null;
    }

    /** The list this view shows. */
    public void setApps(AlphabeticalAppsList<?> apps) {
        mApps = apps;
        mFastScrollHelper = new OplusAllAppsFastScrollHelper(this, apps);
    }

    public AlphabeticalAppsList<?> getApps() {
        return mApps;
    }

    public void setNumAppsPerRow(int numAppsPerRow) {
        mNumAppsPerRow = Math.max(1, numAppsPerRow);
        updatePoolSize();
    }

    /** Keeps enough recycled icons for a few screens of rows. */
    public void updatePoolSize() {
        getRecycledViewPool().setMaxRecycledViews(BaseAllAppsAdapter.VIEW_TYPE_ICON,
                mNumAppsPerRow * 10);
    }

    public RecyclerViewFastScroller getScrollbar() {
        return mScrollbar;
    }

    public void setScrollbar(RecyclerViewFastScroller scrollbar) {
        mScrollbar = scrollbar;
    }

    public boolean supportsFastScrolling() {
        return true;
    }

    /** Back to the first row. */
    /** New search results show from their top. */
    public void onSearchResultsChanged() {
        scrollToTop();
    }

    public void scrollToTop() {
        scrollToPosition(0);
    }

    public int getCurrentScrollY() {
        return computeVerticalScrollOffset();
    }

    /** How far the list can scroll. */
    public int getAvailableScrollHeight() {
        return Math.max(0, computeVerticalScrollRange() - getHeight()
                + getPaddingTop() + getPaddingBottom());
    }

    /** Where the scroll bar track starts. */
    public int getScrollBarTop() {
        return getPaddingTop();
    }

    /** True when a touch on {@code target} should scroll the container rather than the list. */
    public boolean shouldContainerScroll(MotionEvent ev, View target) {
        return !canScrollVertically(-1);
    }

    /** The width the tab strip takes above the list. */
    public int getTabWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    public void setCustomTouchSlop(int touchSlop) {
        mTouchSlop = touchSlop;
    }

    public int getCustomTouchSlop() {
        return mTouchSlop;
    }

    /** Flings go {@code ratio} times as far. */
    public void setFlingRatio(float ratio) {
        mFlingRatio = ratio;
    }

    public void setDispatchEventWhileOverScrolling(boolean dispatch) {
        mDispatchEventWhileOverScrolling = dispatch;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(Math.round(velocityX * mFlingRatio), Math.round(velocityY * mFlingRatio));
    }
}
