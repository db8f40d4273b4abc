/*
 * The launcher's state manager calls this handler on every state change. Both the instant path and
 * the animated path end in setHotseatProperty. That method reads the target state's
 * visible-element flags and sets the hotseat's alpha to 1 or 0 through the given property setter.
 */
package com.android.launcher.controller;

import static com.android.launcher3.LauncherState.HOTSEAT_ICONS;

import com.android.launcher.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.statemanager.StateManager;

/**
 * Shows the hotseat in the states that have its icons and fades it out in the others.
 */
public class HotseatTransitionController implements StateManager.StateHandler<LauncherState> {

    private final Launcher mLauncher;

    public HotseatTransitionController(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void setState(LauncherState state) {
        // The no-animation setter applies the alpha immediately.
        setHotseatProperty(state, PropertySetter.NO_ANIM_PROPERTY_SETTER);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
            PendingAnimation animation) {
        // Here the alpha change is added to the pending animation, so it runs linearly alongside
        // the rest of the transition.
        setHotseatProperty(toState, animation);
    }

    private void setHotseatProperty(LauncherState state, PropertySetter setter) {
        // Leaves everything unchanged while there is no state or the hotseat view does not exist
        // yet.
        if (state == null || mLauncher.getHotseat() == null) {
            return;
        }
        // Bit test on the state's visible-element mask: any state whose mask includes the hotseat
        // icons bit shows the hotseat, and every other state hides it.
        boolean visible = (state.getVisibleElements(mLauncher) & HOTSEAT_ICONS) != 0;
        setter.setViewAlpha(mLauncher.getHotseat(), visible ? 1f : 0f, Interpolators.LINEAR);
    }
}
