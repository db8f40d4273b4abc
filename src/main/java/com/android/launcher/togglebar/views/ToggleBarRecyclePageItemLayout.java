/*
 * Page item layout for the toggle bar that adds nothing to VHRecyclerPageItemLayout; its
 * constructors only chain down, with defStyleAttr and defStyleRes defaulting to 0, so all behavior
 * comes from the parent class.
 */
package com.android.launcher.togglebar.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher.views.VHRecyclerPageItemLayout;

public class ToggleBarRecyclePageItemLayout extends VHRecyclerPageItemLayout {

    private static final String TAG = "ToggleBarRecyclePageItemLayout";

    public ToggleBarRecyclePageItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleBarRecyclePageItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ToggleBarRecyclePageItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
