package com.android.launcher.settings;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to its main executor; id 10 shows that the app is
 * already open in a zoom window.
 */
public class ApplicationZoomRunnable implements Runnable {
    private final Object mOwner;
    private final int mId;

    public ApplicationZoomRunnable(Object owner, int id) {
        mOwner = owner;
        mId = id;
    }

    @Override
    public void run() {
        if (mId == 10) {
            SplitToggleHelper.runApplicationInZoomToast((SplitToggleHelper) mOwner);
        }
    }
}
