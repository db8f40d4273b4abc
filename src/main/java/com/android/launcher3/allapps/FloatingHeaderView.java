package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The header that floats over the all apps list: tabs and the rows of predicted apps.
 */
public class FloatingHeaderView extends LinearLayout {

    public FloatingHeaderView(Context context) {
        this(context, null);
    }

    public FloatingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
