/*
 * Launcher state handler that moves the toggle bar container sideways when the launcher state
 * changes. For each target state it reads the state's toggle bar scale and translation and applies
 * only translationX to the container. It does so either at once (setState) or through the state
 * manager's pending animation (setStateWithAnimation). Both views are read from the toggle bar
 * manager at construction, so that manager must already hold them.
 */
package com.android.launcher.togglebar.controller;

import android.view.View;

import androidx.annotation.NonNull;

import com.android.common.config.AnimationConstant;
import com.android.launcher.Launcher;
import com.android.launcher.togglebar.ToggleBarRootView;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.testing.TestProtocol;
import com.oplus.basecommon.log.LogUtils;

public class ToggleBarTransitionController implements StateManager.StateHandler<LauncherState> {
    private static final String TAG = "ToggleBarTransitionController";
    private final Launcher mLauncher;
    private final ToggleBarRootView mToggleBarView;
    private final View mToggleBarRootView;

    public ToggleBarTransitionController(@NonNull Launcher launcher) {
        mLauncher = launcher;
        mToggleBarView = launcher.getToggleBarManager().getToggleBarView();
        mToggleBarRootView = launcher.getToggleBarManager().getToggleBarContainer();
    }

    @Override
    public void setState(LauncherState state) {
        // In OVERVIEW the instant path leaves the container where it is; the animated path has no
        // such skip.
        if (state == LauncherState.OVERVIEW) {
            return;
        }
        setToggleBarProperty(state, PropertySetter.NO_ANIM_PROPERTY_SETTER);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
                                      PendingAnimation anim) {
        // When the state manager does not allow drag layer internal animation for the target
        // state, no translation is queued at all.
        if (!mLauncher.getStateManager().isDragLayerInternalAnimateAllowed(toState)) {
            return;
        }
        setToggleBarProperty(toState, anim);
    }

    /**
     * The same code serves both paths because PropertySetter either writes the value at once
     * (NO_ANIM_PROPERTY_SETTER) or adds it to the pending animation with PATH_INTERPOLATOR_4.
     * Scale and translationY from the state are ignored here.
     */
    private void setToggleBarProperty(LauncherState state, PropertySetter propertySetter) {
        if (state != null) {
            LauncherState.ScaleAndTranslation scaleAndTranslation = state.getToggleBarScaleAndTranslation(mLauncher);
            float deltaPos = scaleAndTranslation.translationX;
            propertySetter.setFloat(mToggleBarRootView, LauncherAnimUtils.VIEW_TRANSLATE_X,
                    deltaPos, AnimationConstant.PATH_INTERPOLATOR_4);
            LogUtils.d("Togglebar", TAG, "setToggleBarProperty -- scaleAndTranslation = " + scaleAndTranslation + ", state" + TestProtocol.stateOrdinalToString(state.ordinal));
        } else {
            LogUtils.w("Togglebar", TAG, "do not support this state: " + state);
        }
    }
}
