/*
 * Lays out the category list as a vertical, top-to-bottom grid. Callers can switch scrolling off,
 * and the extra layout space is set to fixed top and bottom amounts. A newly focused child whose
 * bottom falls below the limit from getBottomFadeLayerHeight is scrolled back up into view.
 */
package com.android.launcher3.allapps.categoryfolder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CategoryGridLayoutManager extends GridLayoutManager {

    private boolean mIsScrollEnabled = true;
    private int mExtraSpaceTop = 0;
    private int mExtraSpaceBottom = 0;

    private Context mContext;

    public CategoryGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount, VERTICAL, false);
        mContext = context;
    }

    /**
     * Replaces whatever the base class computed: index 0 is the extra space at the top and index 1
     * is the extra space at the bottom.
     */
    @Override
    public void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        super.calculateExtraLayoutSpace(state, extraLayoutSpace);
        extraLayoutSpace[0] = mExtraSpaceTop;
        extraLayoutSpace[1] = mExtraSpaceBottom;
    }

    /**
     * When scrolling is switched off, vertical scrolling is refused whatever the content size.
     */
    @Override
    public boolean canScrollVertically() {
        return mIsScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        if (focused == null) {
            return super.onRequestChildFocus(parent, state, child, focused);
        }
        if (parent instanceof CategoryFolderRecyclerView) {
            CategoryFolderRecyclerView recyclerView = (CategoryFolderRecyclerView) parent;
            int height = recyclerView.getBottomFadeLayerHeight();
            // For example, a limit of 2240 and a child at y 2200 with height 100 scroll the list
            // by 60.
            if ((child.getY() + child.getHeight()) > height) {
                recyclerView.smoothScrollBy(0,
                        (int)(child.getY() + child.getHeight() - height));
            }
        }
        return super.onRequestChildFocus(parent, state, child, focused);
    }

    /**
     * A negative bottom is clamped to 0, so -50 becomes 0, while the top is stored as given; the
     * layout request applies the new values.
     */
    public void setExtraSpace(int top, int bottom) {
        if (bottom < 0) {
            bottom = 0;
        }
        mExtraSpaceTop = top;
        mExtraSpaceBottom = bottom;
        requestLayout();
    }

    public void setScrollEnabled(boolean enabled) {
        mIsScrollEnabled = enabled;
    }
}
