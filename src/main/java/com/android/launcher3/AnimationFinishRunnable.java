package com.android.launcher3;

import com.oplus.splitscreen.SplitToggleHelper;

/** Runs the step that follows an animation of its owner (split toast, zoom window finish). */
public class AnimationFinishRunnable implements Runnable {

    private final Object mTarget;
    private final int mId;

    public AnimationFinishRunnable(Object target, int id) {
        mTarget = target;
        mId = id;
    }

    @Override
    public void run() {
        if (mTarget instanceof SplitToggleHelper) {
            SplitToggleHelper.runTwoSplitTwoFingerEnterToast((SplitToggleHelper) mTarget);
        }
    }
}
