/*
 * Only id 8 does anything: the owner is then cast to SplitToggleHelper and passed to its static
 * toast method, so the owner must be of that type. Every other id leaves run empty.
 */
package com.android.launcher3;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to its main executor; id 8 shows the two-finger enter
 * split toast.
 */
public class TwoFingerEnterSplitRunnable implements Runnable {
    private final Object mOwner;
    private final int mId;

    public TwoFingerEnterSplitRunnable(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        if (mId == 8) {
            SplitToggleHelper.runTwoFingerEnterSplitToast((SplitToggleHelper) mOwner);
        }
    }
}
