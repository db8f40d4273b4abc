/*
 * Runs one deferred action for an owner object picked by an integer id; only one id does anything,
 * casting the owner to the split screen toggle helper to show its toast.
 */
package com.android.launcher3;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to its main executor; id 11 shows that a shortcut cannot
 * open on the folded display.
 */
public class OtherDeskFinishRunnable implements Runnable {
    private final Object mOwner;
    private final int mId;

    public OtherDeskFinishRunnable(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        if (mId == 11) {
            SplitToggleHelper.runCannotOpenShortcutOnFoldedDisplayToast((SplitToggleHelper) mOwner);
        }
    }
}
