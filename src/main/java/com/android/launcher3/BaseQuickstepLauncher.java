package com.android.launcher3;

/**
 * The launcher with recents (quickstep): app transitions, the overview and its gestures.
 */
public abstract class BaseQuickstepLauncher extends Launcher {
}
