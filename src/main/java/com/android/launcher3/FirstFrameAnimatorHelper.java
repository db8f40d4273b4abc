package com.android.launcher3;

import android.view.View;

/** Delays the start of an animation until the first frame of its view was drawn. */
public class FirstFrameAnimatorHelper {

    private final View mRootView;

    public FirstFrameAnimatorHelper(View target) {
        mRootView = target;
    }
}
