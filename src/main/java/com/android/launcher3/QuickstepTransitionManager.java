package com.android.launcher3;

import android.content.Context;

/**
 * Runs the launcher's app transitions: opening an app from an icon or widget, closing back to
 * home, launching from recents.
 */
public class QuickstepTransitionManager {

    public static final String TAG = "QuickstepTransitionManager";

    public static final int RECENTS_LAUNCH_NEW_DURATION = 450;

    protected final BaseQuickstepLauncher mLauncher;

    public QuickstepTransitionManager(Context context) {
        mLauncher = Launcher.cast(Launcher.getLauncher(context));
    }

    /** Forwards the recents launch animation between the launcher and the recents view. */
    public static class RecentTransitionProxy {
    }
}
