package com.android.launcher.touch;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to its main executor; id 10 clears the snapping-to-
 * dismiss flag.
 */
public class DelayedDetachTask implements Runnable {
    private final Object mOwner;
    private final int mId;

    public DelayedDetachTask(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        if (mId == 10) {
            ((SplitToggleHelper) mOwner).resetIsSnappingToDismiss();
        }
    }
}
