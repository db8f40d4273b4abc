package com.android.launcher3.allapps;

import com.android.launcher3.Launcher;

/**
 * Moves the all apps panel between its states (shown, hidden, ...) as the launcher state changes.
 */
public class AllAppsTransitionController {

    protected final Launcher mLauncher;

    public AllAppsTransitionController(Launcher l) {
        mLauncher = l;
    }
}
