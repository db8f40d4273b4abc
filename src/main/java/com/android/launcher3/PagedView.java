package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.pageindicators.PageIndicator;

/** A ViewGroup that scrolls horizontally between full-size pages. */
public abstract class PagedView<T extends View & PageIndicator> extends ViewGroup {

    public static final int INVALID_PAGE = -1;
    public static final int PAGE_SNAP_ANIMATION_DURATION = 750;
    public static final int INVALID_POINTER = -1;
    protected static final int INVALID_RESTORE_PAGE = -1001;

    public boolean mIsRtl;
    protected int mCurrentPage;
    protected int mNextPage = INVALID_PAGE;
    protected T mPageIndicator;

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
