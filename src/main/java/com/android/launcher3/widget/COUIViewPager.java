package com.android.launcher3.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The pager of the taskbar introduction pages. */
public class COUIViewPager extends ViewPager {

    public COUIViewPager(Context context) {
        super(context);
    }

    public COUIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
