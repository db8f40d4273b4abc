package com.android.common.util;

import com.oplus.fancyicon.fancydrawable.FancyDrawable;

/** Pauses a fancy icon when run; the int names the caller's case. */
public class FancyPauseTask implements Runnable {
    private final Object mTarget;
    private final int mType;

    public FancyPauseTask(Object p0, int p1) {
        mTarget = p0;
        mType = p1;
    }

    @Override
    public void run() {
        if (mTarget instanceof FancyDrawable) {
            ((FancyDrawable) mTarget).onPause();
        }
    }
}
