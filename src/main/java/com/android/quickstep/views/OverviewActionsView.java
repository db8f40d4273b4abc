/*
 * Declares a bare frame layout for the overview action row: the one- and two-argument constructors
 * chain down to the three-argument one, passing a null attribute set and a zero default style.
 */
package com.android.quickstep.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The row of actions under the current task in overview (screenshot, split).
 */
public class OverviewActionsView extends FrameLayout {

    public OverviewActionsView(Context context) {
        this(context, null);
    }

    public OverviewActionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverviewActionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
