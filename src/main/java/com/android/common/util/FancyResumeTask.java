package com.android.common.util;

import com.oplus.fancyicon.fancydrawable.FancyDrawable;

/** Resumes a fancy icon when run; the int names the caller's case. */
public class FancyResumeTask implements Runnable {
    private final Object mTarget;
    private final int mType;

    public FancyResumeTask(Object p0, int p1) {
        mTarget = p0;
        mType = p1;
    }

    @Override
    public void run() {
        if (mTarget instanceof FancyDrawable) {
            ((FancyDrawable) mTarget).onResume();
        }
    }
}
