/*
 * Holds an owner and an id and, when run, calls a static split-screen helper for the one id it
 * handles; any other id does nothing.
 */
package com.android.launcher3;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to its main executor; id 12 shows the two-finger toggle
 * toast of the two-split.
 */
public class AnimationFinishRunnable implements Runnable {
    private final Object mOwner;
    private final int mId;

    public AnimationFinishRunnable(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        if (mId == 12) {
            // For this id the owner must be a SplitToggleHelper, or the cast throws
            // ClassCastException.
            SplitToggleHelper.runTwoSplitTwoFingerEnterToast((SplitToggleHelper) mOwner);
        }
    }
}
