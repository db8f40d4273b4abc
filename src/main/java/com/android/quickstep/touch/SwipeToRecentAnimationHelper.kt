/*
 * Drives the spring animations that slide the recents view in and shrink the home screen behind it
 * during a swipe up from home, then settle into overview, home, or a quick switch to an app.
 * initState resets flags and holders, and initDragParam must succeed before
 * calculateScaleAndAnimate and calculateTranslateAndAnimate move anything; checkSwitchMode then
 * picks the outcome. Each spring writes into a FloatValueHolder whose setValue applies the value
 * to the recents view, scrim or drag layer, and the horizontal holder also fires threshold side
 * effects. End listeners on the horizontal or grid spring commit the launcher state and clear
 * shared flags, some kept in RecentsViewAnimUtil.
 */
package com.android.quickstep.touch

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.PointF
import android.util.FloatProperty
import android.view.View
import android.view.animation.PathInterpolator
import androidx.core.view.get
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.LauncherJankManager
import com.android.common.util.PlatformLevelUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.StateSwitchUtils
import com.android.launcher.Launcher
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher.UiConfig
import com.android.launcher.togglebar.controller.ToggleBarLayoutUIController
import com.android.launcher.togglebar.state.ToggleBarArrangeState
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.light.RecentsLightAnimUtil
import com.android.launcher3.folder.Folder
import com.android.launcher3.graphics.OplusOverviewScrim
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.touch.PortraitPagedViewHandler
import com.android.launcher3.uioverrides.states.OplusDepthController
import com.android.overlay.OverlayUtils
import com.android.quickstep.BackAnimContinuation
import com.android.quickstep.LauncherActivityInterface
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.RecentsModel
import com.android.quickstep.util.GroupTask
import com.android.quickstep.util.animation.AbsAnimation
import com.android.quickstep.util.animation.AnimInfo
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.DynamicAnimation
import com.android.quickstep.util.animation.FloatValueHolder
import com.android.quickstep.util.animation.HandFollowSpringAnimProxy
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.viewmodel.GestureViewModel
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.dock.DockView
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.touch.OplusSwipeDetector
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil
import com.oplus.quickstep.utils.GestureBooster
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.SystemBarHelper
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.quickstep.views.OplusClearAllPanelView
import com.oplus.wrapper.os.Debug
import kotlin.math.absoluteValue

/**
 * Registers itself with the recents view in init, so the recents view can reach
 * cancelAnimationIfNeed, endAllAnimationIfNeed, cancelAllAnimationIfNeed, onGoHome and
 * updateWhenResetTaskVisuals. The horizontal, scale, scrim and grid springs are built once in
 * initSpring and only retargeted afterwards, while the drag-layer and wallpaper-blur hand-follow
 * animations are rebuilt per gesture.
 */
class SwipeToRecentAnimationHelper(private val mLauncher: Launcher) : OplusRecentsViewImpl.SwipeToRecentAnimationController {
    /**
     * Tilt of the swipe at finger lift; this class only reads it. Null lets
     * isAllowSwitchToAppByTiltAngle accept any angle, otherwise checkSwitchMode may only choose
     * the app switch for angles from 90 to 110 inclusive.
     */
    var approximateLineTiltAngleInActionUp: Double? = null
    private var draglayerAlphaEnd = 0f
    /**
     * Set by autoExitOverview when it hooks onto a running horizontal spring and cleared by
     * autoExitOverviewEndListener; endAutoExitOverview acts only while it is true.
     */
    var isAutoExitOverviewRunning = false
    /**
     * Set by goHomeAnimation and cleared by goHomeEndListener; onGoHome does not set it, so
     * endGoHomeRecentSpringXAnimation only jumps springs started through goHomeAnimation.
     */
    var isGoHomeAnimRunning = false
    /**
     * True after goSwitchAppAnimation until the next initState; while true, recentTranXHolder
     * skips the overview control and grid animations even when the offset drops below the start
     * threshold.
     */
    var mChangeQuickSwitch = false
    private var mDragLayerAlphaAnim: HandFollowSpringAnimProxy? = null
    private var mDragLayerScaleAnim: HandFollowSpringAnimProxy? = null
    /**
     * Gate for the per-move methods: false after initState and clearState, true only once
     * initDragParam has prepared the recents view. calculateScaleAndAnimate,
     * calculateTranslateAndAnimate and the alpha repairs in checkRecentsViewAlpha do nothing while
     * it is false.
     */
    private var mDragTaskInitSucceed = false
    /**
     * Created only on large-display devices in initSpring, starting at 1; it stays null elsewhere,
     * so every use goes through a safe call.
     */
    private var mGridProgressAnimation: SpringAnimation? = null
    /**
     * Set by updateTaskInfo when the asynchronous task load returns at least one usable task;
     * together with the task view count it decides isSwipeToRecentWithEmptyTask.
     */
    private var mHasRecentTask = false
    /**
     * These two flags make playControlEnterAnimation start the dock and clear-all enter animations
     * at most once per gesture; initState and onGoHome reset them.
     */
    private var mIsClearViewEnterAnimationStarted = false
    private var mIsDockViewEnterAnimationStarted = false
    /**
     * True between onGoHome and the next goOverviewAnimation, goSwitchAppAnimation or initState.
     * It picks which offset property recentTranXHolder writes in stack layout and makes the dock
     * view follow the offset on the way home.
     */
    private var mIsGoingHome = false
    var mIsGridAnimationStarted = false
    /**
     * Captured in initState from the assistant screen and overlay scrolling. While true,
     * updateBackground leaves the drag layer scale alone, and initDragParam refuses to start
     * unless assistant swipe up is supported.
     */
    private var mIsOverlayShow = false
    private var mOverScrimAnim: SpringAnimation? = null
    private var mRecentAlphaAnimator: AnimatorSet? = null
    private var mRecentSpringScale: SpringAnimation? = null
    private var mRecentSpringX: SpringAnimation? = null
    /**
     * Forces createBlurAndDragLayerAlphaAnim to rebuild both hand-follow animations on the first
     * pause after initState, so they start from the current blur and alpha rather than those
     * captured in an earlier gesture.
     */
    private var mRecreateAlphaAndBlurAnim = false
    var mSwipeDetector: OplusSwipeDetector? = null
    /**
     * Horizontal and vertical swipe direction, each one of the SWIPE_*_DIRECTION codes, tracked
     * with hysteresis by updateSwipeDirection and reset to left and up by updatePaused when the
     * motion pauses.
     */
    private var mSwipeDirectionX = 0
    private var mSwipeDirectionY = SWIPE_UP_DIRECTION
    /**
     * Blur the wallpaper is treated as starting from: derived in initState and forced to 1 by
     * setWallPaperBlurStart while a folder or stack is open. goHomeEndListener and goHomeAnimation
     * compare it with 1 to decide on blur resets.
     */
    private var mWallPaperBlurStart = 0.0f
    private var mWallpaperBlurAnim: HandFollowSpringAnimProxy? = null
    private var wallpaperBlurEndValue = 0f
    /**
     * Handle from the GPU booster, -1 until goOverviewAnimation opens one on alpha M builds;
     * goOverViewEndListener and onGoHome pass it to closeAction.
     */
    private var gpuBoostFd = -1L
    private val TAG: String = this.debugFormat()
    /**
     * The launcher's overview panel cast to the recents implementation; the unchecked cast throws
     * if the panel is another type, so construction fails at once.
     */
    private val mRecentsView: OplusRecentsViewImpl<*, *> = mLauncher.getOverviewPanel<View>() as OplusRecentsViewImpl<*, *>
    private val mDragLayer: OplusDragLayer = mLauncher.dragLayer
    private val mDepthController: OplusDepthController = mLauncher.depthController
    /**
     * Drag-layer alpha at the start of the swipe; updateAnimationParamsIfNeed moves it between 1
     * and the overview end alpha depending on the overlay case.
     */
    private var draglayerAlphaStart = BACKGROUND_ALPHA_ANIM_TO_HOME_VALUE
    /**
     * Starts at TASK_CARD_FULL_SCREEN_SCALE and is overwritten in init by the recents view's
     * maximum full-screen scale; updatePaused and goSwitchAppAnimation spring the cards to it.
     */
    private var mFullScreenTaskScale = TASK_CARD_FULL_SCREEN_SCALE
    /**
     * Displacement where each axis last confirmed its direction; updateSwipeDirection measures
     * reversals from here, and updatePaused resets it to the origin.
     */
    private var mLastDirectionPointF = PointF(0f, 0f)
    /**
     * Finger displacement saved by initDragParam; calculateTranslateAndAnimate measures horizontal
     * travel from its x.
     */
    private val mGoPeekPoint = PointF()
    /**
     * Id of the task request made in initState, -1 when none was made; updateTaskInfo reports it
     * in its log.
     */
    private var mRequestLoadId = -1
    private val overviewScrim: OplusOverviewScrim = mLauncher.getRecentContainer().mOverviewScrim

    val gridProgressAnimation: SpringAnimation?
        get() = mGridProgressAnimation

    /**
     * Horizontal offset of the recents pages, where 0 is the settled overview position and 1 (1.5
     * on tablets) is off to the side as on home. Every spring frame passes through setValue, which
     * applies the offset and fires side effects as the value crosses thresholds, so the blocks
     * below run in step with the drag's stages.
     */
    private val recentTranXHolder: FloatValueHolder = object : FloatValueHolder() {
        override fun setValue(value: Float) {
            super.setValue(value)
            // When an app-to-home animation overlaps this swipe, recents content alpha is forced
            // back to 1 on each frame while going to overview.
            if (RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning && RecentsViewAnimUtil.sIsGoingOverview) {
                checkRecentsViewAlpha()
            }
            // Stack layout uses its own offset property except on the way home, where the common
            // adjacent-page property is driven instead.
            if (CommonSettingsValueProxy.isStackLayout() && !mIsGoingHome) {
                RecentsView.ADJACENT_STACK_LAYOUT_PAGE_HORIZONTAL_OFFSET.set(mRecentsView, value)
            } else {
                RecentsView.getAdjacentPageHorizontalOffsetProperty().set(mRecentsView, value)
            }
            if (RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning && isToHomeGestureCommonAnimRunning()) {
                // Once the pages are within 0.66 of overview during an overlapping app-to-home
                // animation, orientation changes are locked, floating views close, and the app
                // transition and back animation are ended. Example: an offset sliding from 1.0 to
                // 0.65 triggers it, 0.7 does not; it repeats on each later frame below the
                // threshold.
                if (value <= TRIGGER_APP_TO_HOME_END_RECENT_PAGE_OFFSET_THRESHOLD) {
                    SystemAutoRotateHelper.INSTANCE.get()
                        .setAllowChangeOrientation(false)
                    AbstractFloatingView.closeAllOpenViews(mLauncher, false)
                    val appTransitionManager =
                        mLauncher.appTransitionManager
                    appTransitionManager?.endAppTransition(SpringAnimConstants.ReasonEndTransition.HANDLE_OVERVIEW_CONSUMER_TOUCH, false, null)
                    BackAnimContinuation.cancelBackToLauncherAnim()
                }
            }
            // Going home, the dock takes the same offset so both slide out together.
            if (mIsGoingHome) {
                val dockView = mRecentsView.dockView
                if (dockView != null) {
                    DockView.ADJACENT_DOCK_VIEW_OFFSET.set(dockView, value)
                }
            } else if (RecentsViewAnimUtil.sIsGoingOverview) {
                // Starts the overview extras once the offset passes below 0.3 on the way to
                // overview, for example when the spring moves from 0.31 to 0.29, unless this is a
                // quick switch. playControlEnterAnimation guards itself, and
                // mIsGridAnimationStarted keeps the grid spring from being retargeted on later
                // frames.
                if (!mChangeQuickSwitch && value < START_ANIM_THRESHOLD) {
                    if (mRecentsView.springAnimToRecent) {
                        // The target state moves to OVERVIEW only when the launcher is settled in
                        // NORMAL or ALL_APPS with that same target, so any other pending target is
                        // kept.
                        if (mLauncher.stateManager?.state == LauncherState.NORMAL && OPlusBaseState.getTargetLauncherState() == LauncherState.NORMAL) {
                            OPlusBaseState.setTargetLauncherState(LauncherState.OVERVIEW)
                        } else if (mLauncher.stateManager?.state == LauncherState.ALL_APPS && OPlusBaseState.getTargetLauncherState() == LauncherState.ALL_APPS) {
                            OPlusBaseState.setTargetLauncherState(LauncherState.OVERVIEW)
                        }
                    }
                    playControlEnterAnimation()
                    if (!mIsGridAnimationStarted && OplusGridRecentsConfig.isEnable()) {
                        mIsGridAnimationStarted = true
                        // Removing first keeps the listener from being added twice to the grid
                        // spring; grid progress then animates to 1, so goOverViewEndListener fires
                        // when the grid settles rather than when the offset does.
                        mGridProgressAnimation?.removeEndListener(goOverViewEndListener)
                        mGridProgressAnimation?.addEndListener(goOverViewEndListener)
                        mGridProgressAnimation?.animateToFinalPosition(1f)
                    }
                }
            }
        }
    }

