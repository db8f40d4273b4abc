package com.android.launcher3.statehandlers;

import com.android.launcher3.Launcher;

/** Controls blur and wallpaper zoom, for the Launcher surface only. */
public class DepthController {

    protected final Launcher mLauncher;

    public DepthController(Launcher l) {
        mLauncher = l;
    }
}
