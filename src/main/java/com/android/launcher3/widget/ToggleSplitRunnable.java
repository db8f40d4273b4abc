/*
 * A runnable holding a toggle type, an id and an owner. When run with id 1, it asks
 * SplitToggleHelper to toggle split screen mode.
 */
package com.android.launcher3.widget;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to its main executor; id 1 toggles split screen for the
 * start type.
 */
public class ToggleSplitRunnable implements Runnable {
    private final int mType;
    private final int mId;
    private final Object mOwner;

    public ToggleSplitRunnable(int type, int id, Object owner) {
        mType = type;
        mId = id;
        mOwner = owner;
    }

    @Override
    public void run() {
        // Any other id makes run do nothing. For id 1, mOwner must be a SplitToggleHelper, or the
        // cast throws ClassCastException.
        if (mId == 1) {
            SplitToggleHelper.runToggleSplitScreenMode(mType, (SplitToggleHelper) mOwner);
        }
    }
}
