/*
 * When posted and run, it invalidates the view given at construction, so that the view is redrawn
 * on the next frame.
 */
package com.android.launcher3;

import android.view.View;

/** Refreshes a group card view for the toggle bar state once it is attached. */
public class ToggleBarStateRunnable implements Runnable {

    private final int mId;
    private final Launcher mLauncher;
    private final View mView;

    public ToggleBarStateRunnable(int id, Launcher launcher, View view) {
        mId = id;
        mLauncher = launcher;
        mView = view;
    }

    @Override
    public void run() {
        mView.invalidate();
    }
}
