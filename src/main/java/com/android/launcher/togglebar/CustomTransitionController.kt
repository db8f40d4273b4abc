/*
 * Applies toggle bar, page preview, root background and hotseat properties whenever the launcher
 * moves to a new state. setState applies them at once, and setStateWithAnimation adds them to a
 * pending animation. Both paths run through setTransitionProperty. It compares the target state
 * with the current stable state and reads that state's translations and visible-element bits. The
 * companion predicates report which scale or translation steps fall to this controller for a given
 * state and setter, so other state handlers can skip them.
 */
package com.android.launcher.togglebar

import android.view.View

import com.android.common.config.AnimationConstant
import com.android.common.debug.LogUtils
import com.android.launcher.Launcher
import com.android.launcher.pagepreview.PagePreviewRoot
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper
import com.android.launcher.togglebar.state.ToggleBarBaseState
import com.android.launcher.togglebar.state.ToggleBarMainState
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.LauncherState.ScaleAndTranslation
import com.android.launcher3.OplusLauncherRootView
import com.android.launcher3.RootViewBackgroundRenderer
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.PropertySetter
import com.android.launcher3.anim.ScaleTarget
import com.android.launcher3.folder.Folder
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.OplusBaseLauncherState
import com.android.launcher3.states.StateAnimationConfig

/**
 * Launcher state transition controller for the toggle bar and page preview.
 */
