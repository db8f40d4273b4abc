/*
 * Carries an owner and an id; run acts only for id 6, handing the owner to SplitToggleHelper, and
 * does nothing for any other id.
 */
package com.android.launcher.batchdrag;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to its main executor; id 6 shows that two-finger split
 * is off in portrait.
 */
public class SearchRepeatStartRunnable implements Runnable {
    private final Object mOwner;
    private final int mId;

    public SearchRepeatStartRunnable(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        // The owner must be a SplitToggleHelper here, or the cast throws ClassCastException.
        if (mId == 6) {
            SplitToggleHelper.runFlexibleTwoFingerDisabledPortraitToast((SplitToggleHelper) mOwner);
        }
    }
}
