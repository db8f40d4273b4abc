/*
 * A runnable that carries an exit type, an id and an untyped owner, and when run acts only for id
 * 2, passing the exit type and the owner to the static exit call of SplitToggleHelper.
 */
package com.android.wm.shell.common.split;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to its main executor; id 2 leaves split screen for the
 * exit type.
 */
public class ExitSplitRunnable implements Runnable {
    private final int mExitType;
    private final int mId;
    private final Object mOwner;

    public ExitSplitRunnable(int exitType, int id, Object owner) {
        mExitType = exitType;
        mId = id;
        mOwner = owner;
    }

    @Override
    public void run() {
        // Any other id makes run do nothing.
        if (mId == 2) {
            // The owner must be a SplitToggleHelper, or the cast throws ClassCastException.
            SplitToggleHelper.runExitSplitScreenMode(mExitType, (SplitToggleHelper) mOwner);
        }
    }
}
