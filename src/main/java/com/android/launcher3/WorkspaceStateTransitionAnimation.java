/*
 * Moves the workspace to a launcher state's scale, translation, hotseat scale and per-page item
 * alpha. setState and setStateWithAnimation both go through setWorkspaceProperty and differ only
 * in the PropertySetter passed in: a fixed no-animation setter, or a PendingAnimation that
 * collects the changes. WorkspaceStateTransitionAnimationInjector gets the first say on the
 * workspace scale and on each page's alpha, background and scale. The default setter call runs
 * only where the injector reports that it did not handle that value.
 */
package com.android.launcher3;

import android.util.FloatProperty;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.launcher.togglebar.ToggleBarHookTransitionController;
import com.android.launcher3.LauncherState.ScaleAndTranslation;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.states.PageAlphaProvider;
import com.android.launcher3.states.StateAnimationConfig;

/** Applies the workspace properties of a launcher state: the scale and the page alphas. */
public class WorkspaceStateTransitionAnimation {

    /** The scale of the workspace (both axes) that state transitions animate. */
    public static final FloatProperty<Workspace<?>> WORKSPACE_SCALE_PROPERTY =
            new FloatProperty<Workspace<?>>("workspaceScale") {
                @Override
                public void setValue(Workspace<?> workspace, float value) {
                    workspace.setScaleX(value);
                    workspace.setScaleY(value);
                }

                @Override
                public Float get(Workspace<?> workspace) {
                    // Only scaleX is read; it equals scaleY as long as the scale is always written
                    // through setValue.
                    return workspace.getScaleX();
                }
            };

    private final Launcher mLauncher;
    private final Workspace<?> mWorkspace;

    public WorkspaceStateTransitionAnimation(Launcher launcher, Workspace<?> workspace) {
        mLauncher = launcher;
        mWorkspace = workspace;
    }

    /** Sets the alpha of the page's items to what the state gives the page at that index. */
    public void applyChildState(LauncherState state, CellLayout cl, int childIndex) {
        // With no state or no page, the page's current alpha is left as it is.
        if (state == null || cl == null) {
            return;
        }
        PageAlphaProvider provider = state.getWorkspacePageAlphaProvider(mLauncher);
        // A state without a provider shows every page fully opaque, for example alpha 1 at index 0
        // and at index 3.
        float alpha = provider == null ? 1f : provider.getPageAlpha(childIndex);
        cl.getShortcutsAndWidgets().setAlpha(alpha);
    }

    /** Puts the workspace at once in the scale, translation and page alphas of the state. */
    public void setState(LauncherState toState) {
        // A fresh config only answers the interpolator lookups in setWorkspaceProperty with their
        // defaults.
        setWorkspaceProperty(toState, PropertySetter.NO_ANIM_PROPERTY_SETTER,
                new StateAnimationConfig());
    }

    /** Adds the animations of the workspace towards the state to the animation. */
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
            PendingAnimation animation) {
        setWorkspaceProperty(toState, animation, config);
    }

    private void setWorkspaceProperty(LauncherState state, PropertySetter setter,
            StateAnimationConfig config) {
        ScaleAndTranslation st = state.getWorkspaceScaleAndTranslation(mLauncher);
        // The injector animates (or leaves to the toggle bar) the scale of the states it knows.
        Interpolator injected = WorkspaceStateTransitionAnimationInjector.injectWorkspaceScale(
                mLauncher, mWorkspace, st.scale, state, setter);
        // A null interpolator means the injector did not take the scale, so the state's scale is
        // set here with the config's interpolator, or ZOOM_OUT by default.
        if (injected == null) {
            setter.setFloat(mWorkspace, WORKSPACE_SCALE_PROPERTY, st.scale,
                    config.getInterpolator(StateAnimationConfig.ANIM_WORKSPACE_SCALE,
                            Interpolators.ZOOM_OUT));
        }
        // Translation uses the config's interpolator first, then the injector's, then ZOOM_OUT, so
        // it follows an injected scale curve when there is one.
        Interpolator translate = config.getInterpolator(
                StateAnimationConfig.ANIM_WORKSPACE_TRANSLATE,
                injected != null ? injected : Interpolators.ZOOM_OUT);
        setter.setFloat(mWorkspace, LauncherAnimUtils.VIEW_TRANSLATE_X, st.translationX,
                translate);
        setter.setFloat(mWorkspace, LauncherAnimUtils.VIEW_TRANSLATE_Y, st.translationY,
                translate);
        // The hotseat scales with the workspace; the toggle bar's own animation scales it there.
        if (!ToggleBarHookTransitionController.hookScaleHotseat(state)) {
            // If the config has no hotseat interpolator, the hotseat scales on the same curve as
            // the translation.
            setter.setFloat(mLauncher.getHotseat(), LauncherAnimUtils.SCALE_PROPERTY,
                    state.getHotseatScaleAndTranslation(mLauncher).scale, config.getInterpolator(
                            StateAnimationConfig.ANIM_HOTSEAT_SCALE, translate));
        }
        Interpolator fade = config.getInterpolator(StateAnimationConfig.ANIM_WORKSPACE_FADE,
                Interpolators.LINEAR);
        PageAlphaProvider provider = state.getWorkspacePageAlphaProvider(mLauncher);
        int count = mWorkspace.getChildCount();
        // Index i counts every workspace child, so the alpha for a page comes from its child index
        // even when some children are not CellLayouts.
        for (int i = 0; i < count; i++) {
            View child = mWorkspace.getChildAt(i);
            if (child instanceof CellLayout) {
                CellLayout cl = (CellLayout) child;
                float alpha = provider == null ? 1f : provider.getPageAlpha(i);
                // A true result means the injector applied this page's alpha, and the default fade
                // is skipped.
                if (!WorkspaceStateTransitionAnimationInjector.injectCellLayoutAlpha(mLauncher,
                        state, cl, alpha, i)) {
                    setter.setFloat(cl.getShortcutsAndWidgets(), LauncherAnimUtils.VIEW_ALPHA,
                            alpha, fade);
                }
                // Background and per-page scale injection run for every page, whether or not the
                // alpha was injected.
                WorkspaceStateTransitionAnimationInjector.injectCellLayoutBg(state, cl,
                        mLauncher, fade, setter);
                WorkspaceStateTransitionAnimationInjector.injectCellLayoutScale(mLauncher, state,
                        cl, setter, i);
            }
        }
    }
}
