/*
 * Listens for launcher state transitions and runs deferred popup work at once through
 * PopupBlurHelper when the launcher leaves all apps for the normal or spring-loaded state.
 */
package com.android.launcher3.popup;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.statemanager.StateManager;
import com.oplus.basecommon.log.LogUtils;

class PopupLauncherStateListener implements StateManager.StateListener<LauncherState> {
    private static final String TAG = "PopupLauncherStateListener";

    public PopupLauncherStateListener() {}

    @Override
    public void onStateTransitionStart(LauncherState toState) {
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        // Does nothing when no launcher activity has been created or the target state is null.
        if (launcher == null || toState == null) {
            return;
        }
        LauncherState fromState = launcher.getStateManager().getCurrentStableState();
        LogUtils.d(TAG, "onStateTransitionStart--from=" + fromState + ",--> to=" + toState);
        // fromState is dereferenced without a null check.
        if (fromState.equals(LauncherState.ALL_APPS) && (toState.equals(LauncherState.NORMAL)
                || toState.equals(LauncherState.SPRING_LOADED))) {
            PopupBlurHelper.executePopupDeferredImmediately(launcher);
        }
    }
}
