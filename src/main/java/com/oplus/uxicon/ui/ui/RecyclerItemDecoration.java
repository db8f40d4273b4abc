/*
 * Sets left and right offsets so each row of mItemNum items spreads across the RecyclerView width.
 * The position equal to mIndexSign (13 unless a positive value is given) gets no offset, and later
 * positions are counted from it, so columns start over after that item. Positions above mOutNumber
 * (20) get no offset, and top and bottom are never set.
 */
package com.oplus.uxicon.ui.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "RecyclerItemDecoration";
    private int mIndexSign = 13;
    private int mItemNum;
    private int mItemWidth;
    private int mOutNumber = 20;
    private int mRecyclerViewWidth;
    private boolean mHasStartSpace;

    public RecyclerItemDecoration(int itemWidth, int recyclerViewWidth, int itemNum, boolean hasStartSpace, int indexSign) {
        this.mItemWidth = itemWidth;
        this.mItemNum = itemNum;
        this.mRecyclerViewWidth = recyclerViewWidth;
        this.mHasStartSpace = hasStartSpace;
        // Zero or negative keeps the default of 13.
        if (indexSign > 0) {
            this.mIndexSign = indexSign;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Gap left over after mItemNum items, shared across the mItemNum - 1 inner gaps; e.g.
        // width 1000, item 200, 4 items gives 66, so margin is 33. mItemNum of 1 has no inner gaps.
        int mEqualWidth = this.mItemNum == 1 ? 0
                : (this.mRecyclerViewWidth - (this.mItemWidth * this.mItemNum)) / (this.mItemNum - 1);
        // Each inner gap is split between the two neighbours, half on each side.
        int margin = mEqualWidth / 2;
        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (parent.getChildCount() > 0) {
            // The check runs before the mIndexSign shift, on the raw position; e.g. 21 gets no
            // offsets.
            if (pos > this.mOutNumber) {
                outRect.right = 0;
                outRect.left = 0;
                return;
            }
            boolean isMIndexSign = false;
            if (pos == this.mIndexSign) {
                outRect.right = 0;
                outRect.left = 0;
                isMIndexSign = true;
            } else if (pos > this.mIndexSign) {
                // E.g. with mIndexSign 13, position 14 becomes 1 and lands in column 1.
                pos -= this.mIndexSign;
            }
            if (!isMIndexSign) {
                int column = pos % this.mItemNum;
                // Outer edges get a margin only when mHasStartSpace is set; e.g. with 4 items and
                // no start space, column 0 gets left 0 and right 33, and column 3 gets left 33 and
                // right 0. With a single item the column is always 0, so this branch wins.
                if (column == 0) {
                    if (this.mHasStartSpace) {
                        outRect.left = margin;
                    } else {
                        outRect.left = 0;
                    }
                    outRect.right = margin;
                } else if (column == this.mItemNum - 1) {
                    if (this.mHasStartSpace) {
                        outRect.right = margin;
                    } else {
                        outRect.right = 0;
                    }
                    outRect.left = margin;
                } else {
                    outRect.left = margin;
                    outRect.right = margin;
                }
            }
        }
    }
}
