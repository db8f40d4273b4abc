/*
 * Forwards a posted run to a static method of the split toggle helper, chosen by an integer id
 * given at construction.
 */
package com.android.launcher3.anim.iconsurfacemanager;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to its main executor; id 7 counts a two-split down
 * gesture for the gesture guide.
 */
public class SplitGestureRunnable implements Runnable {
    private final Object mOwner;
    private final int mId;

    public SplitGestureRunnable(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        if (mId == 7) {
            // Only id 7 does anything, and the owner must be a SplitToggleHelper or the cast
            // throws ClassCastException.
            SplitToggleHelper.runRecordTwoSplitDownCounts((SplitToggleHelper) mOwner);
        }
    }
}
