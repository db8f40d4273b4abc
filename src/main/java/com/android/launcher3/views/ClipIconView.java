package com.android.launcher3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A view that clips the icon of a launching app into its window bounds during the transition. */
public class ClipIconView extends View {

    public ClipIconView(Context context) {
        this(context, null);
    }

    public ClipIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
