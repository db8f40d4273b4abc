/*
 * When the id is 11, the owner must be a SplitToggleHelper or the cast throws at run time. Any
 * other id makes run do nothing and leaves the owner unread.
 */
package com.android.common.util;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to its main executor; id 11 removes the gesture guide.
 */
public class ResetCarrierFontRunnable implements Runnable {
    private final Object mOwner;
    private final int mId;

    public ResetCarrierFontRunnable(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        if (mId == 11) {
            SplitToggleHelper.runRemoveGestureGuide((SplitToggleHelper) mOwner);
        }
    }
}