    /**
     * Applies grid progress to the recents view; resetHolders and initDragParam set it to 0, and
     * the grid spring moves it to 1 on the way to overview.
     */
    private val gridProgressHolder: FloatValueHolder = object : FloatValueHolder() {
        override fun setValue(value: Float) {
            super.setValue(value)
            RecentsView.RECENTS_GRID_PROGRESS.set(mRecentsView, value)
        }
    }

    /**
     * Applies one uniform scale to both axes of the recents view; initDragParam seeds it with the
     * drag-derived card scale so the spring starts without a jump.
     */
    private val recentScaleHolder: FloatValueHolder = object : FloatValueHolder() {
        override fun setValue(value: Float) {
            super.setValue(value)
            mRecentsView.scaleX = value
            mRecentsView.scaleY = value
        }
    }

    private val backgroundScaleHolder: FloatValueHolder = object : FloatValueHolder() {
        override fun setValue(value: Float) {
            super.setValue(value)
            updateBackground(value)
        }
    }

    /**
     * Scrim holder where 0 means the full overview scrim and 1 means none: the written progress is
     * the overview scrim alpha times (1 - value). With a scrim alpha of 0.6, value 0.25 writes
     * 0.45 and value 1 writes 0. mOverScrimAnim goes to 0 when the motion pauses toward recents
     * and to 1 when heading home.
     */
    private val scrimHolder: FloatValueHolder = object : FloatValueHolder() {
        private val scrimProgressProperty: FloatProperty<OplusOverviewScrim?> =
            OplusOverviewScrim.getScrimProgressWithChannel(1)

        override fun setValue(value: Float) {
            super.setValue(value)
            scrimProgressProperty.set(overviewScrim,
                LauncherState.OVERVIEW.getOverviewScrimAlpha(mLauncher) * (1 - value))
        }
    }

