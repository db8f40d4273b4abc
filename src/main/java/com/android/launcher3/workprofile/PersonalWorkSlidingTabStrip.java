package com.android.launcher3.workprofile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Supports two indicator colors, dedicated for personal and work tabs. */
public class PersonalWorkSlidingTabStrip extends LinearLayout {

    public PersonalWorkSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Interface definition for a callback to be invoked when an active page has been changed. */
    public interface OnActivePageChangedListener {
        void onActivePageChanged(int currentActivePage);
    }
}
