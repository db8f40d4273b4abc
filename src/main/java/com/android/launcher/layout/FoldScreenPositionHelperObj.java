/*
 * Carries an owner and an id. run acts only for id 12 and does nothing for any other id.
 */
package com.android.launcher.layout;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to its main executor; id 12 shows that a combination
 * cannot start in quiet mode.
 */
public class FoldScreenPositionHelperObj implements Runnable {
    private final Object mOwner;
    private final int mId;

    public FoldScreenPositionHelperObj(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        if (mId == 12) {
            // For this id the owner must be a SplitToggleHelper, or the cast throws.
            SplitToggleHelper.runStartCombinationQuietModeToast((SplitToggleHelper) mOwner);
        }
    }
}