    /**
     * Commits the overview state when the spring reaching overview finishes. goOverviewAnimation
     * adds it to the horizontal spring when the grid is off, it sits on the grid spring when the
     * grid is on, and endAllAnimationIfNeed calls it directly. The cleanup after the if block runs
     * whether or not the animation was canceled.
     */
    private val goOverViewEndListener = object : DynamicAnimation.OnAnimationEndListener {
        override fun onAnimationEnd(animation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "goOverViewEndListener-onAnimationEnd: resumed=${mLauncher.isResumed}, isPaused=${mLauncher.isPaused}, isTaskStarting=${mRecentsView.isWaitTaskAnimationStart}, mLauncher.stateManager.state=${mLauncher.stateManager.state}, canceled=$canceled, mIsGoingHome=$mIsGoingHome, RecentsViewAnimUtil.sIsGoingOverview=${RecentsViewAnimUtil.sIsGoingOverview}, isClickTaskLaunchWindowAnimationRunning=${mRecentsView.isClickTaskLaunchWindowAnimationRunning}, RecentsViewAnimUtil.isGoingToLockScreen=${RecentsViewAnimUtil.isGoingToLockScreen}")
            }
            // Restores the panorama layout's multi-alpha entry at index 2 to 1 after initState set
            // it to 0; each end path of the gesture does the same.
            mLauncher.getOplusPanoramaLayout()?.multiAlpha?.get(2)?.setValue(1f)
            RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning = false
            if (!canceled) {
                // Commits overview only when the launcher is not in BACKGROUND_APP and either it
                // is resumed with no click-launch window animation running, or it is paused while
                // a task launch animation is awaited, or the screen is going to lock. Kotlin binds
                // && before ||, so those are the three alternatives.
                if ((mLauncher.stateManager?.state != LauncherState.BACKGROUND_APP) &&
                    (mLauncher.isResumed && !mRecentsView.isClickTaskLaunchWindowAnimationRunning || mLauncher.isPaused && mRecentsView.isWaitTaskAnimationStart || RecentsViewAnimUtil.isGoingToLockScreen)
                ) {
                    if (mRecentsView.isRunningTaskTileHidden) {
                        mRecentsView.setRunningTaskHidden(false)
                    }
                    // mDisallowReset is raised only around this goToState call while every task is
                    // being dismissed, and it is cleared afterwards in either case.
                    if (RecentsViewAnimUtil.allTaskDismissRunning) {
                        mLauncher.stateManager?.mConfig?.mDisallowReset = true
                    }
                    mLauncher.stateManager.goToState(LauncherState.OVERVIEW, false)
                    SystemAutoRotateHelper.INSTANCE.get()
                        .setAllowChangeOrientation(true)
                    SystemAutoRotateHelper.INSTANCE.get().requestOrientation(2)
                    mLauncher.stateManager?.mConfig?.mDisallowReset = false
                    // In stack layout, task view sizes and alphas are refreshed for the new state,
                    // except while the home-to-recents animation runs together with a task swipe.
                    if (CommonSettingsValueProxy.isStackLayout() && !RecentsViewAnimUtil.isHomeToRecentRunningWithTaskSwipe) {
                        val taskCount = mRecentsView.taskViewCount
                        for (i in 0 until taskCount) {
                            (mRecentsView.getTaskViewAt(i) as? OplusTaskViewImpl)?.updateTaskViewSizeAndAlpha(false)
                        }
                    }
                    StateSwitchUtils.applyStateChange(false, 0, false, mLauncher)
                    mRecentsView.disallowScrollByTouch(false)
                    displayWhenGoingOverview()
                } else {
                    // Not resumed, or a launch is running: instead of committing overview, the
                    // view is sent home unless a gesture is still active on recents, a task-view
                    // open spring is still running, or another activity's gesture is being
                    // handled.
                    var taskViewOpenAnimRecord: AnimationRecord? = null
                    val appTransitionManager = mLauncher?.appTransitionManager
                    appTransitionManager?.appOpenAnimRecord?.let {
                        // An app-open record counts only when the interrupt-spring feature is on
                        // and the record belongs to a task view.
                        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim() && it.mIsTaskView) {
                            taskViewOpenAnimRecord = it
                        }
                    }
                    val isInDraggingAppWindow = OplusBaseTouchInteractionService.getInstance()?.isOtherActivityGestureHandling()
                    LogUtils.i(TAG, "launcher is not resumed, cancel overview animations mRecentsView.isGustureActive()\uff1a${mRecentsView.isGustureActive()}, taskViewOpenAnimRecord:$taskViewOpenAnimRecord, isInDraggingAppWindow = $isInDraggingAppWindow")
                    if (!mRecentsView.isGustureActive() && !(taskViewOpenAnimRecord?.isRectFSpringAnimRunning == true) && isInDraggingAppWindow != true) {
                        onGoHome()
                    }
                }
            }

            // Cleanup for every end, canceled or not: clears the going-to-overview flags, removes
            // this listener from the horizontal spring, closes the booster and GPU requests, and
            // ends the trace opened in goOverviewAnimation.
            RecentsViewAnimUtil.sIsGoingOverview = false
            mIsGridAnimationStarted = false
            mRecentsView.springAnimToRecent = false
            mRecentsView.waitTaskAnimationStart = false
            mRecentsView.requestLayoutIfNeeded()
            RecentsViewAnimUtil.isOverviewPeeking = false
            mRecentSpringX?.removeEndListener(this)
            mRecentsView.booster.closeSf()
            RecentsViewAnimUtil.requestRateForSwipeToRecent(false)
            TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.HOME_TO_RECENTS)
            LauncherBooster.getGpu().closeAction(gpuBoostFd)
        }
    }

    /**
     * Listener added by autoExitOverview: it detaches itself, clears the overlap flag, restores
     * the panorama alpha and marks the auto exit done.
     */
    private val autoExitOverviewEndListener = object : DynamicAnimation.OnAnimationEndListener {
        override fun onAnimationEnd(animation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
            animation?.removeEndListener(this)
            RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning = false
            mLauncher.getOplusPanoramaLayout()?.multiAlpha?.get(2)?.setValue(1F)
            isAutoExitOverviewRunning = false
        }
    }

    /**
     * Finishes goSwitchAppAnimation by moving the launcher to QUICK_SWITCH without animation after
     * orientation changes are allowed again.
     */
    private val goQuickSwitchEndListener = object : DynamicAnimation.OnAnimationEndListener {
        override fun onAnimationEnd(animation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
            RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning = false
            mLauncher.getOplusPanoramaLayout()?.multiAlpha?.get(2)?.setValue(1F)
            SystemAutoRotateHelper.INSTANCE.get()
                .setAllowChangeOrientation(true)
            SystemAutoRotateHelper.INSTANCE.get().requestOrientation(2)
            LogUtils.i(TAG, "goQuickSwitchEndListener-onAnimationEnd end")
            mLauncher.stateManager.goToState(LauncherState.QUICK_SWITCH, false)
            RecentsViewAnimUtil.isOverviewPeeking = false
            mRecentSpringX?.removeEndListener(this)
        }
    }

    /**
     * Finishes a trip home. If the launcher did not end in an overview-like state, recents is
     * hidden and, unless its task list needs reloading, reset. It also repairs the wallpaper blur
     * and stack-layout card visuals, then ends the recents alpha animator and clears
     * isGoHomeAnimRunning.
     */
    private val goHomeEndListener: DynamicAnimation.OnAnimationEndListener = object : DynamicAnimation.OnAnimationEndListener {

        override fun onAnimationEnd(animation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
            LogUtils.i(TAG, "goHomeEndListener-onAnimationEnd end, canceled=$canceled")
            RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning = false
            SystemBarHelper.notifyStatusBarHidden(false)
            mLauncher.getOplusPanoramaLayout()?.multiAlpha?.get(2)?.setValue(1F)
            SystemAutoRotateHelper.INSTANCE.get()
                .setAllowChangeOrientation(true)
            SystemAutoRotateHelper.INSTANCE.get().requestOrientation(2)
            val state = mLauncher.stateManager.state
            // BACKGROUND_APP counts as overview UI here, as in updateRecentViewState, so recents
            // stays visible in that state.
            val isOverviewUI = state == LauncherState.OVERVIEW || state == LauncherState.BACKGROUND_APP
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "goHomeEndListener--onAnimationEnd, overviewUi=$isOverviewUI")
            }
            if (!isOverviewUI) {
                mRecentsView.visibility = View.INVISIBLE
                updateRecentViewState(false)
                if (!mRecentsView.needReloadTask()) {
                    mRecentsView.reset()
                }
            }
            if (mLauncher.isInState(LauncherState.NORMAL)
            ) {
                // Sets the wallpaper blur straight to NORMAL's value when the swipe started fully
                // blurred but home now shows a different blur while no folder or stack is open.
                if (mWallPaperBlurStart == 1f && mDepthController.currentBlur != LauncherState.NORMAL.getBlur(mLauncher) && AbstractFloatingView.getAnyFolder(mLauncher) == null && AbstractFloatingView.getAnyStack(mLauncher) == null) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "goHomeEndListener: reset blur because current blur isn't incorrect")
                    }
                    mDepthController.depthAnimImpl.setWallpaperBlurWithoutAnim(LauncherState.NORMAL.getBlur(mLauncher))
                }
            }
            // In stack layout the first card's shadow alpha is cleared, and each card is passed 1,
            // 0 and its cached stack alpha unless the drag layer is still dragging or animating to
            // overview.
            if (CommonSettingsValueProxy.isStackLayout()) {
                val taskCount = mRecentsView.taskViewCount
                for (i in 0 until taskCount) {
                    val taskView = mRecentsView.getTaskViewAt(i)
                    if (taskView != null) {
                        if (i == 0) {
                            OplusStackTaskView.SHADOW_ALPHA.setValue(taskView as OplusStackTaskView, 0f)
                        }
                        val dragLayer = mRecentsView.mActivity?.dragLayer as? OplusDragLayer
                        if (dragLayer == null || !dragLayer.isDraggingStateOrAnimatingToOverview()) {
                            mRecentsView.updateScaleDimAlpha(taskView, 1.0f, 0f, taskView.stackCachedAlpha, 0f, 0f)
                        }
                    }
                }
            }

            RecentsViewAnimUtil.isOverviewPeeking = false
            mRecentSpringX?.removeEndListener(this)
            // Ending rather than canceling mRecentAlphaAnimator leaves the recents content at the
            // animator's final alpha.
            mRecentAlphaAnimator?.end()

            isGoHomeAnimRunning = false
        }
    }

    /**
     * Reassigned in initDragParam so later code sees the recents view's current clear-all button.
     */
    private var mClearButton: OplusClearAllPanelView = mRecentsView.clearAllButton
    /**
     * Recents size at construction, which can be 0 before layout; initState and initDragParam
     * re-read both when either side is 0, and reCorrectMaxDistance falls back to screen height.
     */
    private var mRecentHeight = mRecentsView.height
    private var mRecentWidth = mRecentsView.width
    /**
     * Read once at construction; calculateTranslateAndAnimate flips the sign of horizontal travel
     * for left-to-right layouts.
     */
    private val mIsRTL: Boolean = mLauncher.workspace.isLayoutRtl
    /**
     * Downward speed that, with a downward swipe direction, sends checkSwitchMode to home or app;
     * this and the next value come from dimension resources in init.
     */
    private val mQuiteRecnetSpeedY: Float
    /**
     * Distance a swipe must travel against its current direction before updateSwipeDirection flips
     * it.
     */
    private val mDirectionChangeFraction: Float

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the holders and
     * listeners above already exist when initSpring wires them up at the end.
     */
    init {
        mRecentsView.setSwipeToRecentAnimationController(this)
        mFullScreenTaskScale = mRecentsView.maxScaleForFullScreen
        val resources = mLauncher.resources
        mQuiteRecnetSpeedY = resources.getDimension(R.dimen.peeking_quite_recent_speed_y)
        mDirectionChangeFraction = resources.getDimension(R.dimen.go_recent_direction_change_distance)
        initSpring()
    }

    /**
     * Maps a clamped progress to drag-layer scale, 0 to 1 and 1 to 0.85, with 0.5 giving 0.925.
     * Skipped in ALL_APPS, while an overlay or browser news shows, or when the result is not a
     * number.
     */
    private fun updateBackground(value: Float) {
        val alpha = Utilities.mapRange(value.coerceAtLeast(0f).coerceAtMost(1f), 1f, BACKGROUND_SCALE_SIZE)
        if (mLauncher.stateManager?.state != LauncherState.ALL_APPS && !mIsOverlayShow && !mLauncher.isBrowserNewsVisible && !alpha.isNaN()) {
            mDragLayer.scaleX = alpha
            mDragLayer.scaleY = alpha
        }
    }

    /**
     * Starts the dock and clear-all enter animations once per gesture; the dock offset is zeroed
     * first so its enter animation begins from its settled place.
     */
    private fun playControlEnterAnimation() {
        val dockView = mRecentsView.dockView
        if (dockView != null && !dockView.isEnterAnimatorRunning && !mIsDockViewEnterAnimationStarted) {
            mIsDockViewEnterAnimationStarted = true
            DockView.ADJACENT_DOCK_VIEW_OFFSET.set(dockView, 0f)
            dockView.prepareEnterOrExitAnimation(LauncherState.OVERVIEW, false, 3f, false, null, null, "playControlEnterAnimation")
        }
        if (!mIsClearViewEnterAnimationStarted) {
            mIsClearViewEnterAnimationStarted = true
            mRecentsView.playClearAllEnterAnimation(LauncherState.OVERVIEW, true, null)
        }
    }

    /**
     * Runs after overview is committed: if the clear-all button is still fully transparent and not
     * already animating in, its enter animation plays now.
     */
    private fun displayWhenGoingOverview() {
        OPlusBaseState.setTargetLauncherState(LauncherState.OVERVIEW)
        if (mRecentsView.clearAllButtonAlpha == 0f) {
            val clearAllButton = mRecentsView.clearAllButton
            if (clearAllButton != null && !clearAllButton.isEnterAnimatorRunning
            ) {
                LogUtils.d(TAG, "mRecentsView?.getClearAllButtonAlpha() == 0f")
                mRecentsView.playClearAllEnterAnimation(LauncherState.OVERVIEW, false, null)
            }
        }
    }

    /**
     * Sends recents home with fling stiffness: offset to 1 (1.5 on tablets), recents scale to 1,
     * scrim to none, drag layer back to full scale, and background alpha and blur to the current
     * state's values. Unlike onGoHome, it changes no gesture flags and does not remove
     * goOverViewEndListener.
     */
    fun goHomeAnimation() {
        LogUtils.i(TAG, "goHomeAnimation(${mLauncher.stateManager?.state?.toString()})")
        mRecentSpringX?.spring?.setStiffness(DEFAULT_FLING_STIFFNESS)
        val finalTransX = if (AppFeatureUtils.isTablet()) SPRING_FINAL_POSITION_TABLET else 1.0f
        // A blurred start is dropped to 0 on home when no folder or stack is open, so
        // goHomeEndListener's blur reset does not apply.
        if (mLauncher.isInState(LauncherState.NORMAL) && mWallPaperBlurStart == 1f && !Folder.isFolderOpened(mLauncher) && !Stack.isStackOpened(mLauncher)) {
            setWallPaperBlurStart(0f)
        }
        updateAnimationParamsIfNeed(false)
        mRecentSpringX?.animateToFinalPosition(finalTransX)
        mRecentSpringX?.addEndListener(goHomeEndListener)
        mRecentSpringScale?.animateToFinalPosition(1f)
        // 回到Home界面透明度动画
        mOverScrimAnim?.animateToFinalPosition(1f)
        // 缩放动画
        animateBackgroundScaleSpring(0f)
        doBackGroundAnim(false)
        overviewScrim.updateFlags(1, false)
        isGoHomeAnimRunning = true
        showToggleBarLayoutBottomDialog()
    }

    /**
     * Re-shows the toggle bar's bottom sheet when the launcher is in TOGGLE_BAR and not in
     * overview UI; for the layout state its controller is cast, so another controller type would
     * throw.
     */
    fun showToggleBarLayoutBottomDialog() {
        val isOverviewUI = mLauncher.stateManager?.state?.overviewUi ?: false
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "showToggleBarLayoutBottomDialog: overviewUi = $isOverviewUI")
        }
        val topState = mLauncher.toggleBarManager?.topState
        if (topState != null && !isOverviewUI && mLauncher.isInState(LauncherState.TOGGLE_BAR)
        ) {
            if (topState is ToggleBarLayoutState) {
                (topState.uiController as ToggleBarLayoutUIController).showBottomDialog()
            } else if (topState is ToggleBarArrangeState) {
                val arrangeUIController =
                    topState.mUiController
                arrangeUIController?.reShowBottomSheet()
            }
        }
    }

    /**
     * Sets the target state to NORMAL and plays the dock's state change to NORMAL; only a dock
     * with children gets the exit animation.
     */
    fun goHomeStartAppIconsExitAnima() {
        val dockView = mRecentsView.dockView
        if (dockView != null) {
            OPlusBaseState.setTargetLauncherState(LauncherState.NORMAL)
            val appIconsInfo: MutableList<Pair<Float, Float>> =
                ArrayList()
            if (dockView.childCount > 0) {
                for (i in 0 until dockView.childCount) {
                    val view = dockView.getChildAt(i)
                    appIconsInfo.add(Pair(view.translationX,view.alpha))
                }
                val dockExitAnimatorSet: Animator? = dockView.dockViewController?.gotoState(LauncherState.NORMAL,null,"goHomeStartAppIconsExitAnima")
                dockExitAnimatorSet?.start()
            }
        }
    }

    /**
     * Targets NORMAL and plays the clear-all button's quick exit toward it.
     */
    fun goHomeStartClearButtonExitAnima() {
        OPlusBaseState.setTargetLauncherState(LauncherState.NORMAL)
        mRecentsView.mClearAllButton.quickPlayExitAnimator(LauncherState.NORMAL)
    }

    /**
     * Snaps the dock to NORMAL by starting its state animation and ending it at once, after
     * clearing any enter animation, then plays the clear-all animation toward NORMAL.
     */
    private fun cancelControlEnterAnimation() {
        val dockView = mRecentsView.dockView
        if (dockView != null) {
            dockView.clearEnterAnim()
            dockView.updateLastState(LauncherState.NORMAL)
            val dockAnimSet: Animator? = dockView.dockViewController?.gotoState(LauncherState.NORMAL,null,"cancelControlEnterAnimation")
            dockAnimSet?.start()
            dockAnimSet?.end()
        }
        mRecentsView.playClearAllEnterAnimation(LauncherState.NORMAL, true, null)
    }

    /**
     * Cancels a running launcher state transition whose destination is not overview UI and which
     * asks to be canceled when dragging to overview. When that destination is NORMAL, each cell
     * layout's background alpha is zeroed before the cancel.
     */
    private fun cancelStateAnimationIfNeed() {
        val inTransition = mLauncher.stateManager.isInTransition
        LogUtils.d(TAG, "cancelStateAnimationIfNeed lastState: ${mLauncher.stateManager.lastState} state: ${mLauncher.stateManager.state}")
        if (inTransition && !mLauncher.stateManager.state.overviewUi
            && mLauncher.stateManager.state.shouldCancelAnimationWhenDraggingToOverview()) {
            if (mLauncher.stateManager.state == LauncherState.NORMAL) {
                val childCount = mLauncher.workspace?.childCount
                if (childCount != null) {
                    for (i in 0 until childCount) {
                        if (mLauncher.workspace[i] is OplusCellLayout) {
                            (mLauncher.workspace[i] as OplusCellLayout).bgRenderParam.alpha = 0
                        }
                    }
                }
            }
            mLauncher.stateManager.cancelAnimation()
        }
    }

    /**
     * true springs drag-layer alpha to 0 and wallpaper blur to 1; false springs alpha to the
     * current state's value and blur to its blur, or to 1 while a folder or stack is open.
     */
    private fun doBackGroundAnim(startOverViewAmin: Boolean) {
        if (startOverViewAmin) {
            mDragLayerAlphaAnim?.animateToFinalPosition(BACKGROUND_ALPHA_ANIM_TO_RECENTS_VALUE)
            mWallpaperBlurAnim?.animateToFinalPosition(BACKGROUND_ALPHA_ANIM_TO_HOME_VALUE)
            LogUtils.d(TAG, "doBackGroundAnim, toOverview")
        } else {
            val finalAlpha = mLauncher.stateManager.state.getDragLayerScaleAndAlpha(mLauncher)[1]
            mDragLayerAlphaAnim?.animateToFinalPosition(finalAlpha)
            var finalBlur = 1.0f
            if (AbstractFloatingView.getOpenFolder(mLauncher) == null && AbstractFloatingView.getOpenStack(mLauncher) == null) {
                finalBlur = mLauncher.stateManager.state.getBlur(mLauncher)
            }
            mWallpaperBlurAnim?.animateToFinalPosition(finalBlur)
            LogUtils.d(TAG, "doBackGroundAnim, finalAlpha: $finalAlpha, finalBlur: $finalBlur")
        }
    }

    /**
     * Retargets the recents scale spring from vertical travel. Only the first entry of
     * computeCardScaleWithSpeed is used, clamped to 0..1.58; see computeCardScale for the mapping.
     */
    fun calculateScaleAndAnimate(yDisplacement: Float, ySpeed: Float) {
        if (!mDragTaskInitSucceed) {
            return
        }
        val scale = Utilities.boundToRange(computeCardScaleWithSpeed(yDisplacement, ySpeed)[0],0f,TASK_CARD_MAX_SCALE)
        mRecentSpringScale?.animateToFinalPosition(scale)
    }

    /**
     * Retargets the offset from horizontal travel since the peek point, taken as a fraction of the
     * recents width plus 0.5. Example with width 1080 and a left-to-right layout: 540 px left
     * gives 540/1080 + 0.5 = 1.0, and 216 px right gives -0.2 + 0.5 = 0.3, reaching but not
     * passing the start threshold in recentTranXHolder.
     */
    fun calculateTranslateAndAnimate(xDisplacement: Float) {
        if (!mDragTaskInitSucceed) {
            return
        }
        var finalTrans = (xDisplacement - mGoPeekPoint.x)
        if (!mIsRTL) {
            finalTrans = -finalTrans
        }
        val finalPosition: Float = finalTrans / mRecentWidth * OFFSET_DEFAULT + TASK_PEEK_OFFSET
        // animateToFinalPosition can throw UnsupportedOperationException; it is logged instead of
        // ending the gesture.
        try {
            mRecentSpringX?.animateToFinalPosition(finalPosition)
        } catch (e: UnsupportedOperationException) {
            LogUtils.e(TAG, "animateToFinalPosition fail: finalPosition = $finalPosition, finalTrans = $finalTrans, exception = $e")
        }
    }

    /**
     * If the horizontal spring is still running, the overlap flag and panorama alpha are reset
     * only when it ends, through autoExitOverviewEndListener; with no spring or an idle one they
     * are reset at once.
     */
    fun autoExitOverview() {
        if (mRecentSpringX == null) {
            RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning = false
            mLauncher.getOplusPanoramaLayout()?.multiAlpha?.get(2)?.setValue(1F)
            return
        }
        if (mRecentSpringX!!.isRunning) {
            LogUtils.i(TAG, "autoExitOverview")
            isAutoExitOverviewRunning = true
            mRecentSpringX!!.addEndListener(autoExitOverviewEndListener)
        } else {
            RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning = false
            mLauncher.getOplusPanoramaLayout()
                ?.multiAlpha?.get(2)
                ?.setValue(1F)
        }
    }

    /**
     * Cancels only the scrim spring; the other springs keep going.
     */
    override fun cancelAnimationIfNeed() {
        LogUtils.d(TAG, "cancelAnimationIfNeed")
        mOverScrimAnim?.cancel()
    }

    /**
     * Forces the end state at once: cancels every spring, then runs the overview end listener as
     * an uncanceled finish, so overview is committed if the launcher conditions hold. When the
     * stable state is already OVERVIEW, the holders jump to scale 1, offset 0 and background scale
     * 1.
     */
    override fun endAllAnimationIfNeed() {
        LogUtils.d(TAG, "endAllAnimationIfNeed")
        cancelAllAnimationIfNeed()

        goOverViewEndListener.onAnimationEnd(mRecentSpringX, false, 0f, 0f)
        if (mLauncher.stateManager?.currentStableState == LauncherState.OVERVIEW) {
            recentScaleHolder.value = 1f
            recentTranXHolder.value = 0f
            backgroundScaleHolder.value = 1f
        }
    }

    /**
     * Cancels every spring this class owns, including the hand-follow ones, without committing any
     * state.
     */
    override fun cancelAllAnimationIfNeed() {
        LogUtils.d(TAG, "cancelAllAnimationIfNeed")
        mOverScrimAnim?.cancel()
        mDragLayerAlphaAnim?.springAnimation?.cancel()
        mDragLayerScaleAnim?.springAnimation?.cancel()
        mWallpaperBlurAnim?.springAnimation?.cancel()
        mRecentSpringX?.cancel()
        mRecentSpringScale?.cancel()
        mGridProgressAnimation?.cancel()
    }

    /**
     * Stops the recents springs and forces page 0; the second argument to setCurrentPageForce is
     * true only on foldables with grid recents.
     */
    fun cancelRecentAnimationIfNeed() {
        LogUtils.d(TAG, "cancelRecentAnimationIfNeed")
        mRecentSpringX?.cancel()
        mRecentSpringScale?.cancel()
        mGridProgressAnimation?.cancel()
        mRecentsView.setCurrentPageForce(0, OplusGridRecentsConfig.isEnable() && AppFeatureUtils.isFoldScreen())
    }

    /**
     * Forces alpha back during the swipe: cancels a TOGGLE_BAR transition in progress, then, once
     * the drag is initialized, restores recents content alpha and, during a to-home gesture
     * animation, the running task's stable alpha.
     */
    fun checkRecentsViewAlpha() {
        if (mLauncher.stateManager.state == LauncherState.TOGGLE_BAR && mLauncher.stateManager.isInTransition) {
            LogUtils.d(TAG, "checkRecentsViewAlpha(), cancel TOGGLE_BAR Animation")
            mLauncher.stateManager.cancelAnimation()
        }
        if (mDragTaskInitSucceed && mRecentsView.contentAlpha != 1f) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "checkRecentsViewAlpha(), contentAlpha=${mRecentsView.contentAlpha}")
            }
            mRecentsView.contentAlpha = 1f
        }
        mRecentsView.runningTaskView
            ?.takeIf { mDragTaskInitSucceed && isToHomeGestureCommonAnimRunning() && it.stableAlpha != 1f }
            ?.stableAlpha = 1f
    }

    /**
     * Clears the swipe-up-to-recent hand-follow flags on drag-layer scale, drag-layer alpha and
     * wallpaper blur.
     */
    fun clearHandFollowFlag() {
        val animationImpl = mDragLayer.animationImpl
        val scene = AbsAnimation.HandFollowScene.SWIPE_UP_TO_RECENT
        animationImpl.clearScaleHandFollowFlag(scene)
        mDragLayer.animationImpl.clearAlphaHandFollowFlag(scene)
        mDepthController.depthAnimImpl.clearWallpaperBlurHandFollowFlag(scene)
    }

    /**
     * Turns the swipe toward home. Flags are reset and goOverViewEndListener removed first, so a
     * spring already heading to overview cannot commit it; goHomeEndListener is then attached and
     * the springs, scrim, background and controls retarget to home. Recents content fades to 0
     * through mRecentAlphaAnimator unless the referrer asks for an immediate drop.
     */
    override fun onGoHome(updateStartBlur: Boolean, referrer: String?) {
        SystemBarHelper.notifyStatusBarHidden(false)
        val currentStateTarget: LauncherState = mLauncher.stateManager.state
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onGoHome($updateStartBlur, $currentStateTarget), referrer:$referrer, caller = ${Debug.getCallers(10)}")
        }
        RecentsViewAnimUtil.sIsGoingOverview = false
        mIsGoingHome = true
        mIsDockViewEnterAnimationStarted = false
        mIsClearViewEnterAnimationStarted = false
        mIsGridAnimationStarted = false
        mRecentsView.springAnimToRecent = false
        mRecentSpringX?.removeEndListener(goOverViewEndListener)
        LogUtils.d(TAG, "onGoHome(), remove overviewEndListener")
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.HOME_TO_RECENTS)
        if (UiConfig.isAlphaM()) {
            LauncherBooster.getGpu().closeAction(gpuBoostFd)
        }

        // 回Home界面动画
        mRecentSpringX?.addEndListener(goHomeEndListener)
        val finalTransX = if (AppFeatureUtils.isTablet()) SPRING_FINAL_POSITION_TABLET else 1.0f
        // Only when leaving a state that is neither NORMAL nor overview UI, with updateStartBlur
        // set, does the blur start take that state's blur.
        if (!mLauncher.isInState(LauncherState.NORMAL) && !currentStateTarget.overviewUi && updateStartBlur) {
            setWallPaperBlurStart(currentStateTarget.getBlur(mLauncher))
        }
        // With grid recents, goOverViewEndListener sits on the grid spring, so it is removed there
        // as well.
        if (OplusGridRecentsConfig.isEnable()) {
            mGridProgressAnimation?.removeEndListener(goOverViewEndListener)
        }
        updateAnimationParamsIfNeed(false)
        mRecentSpringX?.animateToFinalPosition(finalTransX)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "PRIMARY_TRANSLATE", "onGoHome mRecentSpringX?.animateToFinalPosition\uff1a$finalTransX")
        }
        mRecentSpringScale?.animateToFinalPosition(1f)
        // 回到Home界面透明度动画
        mOverScrimAnim?.animateToFinalPosition(1f)
        doBackGroundAnim(false)

        // 缩放动画
        animateBackgroundScaleSpring(0f)
        overviewScrim.updateFlags(1, false)
        cancelControlEnterAnimation()
        if (LauncherAnimConfig.isNewWallPaperAnimationEnable() && !OplusDepthController.needInterceptWallpaperAnim()) {
            mLauncher.depthController.startWallpaperAnimation(false, "app_recent_exit")
        }

        // The close-window cancel referrer drops content alpha to 0 at once and leaves no
        // animator; every other referrer gets a fresh 200 ms fade.
        mRecentAlphaAnimator = if ("GO_HOME_REFERRER_CANCEL_BY_START_APP_CLOSE_WINDOW_ANIM" == referrer) {
            mRecentAlphaAnimator = null
            RecentsViewAnimUtil.CONTENT_ALPHA_PROPERTY.setValue(mRecentsView, 0F)
            null
        } else {
            startRecentAlphaAnimator(0.0f)
        }

        // Skipped for the drag-end-by-animating referrer, so the bottom sheet is not reopened in
        // that case.
        if ("GO_HOME_REFERRER_DRAG_END_BY_ANIMATING" != referrer) {
            showToggleBarLayoutBottomDialog()
        }
    }

    /**
     * Springs recents into overview: offset to 0, scale to 1, drag layer to 0.85. It raises
     * boosters and a trace that goOverViewEndListener closes, sets the shared going-to-overview
     * flags, and picks stiffness: 10000 when system animations are off, 400 or 300 by speed level
     * with the humming feature, and 987 on level B devices; otherwise the stiffness already set is
     * kept.
     */
    fun goOverviewAnimation() {
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.HOME_TO_RECENTS)
        mRecentsView.booster.openSf(OPEN_SF_TIMEOUT)
        if (UiConfig.isAlphaM()) {
            gpuBoostFd = LauncherBooster.getGpu()
                .openWithType("OSENSE_ACTION_GESTURE_ANIMATION")
        }
        ScreenUtils.panoramicRequestOrientationLocked()
        LogUtils.i(TAG, "goOverviewAnimation is started")
        RecentsViewAnimUtil.sIsGoingOverview = true
        mIsGoingHome = false
        mRecentsView.springAnimToRecent = true
        mRecentsView.mInterruptAnimNextPage = 0
        SystemBarHelper.notifyStatusBarHidden(true)
        val stiffness: Float
        if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) {
            stiffness = 10000f
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "set stiffness = SpringForce.STIFFNESS_HIGH while animation disabled ")
            }
            mRecentSpringX?.spring?.setStiffness(stiffness)
            mRecentSpringScale?.spring?.setStiffness(stiffness)
            mOverScrimAnim?.spring?.setStiffness(stiffness)
            mGridProgressAnimation?.spring?.setStiffness(stiffness)
            mDragLayerScaleAnim?.springAnimation?.spring?.setStiffness(stiffness)
            mDragLayerAlphaAnim?.springAnimation?.spring?.setStiffness(stiffness)
            mWallpaperBlurAnim?.springAnimation?.spring?.setStiffness(stiffness)
        } else if (AppFeatureUtils.isHummingEnabled()) {
            // The speed level is clamped into 0..1 before choosing; only the offset, scale and
            // drag-layer scale springs change here, while the scrim and blur keep their stiffness.
            val level = Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)
            when (level) {
                0 -> {
                    mRecentSpringX?.spring?.setStiffness(OOS_ENHANCE_FLING_STIFFNESS)
                    mRecentSpringScale?.spring?.setStiffness(OOS_ENHANCE_FLING_STIFFNESS)
                    mDragLayerScaleAnim?.springAnimation?.spring?.setStiffness(OOS_ENHANCE_FLING_STIFFNESS)
                }
                1 -> {
                    mRecentSpringX?.spring?.setStiffness(OOS_MID_FLING_STIFFNESS)
                    mRecentSpringScale?.spring?.setStiffness(OOS_MID_FLING_STIFFNESS)
                    mDragLayerScaleAnim?.springAnimation?.spring?.setStiffness(OOS_MID_FLING_STIFFNESS)
                }
                else -> {}
            }
        } else if (LauncherAnimConfig.isLevelBOrBPlus()) {
            stiffness = LIGHT_OVERVIEW_STIFFNESS
            mRecentSpringX?.spring?.setStiffness(stiffness)
            mRecentSpringScale?.spring?.setStiffness(stiffness)
            mDragLayerScaleAnim?.springAnimation?.spring?.setStiffness(stiffness)
        }
        // Peeking stays true until an end listener or initState clears it.
        RecentsViewAnimUtil.isOverviewPeeking = true
        //查看Recents界面
        mRecentSpringX?.animateToFinalPosition(0.0f)
        //缩放动画
        mRecentSpringScale?.animateToFinalPosition(1f)
        animateBackgroundScaleSpring(1f)
        //大屏做刷新做提前
        if (AppFeatureUtils.isTablet()) {
            // On tablets the focused task's first thumbnail is refreshed before the animation
            // plays out.
            val focusedTaskView = mRecentsView.getFocusedTaskView()
            if (focusedTaskView != null) {
                val thumbnailAndHeader = focusedTaskView.taskIdAttributeContainers
                if (thumbnailAndHeader != null) {
                    val container = thumbnailAndHeader[0]
                    if (container != null) {
                        val thumbnailView = container.thumbnailView
                        thumbnailView?.refresh()
                    }
                }
            }
        }

        // The home listener comes off before the overview one goes on, so only the overview
        // cleanup runs when this spring ends.
        mRecentSpringX?.removeEndListener(goHomeEndListener)
        // With grid recents the overview commit waits for the grid spring instead, where
        // recentTranXHolder attaches the listener.
        if (!OplusGridRecentsConfig.isEnable()){
            mRecentSpringX?.addEndListener(goOverViewEndListener)
        }
        LauncherJankManager.gfxBegin(LauncherJankManager.JankScene.ENTER_RECENTS_FROM_WORKSPACE)

        // Stack layout: cards at index 1 and 2 get 0.96 with 0.10 and 0.93 with 0.20, third value
        // 1; cards from index 3 get 0.9216 with 0.20 and third value 0; index 0 is left unchanged.
        if (CommonSettingsValueProxy.isStackLayout()) {
            val taskCount = mRecentsView.taskViewCount
            for (i in 0 until taskCount) {
                if (i == 1) {
                    val taskView1 = mRecentsView.getTaskViewAt(i)
                    if (taskView1 != null) {
                        mRecentsView.updateScaleDimAlpha(
                            taskView1,
                            0.96f, 0.10f, 1f, 0f, 0f
                        )
                    }
                } else if (i == 2) {
                    val taskView2 = mRecentsView.getTaskViewAt(i)
                    if (taskView2 != null) {
                        mRecentsView.updateScaleDimAlpha(
                            taskView2,
                            0.93f, 0.20f, 1f, 0f, 0f
                        )
                    }
                } else if (i > 2) {
                    val taskView3 = mRecentsView.getTaskViewAt(i)
                    if (taskView3 != null) {
                        mRecentsView.updateScaleDimAlpha(
                            taskView3,
                            0.9216f, 0.20f, 0f, 0f, 0f
                        )
                    }
                }
            }
        }
        // This listener removes itself when the spring ends, so it does not build up over
        // repeated gestures.
        mRecentSpringX?.addEndListener(object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(animation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
                animation?.removeEndListener(this)
                // springAnimToRecent stays true while grid progress is still heading to overview;
                // goOverViewEndListener clears it when the grid spring ends.
                if (!isGridProgressToOverView()) {
                    mRecentsView.springAnimToRecent = false
                }
                LauncherJankManager.gfxEnd(LauncherJankManager.JankScene.ENTER_RECENTS_FROM_WORKSPACE)
            }
        })
        if (LauncherAnimConfig.isNewWallPaperAnimationEnable()) {
            mLauncher.depthController.startWallpaperAnimation(false, "app_recent_enter")
        }
    }

    fun resetPanoramaLayoutAlpha() {
        mLauncher.getOplusPanoramaLayout()?.multiAlpha?.get(2)?.setValue(1F)
    }

    /**
     * Returns the card scale for a vertical travel plus an estimate of how fast that scale
     * changes. Travel is clamped to 0.8 of the recents height (screen height when the view has
     * none), shaped by DRAG_SCALE_PATH, and mapped from 1.58 at rest to 0.95 at full travel.
     */
    private fun computeCardScaleWithSpeed(distanceY: Float, speedY: Float): FloatArray {
        val maxDistance = reCorrectMaxDistance()
        val boundToRange = Utilities.boundToRange(distanceY.absoluteValue, 0f, maxDistance)
        val fraction = boundToRange / maxDistance
        val interScale = DRAG_SCALE_PATH.getInterpolation(fraction)
        // 第二项为缩放随手指移动的速度
        val scale1 = floatArrayOf(
            Utilities.mapRange(interScale, TASK_CARD_MAX_SCALE, TASK_CARD_MINI_SCALE),
            if (fraction < COMPUTE_MIN_FRACTION) {
                0f
            } else {
                // Rate: speed times the scale range 0.63, times 1000, times the curve's slope over
                // the last 0.001 of fraction, divided by the max distance. Below a fraction of
                // 0.001 there is no earlier sample, so the rate is 0.
                speedY * (TASK_CARD_MAX_SCALE - TASK_CARD_MINI_SCALE) * S_TO_MS *
                    ((DRAG_SCALE_PATH.getInterpolation(fraction) - DRAG_SCALE_PATH.getInterpolation(fraction - COMPUTE_MIN_FRACTION)) / COMPUTE_MIN_FRACTION) / maxDistance
            }
        )
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "computeCardScale: $scale1 distance:$boundToRange maxDistance:$maxDistance $interScale")
        }
        return scale1
    }

    /**
     * Cancels the horizontal spring when it is running toward 1 or more, the home side, while the
     * target launcher state is OVERVIEW; a spring heading toward overview is left alone.
     */
    override fun updateWhenResetTaskVisuals() {
        val isSpringRunning = mRecentSpringX?.isRunning
        val finalPosition = mRecentSpringX?.spring?.finalPosition
        val targetState = OPlusBaseState.getTargetLauncherState()

        LogUtils.i(TAG, "updateWhenResetTaskVisuals, targetState=$targetState, mRecentSpringX finalPosition=$finalPosition, mRecentSpringX.isRunning=$isSpringRunning")
        if (isSpringRunning == true && finalPosition != null && finalPosition >= 1f && targetState == LauncherState.OVERVIEW) {
            mRecentSpringX?.cancel()
        }
    }

    /**
     * Chooses FLAG_SWITCH_TO_APP (1), HOME (0) or OVERVIEW (2) at finger lift. Y grows downward,
     * so the first clause is net upward travel under 10% of the height with downward speed over
     * 0.3, and the second is downward speed over mQuiteRecnetSpeedY after a downward turn. Example
     * with height 2000 and width 1080: y -150 (above -200) and speed 0.5 pass; x 200 exceeds 162,
     * so the app switch wins if the tilt allows, while x 100 moving left gives home.
     */
    fun checkSwitchMode(velocityX: Float, velocityY: Float, swipeVendor: PointF): Int {
        LogUtils.i(TAG, "checkSwitchMode: $velocityX  $velocityY $swipeVendor $approximateLineTiltAngleInActionUp")
        return if ((swipeVendor.y > GO_OVERVIEW_Y_THRESHOLD * mRecentHeight && velocityY > GO_OTHER_ACTION_SPEED_Y_BOTTOM || velocityY > mQuiteRecnetSpeedY && mSwipeDirectionY == SWIPE_DOWN_DIRECTION)) {
            if (isAllowSwitchToAppByTiltAngle()
                && (swipeVendor.x > GO_QUICK_SWITCH_TRANSX_FRACTION * mRecentWidth || mSwipeDirectionX == SWIPE_RIGHT_DIRECTION)
            ) {
                FLAG_SWITCH_TO_APP
            } else {
                FLAG_SWITCH_TO_HOME
            }
        } else {
            FLAG_SWITCH_TO_OVERVIEW
        }
    }

    /**
     * A missing angle allows the switch; otherwise 95 passes and 80 or 120 fail the inclusive
     * 90..110 range.
     */
    private fun isAllowSwitchToAppByTiltAngle(): Boolean {
        val tiltAngle = approximateLineTiltAngleInActionUp ?: return true
        return tiltAngle in SWITCH_TO_APP_TILT_ANGLE_MIN_THRESHOLD..SWITCH_TO_APP_TILT_ANGLE_MAX_THRESHOLD
    }

    /**
     * Reacts to the motion pausing or resuming. Paused: background alpha and blur spring toward
     * recents, the scrim toward full, and the directions restart as up and left from the origin.
     * Resumed: the offset heads to 1, cards to full-screen scale, the scrim to none and the
     * background back to the current state. Both first drop the pending apply-state runnable and
     * update the scrim flag.
     */
    fun updatePaused(paused: Boolean) {
        LauncherActivityInterface.INSTANCE.removeApplyStateRunnable()
        overviewScrim.updateFlags(1, paused)
        updateAnimationParamsIfNeed(paused)

        if (!paused) {
            mRecentSpringX?.animateToFinalPosition(1f)

            mRecentSpringScale?.animateToFinalPosition(mFullScreenTaskScale)
            mOverScrimAnim?.animateToFinalPosition(1f)
            doBackGroundAnim(false)
            SystemBarHelper.notifyStatusBarHidden(false)
        } else {
            // A spring-loaded launcher with an open folder or stack is sent back to NORMAL before
            // peeking.
            if (mLauncher.stateManager.state == LauncherState.SPRING_LOADED) {
                if (Folder.getOpen(mLauncher) != null || Stack.getOpen(mLauncher) != null) {
                    LogUtils.d(TAG, "updatePaused, SPRING_LOADED in folder/stack, reset to NORMAL.")
                    mLauncher.stateManager.goToState(LauncherState.NORMAL, false)
                }
            }
            createBlurAndDragLayerAlphaAnim()
            doBackGroundAnim(true)
            //去recents界面透明度动画
            mOverScrimAnim?.animateToFinalPosition(0f)
            mSwipeDirectionY = SWIPE_UP_DIRECTION

            // 默认是左滑动
            mSwipeDirectionX = SWIPE_LEFT_DIRECTION
            mLastDirectionPointF.x = 0f
            mLastDirectionPointF.y = 0f
        }
        mRecentsView.springAnimToRecentMotionPaused = paused
    }

    /**
     * Rebuilds the wallpaper-blur and drag-layer alpha hand-follow animations when initState asked
     * for it or they do not exist yet, from the current blur toward 1 and the current alpha toward
     * 0, both at drag stiffness with damping 1, which is critically damped. A running
     * keyguard-dismiss animator set on the workspace is also ended.
     */
    private fun createBlurAndDragLayerAlphaAnim() {
        if (mRecreateAlphaAndBlurAnim || mWallpaperBlurAnim == null) {
            val wallpaperBlurInfo = AnimInfo(mDepthController.currentBlur, BACKGROUND_ALPHA_ANIM_TO_HOME_VALUE).setSceneFlag(16).setHandFollowScene(AbsAnimation.HandFollowScene.SWIPE_UP_TO_RECENT)
            mWallpaperBlurAnim = mDepthController.depthAnimImpl.createWallpaperBlurHandFollowAnim(wallpaperBlurInfo)
            mWallpaperBlurAnim?.springAnimation?.let {
                it.spring.setStiffness(DEFAULT_DRAG_STIFFNESS).setDampingRatio(1f)
                it.setMinimumVisibleChange(SPRING_MINI_CHANGE_DEFAULT)
            }
        }
        if (mRecreateAlphaAndBlurAnim || mDragLayerAlphaAnim == null) {
            val alphaAnimInfo = AnimInfo(mDragLayer.alpha, BACKGROUND_ALPHA_ANIM_TO_RECENTS_VALUE).setSceneFlag(16).setHandFollowScene(AbsAnimation.HandFollowScene.SWIPE_UP_TO_RECENT)
            mDragLayerAlphaAnim = mDragLayer.animationImpl.createAlphaHandFollowAnim(alphaAnimInfo)
            mDragLayerAlphaAnim?.springAnimation?.let {
                it.spring.setStiffness(DEFAULT_DRAG_STIFFNESS).setDampingRatio(1f)
                it.setMinimumVisibleChange(SPRING_MINI_CHANGE_DEFAULT)
            }
        }
        val workspace = mLauncher.workspace
        if (workspace != null) {
            val dismissKeyguardAnimSet = workspace.dismissKeyguardAnimSet
            if (dismissKeyguardAnimSet != null && dismissKeyguardAnimSet.isRunning) {
                dismissKeyguardAnimSet.end()
            }
        }
        mRecreateAlphaAndBlurAnim = false
    }

    /**
     * Jumps an auto exit still in progress to its home offset, 1 or 1.5 on tablets, and then
     * cancels the spring.
     */
    fun endAutoExitOverview() {
        LogUtils.i(TAG, "endAutoExitOverview, isAutoExitOverviewRunning:$isAutoExitOverviewRunning")
        mRecentSpringX?.takeIf { isAutoExitOverviewRunning && it.isRunning }?.also {
            recentTranXHolder.value = if (AppFeatureUtils.isTablet()) SPRING_FINAL_POSITION_TABLET else 1.0f
            it.cancel()
        }
    }

    /**
     * With grid recents, a started grid animation counts even after the horizontal spring has
     * stopped.
     */
    fun isAnimatingToOverView(): Boolean =
        if (OplusGridRecentsConfig.isEnable()) {
            (mRecentSpringX?.isRunning == true && RecentsViewAnimUtil.sIsGoingOverview) || mIsGridAnimationStarted
        } else {
            mRecentSpringX?.isRunning == true && RecentsViewAnimUtil.sIsGoingOverview
        }

    /**
     * Every spring starts at 0 except the grid one, which starts at 1, and all but the grid spring
     * use damping 1 and drag stiffness. The offset and scale springs keep moving down to steps of
     * 0.00001, while the scrim stops at 0.01.
     */
    private fun initSpring() {
        mRecentSpringX = SpringAnimation(recentTranXHolder, 0f).apply {
            spring?.setStiffness(DEFAULT_DRAG_STIFFNESS)
            spring?.setDampingRatio(1f)
            setMinimumVisibleChange(SPRING_MINI_CHANGE_SMALL_X)
        }
        mRecentSpringScale = SpringAnimation(recentScaleHolder, 0f).apply {
            spring?.setStiffness(DEFAULT_DRAG_STIFFNESS)
            spring?.setDampingRatio(1f)
            setMinimumVisibleChange(SPRING_MINI_CHANGE_SMALL_Y)
        }
        mOverScrimAnim = SpringAnimation(scrimHolder, 0f).apply {
            spring?.setStiffness(DEFAULT_DRAG_STIFFNESS)
            spring?.setDampingRatio(1f)
            setMinimumVisibleChange(SPRING_MINI_CHANGE_DEFAULT)
        }
        if (ScreenUtils.isLargeDisplayDevice()) {
            mGridProgressAnimation = SpringAnimation(gridProgressHolder, 1f).apply {
                spring?.setStiffness(GRID_ANIM_INIT_STIFFNESS)
                spring?.setDampingRatio(GRID_ANIM_INIT_DAMPINGRATIO)
                setMinimumVisibleChange(SPRING_MINI_CHANGE_SMALL_Y)
                addEndListener(DynamicAnimation.OnAnimationEndListener { _, _, _, _ ->
                    LogUtils.d(TAG, "mGridProgressAnimation end")
                })
            }

            // goOverViewEndListener is attached to the grid spring here; onGoHome removes it and
            // recentTranXHolder attaches it again, removing first each time so it is never
            // doubled.
            mGridProgressAnimation?.removeEndListener(goOverViewEndListener)
            mGridProgressAnimation?.addEndListener(goOverViewEndListener)
        }
    }

    /**
     * Springs toward a quick switch: offset to 0, cards to full-screen scale, drag layer back to
     * 1, with goQuickSwitchEndListener committing QUICK_SWITCH at the end. mChangeQuickSwitch
     * keeps the overview extras in recentTranXHolder from starting.
     */
    fun goSwitchAppAnimation() {
        RecentsViewAnimUtil.sIsGoingOverview = true
        mIsGoingHome = false
        mChangeQuickSwitch = true
        RecentsViewAnimUtil.isOverviewPeeking = true
        //查看Recents界面
        mRecentSpringX?.animateToFinalPosition(0.0f)
        //缩放动画
        mRecentSpringScale?.animateToFinalPosition(mFullScreenTaskScale)
        mRecentSpringX?.addEndListener(goQuickSwitchEndListener)

        animateBackgroundScaleSpring(0f)
    }

    fun goHomeAnimalCheck(): Boolean = mIsGoingHome

    fun isOnGoHomeRunning(): Boolean = mIsGoingHome && mRecentSpringX?.isRunning == true

    /**
     * True only while the grid spring runs after recentTranXHolder started it for overview.
     */
    fun isGridProgressToOverView(): Boolean = mGridProgressAnimation?.isRunning == true && mIsGridAnimationStarted

    fun isDragingStateOrNotGridProgressToOverview(): Boolean = mSwipeDetector?.isDraggingState == true || !isGridProgressToOverView()

    /**
     * True when recents shows no task besides quick search and the asynchronous load from
     * initState has not found one either.
     */
    fun isSwipeToRecentWithEmptyTask(): Boolean = mRecentsView.getTaskViewCountWithoutQuickSearch() < 1 && !mHasRecentTask

    /**
     * Maps vertical travel to drag-layer scale: with height 2000, 500 px gives 0.25 and a scale of
     * 1 - 0.25 x 0.15 = 0.9625; travel beyond the height stays at 0.85.
     */
    fun onDrag(distance: Float) {
        animateBackgroundScaleSpring(Utilities.boundToRange(distance / mRecentHeight, 0f, 1f))
    }

    /**
     * Resets for a new swipe ahead of initDragParam: clears flags, hides the panorama entry and
     * clear-all button, requests tasks when recents has none, computes blur and alpha start and
     * end values, strips all end listeners from the horizontal spring, puts the holders on the
     * home side and prepares a new drag-layer scale animation. mRecreateAlphaAndBlurAnim is raised
     * so the next pause rebuilds the blur and alpha animations.
     */
    fun initState() {
        mDragTaskInitSucceed = false
        mHasRecentTask = false
        RecentsViewAnimUtil.sIsGoingOverview = false
        mIsGoingHome = false
        mChangeQuickSwitch = false
        mIsDockViewEnterAnimationStarted = false
        mIsClearViewEnterAnimationStarted = false
        mIsGridAnimationStarted = false

        mRequestLoadId = -1
        RecentsViewAnimUtil.isOverviewPeeking = false
        mRecentsView.finishFillAnimation()
        mLauncher.getOplusPanoramaLayout()?.multiAlpha?.get(2)?.setValue(0F)

        // The load reports through updateTaskInfo, which sets mHasRecentTask and so whether the
        // swipe counts as empty.
        if (mRecentsView.taskViewCount < 1) {
            val factory = RecentsModel.INSTANCE.get(mRecentsView.context)
            mRequestLoadId = factory.getTasks({ tasks -> updateTaskInfo(tasks) }, 1)
        }
        if (mRecentWidth == 0 || mRecentHeight == 0) {
            mRecentHeight = mRecentsView.height
            mRecentWidth = mRecentsView.width
        }
        val clearAllButton = mRecentsView.clearAllButton
        clearAllButton.alpha = 0F
        mIsOverlayShow = mLauncher.isAssistScreenShown || mLauncher.isOverlayScrolling
        wallpaperBlurEndValue = LauncherState.OVERVIEW.getBlur(mLauncher)
        var currentBlur = mDepthController.currentBlur
        // A blur of exactly 0, 1 or -1 is treated as settled and replaced by the value the current
        // state implies; a mid-animation value such as 0.37 is kept. During a to-home gesture
        // animation it becomes 0, or 1 with a folder or stack open.
        if (isBlurKeyValue(currentBlur)) {
            currentBlur = calculateWallpaperBlurStart()
        } else if (isToHomeGestureCommonAnimRunning()) {
            currentBlur = if (!Folder.isFolderOpened(mLauncher) && !Stack.isStackOpened(mLauncher)) 0f else 1f
        }
        mWallPaperBlurStart = currentBlur
        draglayerAlphaStart = 1F
        val draglayerAlphaEndResult =
            LauncherState.OVERVIEW.getDragLayerScaleAndAlpha(mLauncher)
        // Second entry of OVERVIEW's drag-layer scale and alpha, or 0 when the array is missing or
        // shorter than two.
        draglayerAlphaEnd = if (draglayerAlphaEndResult != null && draglayerAlphaEndResult.size >= 2) draglayerAlphaEndResult[1] else 0f
        // All four end listeners come off so none left from the last gesture fires for this one.
        mRecentSpringX?.removeEndListener(goOverViewEndListener)
        mRecentSpringX?.removeEndListener(goQuickSwitchEndListener)
        mRecentSpringX?.removeEndListener(goHomeEndListener)
        mRecentSpringX?.removeEndListener(autoExitOverviewEndListener)
        mRecentsView.setRecentAnimateDragging(true)
        GestureBooster.openSf()
        resetHolders()
        LogUtils.i(TAG, "Swipe to recent on initState.blurStart:$mWallPaperBlurStart,blurEnd:$wallpaperBlurEndValue," + "draglayerAlpha[start=$draglayerAlphaStart,end=$draglayerAlphaEnd]")
        mRecentAlphaAnimator?.end()
        mRecreateAlphaAndBlurAnim = true
        // With the assistant screen or browser news visible no new scale animation is made, and
        // any earlier one is kept.
        if (!mLauncher.isAssistantScreenVisible && !mLauncher.isBrowserNewsVisible) {
            val scaleInfo = AnimInfo(mDragLayer.scaleX, BACKGROUND_SCALE_SIZE).setSceneFlag(16).setHandFollowScene(AbsAnimation.HandFollowScene.SWIPE_UP_TO_RECENT)
            mDragLayerScaleAnim = mDragLayer.animationImpl.createScaleHandFollowAnim(scaleInfo)
        }
        mDragLayerScaleAnim?.springAnimation?.let {
            it.spring.setStiffness(DEFAULT_DRAG_STIFFNESS).setDampingRatio(1f)
            it.setMinimumVisibleChange(0.001f)
        }

        AssistantScreenRemoteAnimUtil.endAssistantRemoteAnima()
        // In stack layout, while overview is still animating out to NORMAL and recents is not on
        // page 0, the page is reset now.
        if (CommonSettingsValueProxy.isStackLayout() &&
            isOverviewStateExitAnimRunning() && mRecentsView.currentPage != 0) {
            checkCurrentPage()
        }
        mRecentsView.resetRunningTaskViewId()
    }

    /**
     * True while a transition runs from a color state of OVERVIEW into NORMAL.
     */
    private fun isOverviewStateExitAnimRunning(): Boolean {
        val stateManager = mLauncher.stateManager
        return stateManager.isInTransition &&
            stateManager.lastColorState == LauncherState.OVERVIEW &&
            stateManager.state == LauncherState.NORMAL
    }

    private fun isToHomeGestureCommonAnimRunning(): Boolean =
        GestureViewModel.get(mLauncher)?.isToHomeGestureCommonAnimRunning?.value ?: false

    /**
     * Puts holders on the home side, offset 1 (1.5 on tablets) and scale 1, with grid progress 0
     * when grid recents is on, and returns every spring to drag stiffness so fling or overview
     * stiffness from the last gesture does not carry over.
     */
    private fun resetHolders() {
        recentScaleHolder.value = 1.0f
        val position = if (AppFeatureUtils.isTablet()) SPRING_FINAL_POSITION_TABLET else 1.0f
        recentTranXHolder.value = position
        if (OplusGridRecentsConfig.isEnable()) {
            gridProgressHolder.value = 0f
        }
        mRecentSpringX?.spring?.setStiffness(DEFAULT_DRAG_STIFFNESS)
        mRecentSpringScale?.spring?.setStiffness(DEFAULT_DRAG_STIFFNESS)
        mOverScrimAnim?.spring?.setStiffness(DEFAULT_DRAG_STIFFNESS)
        mDragLayerScaleAnim?.springAnimation?.spring?.setStiffness(DEFAULT_DRAG_STIFFNESS)
        mWallpaperBlurAnim?.springAnimation?.spring?.setStiffness(DEFAULT_DRAG_STIFFNESS)
        mDragLayerAlphaAnim?.springAnimation?.spring?.setStiffness(DEFAULT_DRAG_STIFFNESS)
    }

    /**
     * An open folder or stack overrides the given value: start and end blur both become 1.
     */
    fun setWallPaperBlurStart(value: Float) {
        val folder = Folder.getOpen(mLauncher)
        val stack = Stack.getOpen(mLauncher)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "setWallPaperBlurStart($value) folder:$folder, stack:$stack caller = ${Debug.getCallers(8)}")
        }
        mWallPaperBlurStart = value
        if (folder != null) {
            mWallPaperBlurStart = 1f
            wallpaperBlurEndValue = 1f
        }
        if (stack != null) {
            mWallPaperBlurStart = 1f
            wallpaperBlurEndValue = 1f
        }
    }

    /**
     * 1 when a folder or stack is open or the launcher is in TOGGLE_BAR, PAGE_PREVIEW or ALL_APPS,
     * otherwise 0.
     */
    private fun calculateWallpaperBlurStart(): Float =
        if (Folder.isFolderOpened(mLauncher) || Stack.isStackOpened(mLauncher) || mLauncher.isInState(LauncherState.TOGGLE_BAR) || mLauncher.isInState(
            LauncherState.PAGE_PREVIEW)|| mLauncher.isInState(LauncherState.ALL_APPS)) {
            1f
        } else {
            0f
        }

    private fun isBlurKeyValue(value: Float): Boolean = value == 0.0f || value == 1.0f || value == -1f

    fun setSwipeDetector(swipeDetector: OplusSwipeDetector?) {
        mSwipeDetector = swipeDetector
    }

    /**
     * Visible: grid and fullscreen modes follow OVERVIEW's settings and overview state is enabled.
     * Hidden: both modes are off and overview state stays enabled only if the launcher is in
     * OVERVIEW or BACKGROUND_APP.
     */
    fun updateRecentViewState(visible: Boolean) {
        if (visible) {
            mRecentsView.setOverviewGridEnabled(LauncherState.OVERVIEW
                .displayOverviewTasksAsGrid(mLauncher.deviceProfile))
            mRecentsView
                .setOverviewFullscreenEnabled(LauncherState.OVERVIEW
                    .overviewFullscreenProgress == 1F)
        } else {
            mRecentsView.setOverviewGridEnabled(false)
            mRecentsView.setOverviewFullscreenEnabled(false)
        }
        var overviewUi = true
        if (!visible) {
            val state = mRecentsView.activity.stateManager.state
            overviewUi = state == LauncherState.OVERVIEW || state == LauncherState.BACKGROUND_APP
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateRecentViewState(), visible=$visible, overviewUi=$overviewUi")
        }
        mRecentsView.setOverviewStateEnabled(overviewUi)
        mRecentsView.setFreezeViewVisibility(visible)

        mRecentsView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        if (visible) {
            mRecentsView.disallowScrollByTouch(false)
        }
    }

    fun isAnimatingRunning(): Boolean = mRecentSpringX?.isRunning == true || mRecentSpringScale?.isRunning == true

    /**
     * Detaches the overview commit from the horizontal spring only; a listener on the grid spring
     * stays.
     */
    fun removeRecentEndListener() {
        LogUtils.d(TAG, "removeRecentEndListener")
        mRecentSpringX?.removeEndListener(goOverViewEndListener)
    }

    /**
     * Same mapping as updateBackground but unclamped and through the scale spring: 0 gives 1, 1
     * gives 0.85.
     */
    private fun animateBackgroundScaleSpring(afterPaliMotionFraction: Float) {
        val backgroundScale = Utilities.mapRange(afterPaliMotionFraction, 1f, BACKGROUND_SCALE_SIZE)
        mDragLayerScaleAnim?.animateToFinalPosition(backgroundScale)
    }

    /**
     * Brings recents back to page 0, aborting scroller animations on recents and the dock first.
     * If the first card still has a layout offset along the paging axis, the page is set again,
     * and offsets are zeroed on every task view when page scrolls are not initialized yet.
     */
    private fun checkCurrentPage() {
        if (mRecentsView.taskViewCount > 0) {
            val currenyPage = mRecentsView.currentPage
            val recentViewInTrasition = mRecentsView.isPageInTransition
            val dockView = mRecentsView.dockView
            val dockViewInTransition = dockView?.isPageInTransition == true
            if (currenyPage != 0 || recentViewInTrasition || dockViewInTransition) {
                LogUtils.i(TAG, "initDragParam reset page for recentsView and DockView, recentViewCurrPage: $currenyPage, isRecentsViewInTransition: $recentViewInTrasition, isDockViewInTransition: $dockViewInTransition")
                if (recentViewInTrasition) {
                    mRecentsView.abortScrollerAnimation()
                }
                if (dockViewInTransition) {
                    mRecentsView.dockView?.abortScrollerAnimation()
                }
                mRecentsView.setCurrentPage(0)
                mRecentsView.resetRunningTaskViewId()
            }
            val firstTaskView = mRecentsView.getTaskViewAt(0)
            if (firstTaskView != null) {
                val firstTaskOffset = if (mRecentsView.mOrientationHandler is PortraitPagedViewHandler) {
                    firstTaskView.layoutOffsetX
                } else {
                    firstTaskView.layoutOffsetY
                }
                if (firstTaskOffset != 0f) {
                    mRecentsView.setCurrentPage(0)
                    mRecentsView.resetRunningTaskViewId()

                    // 页面滚动未初始化时，重置 TaskView 的布局偏移
                    if (!mRecentsView.pageScrollsInitialized()) {
                        for (i in 0 until mRecentsView.childCount) {
                            val view = mRecentsView[i]
                            if (view is TaskView) {
                                if (mRecentsView.mOrientationHandler is PortraitPagedViewHandler) {
                                    view.setLayoutOffsetX(0F)
                                } else {
                                    view.setLayoutOffsetY(0F)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: height 2000 gives 1600; a height of 0 falls back to 0.8 of the screen height.
     */
    private fun reCorrectMaxDistance(): Float {
        var maxDistance = mRecentHeight * MAX_SCROLL_FRACTION
        if (maxDistance == 0f) {
            val screenHeight: Int = TaskbarUtils.getScreenHeight(mRecentsView.context)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "warn recentsView's height == 0 ,screenHeight:$screenHeight")
            }
            maxDistance = screenHeight * MAX_SCROLL_FRACTION
        }
        return maxDistance
    }

    /**
     * Scale at drag start: travel is clamped to 0.8 of the recents height, shaped by
     * DRAG_SCALE_PATH and mapped from 1.58 at no travel to 0.95 at full travel. Half travel on a
     * 2000 px view is 800 of 1600; the curve is near 0.745 there, giving about 1.58 - 0.745 x 0.63
     * = 1.11.
     */
    private fun computeCardScale(distance: Float): Float {
        val maxDistance = mRecentHeight * MAX_SCROLL_FRACTION
        val boundToRange = Utilities.boundToRange(distance.absoluteValue, 0f, maxDistance)
        val interpolator = DRAG_SCALE_PATH.getInterpolation(boundToRange / maxDistance)
        val finalScale = Utilities.mapRange(interpolator, TASK_CARD_MAX_SCALE, TASK_CARD_MINI_SCALE)
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "computeCardScale: $finalScale   distance:$boundToRange maxDistance:$maxDistance   $interpolator")
        }
        return finalScale
    }

    /**
     * Ends the drag: closes the gate for per-move updates and clears the dragging and paused flags
     * on recents.
     */
    fun clearState() {
        mDragTaskInitSucceed = false
        mRecentsView.setRecentAnimateDragging(false)
        mRecentsView.setSpringAnimToRecentMotionPaused(false)
        GestureBooster.removeExtendTimeCallbacks()
    }

    /**
     * Switches all springs to fling stiffness 200 for the settle; stack layout then gives the
     * offset and scale springs 220 with damping 1.12, which is overdamped.
     */
    fun updateStiffnessWhenFling() {
        mRecentSpringX?.spring?.setStiffness(DEFAULT_FLING_STIFFNESS)
        mRecentSpringScale?.spring?.setStiffness(DEFAULT_FLING_STIFFNESS)
        if (CommonSettingsValueProxy.isStackLayout()) {
            mRecentSpringX?.spring?.setStiffness(220f)
            mRecentSpringScale?.spring?.setStiffness(220f)
            mRecentSpringX?.spring?.setDampingRatio(1.12f)
            mRecentSpringScale?.spring?.setDampingRatio(1.12f)
        }
        mDragLayerScaleAnim?.springAnimation?.spring?.setStiffness(DEFAULT_FLING_STIFFNESS)
        mDragLayerAlphaAnim?.springAnimation?.spring?.setStiffness(DEFAULT_FLING_STIFFNESS)
        mWallpaperBlurAnim?.springAnimation?.spring?.setStiffness(DEFAULT_FLING_STIFFNESS)
        mOverScrimAnim?.spring?.setStiffness(DEFAULT_FLING_STIFFNESS)
    }

    /**
     * Tracks direction with hysteresis. When the speed agrees with the stored direction the anchor
     * follows the finger; otherwise the direction flips only after moving more than
     * mDirectionChangeFraction from the anchor. Example with threshold 40, direction up, anchor y
     * -500: moving down to -470 keeps up, reaching -450 switches to down with anchor -450. A speed
     * of exactly 0 never flips the direction, though it can move the anchor.
     */
    fun updateSwipeDirection(xDisplacement: Float, yDisplacement: Float, ySpeed: Float, xSpeed: Float) {
        if ((mSwipeDirectionY == SWIPE_UP_DIRECTION) == (ySpeed < 0f)) {
            mLastDirectionPointF.y = yDisplacement
        } else if ((yDisplacement - mLastDirectionPointF.y).absoluteValue > mDirectionChangeFraction) {
            mLastDirectionPointF.y = yDisplacement
            mSwipeDirectionY = if (ySpeed > 0f) SWIPE_DOWN_DIRECTION else SWIPE_UP_DIRECTION
        }
        if ((mSwipeDirectionX == SWIPE_RIGHT_DIRECTION) == (xSpeed > 0f)) {
            mLastDirectionPointF.x = xDisplacement
        } else if ((xDisplacement - mLastDirectionPointF.x).absoluteValue > mDirectionChangeFraction) {
            mLastDirectionPointF.x = xDisplacement
            mSwipeDirectionX = if (xSpeed > 0f) SWIPE_RIGHT_DIRECTION else SWIPE_LEFT_DIRECTION
        }
    }

    /**
     * Prepares recents for the drag and reports whether the gesture may animate it. It returns
     * false with nothing changed when an overlay blocks the swipe or browser news shows; with no
     * tasks or in multi-window it parks the page offset at 1 and returns false. Otherwise it
     * places and shows recents at the drag-derived scale and offset, sets mDragTaskInitSucceed and
     * returns true.
     */
    fun initDragParam(lastDisplacement: PointF): Boolean {
        if (!OverlayUtils.isSupportAssistantSwipeUp() && mIsOverlayShow) {
            return false
        }

        if (mLauncher.isBrowserNewsVisible) {
            LogUtils.d(TAG, "initDragParam show browsernewss,return")
            return false
        }
        cancelStateAnimationIfNeed()
        updateRecentViewState(true)
        if (mRecentWidth == 0 || mRecentHeight == 0) {
            mRecentHeight = mRecentsView.height
            mRecentWidth = mRecentsView.width
        }

        val taskCount = mRecentsView.getTaskViewCountWithoutQuickSearch()
        if (!isSwipeToRecentWithEmptyTask() && !mLauncher.deviceProfile.config().isMultiWindowMode) {
            if (OplusGridRecentsConfig.isEnable()) {
                gridProgressHolder.value = 0f
            }
            mClearButton = mRecentsView.clearAllButton

            var scale = computeCardScale(lastDisplacement.y)
            mGoPeekPoint.set(lastDisplacement.x, lastDisplacement.y)

            // With the current constants this is 1.0 clamped into 0.5..1.2, so the pages start at
            // offset 1.0; the first move afterwards retargets toward 0.5 plus the travel fraction.
            var recentTransX = Utilities.boundToRange(OFFSET_DEFAULT, OFFSET_MINI, OFFSET_MOST)
            LogUtils.d(TAG, "initDragParam: $recentTransX  ")

            // A NaN offset or scale falls back to 1.
            if (recentTransX.isNaN()) {
                recentTransX = 1.0f
            }
            if (scale.isNaN()) {
                scale = 1.0f
            }
            mClearButton.alpha = 0F
            mRecentsView.scaleX = scale
            mRecentsView.scaleY = scale
            recentScaleHolder.value = scale
            mRecentsView.visibility = View.VISIBLE
            mRecentsView.alpha = 1f
            mRecentsView.translationY = 0f
            if (mRecentsView.isHandlingTouch) {
                mRecentsView.resetTouchState()
            }
            // Each drag starts recents on page 0.
            checkCurrentPage()
            mRecentsView.forceRefreshTasksOffsets(true)
            if (CommonSettingsValueProxy.isStackLayout()) {
                RecentsView.ADJACENT_STACK_LAYOUT_PAGE_HORIZONTAL_OFFSET[mRecentsView] = recentTransX
                mRecentsView.resetRunningTaskViewId()
            } else {
                RecentsView.getAdjacentPageHorizontalOffsetProperty()[mRecentsView] = recentTransX
            }

            recentTranXHolder.value = recentTransX
            mRecentsView.contentAlpha = 1F

            // Task headers are made opaque; updateTaskInfo may have set them to 0.
            for (i in 0 until taskCount) {
                (mRecentsView.getTaskViewAt(i) as? OplusTaskViewImpl)?.headerView?.alpha = 1F
            }
            mDragTaskInitSucceed = true
            LauncherActivityInterface.INSTANCE.removeReapplyRunnable()
            // When a taskbar is present, its icon alignment animation is finished at once.
            TaskbarUtils.getTaskbarActivityContext()?.let {
                if (it.taskbarProfile?.isTaskbarPresent() == true) {
                    TaskbarUtils.getTaskbarLauncherStateController()?.finishIconAlignmentAnimation()
                }
            }
            return true

        } else {
            if (CommonSettingsValueProxy.isStackLayout()) {
                RecentsView.ADJACENT_STACK_LAYOUT_PAGE_HORIZONTAL_OFFSET[mRecentsView] = 1f
            } else {
                RecentsView.getAdjacentPageHorizontalOffsetProperty()[mRecentsView] = 1f
            }
        }
        return false
    }

    /**
     * Callback for the task load from initState. It keeps non-null single-task groups that are not
     * the quick search box; if any remain and the launcher is not in OVERVIEW, it records that
     * tasks exist, makes each task view opaque with a hidden header and pushes the page offset to
     * 1.
     */
    private fun updateTaskInfo(tasks: List<GroupTask>?) {
        val state = mLauncher.stateManager?.state
        var groupTask: ArrayList<GroupTask>? = null
        val filterResult = tasks?.filter {
            (it != null && !it.hasMultipleTasks() && !OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(it.task1)) }
        if (filterResult != null) {
            groupTask = ArrayList<GroupTask>(filterResult)
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateTaskInfo, taskSize=${groupTask?.size}, mRequestLoadId=$mRequestLoadId, state=$state")
        }
        if (groupTask != null && !groupTask.isEmpty() && state != LauncherState.OVERVIEW) {
            mHasRecentTask = true
            for (i in 0 until mRecentsView.taskViewCount) {
                val taskView = mRecentsView.getTaskViewAt(i) as? OplusTaskViewImpl
                taskView?.alpha = 1F
                taskView?.headerView?.alpha = 0F
            }
            mLauncher.stateManager?.let {
                if (it.state != LauncherState.OVERVIEW) {
                    if (CommonSettingsValueProxy.isStackLayout()) {
                        RecentsView.ADJACENT_STACK_LAYOUT_PAGE_HORIZONTAL_OFFSET[mRecentsView] = 1f
                    } else {
                        RecentsView.getAdjacentPageHorizontalOffsetProperty()[mRecentsView] = 1f
                    }
                } else {
                    LogUtils.d(TAG, "State is OVERVIEW, skip to set recent view horizontal offset")
                }
            }
        }
    }

    /**
     * Same jump as endAutoExitOverview, but for a home spring started by goHomeAnimation.
     */
    fun endGoHomeRecentSpringXAnimation() {
        LogUtils.i(TAG, "endGoHomeRecentSpringXAnimation, isGoHomeAnimRunning:$isGoHomeAnimRunning")
        mRecentSpringX?.takeIf { isGoHomeAnimRunning && it.isRunning }?.also {
            recentTranXHolder.value = if (AppFeatureUtils.isTablet()) SPRING_FINAL_POSITION_TABLET else 1.0f
            it.cancel()
        }
    }

    /**
     * Builds and starts a 200 ms animation of recents content alpha to finalTaskAlpha and returns
     * it. The light-anim config delegates to RecentsLightAnimUtil, stack layout fades the task
     * views directly, and otherwise the content alpha property is animated.
     */
    private fun startRecentAlphaAnimator(finalTaskAlpha: Float): AnimatorSet {
        val config = mLauncher.stateManager.mConfig
        val builder: PendingAnimation = PendingAnimation(200L)
        if (RecentsLightAnimUtil.isLightRecentAnim(config)) {
            RecentsLightAnimUtil.alphaForRecentView(finalTaskAlpha,
                mRecentsView, builder)
        } else if (CommonSettingsValueProxy.isStackLayout()) {
            (mRecentsView as? LauncherRecentsView)?.run {
                // Any running page scroll is ended before the fade is built.
                if (!mScroller.isFinished) {
                    endScrollerAnimation()
                }
            }
            val taskViewList: MutableList<OplusTaskViewImpl> = ArrayList()
            for (i in 0 until mRecentsView.taskViewCount) {
                val taskView = mRecentsView.getTaskViewAt(i) as? OplusTaskViewImpl
                if (taskView != null) {
                    if (LogUtils.isLoggableVerbose()) {
                        LogUtils.v(TAG, "startRecentAlphaAnimator $i TaskView alpha is ${taskView.alpha}")
                    }
                    // Only cards not already transparent when the animation is built are faded;
                    // views added later are not touched.
                    if (taskView.alpha != 0F) {
                        taskViewList.add(taskView)
                    }
                }
            }
            val contentAlpha = RecentsViewAnimUtil.CONTENT_ALPHA_PROPERTY.get(mRecentsView)
            // Starts from the current content alpha; each card gets the animated value, and the
            // property itself is written once at the end so it matches the cards.
            val va = ValueAnimator.ofFloat(contentAlpha, finalTaskAlpha)
            // 只对当前可见的 TaskView 做透明度动画
            va.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val alpha = animation.animatedValue as Float
                    taskViewList.forEach { it.alpha = alpha }
                }
            })
            va.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                    RecentsViewAnimUtil.CONTENT_ALPHA_PROPERTY.setValue(mRecentsView, finalTaskAlpha)
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }
            })
            va.interpolator = config.getInterpolator(
                9, Interpolators.AGGRESSIVE_EASE_IN_OUT)
            builder.add(va)

        } else {
            builder.setFloat(mRecentsView, RecentsViewAnimUtil.CONTENT_ALPHA_PROPERTY,
                finalTaskAlpha, config.getInterpolator(9,
                    Interpolators.AGGRESSIVE_EASE_IN_OUT))
        }
        val animatorSet = builder.buildAnim()
        animatorSet.start()
        return animatorSet
    }

    /**
     * Toward recents with assistant swipe-up support, the drag-layer alpha start becomes the
     * overview end alpha when not on a tablet or expanded foldable, the overlay is shown, overlay
     * blur is available and not disabled, and dynamic blur is unavailable or the overlay has zero
     * alpha; otherwise it is 1. Toward home it is 1, and a nonzero blur start drops to 0 in NORMAL
     * without a folder or stack.
     */
    private fun updateAnimationParamsIfNeed(toRecents: Boolean) {
        LogUtils.i(TAG, "updateAnimationParamsIfNeed, toRecents:$toRecents")
        if (toRecents) {
            if (OverlayUtils.isSupportAssistantSwipeUp()) {
                val workspace = mLauncher.workspace
                val overlayType = mLauncher.overlayManager
                val isZeroAlphaOverlay = if (overlayType is LauncherCallbacksImp) overlayType.isZeroAlphaOverlay else false
                if (!ScreenUtils.isTablet() && !ScreenUtils.isFoldScreenExpanded() && mIsOverlayShow && workspace != null && workspace.isOverlayBlurAvailable && !workspace.isOverlayBlurDisabled && (PlatformLevelUtils.isDynamicBlurUnavailable(mLauncher) || isZeroAlphaOverlay)) {
                    LogUtils.i(TAG, "draglayerAlphaStart adjust to END.")
                    draglayerAlphaStart = draglayerAlphaEnd
                } else {
                    draglayerAlphaStart = BACKGROUND_ALPHA_ANIM_TO_HOME_VALUE
                }
            }
        } else {
            draglayerAlphaStart = BACKGROUND_ALPHA_ANIM_TO_HOME_VALUE
            if (mLauncher.isInState(LauncherState.NORMAL) && mWallPaperBlurStart != 0f && !Folder.isFolderOpened(mLauncher) && !Stack.isStackOpened(mLauncher)) {
                setWallPaperBlurStart(0f)
            }
        }
    }

    companion object {
        private const val BACKGROUND_ALPHA_ANIM_TO_HOME_VALUE = 1.0f
        private const val BACKGROUND_ALPHA_ANIM_TO_RECENTS_VALUE = 0.0f
        private const val BACKGROUND_SCALE_SIZE = 0.85f
        private const val COMPUTE_MIN_FRACTION = 0.001f
        private const val DEFAULT_DRAG_STIFFNESS = 600f
        private const val DEFAULT_FLING_STIFFNESS = 200f

        /**
         * Values returned by checkSwitchMode.
         */
        private const val FLAG_SWITCH_TO_HOME = 0
        private const val FLAG_SWITCH_TO_APP = 1
        private const val FLAG_SWITCH_TO_OVERVIEW = 2

        /**
         * checkSwitchMode thresholds: downward speed, upward travel as a negative fraction of
         * height, and horizontal travel as a fraction of width.
         */
        private const val GO_OTHER_ACTION_SPEED_Y_BOTTOM = 0.3f
        private const val GO_OVERVIEW_Y_THRESHOLD = -0.1f
        private const val GO_QUICK_SWITCH_TRANSX_FRACTION = 0.15f
        private const val GRID_ANIM_INIT_DAMPINGRATIO = 1.15F
        private const val GRID_ANIM_INIT_STIFFNESS = 280F
        private const val LIGHT_OVERVIEW_STIFFNESS = 987f
        /**
         * Vertical travel that counts as a full drag, as a fraction of recents height.
         */
        private const val MAX_SCROLL_FRACTION = 0.8f
        /**
         * OFFSET_DEFAULT scales horizontal travel into offset units and is also the initial
         * offset, clamped between OFFSET_MINI and OFFSET_MOST.
         */
        private const val OFFSET_DEFAULT = 1.0f
        private const val OFFSET_MINI = 0.5f
        private const val OFFSET_MOST = 1.2f
        private const val OOS_ENHANCE_FLING_STIFFNESS = 400f
        private const val OOS_MID_FLING_STIFFNESS = 300f
        private const val OPEN_SF_TIMEOUT = 1000
        /**
         * Home-side offset on tablets; other devices use 1.
         */
        private const val SPRING_FINAL_POSITION_TABLET = 1.5f
        private const val SPRING_MINI_CHANGE_DEFAULT = 0.01f
        private const val SPRING_MINI_CHANGE_SMALL_X = 0.00001f
        private const val SPRING_MINI_CHANGE_SMALL_Y = 0.00001f
        /**
         * Offset below which recentTranXHolder starts the overview extras.
         */
        private const val START_ANIM_THRESHOLD = 0.3F

        private const val SWIPE_UP_DIRECTION = 0
        private const val SWIPE_DOWN_DIRECTION = 1
        private const val SWIPE_LEFT_DIRECTION = 3
        private const val SWIPE_RIGHT_DIRECTION = 4

        /**
         * Inclusive tilt range in which isAllowSwitchToAppByTiltAngle allows the app switch.
         */
        private const val SWITCH_TO_APP_TILT_ANGLE_MIN_THRESHOLD = 90.0
        private const val SWITCH_TO_APP_TILT_ANGLE_MAX_THRESHOLD = 110.0

        private const val S_TO_MS = 1000
        private const val TASK_CARD_FULL_SCREEN_SCALE = 1.73F
        /**
         * Card scale at zero and at full vertical travel.
         */
        private const val TASK_CARD_MAX_SCALE = 1.58f
        private const val TASK_CARD_MINI_SCALE = 0.95f
        private const val TASK_PEEK_OFFSET = 0.5f
        private const val TRIGGER_APP_TO_HOME_END_RECENT_PAGE_OFFSET_THRESHOLD = 0.66f

        /**
         * Cubic curve from (0,0) to (1,1) with control points (0.41, 0.96) and (0.94, 0.96): it
         * rises steeply and then flattens, so most of the card shrink happens early in the drag.
         */
        private val DRAG_SCALE_PATH = PathInterpolator(0.41f, 0.96f, 0.94f, 0.96f)
    }

}