class CustomTransitionController(launcher: Launcher) :
    StateManager.StateHandler<LauncherState> {
    private var mLauncher: Launcher = launcher
    private var mToggleBarRootView: View = launcher.toggleBarManager.toggleBarContainer
    private var mPagePreviewRoot: PagePreviewRoot = mLauncher.pagePreviewManager.pagePreviewLayout
    /**
     * Groups the hotseat, workspace and page indicator so the workspace transition into the toggle
     * bar can animate them together.
     */
    private var mScaleTarget: ScaleTarget =
        ScaleTarget(mLauncher.hotseat, mLauncher.workspace, mLauncher.workspace.pageIndicator)

    init {
        // Sets the toggle bar pivots once, before any state is applied, so later scale animations
        // run around them.
        ToggleBarAnimHelper.setPivotForToggleBarState(launcher)
    }

    private fun setTransitionProperty(
        oplusState: LauncherState,
        propertySetter: PropertySetter,
        config: StateAnimationConfig
    ) {
        // Only Oplus states carry toggle bar and page preview geometry, so any other state is
        // logged and leaves every property unchanged.
        if (oplusState !is OplusBaseLauncherState) {
            LogUtils.d(TAG, "Don't support the state: $oplusState")
            return
        }
        // Read before the transition completes, so it still holds the state being left; the
        // branches below depend on this.
        val lastState = mLauncher.stateManager.currentStableState
        LogUtils.d(
            TAG,
            "setTransitionProperty, toState = $oplusState, " +
                    "last state = $lastState, propertySetter = $propertySetter"
        )
        val toState = oplusState as LauncherState
        val scaleAndTransToolBar: ScaleAndTranslation = oplusState.getToggleBarScaleAndTranslation(mLauncher)
        val visibility: Int = toState.getVisibleElements(mLauncher)
        // Bit tests on the visibility mask: for visibility 0x301, alphaQSB is 1, alphaNavBar is 1
        // and pageAlpha is 1; for 0x001, the first two are 0.
        val alphaQSB = if (visibility and 0x100 != 0) 1f else 0f
        val alphaNavBar = if (visibility and 0x200 != 0) 1f else 0f
        val toolbarAnimation = mLauncher.toggleBarManager.toolbarAnimation(alphaQSB, alphaNavBar)
        // Going from page preview back to the toggle bar starts the toolbar fade with no delay;
        // every other transition waits for the state's delayForOpsBtn.
        val toGoToolBar = lastState === OplusBaseLauncherState.PAGE_PREVIEW &&
                toState === OplusBaseLauncherState.TOGGLE_BAR
        val delayForToolbar = oplusState.delayForOpsBtn.toLong()
        toolbarAnimation?.apply {
            startDelay = if (toGoToolBar) 0L else delayForToolbar
            if (propertySetter is PendingAnimation) {
                propertySetter.add(toolbarAnimation)
            } else {
                // Without a pending animation, ending the animator jumps the toolbar straight to
                // its final alphas.
                end()
            }
        }
        val topState: ToggleBarBaseState? = mLauncher.toggleBarManager.getTopState()
        // Leaving the toggle bar while its main UI is on top runs that UI's teardown, and the
        // toggle bar translation is applied only in its completion callback. In every other case
        // the translation is set immediately.
        if (lastState === OplusBaseLauncherState.TOGGLE_BAR && toState !== OplusBaseLauncherState.TOGGLE_BAR &&
            topState is ToggleBarMainState
        ) {
            val animToolbar = (topState as ToggleBarMainState).getUiController()
                .animationForDestroyMainUI(toState === OplusBaseLauncherState.PAGE_PREVIEW) {
                    applyToggleBarTranslation(
                        scaleAndTransToolBar
                    )
                }
            if (animToolbar != null) {
                if (propertySetter is PendingAnimation) {
                    // Added without a duration, so the teardown animator keeps its own timing
                    // inside the pending animation.
                    propertySetter.addWithoutDuration(animToolbar)
                } else {
                    animToolbar.start()
                }
            }
        } else {
            PropertySetter.NO_ANIM_PROPERTY_SETTER.setFloat(
                mToggleBarRootView, LauncherAnimUtils.VIEW_TRANSLATE_Y,
                scaleAndTransToolBar.translationY, AnimationConstant.PATH_INTERPOLATOR_4
            )
        }

        // The root view background alpha is animated or set according to the setter, so the
        // instant and animated paths end at the same value.
        val backgroundAlpha = oplusState.getLauncherRootViewBgAlpha()
        propertySetter.setInt(
            (mLauncher.rootView as OplusLauncherRootView).backgroundRender,
            RootViewBackgroundRenderer.BACKGROUND_ALPHA,
            backgroundAlpha,
            ToggleBarAnimHelper.INTERPOLATOR_APPEAR_TOOLBAR_ALPHA
        )

        // The workspace transition is added only when entering the toggle bar from the normal
        // state with a real pending animation; instant changes skip it.
        if (ToggleBarUtils.fromNormalToToggleBar(mLauncher, toState) && propertySetter is PendingAnimation) {
            val workspaceTransition =
                ToggleBarAnimHelper.workspaceStateTransitionForToggleBar(mLauncher, mScaleTarget)
            propertySetter.add(
                workspaceTransition,
                550L
            )
        }
        val pageAlpha = if (visibility and 1 != 0) 1f else 0f
        // An open folder forces the hotseat to alpha 0, whatever the state's visibility bits say.
        val alpha = if (Folder.getOpen(mLauncher) !== null) 0f else pageAlpha
        var interpolator = config.getInterpolator(
            16,
            toState.getWorkspacePageAlphaProvider(mLauncher).interpolator
        )
        // Fixed interpolators for entering or leaving the toggle bar take the place of the one the
        // config supplies.
        if (toState === OplusBaseLauncherState.TOGGLE_BAR) {
            interpolator = ToggleBarAnimHelper.INTERPOLATOR_HOTSEAT
        } else if (lastState === OplusBaseLauncherState.TOGGLE_BAR) {
            interpolator = ToggleBarAnimHelper.INTERPOLATOR_MAIN_UI_ITEM_EXIT
        }
        // Leaving the toggle bar starts the hotseat fade 50 ms late and runs it for 350 ms.
        // Otherwise it starts at 0 with a duration of -1, the same value as INVALID_DURATION.
        val startTime = if (lastState === OplusBaseLauncherState.TOGGLE_BAR) 50 else 0
        val duration = if (lastState === OplusBaseLauncherState.TOGGLE_BAR) {
            350L
        } else {
            -1L
        }
        propertySetter.setViewAlpha(
            mLauncher.hotseat, alpha, interpolator,
            startTime, duration
        )
        val scaleAndTransPagePreview: ScaleAndTranslation = oplusState.getPagePreviewScaleAndTranslation(mLauncher)
        // Entering the toggle bar with animation tears down the page preview UI first and applies
        // its translation in the callback. Entering page preview sets the translation at once;
        // other states leave it alone.
        if ((toState === OplusBaseLauncherState.TOGGLE_BAR) && propertySetter is PendingAnimation) {
            (propertySetter as PendingAnimation).add(
                mPagePreviewRoot.destroyUIAnimation {
                    applyPagePreviewTranslation(
                        scaleAndTransPagePreview
                    )
                }, 140L
            )
        } else if (toState === OplusBaseLauncherState.PAGE_PREVIEW) {
            PropertySetter.NO_ANIM_PROPERTY_SETTER.setFloat(
                mPagePreviewRoot,
                LauncherAnimUtils.VIEW_TRANSLATE_Y,
                scaleAndTransPagePreview.translationY,
                null
            )
        }
    }

    /**
     * Runs as the completion callback of the main UI teardown, so the toggle bar moves only after
     * that animation has finished.
     */
    private fun applyToggleBarTranslation(scaleAndTranslation: ScaleAndTranslation) {
        PropertySetter.NO_ANIM_PROPERTY_SETTER.setFloat(
            mToggleBarRootView, LauncherAnimUtils.VIEW_TRANSLATE_Y,
            scaleAndTranslation.translationY, AnimationConstant.PATH_INTERPOLATOR_4
        )
    }

    private fun applyPagePreviewTranslation(scaleAndTranslation: ScaleAndTranslation) {
        PropertySetter.NO_ANIM_PROPERTY_SETTER.setFloat(
            mPagePreviewRoot,
            LauncherAnimUtils.VIEW_TRANSLATE_Y,
            scaleAndTranslation.translationY,
            null
        )
        // Hides the preview root while a folder is open and shows it otherwise, matching the
        // hotseat rule above.
        mPagePreviewRoot.alpha = if (AbstractFloatingView.getOpenFolder(mLauncher) !== null) 0f else 1f
    }

    override fun setState(state: LauncherState) {
        // Overview is left to other handlers; this controller changes nothing for it.
        if (state == LauncherState.OVERVIEW) {
            return
        }
        // When the launcher goes to the background, the toolbar is snapped fully transparent and
        // the root background alpha is cleared to 0, skipping the geometry updates.
        if (state == LauncherState.BACKGROUND_APP) {
            mLauncher.toggleBarManager.toolbarAnimation(0f, 0f)?.end()
            PropertySetter.NO_ANIM_PROPERTY_SETTER.setInt(
                (mLauncher.rootView as OplusLauncherRootView).backgroundRender,
                RootViewBackgroundRenderer.BACKGROUND_ALPHA, 0,
                ToggleBarAnimHelper.INTERPOLATOR_APPEAR_TOOLBAR_ALPHA
            )
            return
        }

        // Apply the target state's properties immediately, without animation.
        val anim: PropertySetter = PropertySetter.NO_ANIM_PROPERTY_SETTER
        // A fresh default config is passed because no caller-supplied interpolators exist on the
        // instant path.
        setTransitionProperty(state, anim, StateAnimationConfig())
    }

    override fun setStateWithAnimation(
        toState: LauncherState,
        config: StateAnimationConfig,
        animation: PendingAnimation
    ) {
        // The state manager can veto drag layer animation for the target state; in that case
        // nothing is added to the animation.
        if (!mLauncher.stateManager.isDragLayerInternalAnimateAllowed(toState)) {
            return
        }
        setTransitionProperty(toState, animation, config)
    }

    companion object {
        private const val TAG = "CustomTransitionController"
        const val INVALID_DURATION = -1L

        @JvmStatic
        fun needTranslateYToggleBarRoot(): Boolean {
            return false
        }

        @JvmStatic
        fun needTranslateYPagePreview(
            toState: LauncherState,
            propertySetter: PropertySetter
        ): Boolean {
            // False exactly where setTransitionProperty moves the preview itself, that is an
            // animated entry into the toggle bar or any entry into page preview. An instant switch
            // to the toggle bar returns true.
            return if (toState === OplusBaseLauncherState.TOGGLE_BAR && propertySetter is PendingAnimation) {
                false
            } else toState !== OplusBaseLauncherState.PAGE_PREVIEW
        }

        @JvmStatic
        fun needScaleHotseat(toState: LauncherState): Boolean {
            // Toggle bar, page preview and spring-loaded states leave hotseat scaling to other
            // code; every other state gets it.
            return !(toState == OplusBaseLauncherState.TOGGLE_BAR
                    || toState == OplusBaseLauncherState.PAGE_PREVIEW
                    || toState == LauncherState.SPRING_LOADED)
        }

        @JvmStatic
        fun needScaleWorkspace(state: LauncherState, propertySetter: PropertySetter): Boolean {
            // Skipped only for the animated toggle bar entry, where
            // workspaceStateTransitionForToggleBar already animates the workspace.
            return !(state == OplusBaseLauncherState.TOGGLE_BAR && propertySetter is PendingAnimation)
        }

        @JvmStatic
        fun needScalePageIndicator(state: LauncherState, propertySetter: PropertySetter): Boolean {
            // For toggle bar and page preview the indicator is scaled only on the instant path.
            // When these states are animated, this function returns false, so the indicator is not
            // scaled here.
            if (state === OplusBaseLauncherState.TOGGLE_BAR || state === OplusBaseLauncherState.PAGE_PREVIEW) {
                return propertySetter !is PendingAnimation
            }
            return true
        }
    }
}
