package com.android.launcher3.views;

import android.content.Context;
import android.util.AttributeSet;

/** The launcher's fast scroller with its own width and touch-up handling. */
public class OplusRecyclerViewFastScroller extends RecyclerViewFastScroller {

    public OplusRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public OplusRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
