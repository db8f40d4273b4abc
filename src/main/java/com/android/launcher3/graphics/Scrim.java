package com.android.launcher3.graphics;

import android.view.View;

/** Contains general scrim properties such as colors and alpha, and draws over the given view. */
public class Scrim {

    protected final View mRoot;
    protected float mScrimProgress;

    public Scrim(View view) {
        mRoot = view;
    }
}
