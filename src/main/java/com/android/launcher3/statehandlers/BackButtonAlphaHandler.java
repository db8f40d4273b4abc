package com.android.launcher3.statehandlers;

import com.android.launcher3.Launcher;

/** State handler for animating the back button alpha between launcher states. */
public class BackButtonAlphaHandler {

    private final Launcher mLauncher;

    public BackButtonAlphaHandler(Launcher launcher) {
        mLauncher = launcher;
    }
}
