// Stand-in for the phone maker's framework pager (com.oplus.widget.OplusViewPager): the plain
// androidx pager, whose page listener and transformer types it shares.
package com.oplus.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class OplusViewPager extends ViewPager {
    public OplusViewPager(Context context) {
        super(context);
    }

    public OplusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
