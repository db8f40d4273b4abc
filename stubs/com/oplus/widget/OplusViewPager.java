// Stand-in for the phone maker's framework pager (com.oplus.widget.OplusViewPager): the plain
// androidx pager, whose page listener and transformer types it shares.
package com.oplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class OplusViewPager extends ViewPager {
    public OplusViewPager(Context context) {
        super(context);
    }

    public OplusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page view now shown: the child under the current scroll position, or null. */
    public View getCurrent() {
        int x = getScrollX() + getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                return child;
            }
        }
        return null;
    }
}
