/*
 * Drives the workspace page indicator's scale during launcher state changes. The state manager
 * calls setState for instant switches and setStateWithAnimation for animated ones, and both go
 * through setPageIndicatorProperty. In multi-window mode that method either applies the target
 * scale or resets the indicator to scale 1. doPageIndicatorProperty reads the target scale from
 * the destination state, overrides it while a stack is open, places the pivot, picks an
 * interpolator and hands the indicator's scale animator to the property setter. Pivot placement is
 * skipped while the indicator runs a ripple, a press animation or the drawer guide.
 */
package com.android.launcher.pageindicators;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.common.config.AnimationConstant;
import com.android.launcher.Launcher;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.guide.DrawerGuideManager;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.togglebar.ToggleBarHookTransitionController;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.anim.ripple.ItemsRippleAnimator;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.statemanager.StateManagerInjector;
import com.android.launcher3.states.StateAnimationConfig;
import com.oplus.basecommon.log.LogUtils;

/**
 * Scales the page indicator along with launcher state transitions.
 */
public class WorkspacePageIndicatorTransitionController
        implements StateManager.StateHandler<LauncherState> {

    private static final String TAG = "WorkspacePageIndicatorTransitionController";

    private final Launcher mLauncher;
    /**
     * Fetched once in the constructor, so the workspace must already exist and hold its indicator
     * when this controller is built.
     */
    private final OplusPageIndicator mPageIndicator;

    public WorkspacePageIndicatorTransitionController(Launcher launcher) {
        mLauncher = launcher;
        mPageIndicator = mLauncher.getWorkspace().getPageIndicator();
    }

    /**
     * Puts the indicator back to full scale with the animate flag off; the returned value of
     * stateSwitchForScale is ignored.
     */
    private void resetIndicatorProperty() {
        setPivotToScaleWithWorkspace(mPageIndicator);
        mPageIndicator.getAnimationImpl().stateSwitchForScale(false, 1.0F);
    }

    /**
     * In multi-window mode only these transitions scale the indicator: NORMAL to ALL_APPS,
     * ALL_APPS to NORMAL, SPRING_LOADED or OVERVIEW to NORMAL when the back state is ALL_APPS or
     * BACKGROUND_APP, and any state to NORMAL when the back state is TOGGLE_BAR. Every other
     * multi-window transition resets it to scale 1, and outside multi-window every transition is
     * applied.
     */
    private void setPageIndicatorProperty(LauncherState toState,
                                          PropertySetter propertySetter,
                                          StateAnimationConfig config) {
        if (mLauncher.getDeviceProfile().config().isMultiWindowMode()) {
            StateManager stateManager = mLauncher.getStateManager();
            StateManagerInjector stateManagerInjector = stateManager.getStateManagerInjector();
            LogUtils.d(TAG, "setPageIndicatorProperty "
                    + stateManager.getState() + "; "
                    + stateManagerInjector.getBackState() + "; "
                    + stateManager.getLastState() + "; "
                    + toState);
            if ((mLauncher.isInState(LauncherState.NORMAL) && toState == LauncherState.ALL_APPS) ||
                    (mLauncher.isInState(LauncherState.ALL_APPS) && toState == LauncherState.NORMAL)
                    || ((mLauncher.isInState(LauncherState.SPRING_LOADED)
                        || mLauncher.isInState(LauncherState.OVERVIEW))
                        && (stateManagerInjector.getBackState() == LauncherState.ALL_APPS
                            || stateManagerInjector.getBackState() == LauncherState.BACKGROUND_APP)
                        && toState == LauncherState.NORMAL)
                    || (toState == LauncherState.NORMAL
                        && stateManagerInjector.getBackState() == LauncherState.TOGGLE_BAR)) {
                doPageIndicatorProperty(toState, propertySetter, config);
            } else {
                resetIndicatorProperty();
            }
        } else {
            doPageIndicatorProperty(toState, propertySetter, config);
        }
    }

    /**
     * Returns early and keeps the current pivot in three cases: the indicator is in a clear-badge
     * ripple that defers pinch sync, its press feedback animation is running, or the view is the
     * page indicator while the drawer guide shows outside simple mode. Otherwise the workspace
     * places the view's pivot so that it scales together with the workspace.
     */
    private void setPivotToScaleWithWorkspace(View self) {
        if (ItemsRippleAnimator.shouldDeferPageIndicatorPinchSync(mPageIndicator)) {
            LogUtils.d(TAG, "setPivotToScaleWithWorkspace() return: page indicator in clear-badge ripple");
            return;
        }

        if (mPageIndicator.getPressFeedbackHelper() != null
                && mPageIndicator.getPressFeedbackHelper().isPressingAnim()) {
            LogUtils.d(TAG, "setPivotToScaleWithWorkspace() return: isPressingAnim() is true");
            return;
        }

        if (self instanceof OplusPageIndicator && DrawerGuideManager.INSTANCE.isShowGuide()
                && !LauncherModeManager.getInstance().isInSimpleMode()) {
            LogUtils.i(TAG, "setPivotToScaleWithWorkspace: isShowGuide");
            return;
        }

        mLauncher.getWorkspace().setPivotToScaleWithSelf(self);
    }

    @Override
    public void setState(LauncherState state) {
        // Instant switches into OVERVIEW leave the indicator at whatever scale it had; animated
        // switches into OVERVIEW still go through setStateWithAnimation.
        if (state == LauncherState.OVERVIEW) {
            return;
        }
        // With NO_ANIM_PROPERTY_SETTER, doPageIndicatorProperty asks for a non-animated scale
        // switch.
        setPageIndicatorProperty(state, PropertySetter.NO_ANIM_PROPERTY_SETTER,
                new StateAnimationConfig());
    }

    @Override
    public void setStateWithAnimation(LauncherState toState,
                                      StateAnimationConfig config,
                                      PendingAnimation anim) {
        // When the state manager forbids drag-layer internal animation for the target state,
        // nothing is queued and the indicator keeps its current scale.
        if (!mLauncher.getStateManager().isDragLayerInternalAnimateAllowed(toState)) {
            return;
        }
        setPageIndicatorProperty(toState, anim, config);
    }

    private void doPageIndicatorProperty(LauncherState toState,
                                         PropertySetter propertySetter,
                                         StateAnimationConfig config) {
        // A null target has no scale to read, so nothing changes.
        if (toState == null) {
            return;
        }

        LauncherState.ScaleAndTranslation scaleAndTranslation =
                toState.getPageIndicatorScaleAndTranslation(mLauncher);
        // While any stack is open, the target scale is forced to 0.92 whatever the state's own
        // value is; a state asking for 1.0 still ends at 0.92.
        if (Stack.isAnyStackOpen()) {
            scaleAndTranslation.scale = 0.92F;
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "doPageIndicatorProperty, stack is open, set target scale to "
                        + scaleAndTranslation.scale);
            }
        }

        float startTransX = mPageIndicator.getTranslationX();
        float endTransX = scaleAndTranslation.translationX;
        float startTransY = mPageIndicator.getTranslationY();
        float endTransY = scaleAndTranslation.translationY;

        if (LogUtils.isLoggableDebug()) {
            StringBuilder logs = new StringBuilder();
            logs.append("setPageIndicatorProperty ")
                    .append("startTransX = ").append(startTransX)
                    .append(", endTransX = ").append(endTransX)
                    .append(", startTransY = ").append(startTransY)
                    .append(", endTransY = ").append(endTransY)
                    .append(", startScale = ").append(mPageIndicator.getScaleX())
                    .append(", endScale = ").append(scaleAndTranslation.scale)
                    .append(", launcherState = ").append(mLauncher.getStateManager().getState());
            LogUtils.d(TAG, logs.toString());
        }

        // The pivot is synced with the workspace only when the bottom search feature is
        // unsupported or has no bottom view; otherwise the existing pivot is kept.
        BottomSearchManager bottomSearchManager = BottomSearchManager.INSTANCE;
        if (!bottomSearchManager.oplusFeatureSupport(mLauncher)
                || bottomSearchManager.getBottomView() == null) {
            setPivotToScaleWithWorkspace(mPageIndicator);
        }

        boolean hookScalePageIndicator = ToggleBarHookTransitionController.hookScalePageIndicator(
                toState, propertySetter);
        boolean fromNormal = mLauncher.getStateManager().getState() == LauncherState.NORMAL;
        // The scale animation is skipped when the toggle bar hook takes over the indicator scale
        // and the launcher is currently in NORMAL, or while the toggle bar is scaling the
        // workspace.
        if ((hookScalePageIndicator && fromNormal)
                || mLauncher.getToggleBarManager().getWorkSpaceScaling()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "doPageIndicatorProperty skip scaleAnim, hookScale=" + hookScalePageIndicator
                        + ", fromNormal=" + fromNormal
                        + ", workSpaceScaling=" + mLauncher.getToggleBarManager().getWorkSpaceScaling());
            }
        } else {
            // Starts from the config's interpolator, falling back to ZOOM_OUT. It is replaced by
            // the dedicated all-apps curve for NORMAL to ALL_APPS and by LINEAR for ALL_APPS to
            // NORMAL.
            Interpolator scaleAnimInterpolator = config.getInterpolator(1, Interpolators.ZOOM_OUT);
            if (mLauncher.isInState(LauncherState.NORMAL) && toState == LauncherState.ALL_APPS) {
                scaleAnimInterpolator = AnimationConstant.INTERPOLATOR_ALL_APPS_SCALE;
            } else if (mLauncher.isInState(LauncherState.ALL_APPS) && toState == LauncherState.NORMAL) {
                scaleAnimInterpolator = Interpolators.LINEAR;
            }

            if (!bottomSearchManager.oplusFeatureSupport(mLauncher)
                    || bottomSearchManager.getBottomView() == null) {
                setPivotToScaleWithWorkspace(mPageIndicator);
            }
            // The animate flag passed to stateSwitchForScale is true unless the caller passed
            // NO_ANIM_PROPERTY_SETTER, as setState does.
            boolean noPropertySetter = propertySetter == PropertySetter.NO_ANIM_PROPERTY_SETTER;
            Animator scaleAnim = mPageIndicator.getAnimationImpl().stateSwitchForScale(!noPropertySetter,
                    scaleAndTranslation.scale);
            boolean isPressingAnim = mPageIndicator.getPressFeedbackHelper() != null
                    && mPageIndicator.getPressFeedbackHelper().isPressingAnim();
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "doPageIndicatorProperty add scaleAnim, scaleAnim=" + scaleAnim
                        + ", isPressingAnim=" + isPressingAnim);
            }
            // A null animator or a running press animation means nothing is queued. Otherwise the
            // pivot is refreshed before the animator is added to the setter, which plays it with
            // the transition.
            if (scaleAnim != null && !isPressingAnim) {
                mPageIndicator.updatePivot();
                scaleAnim.setInterpolator(scaleAnimInterpolator);
                propertySetter.add(scaleAnim);
            }
        }
    }

}
