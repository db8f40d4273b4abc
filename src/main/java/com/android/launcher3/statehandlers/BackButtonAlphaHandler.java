/*
 * Both state callbacks return at once. An immediate or animated state change therefore touches no
 * view and adds nothing to the PendingAnimation.
 */
package com.android.launcher3.statehandlers;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;

/**
 * State handler for the back button alpha between launcher states. The navigation bar that draws
 * the button belongs to system UI, and the system UI proxy here offers no call for its alpha, so
 * the handler has nothing to change on the launcher's side.
 */
public class BackButtonAlphaHandler implements StateManager.StateHandler<LauncherState> {

    private final Launcher mLauncher;

    public BackButtonAlphaHandler(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void setState(LauncherState state) {
    }

    /**
     * The PendingAnimation is left as it came, so this handler adds no duration to a state change.
     */
    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
            PendingAnimation animation) {
    }
}
