/*
 * Linear layout manager whose smooth scrolls run through VHLinearSmoothScroller with an adjustable
 * scroll time, which starts at DEFAULT_SCROLL_TIME.
 */
package com.android.launcher.views;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VHLinearLayoutManager extends LinearLayoutManager {

    public static final int DEFAULT_SCROLL_TIME = 120;

    private int mScrollTime = DEFAULT_SCROLL_TIME;

    public VHLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Only scrolls started after this call use the new time, because each scroll reads it when its
     * scroller is built.
     */
    public void setScrollTime(int time) {
        mScrollTime = time;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A fresh scroller is built on each call, and the direction vector is delegated to this
        // manager so that its orientation and reverse layout apply.
        VHLinearSmoothScroller linearSmoothScroller = new VHLinearSmoothScroller(
                recyclerView.getContext()) {
            // The scroll direction comes from this layout manager
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return VHLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        linearSmoothScroller.setScrollTime(mScrollTime);
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
