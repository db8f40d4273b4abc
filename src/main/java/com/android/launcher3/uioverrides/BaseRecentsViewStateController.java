/*
 * Makes the recents panel inside the launcher match each launcher state through two properties:
 * content alpha and task modalness. setState writes the end values at once. setStateWithAnimation
 * adds the same two values to a PendingAnimation unless the config asks to skip overview.
 * Subclasses choose which FloatProperty objects carry each value, so both paths write through
 * them.
 */
package com.android.launcher3.uioverrides;

import android.util.FloatProperty;

import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.quickstep.views.RecentsView;

/**
 * Applies the launcher states to the recents view shown in the launcher: its content alpha and
 * the modalness of its task, at once or animated.
 */
public abstract class BaseRecentsViewStateController<T extends RecentsView>
        implements StateManager.StateHandler<LauncherState> {

    public final T mRecentsView;
    public final BaseQuickstepLauncher mLauncher;

    public BaseRecentsViewStateController(BaseQuickstepLauncher launcher) {
        mLauncher = launcher;
        // Read once here, so the controller always acts on the panel the launcher had when this
        // was built.
        mRecentsView = launcher.getOverviewPanel();
    }

    @Override
    public void setState(LauncherState state) {
        // Content alpha is all or nothing: 1 when the state shows the overview UI, 0 otherwise.
        getContentAlphaProperty().set(mRecentsView,
                state.overviewUi ? 1f : 0f);
        getTaskModalnessProperty().set(mRecentsView, state.getOverviewModalness());
    }

    @Override
    public final void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
            PendingAnimation builder) {
        // With SKIP_OVERVIEW set nothing is added to the builder, and the recents view keeps its
        // current values.
        if (config.hasAnimationFlag(StateAnimationConfig.SKIP_OVERVIEW)) {
            return;
        }
        // Because this method is final, every subclass that overrides the internal step still gets
        // the skip check above.
        setStateWithAnimationInternal(toState, config, builder);
    }

    /** Adds the animations of the recents view to {@code toState}. */
    protected void setStateWithAnimationInternal(LauncherState toState,
            StateAnimationConfig config, PendingAnimation setter) {
        setter.setFloat(mRecentsView, getContentAlphaProperty(), toState.overviewUi ? 1f : 0f,
                config.getInterpolator(StateAnimationConfig.ANIM_OVERVIEW_FADE, null));
        // Modalness gets a null interpolator. The fade also gets null when the config sets none
        // for ANIM_OVERVIEW_FADE.
        setter.setFloat(mRecentsView, getTaskModalnessProperty(),
                toState.getOverviewModalness(), null);
    }

    /** The property of the content alpha of the recents view. */
    protected abstract FloatProperty getContentAlphaProperty();

    /** The property of the modalness of the focused task. */
    protected abstract FloatProperty getTaskModalnessProperty();
}
