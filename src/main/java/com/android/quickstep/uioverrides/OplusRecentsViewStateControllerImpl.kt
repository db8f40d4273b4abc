/*
 * Applies launcher state changes to the recents view. It works either at once through setState or
 * by adding animations to a PendingAnimation in setStateWithAnimationInternal. Both paths read the
 * overview scale and adjacent-page offset from the target state, then update system UI colours,
 * the dock view, wallpaper depth, scrim, content alpha and grid progress, and finally call
 * enterRecents to record entering or leaving recents. interceptSomeUIUpdate is checked first and
 * lets other running animations keep control of scale, offset, alpha and scrim. In stack layout,
 * exiting recents measures the visible task cards on screen to decide where the offset animation
 * stops.
 */
package com.android.quickstep.uioverrides

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.AppGlobals
import android.content.res.Configuration
import android.graphics.RectF
import android.os.Debug
import android.util.FloatProperty
import android.util.MathUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.PathInterpolator

import androidx.core.view.children

import com.android.common.util.AppFeatureUtils
import com.android.common.util.AppFeatureUtils.isSupportMultiTapMenu
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.OplusLauncherAnimUtils
import com.android.common.util.OplusLauncherAnimUtils.Interpolators.GESTURE_TO_RECNETS
import com.android.common.util.OplusLauncherAnimUtils.Interpolators.PATH_4
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Launcher.ACTIVITY_TRACKER
import com.android.launcher3.LauncherAnimUtils.SCALE_PROPERTY
import com.android.launcher3.LauncherAnimUtils.VIEW_TRANSLATE_Y
import com.android.launcher3.LauncherState
import com.android.launcher3.LauncherState.ALL_APPS
import com.android.launcher3.LauncherState.BACKGROUND_APP
import com.android.launcher3.LauncherState.NORMAL
import com.android.launcher3.LauncherState.OVERVIEW
import com.android.launcher3.R
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.Interpolators.AGGRESSIVE_EASE_IN_OUT
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.PropertySetter
import com.android.launcher3.anim.light.RecentsLightAnimUtil
import com.android.launcher3.folder.Folder
import com.android.launcher3.graphics.OplusOverviewScrim
import com.android.launcher3.graphics.Scrim.SCRIM_PROGRESS
import com.android.launcher3.states.StateAnimationConfig
import com.android.launcher3.touch.PortraitPagedViewHandler
import com.android.launcher3.touch.SeascapePagedViewHandler
import com.android.launcher3.uioverrides.BaseRecentsViewStateController
import com.android.launcher3.uioverrides.states.OplusDepthController
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.DisplayController.NavigationMode
import com.android.launcher3.util.DisplayController.getNavigationMode
import com.android.launcher3.util.DisplayController.hasNavigationBar
import com.android.quickstep.AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED
import com.android.quickstep.GestureState.GestureEndTarget
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.RecentsModel
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.touch.SwipeToRecentTouchController
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.RecentsView.FULLSCREEN_PROGRESS
import com.android.quickstep.views.RecentsView.RECENTS_GRID_PROGRESS
import com.android.quickstep.views.RecentsView.RECENTS_SCALE_PROPERTY
import com.android.quickstep.views.RecentsView.TASK_SECONDARY_TRANSLATION
import com.android.quickstep.views.RecentsView.getAdjacentPageHorizontalOffsetProperty
import com.android.statistics.RecentStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.android.common.util.ColorUtils
import com.oplus.basecommon.util.getAreaOnScreen
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.delegates.RecentsViewUtils
import com.oplus.quickstep.dock.DockView
import com.oplus.quickstep.dock.isEnter
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.relay.data.RelayState
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.OplusSimulateEventUtil
import com.oplus.quickstep.utils.OplusValueAnimator
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.RecordInputInterpolator
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.utils.VirtualBtnToRecentContinuationHelper
import com.oplus.quickstep.utils.tilecardfirst.policy.TileCardFirstTargetVisibilityPolicy

import java.util.Arrays

/**
 * Keeps one recents view per launcher, reached through mRecentsView and mLauncher. Helper
 * listeners and callbacks built in setStateWithAnimationInternal receive this controller so they
 * can call back into it.
 */
