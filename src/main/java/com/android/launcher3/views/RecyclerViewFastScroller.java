package com.android.launcher3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The fast scroller (thumb and track) of the launcher's recycler views. */
public class RecyclerViewFastScroller extends View {

    public RecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
