/*
 * Overrides both startScroll variants so that every scroll lasts mDuration milliseconds, whatever
 * the distance. The duration is 250 unless setmDuration changes it.
 */
package com.android.launcher.guide.side;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller whose scrolls all take the same time, whatever the distance (a guide's pages turn
 * at a fixed pace).
 */
public class FixedSpeedScroller extends Scroller {

    private static final int DEFAULT_DURATION = 250;

    /**
     * Read at each startScroll, so a change affects only scrolls started afterwards.
     */
    private int mDuration = DEFAULT_DURATION;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /** Sets how long every scroll takes, in milliseconds. */
    public void setmDuration(int duration) {
        mDuration = duration;
    }

    public int getmDuration() {
        return mDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is replaced by mDuration, so a caller asking for a longer or
        // shorter scroll still gets the fixed one. With the default, scrolls of 100 px and 1000 px
        // both take 250 ms.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
