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

    /** The page view now shown: the child under the pager's horizontal centre, or null. */
    public View getCurrent() {
        int center = getScrollX() + getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLeft() <= center && center < child.getRight()) {
                return child;
            }
        }
        return null;
    }
}
