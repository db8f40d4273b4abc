/*
 * Runs one action picked by its number when posted; mTarget is cast to the type that action needs
 * only inside its branch, so any other number does nothing and the target is never touched.
 */
package com.android.launcher3.allapps;

import com.oplus.splitscreen.DividerRotationTips;

/**
 * A posted action that its caller picks by number: 6 hides the split divider's rotation tips.
 */
public final class AlphaUpdateListener2 implements Runnable {
    private final Object mTarget;
    private final int mAction;

    public AlphaUpdateListener2(Object target, int action) {
        mTarget = target;
        mAction = action;
    }

    @Override
    public void run() {
        if (mAction == 6) {
            DividerRotationTips.hideTipsWindow((DividerRotationTips) mTarget);
        }
    }
}
