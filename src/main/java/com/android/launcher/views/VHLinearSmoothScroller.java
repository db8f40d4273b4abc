/*
 * Replaces the scroll duration of a LinearSmoothScroller: a positive time from setScrollTime is
 * returned for any distance, and 0 or less falls back to the speed-based time.
 */
package com.android.launcher.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller whose scroll lasts the time that its layout manager sets, when one is set.
 */
public class VHLinearSmoothScroller extends LinearSmoothScroller {
    private int mScrollTime;

    public VHLinearSmoothScroller(Context context) {
        super(context);
    }

    public void setScrollTime(int time) {
        mScrollTime = time;
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        return mScrollTime > 0 ? mScrollTime : super.calculateTimeForScrolling(dx);
    }
}
