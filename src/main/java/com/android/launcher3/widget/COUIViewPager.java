/*
 * Subclass of the library pager that only passes its constructors through, giving layouts a
 * launcher-side class to name.
 */
package com.android.launcher3.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garberex.appcompat.viewpager.COUIViewPager2;

/** The pager of the taskbar introduction pages (pages from a RecyclerView adapter). */
public class COUIViewPager extends COUIViewPager2 {

    public COUIViewPager(Context context) {
        super(context);
    }

    public COUIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
