/*
 * Holds an owner and an id. run does work only for id 9, handing the owner to a static method of
 * the split screen toggle helper. The owner must be that helper, or the cast throws.
 */
package com.android.launcher.layout;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to its main executor; id 9 records the shell's main
 * thread and process.
 */
public class ProgressUpdateListener implements Runnable {
    private final Object mOwner;
    private final int mId;

    public ProgressUpdateListener(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        if (mId == 9) {
            SplitToggleHelper.runGetProcessInfo((SplitToggleHelper) mOwner);
        }
    }
}
