package com.android.launcher3.dragndrop;

import com.android.launcher3.Launcher;

/** Decides whether the end of a drag is a fling to the delete target. */
public class OplusFlingToDeleteHelper {

    private final Launcher mLauncher;

    public OplusFlingToDeleteHelper(Launcher launcher) {
        mLauncher = launcher;
    }
}
