/*
 * Supplies the atomic parts of launcher state animations, bound to one QuickstepLauncher. The
 * superclass is told how many state element animations exist, and createStateElementAnimation
 * builds them by index. Before a transition, prepareForAtomicAnimation writes interpolators into
 * the shared StateAnimationConfig. State handlers such as BaseRecentsViewStateController then read
 * them back when they add their own animations.
 */
package com.android.launcher3.uioverrides.states;

import android.animation.Animator;

import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.uioverrides.QuickstepLauncher;

/**
 * The atomic (not user-controlled) parts of the launcher's state animations: the interpolators
 * of each part for the transition, and the element animations played on their own.
 */
public class QuickstepAtomicAnimationFactory
        extends StateManager.AtomicAnimationFactory<LauncherState> {

    // Scale recents takes before animating in
    private static final float RECENTS_PREPARE_SCALE = 1.33f;
    /**
     * Passed to the superclass as the number of state element animations this factory offers.
     */
    private static final int MY_ANIM_COUNT = 3;

    protected final QuickstepLauncher mActivity;

    public QuickstepAtomicAnimationFactory(QuickstepLauncher activity) {
        super(MY_ANIM_COUNT);
        mActivity = activity;
    }

    public QuickstepLauncher getActivity() {
        return mActivity;
    }

    public Animator createStateElementAnimation(int index, float... values) {
        return super.createStateElementAnimation(index, values);
    }

    /**
     * Sets the interpolators of the parts for the transition: overview fades in as the workspace
     * fades out, and the other way back.
     */
    @Override
    public void prepareForAtomicAnimation(LauncherState fromState, LauncherState toState,
            StateAnimationConfig config) {
        // Only the two direct moves between NORMAL and OVERVIEW get interpolators here. Every
        // other pair of states leaves the config unchanged.
        if (toState == LauncherState.NORMAL && fromState == LauncherState.OVERVIEW) {
            config.setInterpolator(StateAnimationConfig.ANIM_WORKSPACE_SCALE,
                    Interpolators.DEACCEL_2);
            config.setInterpolator(StateAnimationConfig.ANIM_WORKSPACE_FADE, Interpolators.ACCEL);
            // Going home, overview fades with DEACCEL_2, so most of its change comes early. The
            // workspace fades with ACCEL, so most of its change comes late.
            config.setInterpolator(StateAnimationConfig.ANIM_OVERVIEW_FADE,
                    Interpolators.DEACCEL_2);
        } else if (fromState == LauncherState.NORMAL && toState == LauncherState.OVERVIEW) {
            // Going to overview swaps each interpolator, so the workspace fades early and overview
            // fades late.
            config.setInterpolator(StateAnimationConfig.ANIM_WORKSPACE_SCALE,
                    Interpolators.ACCEL);
            config.setInterpolator(StateAnimationConfig.ANIM_WORKSPACE_FADE,
                    Interpolators.DEACCEL_2);
            config.setInterpolator(StateAnimationConfig.ANIM_OVERVIEW_FADE, Interpolators.ACCEL);
        }
    }
}