class OplusRecentsViewStateControllerImpl(launcher: BaseQuickstepLauncher):
        BaseRecentsViewStateController<LauncherRecentsView>(launcher) {


    /**
     * The overview-UI value seen by the last enterRecents call. It starts false, so the first
     * state with overviewUi counts as an entry and sends enter statistics.
     */
    private var mIsInRecents = false
    /**
     * Cleared just before the default adjacent-offset animation is built in
     * setStateWithAnimationInternal. Nothing in this class sets it back to true.
     */
    var mCanEndContentAlphaAnim = true

    /**
     * Every content-alpha read and write in this class goes through this property, both the
     * instant path and the animated path.
     */
    override fun getContentAlphaProperty(): FloatProperty<OplusRecentsViewImpl<*, *>> = RecentsViewAnimUtil.CONTENT_ALPHA_PROPERTY

    /**
     * Written only in setState's grid branch, where it is set from the target state's overview
     * modalness.
     */
    override fun getTaskModalnessProperty(): FloatProperty<RecentsView<*, *>> = RecentsView.TASK_MODALNESS

    /**
     * Instant state application with no animation. The steps run in a fixed order.
     * updateSystemUiState runs first so it can still compare against the stable state being left.
     * The intercept flag is then computed once and gates the scale, offset, dock, wallpaper,
     * clear-all, content alpha and scrim steps alike.
     */
    override fun setState(state: LauncherState) {
        updateSystemUiState(state)
        val scaleAndOffset: FloatArray = state.getOverviewScaleAndOffset(mLauncher)
        // Assumes a stable state already exists. A null here throws instead of skipping, unlike
        // updateSystemUiState, which returns early on null.
        val fromState: LauncherState = mLauncher.stateManager.currentStableState!!
        // Computed before anything is changed, so every later gate sees the same answer even if
        // the checked flags change meanwhile.
        val isInterceptSomeUIUpdate = interceptSomeUIUpdate(fromState, state)

        // True only in gesture navigation. It is used for the log line and for clearing the
        // stack-layout transition flag on OVERVIEW to NORMAL.
        val isNoButton = getNavigationMode(mLauncher) == NavigationMode.NO_BUTTON

        // The string is built only when debug logging is enabled, so the extra lookups cost
        // nothing otherwise.
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("", TAG, "setState(), to=$state, from=$fromState, "
                    + "scaleAndOffset=${Arrays.toString(scaleAndOffset)}, "
                    + "isRecentInTransition=${mRecentsView.isPageInTransition}, "
                    + "isInterceptSomeUIUpdate=${isInterceptSomeUIUpdate}, "
                    + "launchIconAnimStarted=${(mRecentsView as? LauncherRecentsView)?.isLaunchIconAnimStarted}, "
                    + "isOpeningAnim=${OplusAnimManager.getAnimController().isOpeningAnim()}, "
                    + "isGesture=${isNoButton}")
        }
        // Any target other than OVERVIEW clears needRestoreFullscreenTask on the task list. The
        // safe casts and calls make this a no-op when the view is another type or the model or
        // list is null.
        if (state != OVERVIEW) {
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.mModel?.mTaskList?.needRestoreFullscreenTask = false
        }
        // Runs before the foldable early return below, so a scroll reset still happens even when
        // the rest of setState is skipped.
        resetRecentScroll(fromState, state)

        // On an expanded foldable in gesture mode, reapplying BACKGROUND_APP returns here when the
        // fullscreen progress is already within 0.01 of OVERVIEW's. For example, a difference of
        // 0.005 returns; a difference of 0.02 continues.
        if (ScreenUtils.isFoldScreenExpanded() && ignoreUpdateState(fromState, state)) {
            LogUtils.i("", TAG, "ignoreUpdateState")
            return
        }

        // Peeking is turned off on every call that passes the early return, in either direction.
        RecentsViewAnimUtil.setOverviewPeeking(false)

        // Scale is written only when no other animation owns it. That excludes interception, a
        // running app-swipe-to-recents continuation and home-to-recents with a task swipe.
        if (!isInterceptSomeUIUpdate && !AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning
                && !RecentsViewAnimUtil.isHomeToRecentRunningWithTaskSwipe) {
            // If the interrupt spring's scale animator is running, it is not overwritten. Only a
            // NORMAL target pushes its progress to 1f; any other target leaves the running
            // animator alone.
            if (mRecentsView.recentInterruptSpringCtrl.recentsViewScaleAnimator.isRunning) {
                if (state == LauncherState.NORMAL) {
                    mRecentsView.recentInterruptSpringCtrl.updateProgressAnimatorProgress(
                            mRecentsView.recentInterruptSpringCtrl.recentsViewScaleAnimator, 1f)
                }
            } else {
                // Index 0 of scaleAndOffset is the scale and index 1 is the adjacent-page offset,
                // as used throughout this class.
                SCALE_PROPERTY[mRecentsView] = scaleAndOffset[0]
            }
        }

        if (!isInterceptSomeUIUpdate) {
            // With the interrupt spring feature, the offset goes through the spring controller's
            // animator, not straight to the property.
            if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                val adjacentPageOffsetAnimator = mRecentsView.recentInterruptSpringCtrl.adjacentPageOffsetAnimator
                // A running spring is retargeted to the new offset so it keeps moving from its
                // current value without jumping. An idle one has its progress set directly.
                if (adjacentPageOffsetAnimator.isRunning) {
                    adjacentPageOffsetAnimator.springAnimation.animateToFinalPosition(scaleAndOffset[1])
                } else {
                    adjacentPageOffsetAnimator.setProgress(scaleAndOffset[1])
                }
            } else {
                // Without the spring feature, the view property is written directly to the target
                // offset.
                getAdjacentPageHorizontalOffsetProperty().set(mRecentsView, scaleAndOffset[1])
            }
        }

        // A fresh config, used only for the dock, clear-all and light-animation checks in this
        // method. Nothing here plays an animation with it.
        val animationConfig = StateAnimationConfig()
        // When light enter animation is enabled, flag 0x40 is OR-ed into the otherwise empty flags
        // before the config is handed on.
        if (AppFeatureUtils.isLightEnterRecentsAnimation()) {
            animationConfig.animFlags = animationConfig.animFlags or 0x40
        }

        val dockView: DockView<*>? = mRecentsView.getDockView()
        if (dockView != null) {
            // Outside stack layout, leaving overview UI tells the relay interaction to exit
            // immediately, before the dock animation is prepared.
            if (!state.overviewUi && !CommonSettingsValueProxy.isStackLayout()) {
                mRecentsView.relayInteraction.update(RelayState.ExitRecentImmediately);
            }
            // If the config counts as a light recents animation, the dock gets the no-animation
            // setter; otherwise it gets null.
            val setter = if (RecentsLightAnimUtil.isLightRecentAnim(animationConfig)) PropertySetter.NO_ANIM_PROPERTY_SETTER else null
            val isToOverview = state == LauncherState.OVERVIEW
            // True when the dock's enter status is the same for both states, as judged by isEnter.
            val isSameDockEnterState = isEnter(fromState) == isEnter(state)
            // The dock is prepared when nothing intercepts. Even under interception it is still
            // prepared when going to OVERVIEW or when the dock's enter status changes. Before the
            // launcher's first load it is never prepared.
            if (!isInterceptSomeUIUpdate || isToOverview || !isSameDockEnterState) {
                if (mLauncher.hasFirstLoaded()) {
                    dockView.prepareEnterOrExitAnimation(
                            state, true, 3.0f,
                            false, setter, animationConfig, "STATE_CHANGE")
                }
            }
            // Outside stack layout, entering OVERVIEW sends EnterRecent only after the dock
            // preparation above, so the relay follows the dock state.
            if (state == LauncherState.OVERVIEW && !CommonSettingsValueProxy.isStackLayout()) {
                mRecentsView.relayInteraction.update(RelayState.EnterRecent);
            }
        }
        if (!isInterceptSomeUIUpdate) {
            startWallpaperAnimation(state, fromState)
        }
        // Only BACKGROUND_APP turns on logging of visible task data. Nothing in this method turns
        // it off.
        if (state == LauncherState.BACKGROUND_APP) {
            mRecentsView.setLogLoadVisibleTaskData(true)
        }
        // Runs even under interception, so the status bar always follows the target state.
        mRecentsView.toggleHideStatusBar(state, fromState)
        if (!isInterceptSomeUIUpdate) {
            // The clear-all enter animation is queued until any app-swipe-to-recents continuation
            // finishes, then runs in its instant form (true).
            AppSwipeToRecentContinuationHelper.pendingExecuteAfterContinuation(true) {
                mRecentsView.playClearAllEnterAnimation(state, true, animationConfig)
            }
        }
        // Translation is reset on every call. The animated path's rotate branch may later set
        // translationX from its end listener.
        mRecentsView.translationX = 0f
        mRecentsView.translationY = 0f
        // Four cases leave content alpha untouched: reapplying BACKGROUND_APP while a page
        // transition runs; reapplying BACKGROUND_APP with a HOME gesture target while alpha is 0
        // and the state has overview UI; the overview toggle interrupting an open animation; and
        // interception. Every other call sets alpha to 1 for overview-UI states and 0 otherwise.
        if (fromState == LauncherState.BACKGROUND_APP && fromState == state && mRecentsView.isPageInTransition) {
            LogUtils.w("", TAG, "Setting SAME state[$fromState], maybe from reapplyState, " +
                    "and should NOT change contentAlpha while PageInTransition")
        } else if (mRecentsView.getCurrentGestureState()?.endTarget == GestureEndTarget.HOME
                && fromState == LauncherState.BACKGROUND_APP && fromState == state
                && getContentAlphaProperty().get(mRecentsView) == 0.0f
                && state.overviewUi) {
            LogUtils.i("", TAG, "Setting SAME state[$fromState], and swipe to home")
        } else if (RecentsViewAnimUtil.isOverviewToggleInterruptOpenAnim) {
            LogUtils.i("", TAG, "isOverviewToggleInterruptOpenAnim do not change ContentAlpha")
        } else if (isInterceptSomeUIUpdate) {
            LogUtils.i("", TAG, "isAppToHomeSwipeToRecentTogetherRunning do not change ContentAlpha")
        } else{
            getContentAlphaProperty().set(mRecentsView, if (state.overviewUi) 1.0f else 0.0f)
        }


        // BACKGROUND_APP and intercepted calls never touch the scrim. This relies on mLauncher
        // being a Launcher; the cast throws otherwise.
        if (state != BACKGROUND_APP && !isInterceptSomeUIUpdate) {
            val currentScrimProgress = (mLauncher as Launcher).recentContainer.mOverviewScrim.scrimProgress
            val toScrimProgress = state.getOverviewScrimAlpha(mLauncher)
            // The comparison uses exact float equality, so a value off by any tiny amount is
            // rewritten. An equal value is skipped and only logged.
            if (currentScrimProgress == toScrimProgress) {
                LogUtils.i("", TAG, "setState scrimProgress ignore update " +
                        "currentValue $currentScrimProgress  toValue $toScrimProgress ")
            } else {
                SCRIM_PROGRESS.set((mLauncher as Launcher).recentContainer.mOverviewScrim, toScrimProgress)
            }
        }

        if (state.overviewUi) {
            mRecentsView.updateEmptyMessage()
            // The CPU booster opens only for OVERVIEW. Every non-overview-UI state closes it in
            // the else branch below.
            if (state == OVERVIEW) {
                mRecentsView.booster.openCpu()
            }
            RecentsViewAnimUtil.showLightningAnimation(mRecentsView)

            // Grid layout: applies recents scale from the same state's scale, clears secondary
            // translation and sets modalness, all at once.
            if (OplusGridRecentsConfig.isEnable()) {
                val gridScaleAndOffset: FloatArray = state.getOverviewScaleAndOffset(mLauncher)
                RECENTS_SCALE_PROPERTY[mRecentsView] = gridScaleAndOffset[0]
                TASK_SECONDARY_TRANSLATION[mRecentsView] = 0f
                getTaskModalnessProperty()[mRecentsView] = state.getOverviewModalness()
                // Grid progress is left alone while a swipe-to-recents grid animation is under
                // way, so this call does not cut that animation short.
                if (!isGridProgressToOverView()) {
                    // Missing service or gesture state counts as not simulated.
                    val isSimulateToRecents: Boolean = OplusBaseTouchInteractionService.getInstance()?.mGestureState
                            ?.isSimulateSlideToRecents?:false
                    val isNavigationButtonType = getNavigationMode(mLauncher) != NavigationMode.NO_BUTTON

                    // Button navigation forces a full grid (1f), unless the menu key can really
                    // simulate a swipe up and this entry was simulated. In that case, and in
                    // gesture mode, the value follows displayOverviewTasksAsGrid for the current
                    // device profile, giving 1f or 0f.
                    if (isNavigationButtonType && !(OplusSimulateEventUtil.realSimulateUpSupportedFromMenuKey() && isSimulateToRecents)) {
                        RECENTS_GRID_PROGRESS.set(mRecentsView, 1f)
                    } else {
                        RECENTS_GRID_PROGRESS.set(mRecentsView, if (state.displayOverviewTasksAsGrid(mLauncher.deviceProfile)) 1f else 0f)
                    }
                }
            }
        } else {
            // Leaving overview UI stops the clear-all rotation, hides controls and the lightning
            // effect, closes the booster and clears each task view's snapshot shadow.
            mRecentsView.clearAllButton.cancelRotateAnimation(state)
            mRecentsView.setControlViewVisible(false,"setState")
            RecentsViewAnimUtil.cancelLightningAnimation(mRecentsView)
            mRecentsView.booster.closeCpu()
            // Only the gesture-mode OVERVIEW to NORMAL change clears the stack-layout transition
            // flag.
            if (isNoButton && fromState == LauncherState.OVERVIEW && state == NORMAL) {
                TaskStackLayoutAlgorithm.setIsTransToStackLayout(false)
            }
            mRecentsView.children.filterIsInstance<OplusTaskViewImpl>().forEach {
                it.clearSnapshotShadow()
            }

        }

        // With animators disabled no animation will reveal or hide these views, so they are set
        // here at once. Overview UI shows the dock; other states hide the control views.
        if (!OplusLauncherAnimUtils.areAnimatorsEnabled(mLauncher)) {
            if (state.overviewUi) {
                mRecentsView.setDockViewVisible(state.overviewUi)
            } else {
                mRecentsView.setControlViewVisible(state.overviewUi, "setState#AnimatorsDisabled")
            }
        }

        // enterRecents runs after all visual updates, so statistics fire once the view already
        // reflects the new state.
        enterRecents(state)
        mRecentsView.setFullscreenProgress(state.overviewFullscreenProgress)
        mRecentsView.setForceHideEmptyMessage(!state.overviewUi)
    }

    /**
     * Builds the animated state change by adding animators, listeners and frame callbacks to
     * setter. Many steps happen at once while the animation is built, not when it plays. Examples
     * are enterRecents, status bar toggling and relay updates.
     */
    override fun setStateWithAnimationInternal(toState: LauncherState,
                                               config: StateAnimationConfig, setter: PendingAnimation) {
        val fromState = mLauncher.stateManager.currentStableState
        // With panoramic support, TOGGLE_BAR to BACKGROUND_APP is not animated. It is delegated
        // whole to setState and nothing is added to setter.
        if (PanoramaUtil.supportPanoramic() && fromState == LauncherState.TOGGLE_BAR && toState == LauncherState.BACKGROUND_APP) {
            setState(toState)
            return
        }
        updateSystemUiState(toState)
        val scaleAndOffset: FloatArray = toState.getOverviewScaleAndOffset(mLauncher)
        val isNoButton = getNavigationMode(mLauncher) == NavigationMode.NO_BUTTON
        val deviceProfile: DeviceProfile = mLauncher.deviceProfile
        // Only a landscape configuration outside multi-window counts, and only a NORMAL target
        // triggers the rotate path.
        val landscape: Boolean = deviceProfile.config().isLandscape && !deviceProfile.config().isMultiWindowMode
        val willRotate: Boolean = landscape && toState == NORMAL
        val isRtl: Boolean = mRecentsView.layoutDirection == View.LAYOUT_DIRECTION_RTL
        LogUtils.d("", TAG, "setStateWithAnimationInternal(), " +
                "toState=$toState, from=$fromState, scaleAndOffset=${Arrays.toString(scaleAndOffset)}, " +
                "isNoButton=$isNoButton, willRotate=$willRotate, isRtl=$isRtl")
        // Same rule as in setState: any target other than OVERVIEW clears the fullscreen-task
        // restore flag.
        if (toState != OVERVIEW) {
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.mModel?.mTaskList?.needRestoreFullscreenTask = false
        }
        RecentsViewAnimUtil.setOverviewPeeking(false)
        // True when leaving an overview-UI state for something other than QUICK_SWITCH or
        // OVERVIEW. For example, OVERVIEW to NORMAL is true; OVERVIEW to QUICK_SWITCH and NORMAL
        // to ALL_APPS are false.
        val isEnterClearAll = fromState.overviewUi && toState != LauncherState.QUICK_SWITCH && toState != OVERVIEW
        // Leaving recents: release the running task's alpha
        if(isEnterClearAll){
            TileCardFirstTargetVisibilityPolicy.releaseRunningTaskAlphaForRecentsExit(mRecentsView)
        }
        // On the rotate path only content alpha is animated. It returns early, so scale, scrim,
        // dock, grid, wallpaper, enterRecents and the state listener are all skipped for this
        // transition.
        if (willRotate) {
            setter.setFloat(mRecentsView, getContentAlphaProperty(),
                if (toState.overviewUi) 1f else 0f,
                config.getInterpolator(9, AGGRESSIVE_EASE_IN_OUT))

            // Runs after the whole pending animation ends. Task visuals are reset first; then, in
            // gesture mode, the view is shifted horizontally by the offset.
            setter.addEndListener {
                mRecentsView.resetTaskVisuals()

                // In RTL the offset is negated. For example, an offset of 0.5 gives translationX
                // -0.5 in RTL and 0.5 otherwise.
                if (isNoButton) {
                    mRecentsView.translationX =
                        if (isRtl) -scaleAndOffset[1] else scaleAndOffset[1]
                }
            }
            return
        }
        val recentsView = mRecentsView
        recentsView.cancelRotateAnim()
        // A null stable state throws here, even though the earlier steps treated fromState as
        // nullable.
        startWallpaperAnimation(toState, fromState!!)
        recentsView.toggleHideStatusBar(toState, fromState)

        val toNormalOverviewWhenThreeButton =
            NavigationMode.THREE_BUTTONS == DisplayController.getNavigationMode(mLauncher)
        // The interrupt helper can block scale changes entirely. Otherwise the scale is animated,
        // except in one case handled below.
        if (!SlideUpInterruptManager.getInterruptHelper().shouldBlockStateMachineRecentsScale(mRecentsView)) {
            // In three-button mode with the multi-tap menu, entering OVERVIEW from a non-overview
            // state snaps the scale at once, and only if it differs. Every other case animates it,
            // linearly by default.
            if (toNormalOverviewWhenThreeButton && isSupportMultiTapMenu() && !fromState.overviewUi && toState == OVERVIEW && SCALE_PROPERTY[recentsView] != scaleAndOffset[0]) {
                SCALE_PROPERTY[recentsView] = scaleAndOffset[0]
            } else {
                setter.setFloat(recentsView, SCALE_PROPERTY, scaleAndOffset[0],
                    config.getInterpolator(6, Interpolators.LINEAR))
            }
        }

        // Stack layout exit covers NORMAL (except from TOGGLE_BAR), ALL_APPS and TOGGLE_BAR. The
        // offset animation stops where the visible cards line up. A light animation passes 1f as
        // the fallback offset in place of the state's offset.
        if (((toState == NORMAL && fromState != LauncherState.TOGGLE_BAR) || toState == ALL_APPS || toState == LauncherState.TOGGLE_BAR)
                && CommonSettingsValueProxy.isStackLayout()
        ) {
            val exitAnimation = createStackLayoutExitAnim(recentsView, config,
                if (RecentsLightAnimUtil.isLightRecentAnim(config)) 1f else scaleAndOffset[1],
                AppFeatureUtils.enableTaskViewInterruptSpringAnim())
            // The builder returns an Animator, a SpringAnimation or null. Each type has its own
            // add overload, and null adds nothing.
            if (exitAnimation is Animator) {
                setter.add(exitAnimation)
            } else if (exitAnimation is SpringAnimation) {
                setter.add(exitAnimation)
            }
            createAlignRunningTaskViewAnimationWhenExitRecentsIfNeed(recentsView, setter)
        } else if (RecentsLightAnimUtil.isLightRecentAnim(config)) {
            RecentsLightAnimUtil.transXForRecentView(scaleAndOffset[1], recentsView, toState,
                setter)
        } else {
            mCanEndContentAlphaAnim = false

            // With the spring feature, the start value is read from the view's field that the
            // spring drives, not from the property.
            val currentValue = if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                (mRecentsView as LauncherRecentsView).mAdjacentPageHorizontalOffset
            } else {
                getAdjacentPageHorizontalOffsetProperty().get(recentsView)
            }

            // Receives each animated offset value along with this controller, the exit flag and
            // the view.
            val updateCallback = AdjacentOffsetApplicator(currentValue, this@OplusRecentsViewStateControllerImpl, isEnterClearAll, recentsView)
            // Duration is copied from the pending animation so the offset ends together with the
            // other parts.
            val alphaParam = OplusValueAnimator.AnimParam(currentValue, scaleAndOffset[1], updateCallback).apply {
                duration = setter.duration
                // When panorama children exist and the target has no overview UI, a curve with
                // control points (1,0) and (1,1) is used. It stays near the start and rises
                // sharply at the end. Otherwise the config's interpolator is wrapped in
                // RecordInputInterpolator.
                val interpolator = if (mRecentsView.getPanoramaLayoutChildCount() > 0 && !toState.overviewUi) {
                    PathInterpolator(1f, 0f, 1f, 1f)
                } else {
                    RecordInputInterpolator(config.getInterpolator(7,
                        PATH_4))
                }
                this.interpolator = interpolator
            }
            setter.add(OplusValueAnimator.generateAnim("recent_offset_in_state_switch", alphaParam))
            // Leaving recents with the spring feature also adds the exit-scene spring toward the
            // same offset, next to the value animator.
            if (AppFeatureUtils.enableTaskViewInterruptSpringAnim() && isEnterClearAll) {
                setter.add(
                    mRecentsView.recentInterruptSpringCtrl.getAdjacentPageOffsetSpringAnim(
                        RecentInterruptAnimConfig.AnimationScene.ExitRecent,
                        toValue = scaleAndOffset[1]
                    )
                )
            }

            // Only the exit to a non-overview state tries to align the running task view.
            if (isEnterClearAll) {
                createAlignRunningTaskViewAnimationWhenExitRecentsIfNeed(recentsView, setter)
            }
        }
        // In stack layout, entering overview UI other than QUICK_SWITCH with at least one task
        // makes sure page 0 is current. Coming from BACKGROUND_APP is excluded.
        if (CommonSettingsValueProxy.isStackLayout()
            && toState.overviewUi
            && toState != LauncherState.QUICK_SWITCH
            && recentsView.taskViewCount > 0
            && fromState != LauncherState.BACKGROUND_APP) {
            // From another page this simply switches to page 0.
            if (recentsView.currentPage != 0) {
                recentsView.setCurrentPage(0)
            } else {
                val taskViewAt = recentsView.getTaskViewAt(0)
                // Portrait checks the first task's X layout offset; every other orientation
                // handler checks Y. A missing task view counts as 0.
                val offset = if (recentsView.mOrientationHandler is PortraitPagedViewHandler) {
                    taskViewAt?.layoutOffsetX ?: 0f
                } else {
                    taskViewAt?.layoutOffsetY ?: 0f
                }
                if (offset != 0f) {
                    // Setting the page again resets the task view layout offset
                    recentsView.setCurrentPage(0)
                }
            }
        }

        // Vertical translation always animates back to 0, whatever the target state.
        setter.setFloat(recentsView, VIEW_TRANSLATE_Y, 0f,
            config.getInterpolator(8, Interpolators.LINEAR))

        // 1f for overview-UI targets and 0f otherwise. This target is reused by every alpha branch
        // below.
        val alphaProvider: Float = if (toState.overviewUi) 1f else 0f
        // The stack layout exit states defined above get no alpha change here; their visibility is
        // handled by the stack exit animation and per-card alpha.
        if ((toState == LauncherState.NORMAL && fromState != LauncherState.TOGGLE_BAR
                || toState == ALL_APPS || toState == LauncherState.TOGGLE_BAR)
            && CommonSettingsValueProxy.isStackLayout()) {
            LogUtils.i(TAG, "StackLayout exit no need alpha")
        } else if (RecentsLightAnimUtil.isLightRecentAnim(config)) {
            RecentsLightAnimUtil.alphaForRecentView(alphaProvider, recentsView, setter)
        } else if (fromState == LauncherState.TOGGLE_BAR && toState == NORMAL || RecentsViewAnimUtil.isOverviewToggleInterruptOpenAnim && ScreenUtils.isFoldScreenExpanded()) {
            getContentAlphaProperty().setValue(recentsView, alphaProvider)
        } else {
            addToOverviewContentAlphaAnim(
                mRecentsView as OplusRecentsViewImpl<*,*>, setter,
                alphaProvider, config, recentsView.isStack())
        }


        // Dock changes go after content alpha so they use the same scale and offset as this
        // transition.
        addDockViewStateChangeAnim(toState, config, setter, scaleAndOffset)

        // The animated form (false) of the clear-all enter animation, unlike the instant form used
        // by setState.
        recentsView.playClearAllEnterAnimation(toState, false, config)
        // Entering overview UI makes the view visible at once, so the animation is seen from its
        // first frame.
        if (toState.overviewUi) {
            if (mRecentsView.visibility != View.VISIBLE) {
                mRecentsView.visibility = View.VISIBLE
            }
            // Visible task data is reloaded on every animation frame while cards move into view.
            setter.addOnFrameCallback{
                recentsView.loadVisibleTaskData(3)
            }
            recentsView.cancelRemoveAllViewsTask()
        } else {
            RecentsViewAnimUtil.cancelLightningAnimation(recentsView)
            // Only button navigation without the spring-rect animation hides the current task view
            // simulator.
            if (!AppFeatureUtils.enableRecentsViewSpringRectAnim() && !isNoButton) {
                RecentsViewAnimUtil.hideCurrentTaskViewSimulatorWhenSetState(mRecentsView)
            }
            recentsView.children.filterIsInstance<OplusTaskViewImpl>().forEach {
                it.clearSnapshotShadow()
            }
        }

        // Empty-state message is hidden for QUICK_SWITCH and for any non-overview-UI state.
        mRecentsView.setForceHideEmptyMessage(toState == LauncherState.QUICK_SWITCH
                || !toState.overviewUi)
        setter.setFloat(mRecentsView, FULLSCREEN_PROGRESS,
            toState.overviewFullscreenProgress, Interpolators.LINEAR)
        // Scrim progress is animated through channel 2 of the overview scrim toward the state's
        // scrim alpha.
        setter.setFloat(
            (mLauncher as Launcher).recentContainer.mOverviewScrim, OplusOverviewScrim.getScrimProgressWithChannel(2),
            toState.getOverviewScrimAlpha(mLauncher),
            config.getInterpolator(11, Interpolators.LINEAR))
        // Grid progress is animated only on tablets or when grid recents is enabled.
        if (AppFeatureUtils.isTablet() || OplusGridRecentsConfig.isEnable()) {
            val isGridState = toState.displayOverviewTasksAsGrid((mLauncher as Launcher).deviceProfile)
            // Growing into grid uses the gesture-to-recents curve. Dropping out of grid uses
            // FINAL_FRAME.
            setter.setFloat(mRecentsView, RECENTS_GRID_PROGRESS, if (isGridState) 1f else 0f,
                if (isGridState) GESTURE_TO_RECNETS else Interpolators.FINAL_FRAME)
        }

        // Called while the animation is built, not when it ends, so statistics fire before the
        // animation plays.
        enterRecents(toState)
        val navigationMode: NavigationMode = getNavigationMode(mLauncher)
        // Read now, before the animation runs, so the listener receives the stable state being
        // left, not the target.
        val finalState = (mLauncher as Launcher).stateManager.currentStableState
        setter.addListener(StateAnimatorListener(toState, isNoButton, this@OplusRecentsViewStateControllerImpl,
                recentsView, navigationMode, finalState, toNormalOverviewWhenThreeButton))
    }

    /**
     * Adds the dock's part of the animated transition. Without a dock view it does nothing.
     */
    private fun addDockViewStateChangeAnim(
        toState: LauncherState,
        config: StateAnimationConfig,
        setter: PendingAnimation,
        scaleAndOffset: FloatArray
    ) {
        val recentsView = mRecentsView
        val dockView: DockView<*> = recentsView.getDockView() ?: return
        val isCurrentSupport = dockView.isCurrentSupported
        val isRunningPendingAnimation = recentsView.runningPendingAnimation() != null
        // The animated path runs only when the dock supports the current state and no pending
        // animation is running on the recents view. Otherwise the fallback below snaps the dock
        // instead.
        if (!isRunningPendingAnimation && isCurrentSupport) {
            // QUICK_SWITCH has overview UI but still clears the dock's enter animation and does
            // not force the dock visible.
            if (toState.overviewUi && toState != LauncherState.QUICK_SWITCH) {
                recentsView.setDockViewVisible(true)
            } else {
                dockView.clearEnterAnim()
            }
            // Entering sets the dock offset at once and sends EnterRecent when the animation ends.
            // Leaving animates the offset and sends ExitRecent at once.
            if (toState.overviewUi) {
                DockView.ADJACENT_DOCK_VIEW_OFFSET.set(dockView, scaleAndOffset[1])
                setter.addEndListener {
                    mRecentsView.relayInteraction.update(RelayState.EnterRecent)
                }
            } else {
                setter.setFloat(dockView, DockView.ADJACENT_DOCK_VIEW_OFFSET, scaleAndOffset[1],
                    config.getInterpolator(7, PATH_4))
                mRecentsView.relayInteraction.update(RelayState.ExitRecent)
                setter.addListener(DockViewStateAnimListener(dockView))
            }
            // Both branches then prepare the dock's own enter or exit animation on the same
            // setter.
            dockView.prepareEnterOrExitAnimation(toState, false, 2.0f, false, setter, config, "STATE_CHANGE_WITH_ANIM")
            return
        }
        // Fallback: hide the dock, record the target state and send ExitRecent even when entering
        // recents.
        recentsView.setDockViewVisible(false)
        mRecentsView.getDockView()?.updateLastState(toState)
        mRecentsView.relayInteraction.update(RelayState.ExitRecent)
        LogUtils.i(TAG, "addDockViewStateChangeAnim isRunningPendingAnimation: $isRunningPendingAnimation" +
                ", isCurrentSupport: $isCurrentSupport, toState:$toState")
        // The controller's animator, if any, is started and ended at once, so the dock jumps to
        // its end values.
        dockView.dockViewController?.gotoState(toState, config, "STATE_CHANGE_WITH_ANIM")?.let {
            it.start()
            it.end()
        }
    }

    /**
     * Adds a content-alpha ObjectAnimator to the pending animation. In stack layout it also hooks
     * a per-frame callback.
     */
    private fun addToOverviewContentAlphaAnim(
        recentsView: OplusRecentsViewImpl<*, *>,
        setter: PendingAnimation,
        alpha: Float,
        config: StateAnimationConfig,
        isStack: Boolean
    ) {
        val animator = ObjectAnimator.ofFloat(recentsView, getContentAlphaProperty(), alpha)
        animator.interpolator = config.getInterpolator(9, AGGRESSIVE_EASE_IN_OUT)
        setter.add(animator)
        // The runnable captures this animator and controller. It is created on every call but only
        // registered for stack layout.
        val stackScrollRunnable = StackScrollRunnable(isStack, animator, this@OplusRecentsViewStateControllerImpl)
        if (isStack) {
            setter.addOnFrameCallback { stackScrollRunnable.invoke() }
        }
    }

    /**
     * Builds the stack-layout exit offset animation. Before measuring, it stops scroll and
     * continuation animations. The result is a SpringAnimation when interrupts are supported,
     * otherwise an Animator. When no visible card can be measured, it falls back to animating
     * straight to defaultFinalOffset.
     */
    private fun createStackLayoutExitAnim(
        recentView: LauncherRecentsView,
        config: StateAnimationConfig,
        defaultFinalOffset: Float,
        isSupportInterrupt: Boolean
    ): Any? {
        // Continuation helpers and any running scroller are stopped first, so card positions hold
        // still while they are measured.
        AppSwipeToRecentContinuationHelper.cancel(recentView)
        VirtualBtnToRecentContinuationHelper.cancel(recentView)
        if (!recentView.mScroller.isFinished) {
            recentView.endScrollerAnimation()
        }
        // A running tile-to-stack spring is cancelled; an idle one is left alone.
        if (isSupportInterrupt) {
            recentView.recentInterruptSpringCtrl.tileToStackSpringAnim.let {
                if (it?.isRunning() == true) it else null
            }?.cancel(true)
        }
        // Scale is set to 1 for measuring and restored afterwards, so on-screen areas are
        // unscaled. Stopping early between these steps would leave the view at scale 1.
        var needRestoreScale = false
        val scaleX = recentView.scaleX
        val scaleY = recentView.scaleY
        if (scaleX != 1f || scaleY != 1f) {
            needRestoreScale = true
            recentView.setScaleX(1f)
            recentView.setScaleY(1f)
        }
        // The recents view's on-screen area is the reference for deciding which cards are visible.
        val rvAreaOnScreen = recentView.getAreaOnScreen()
        val tvAreaOnScreen = RectF()
        val tvOriginalArea = RectF()
        val firstTVArea = RectF()
        val headTVArea = RectF()
        // Sentinel index: the first intersecting card always replaces it, so it stays
        // Int.MAX_VALUE only when no drawn card is on screen.
        var indexOfHeadInScreenTaskView = Int.MAX_VALUE
        // Only task views of the OplusTaskViewImpl type are considered; other children are skipped
        // by the safe cast.
        for (index in 0 until recentView.taskViewCount) {
            (recentView.getTaskViewAt(index) as? OplusTaskViewImpl)?.let { taskView ->
                taskView.getAreaOnScreen(tvAreaOnScreen)
                // Only cards with dispatchDrawVisible set are measured.
                if (taskView.dispatchDrawVisible) {
                    val isIntersects = RectF.intersects(rvAreaOnScreen, tvAreaOnScreen)
                    if (LogUtils.isLoggableVerbose()) {
                        LogUtils.v(
                            TAG,
                            "$index-${isIntersects}; rvAreaOnScreen:$rvAreaOnScreen" +
                                    "; tvAreaOnScreen:$tvAreaOnScreen" +
                                    "; tvAlpha:${taskView.alpha}"
                        )
                    }
                    // Cards that intersect the view keep their current alpha in slot 7 of
                    // multiAlpha. Off-screen cards get 0 there.
                    taskView.multiAlpha[7].value = if (isIntersects) {
                        taskView.alpha
                    } else {
                        0f
                    }
                    // Because the loop runs in index order, the head is the lowest-index card that
                    // intersects the recents area.
                    if (isIntersects && index < indexOfHeadInScreenTaskView) {
                        indexOfHeadInScreenTaskView = index
                        headTVArea.set(tvAreaOnScreen)
                    }
                    // The first drawn card, on screen or not, is recorded once. Both its parent
                    // layout bounds and its screen area are kept.
                    if (firstTVArea.isEmpty) {
                        tvOriginalArea.set(taskView.left.toFloat(), taskView.top.toFloat(), taskView.right.toFloat(), taskView.bottom.toFloat())
                        firstTVArea.set(tvAreaOnScreen)
                    }
                }
            }
        }
        // Restores the scale saved before measuring.
        if (needRestoreScale) {
            recentView.setScaleX(scaleX)
            recentView.setScaleY(scaleY)
        }
        var runFinalOffset: Float
        var endFinalOffset: Float

        // RectF.isEmpty is true for zero or negative width or height. So a missing head or first
        // card, or a degenerate area, falls back to the plain default-offset animation.
        if (tvOriginalArea.isEmpty || firstTVArea.isEmpty || headTVArea.isEmpty) {
            LogUtils.i(
                TAG,
                "createStackLayoutExitAnim fail; rvAreaOnScreen:$rvAreaOnScreen" +
                        "; tvOriginalArea:$tvOriginalArea; firstTVArea:$firstTVArea" +
                        "; headTVArea:$headTVArea"
            )

            // Fallback with interrupt support: an exit-scene spring toward the default offset.
            if (isSupportInterrupt) {
                return recentView.recentInterruptSpringCtrl.getAdjacentPageOffsetSpringAnim(
                    RecentInterruptAnimConfig.AnimationScene.ExitRecent,
                    toValue = defaultFinalOffset
                )
            } else {
                return ObjectAnimator.ofFloat(
                    recentView, getAdjacentPageHorizontalOffsetProperty(), defaultFinalOffset
                ).apply {
                    interpolator = config.getInterpolator(
                        7, PATH_4
                    )
                }
            }
        } else if (recentView.isRtl && recentView.mOrientationHandler is PortraitPagedViewHandler) {
            // Each orientation and direction branch adds the gap between a card's layout edge and
            // its screen edge, divided by measuredWidth. The run offset uses the head card and the
            // end offset uses the first card. For example, LTR portrait with default 1.0, layout
            // right 900, head right 600 and width 1000 gives a run offset of 1.3.
            runFinalOffset =
                defaultFinalOffset + (headTVArea.left - tvOriginalArea.left) / recentView.measuredWidth
            endFinalOffset =
                defaultFinalOffset + (firstTVArea.left - tvOriginalArea.left) / recentView.measuredWidth
        } else if (!recentView.isRtl && recentView.mOrientationHandler is PortraitPagedViewHandler) {
            // LTR portrait compares right edges: layout minus screen.
            runFinalOffset =
                defaultFinalOffset + (tvOriginalArea.right - headTVArea.right) / recentView.measuredWidth
            endFinalOffset =
                defaultFinalOffset + (tvOriginalArea.right - firstTVArea.right) / recentView.measuredWidth
        } else if (!recentView.isRtl && recentView.mOrientationHandler is SeascapePagedViewHandler) {
            // LTR seascape compares bottom edges, still divided by measuredWidth.
            runFinalOffset =
                defaultFinalOffset + (tvOriginalArea.bottom - headTVArea.bottom) / recentView.measuredWidth
            endFinalOffset =
                defaultFinalOffset + (tvOriginalArea.bottom - firstTVArea.bottom) / recentView.measuredWidth
        } else if (recentView.isRtl && recentView.mOrientationHandler is SeascapePagedViewHandler) {
            // RTL seascape compares top edges: screen minus layout.
            runFinalOffset =
                defaultFinalOffset + (headTVArea.top - tvOriginalArea.top) / recentView.measuredWidth
            endFinalOffset =
                defaultFinalOffset + (firstTVArea.top - tvOriginalArea.top) / recentView.measuredWidth
        } else if (recentView.isRtl) {
            // Any other RTL handler uses top edges, like seascape RTL.
            runFinalOffset =
                defaultFinalOffset + (headTVArea.top - tvOriginalArea.top) / recentView.measuredWidth
            endFinalOffset =
                defaultFinalOffset + (firstTVArea.top - tvOriginalArea.top) / recentView.measuredWidth
        } else {
            // Any other LTR handler uses bottom edges.
            runFinalOffset =
                defaultFinalOffset + (tvOriginalArea.bottom - headTVArea.bottom) / recentView.measuredWidth
            endFinalOffset =
                defaultFinalOffset + (tvOriginalArea.bottom - firstTVArea.bottom) / recentView.measuredWidth
        }

        // Stays null unless a launch-from-button animation is running. It is handed to whichever
        // exit builder is chosen.
        var recentViewScrollChangeListener: ViewTreeObserver.OnScrollChangedListener? = null

        // A running launch-from-button animation set is cancelled. A scroll listener is then added
        // that ends the scroller once the auto-focus-next-page animation has started.
        if (RecentsViewAnimUtil.isLaunchFromButtonRunning) {
            RecentsViewAnimUtil.recentLaunchFromButtonAnimatorSet.let {
                if (it?.isRunning == true) it else null
            }?.cancel()
            recentViewScrollChangeListener = ViewTreeObserver.OnScrollChangedListener {
                (if (recentView.isAutoFocusToNextPageInOverviewAnimatorStarted
                    && !recentView.mScroller.isFinished) recentView else null)
                    ?.endScrollerAnimation()
            }.also {
                recentView.addOnScrollChangedListener(it)
            }
        }

        // Read only for the log line below; the animations compute their own start values.
        val currentValue: Float = if (isSupportInterrupt) {
            recentView.mAdjacentPageHorizontalOffset
        } else {
            getAdjacentPageHorizontalOffsetProperty().get(recentView)
        }
        LogUtils.i(
            TAG,
            "createStackLayoutExitAnim; $currentValue; animEndFinalOffset:$endFinalOffset" +
                    "; animRunFinalOffset:$runFinalOffset; rvAreaOnScreen:$rvAreaOnScreen" +
                    "; tvOriginalArea:$tvOriginalArea; firstTVArea:$firstTVArea" +
                    "; headTVArea:$headTVArea; ${recentView.mOrientationHandler}" +
                    "; indexOfHeadInScreenTaskView:$indexOfHeadInScreenTaskView"
        )

        // The spring needs only the run offset. The ObjectAnimator also takes the end offset for
        // its listener.
        return if (isSupportInterrupt) {
            createStackLayoutExitSpringAnimation(recentView, runFinalOffset, recentViewScrollChangeListener)
        } else {
            createStackLayoutExitAnimator(
                recentView,
                config,
                runFinalOffset,
                endFinalOffset,
                recentViewScrollChangeListener
            )
        }

    }


    /**
     * With the interrupt spring feature and a swipe-up handler, lines the running task view up
     * with the running to-recents animation while recents exits.
     */
    private fun createAlignRunningTaskViewAnimationWhenExitRecentsIfNeed(
        recentsView: LauncherRecentsView,
        setter: PendingAnimation
    ) {
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return
        }

        // Both values are read before branching. The guarded runnable is shared by the deferred
        // and immediate paths.
        val interruptActivityHandler = recentsView.oplusSwipeUpHandler
        val showRunningTaskActWithSequenceGuarded = recentsView.showRunningTaskActWithSequenceGuarded
        if (interruptActivityHandler != null) {
            // If no screenshot has been captured yet, one is requested, and the alignment is
            // deferred to a runnable that runs once STATE_SCREENSHOT_CAPTURED is reached.
            if (!interruptActivityHandler.stateCallback.hasStates(STATE_SCREENSHOT_CAPTURED)
                && !interruptActivityHandler.isScreenshotCapturedCompleted
            ) {
                interruptActivityHandler.screenshotForInterrupt(false)

                interruptActivityHandler.stateCallback.runOnceAtState(
                    STATE_SCREENSHOT_CAPTURED, AlignRunningTaskRunnable(
                        interruptActivityHandler, recentsView, recentsView,setter,
                        showRunningTaskActWithSequenceGuarded
                    )
                )
            } else {
                // Otherwise alignment happens only while the record's RectF spring animation is
                // running; with no record or an idle one, nothing happens.
                interruptActivityHandler.toRecentsAnimRecord.let {
                    if (it?.isRectFSpringAnimRunning == true) it else null
                }?.apply {
                    // Flag 4 is added to the record's detected interaction flags before the
                    // alignment animation is built.
                    addDetectedInteractionFlag(4)
                    val alignRunningTaskViewAnimation = recentsView.recentInterruptSpringCtrl.alignRunningTaskViewWithAnimation(
                        this
                    )

                    // Only when an alignment animation exists is it added, the task shown and the
                    // record's animator set ended with 4. An end listener is attached for the
                    // record.
                    alignRunningTaskViewAnimation?.let {
                        setter.add(alignRunningTaskViewAnimation);
                        showRunningTaskActWithSequenceGuarded.run()
                        this.animatorSet.end(4)
                        setter.addEndListener(AlignRunningTaskEndListener(this, recentsView));
                    }
                    // Runs whenever the record's spring was running, even if no alignment
                    // animation was built.
                    recentsView.resetRunningTaskViewId()
                }
            }
        }
    }

    /**
     * Animates the adjacent-page offset to the run offset with the config's interpolator. The end
     * offset and scroll listener go to StackLayoutExitAnimListener along with this controller.
     */
    private fun createStackLayoutExitAnimator(
        recentView: LauncherRecentsView, config: StateAnimationConfig, animRunFinalOffset: Float,
        animEndFinalOffset: Float,
        recentViewScrollChangeListener: ViewTreeObserver.OnScrollChangedListener?
    ): Animator {
        return ObjectAnimator.ofFloat(
            recentView, getAdjacentPageHorizontalOffsetProperty(), animRunFinalOffset
        ).apply {
            interpolator = config.getInterpolator(
                7, PATH_4
            )
            // The listener receives the end offset, which can differ from the animated run offset.
            addListener(StackLayoutExitAnimListener(
                recentView, animEndFinalOffset, recentViewScrollChangeListener, this@OplusRecentsViewStateControllerImpl))
        }
    }

    /**
     * Retargets the exit-scene spring to the run offset and attaches a stack-layout end listener.
     */
    private fun createStackLayoutExitSpringAnimation(
        recentView: LauncherRecentsView,
        animRunFinalOffset: Float,
        recentViewScrollChangeListener: ViewTreeObserver.OnScrollChangedListener?
    ): SpringAnimation {
        return recentView.recentInterruptSpringCtrl.getAdjacentPageOffsetSpringAnim(
            RecentInterruptAnimConfig.AnimationScene.ExitRecent,
            toValue = animRunFinalOffset
        ).apply {
            LogUtils.i(TAG, "StackLayoutExitAnim onAnimationStart")
            // Set while the spring is built, not when it actually starts, despite the log wording.
            RecentsViewAnimUtil.isRecentGoHomeTaskAnimRunning = true
            addEndListener(StackLayoutSpringEndListener(
                recentView, recentViewScrollChangeListener, this@OplusRecentsViewStateControllerImpl, this
            ))
        }
    }

    /**
     * Updates scroll mode and records statistics when overview UI is entered or left.
     */
    private fun enterRecents(state: LauncherState) {
        // This condition holds for every state except BACKGROUND_APP, which keeps its
        // absolute-scroll setting.
        if (state == OVERVIEW || state != BACKGROUND_APP) {
            (mRecentsView as? LauncherRecentsView)?.updateUseAbsoluteScrollX(false)
        }

        val isInRecents = state.overviewUi
        // Repeated calls with the same overview-UI value stop here, so statistics fire once per
        // entry or exit.
        if (mIsInRecents == isInRecents) {
            return
        }

        mIsInRecents = isInRecents
        AppGlobals.getInitialApplication().applicationContext
        // Entering clears the quick-switch animation flag and requests tasks; enter statistics are
        // sent from the callback when tasks arrive.
        if (mIsInRecents) {
            RecentsViewAnimUtil.isQuickSwitchStateAnimationRunning = false
            val model = RecentsModel.INSTANCE.get(mRecentsView.context)
            val statisticsManager = RecentStatisticsManager.getInstance()
            model.getTasks({ tasks -> statisticsManager.statEnter(tasks) }, 1)
        } else {
            // Leaving overview UI records a launch statistic right away.
            RecentStatisticsManager.getInstance().statLaunch()
        }
    }

    /**
     * True only when all four hold: BACKGROUND_APP to BACKGROUND_APP, fullscreen progress within
     * MIN_RECENT_DIFF of OVERVIEW's, and gesture navigation.
     */
    private fun ignoreUpdateState(fromState: LauncherState, toState: LauncherState): Boolean {
        return (toState == LauncherState.BACKGROUND_APP && fromState == LauncherState.BACKGROUND_APP
                && MathUtils.abs(RecentsView.FULLSCREEN_PROGRESS[mRecentsView]
                - LauncherState.OVERVIEW.overviewFullscreenProgress) < MIN_RECENT_DIFF
                && getNavigationMode(mLauncher) == NavigationMode.NO_BUTTON)
    }


    /**
     * Decides whether setState and its helpers should leave scale, offset, wallpaper, clear-all,
     * alpha and scrim to another running animation. The checks run in order and the first match
     * returns true.
     */
    private fun interceptSomeUIUpdate(fromState: LauncherState, toState: LauncherState): Boolean {
        // App-to-home combined with swipe-to-recents blocks updates only when heading to NORMAL or
        // ALL_APPS.
        if (RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning
            && (toState == NORMAL
                    || toState == LauncherState.ALL_APPS)
        ) {
            LogUtils.i(TAG, "interceptSomeUIUpdate: isAppToHomeRunning")
            return true
        }
        val recentsViewImpl = mRecentsView as? OplusRecentsViewImpl<*, *>
        // A launch-icon or opening animation blocks updates only while the change starts from
        // NORMAL.
        if ((recentsViewImpl?.isLaunchIconAnimStarted == true || OplusAnimManager.getAnimController().isOpeningAnim())
            && fromState == NORMAL
        ) {
            LogUtils.i(TAG, "interceptSomeUIUpdate: isOpeningAnimation")
            return true
        }
        // A tile or stack transition blocks every change except OVERVIEW to NORMAL.
        val isOverViewToNormal = (fromState == OVERVIEW && toState == NORMAL)
        (mRecentsView as? LauncherRecentsView)?.recentInterruptSpringCtrl?.apply {
            // The return inside apply leaves interceptSomeUIUpdate itself, not just the lambda.
            if (isTileOrStackTransitionAnimRunning() && !isOverViewToNormal) {
                LogUtils.i(TAG, "interceptSomeUIUpdate: isTileOrStackTransitionAnimRunning")
                return true
            }
        }
        // The same interrupt-helper check that skips scale in the animated path also intercepts
        // here.
        if (SlideUpInterruptManager.getInterruptHelper().shouldBlockStateMachineRecentsScale(mRecentsView)) {
            LogUtils.i(TAG, "interceptSomeUIUpdate: cardFirstRecentsScaleBlocked")
            return true
        }
        // Three-button mode with the multi-tap menu: BACKGROUND_APP to QUICK_SWITCH is
        // intercepted.
        if (isSupportMultiTapMenu() && getNavigationMode(mLauncher) == NavigationMode.THREE_BUTTONS && fromState == LauncherState.BACKGROUND_APP && toState == LauncherState.QUICK_SWITCH) {
            LogUtils.i(TAG, "interceptSomeUIUpdate: isTapMenuBackgroundToQuickSwitch")
            return true
        }
        return false
    }

    /**
     * True only for a grid layout on a live launcher whose swipe-to-recents controller may go to
     * overview and whose helper has already started the grid animation.
     */
    private fun isGridProgressToOverView(): Boolean {
        if (RecentsViewUtils.isGridLayout(mRecentsView) && !mLauncher.isDestroyed) {
            val findTouchController =
                mLauncher.dragLayer.findTouchController(SwipeToRecentTouchController::class.java) as SwipeToRecentTouchController?
            if (findTouchController?.isPossibleGotoOverview == true) {
                val swipeToRecentAnimationHelper = findTouchController.helper
                if (swipeToRecentAnimationHelper != null && swipeToRecentAnimationHelper.mIsGridAnimationStarted
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Restores full alpha and visibility of an open folder only when its alpha is not already 1.
     * No other folder state is touched.
     */
    internal fun resetFolderShowState() {
        val folderView: View? = Folder.getOpen(mLauncher)
        if (folderView != null && folderView.alpha != 1f) {
            LogUtils.d("",TAG,"resetFolderShowState: floder is open and alpha is ${folderView.alpha} and reset 1f")
            folderView.alpha = 1f
            folderView.visibility = View.VISIBLE
        }
    }

    /**
     * Resets recents scrolling and content when moving to a home-like state, unless a gesture or
     * spring into recents is still going on.
     */
    internal fun resetRecentScroll(fromState: LauncherState, toState: LauncherState) {
        // The tracked activity may be absent; every use below is null-safe, so a missing activity
        // makes lastStateIsOverview false.
        val activity =
            ACTIVITY_TRACKER.createdActivity as Launcher?
        val lastStateIsOverview = (activity?.stateManager?.lastState == OVERVIEW
                || activity?.stateManager?.state == OVERVIEW)
        val isInGoRecentsAnim = RecentsViewAnimUtil.isInGoRecentsAnim

        // Since && binds before ||, the first skip case requires all four parts. Any active
        // spring-to-recents, drag or gesture skips the reset alone.
        if (isInGoRecentsAnim && lastStateIsOverview
                && hasNavigationBar() && toState == NORMAL
                || mRecentsView.springAnimToRecent
                || mRecentsView.recentAnimateDragging
                || mRecentsView.isGustureActive
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "resetRecentScroll stateManager toState:$toState, lastState: ${activity?.stateManager?.lastState} ," +
                                " state: ${activity?.stateManager?.state} , isInGoRecentsAnim: $isInGoRecentsAnim , springAnimToRecent: ${mRecentsView.springAnimToRecent} , " +
                                "recentAnimateDragging: ${mRecentsView.recentAnimateDragging} , isGestureActive: ${mRecentsView.isGustureActive} ${Debug.getCallers(10)}")
            }
            return
        }

        // Only NORMAL, SPRING_LOADED, ALL_APPS and TOGGLE_BAR targets reset the view. Other
        // targets keep the current scroll.
        if (toState == NORMAL || toState == LauncherState.SPRING_LOADED || toState == ALL_APPS || toState == LauncherState.TOGGLE_BAR) {
            if (mRecentsView.isPageInTransition) {
                mRecentsView.forceFinishScroller()
            }
            // On tablets, OVERVIEW to NORMAL asks the coming reset not to reload the task list.
            if (fromState == OVERVIEW && toState == NORMAL && AppFeatureUtils.isTablet()) {
                mRecentsView.setIgnoreLoadTaskListWhenRest(true)
            }
            // An unfinished scroller was already forced to finish above, before reset.
            mRecentsView.reset()
            mRecentsView.setHasReset(true)
        }
    }

    /**
     * Starts the depth controller's wallpaper enter or exit animation for the state change.
     */
    private fun startWallpaperAnimation(toState: LauncherState, fromState: LauncherState) {
        // Does nothing unless the new wallpaper animation is enabled, the launcher is a Launcher
        // and the assistant screen is hidden.
        if (LauncherAnimConfig.isNewWallPaperAnimationEnable()) {
            val launcher = mLauncher as? Launcher
            if (launcher != null && !launcher.isAssistantScreenVisible) {
                // Either force flag suppresses the exit animation in the changing-state branches.
                val forceNotExecuteRecentExit = RecentsViewAnimUtil.forceNotScaleWallpaperByLaunchTask
                        || RecentsViewAnimUtil.forceNotScaleWallpaperByDragDown
                LogUtils.i(TAG, "startWallpaperAnimation: fromState=$fromState, toState=$toState" +
                        ", forceNotExecuteRecentExit=$forceNotExecuteRecentExit" +
                        ", forceNotScaleWallpaperByDragDown = ${RecentsViewAnimUtil.forceNotScaleWallpaperByDragDown}")
                // When states differ, entering OVERVIEW always plays the enter animation. Leaving
                // OVERVIEW for anything but BACKGROUND_APP plays exit unless forced off or
                // intercepted by the depth controller.
                if (toState != fromState) {
                    if (toState == OVERVIEW) {
                        mLauncher.depthController.startWallpaperAnimation(false, "app_recent_enter")
                    } else if (fromState == OVERVIEW && toState != BACKGROUND_APP && !forceNotExecuteRecentExit) {
                        // The depth controller may intercept the exit animation even when neither
                        // force flag is set.
                        if (!OplusDepthController.needInterceptWallpaperAnim()) {
                            mLauncher.depthController.startWallpaperAnimation(false, "app_recent_exit")
                        }
                    } else if (AppFeatureUtils.enableRecentsViewSpringRectAnim()
                        && fromState == BACKGROUND_APP && toState == NORMAL && !forceNotExecuteRecentExit
                        && !OplusDepthController.needInterceptWallpaperAnim()) {
                        mLauncher.depthController.startWallpaperAnimation(false, "app_recent_exit")
                    }
                } else {
                    // Same-state calls still play enter for OVERVIEW. For NORMAL they play exit
                    // only while the state manager still reports OVERVIEW, with no force-flag
                    // check.
                    if (toState == OVERVIEW) {
                        mLauncher.depthController.startWallpaperAnimation(false, "app_recent_enter")
                    } else if (toState == NORMAL && OVERVIEW == (mLauncher as Launcher).stateManager.state) {
                        // This branch casts mLauncher to Launcher directly, which the safe cast
                        // above has already shown to hold.
                        mLauncher.depthController.startWallpaperAnimation(false, "app_recent_exit")
                    }
                }
                // The drag-down flag is consumed once per call, whichever branch ran.
                if (RecentsViewAnimUtil.forceNotScaleWallpaperByDragDown) {
                    RecentsViewAnimUtil.forceNotScaleWallpaperByDragDown = false
                }
            }
        }
    }

    /**
     * Updates system UI lightness and, in three-button mode, the navigation bar colour, based on
     * the change from the current stable state.
     */
    private fun updateSystemUiState(toState: LauncherState) {
        // Without a stable state nothing is updated.
        val currentStableState: LauncherState = mLauncher.stateManager.currentStableState ?: return
        val isOverviewToOverviewUi = currentStableState == OVERVIEW && toState.overviewUi
        // Stays 0 (transparent) unless the else branch copies the current colour, so only the
        // first two branches can change the bar.
        var navigationBarColor = 0
        val isThreeButtons = getNavigationMode(mLauncher) == NavigationMode.THREE_BUTTONS
        // Covers all-apps to overview UI, overview to overview UI on foldables, and NORMAL in
        // three-button mode. UI state 1 then follows the status-bar wallpaper brightness, false if
        // unknown.
        if (currentStableState == ALL_APPS && toState.overviewUi
            || AppFeatureUtils.isFoldScreen() && isOverviewToOverviewUi
            || toState == NORMAL && isThreeButtons) {
            val statusBarWpBright = (mLauncher as? Launcher)?.wallpaperManager?.isStatusBarWpBright() ?: false
            mLauncher.systemUiController.updateUiState(1, statusBarWpBright)
        } else if (currentStableState.overviewUi && toState == ALL_APPS) {
            // Overview UI to ALL_APPS counts as a light background only when the container colour
            // is not dark and night mode is off.
            val isNightMode = (mLauncher.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_YES
            val isLightBackground = !ColorUtils.isColorDark(
                mLauncher.getColor(R.color.launcher_all_apps_container_background_color)) && !isNightMode
            mLauncher.systemUiController.updateUiState(1, isLightBackground)
        } else {
            // Copying the current colour makes the check below a no-op.
            navigationBarColor = mLauncher.window.navigationBarColor
        }
        // For example, in three-button mode going to NORMAL with a non-transparent bar, the colour
        // is set to 0. In other modes the bar colour is never written.
        if (mLauncher.window.navigationBarColor != navigationBarColor && isThreeButtons) {
            mLauncher.window.navigationBarColor = navigationBarColor
        }
    }

    companion object {
        private const val TAG = "OplusRecentsViewStateController"
        /**
         * Tolerance for comparing fullscreen progress in ignoreUpdateState.
         */
        private const val MIN_RECENT_DIFF = 0.01f
    }
}
