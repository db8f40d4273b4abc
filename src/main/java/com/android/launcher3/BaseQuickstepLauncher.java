/*
 * Adds recents-aware behaviour on top of the launcher. A transition manager, made on first use,
 * supplies the launch options and says whether an app transition is running, and it is told when
 * the activity is destroyed. The class also records whether the latest new intent was the home
 * intent, and reaches the taskbar through the static TaskbarUtils accessors.
 */
package com.android.launcher3;

import android.os.Bundle;
import android.view.View;

import com.android.launcher3.util.ActivityOptionsWrapper;

/**
 * The launcher with recents (quickstep): app transitions, the overview and its gestures.
 */
public abstract class BaseQuickstepLauncher extends Launcher {

    private OplusQuickstepTransitionManagerImpl mAppTransitionManager;

    /** Whether the launcher was last brought up by the home intent (the home key). */
    public boolean isHomeKeyPress;

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        // Computed before super.onNewIntent, so code run there reads the value for this intent; a
        // null or any other intent clears it.
        isHomeKeyPress = intent != null
                && android.content.Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(android.content.Intent.CATEGORY_HOME);
        super.onNewIntent(intent);
    }

    /** The manager of the app transitions, made on first use. */
    public OplusQuickstepTransitionManagerImpl getAppTransitionManager() {
        if (mAppTransitionManager == null) {
            mAppTransitionManager = new OplusQuickstepTransitionManagerImpl(this);
        }
        return mAppTransitionManager;
    }

    @Override
    public boolean isAppTransitionAnimRunning() {
        // Calling this makes the transition manager if none exists yet.
        return getAppTransitionManager().getAppTransitionHelper().isAppTransitionAnimRunning();
    }

    @Override
    public ActivityOptionsWrapper getActivityLaunchOptions(View v, Bundle extra) {
        // Replaces the plain scale-up options of BaseDraggingActivity with the transition
        // manager's.
        return getAppTransitionManager().getActivityLaunchOptions(v, extra);
    }

    /** The taskbar's UI controller while this launcher drives the taskbar, or null. */
    public com.android.launcher3.taskbar.LauncherTaskbarUIController getTaskbarUIController() {
        return com.android.launcher3.taskbar.TaskbarUtils.getTaskbarUIController();
    }

    /** The taskbar manager goes away: this launcher no longer drives its taskbar UI. */
    public void releaseTaskbarManager() {
        com.android.launcher3.taskbar.TaskbarManager manager =
                com.android.launcher3.taskbar.TaskbarUtils.getTaskbarManager();
        if (manager != null) {
            manager.clearActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Only a manager that was already made is told; going through the field rather than the
        // getter keeps onDestroy from creating one just to release it.
        if (mAppTransitionManager != null) {
            mAppTransitionManager.onActivityDestroyed();
        }
        super.onDestroy();
    }
}
