/*
 * Computes where overview task cards sit and how far a swipe must travel, and picks the launcher
 * state to show when a recents gesture ends, is cancelled or is started from the home screen. The
 * one-argument calculateTaskSize reads the current rotation from the recents view and passes it to
 * the four-argument version. That version uses grid math on tablets; elsewhere it sums margins
 * from resources, calls calculateTaskSizeInternal and stores the result in tmpTaskRect together
 * with its rotation and time. Grid sizing goes to external when it is an available
 * IGridActivityInterface. oplusSwitchToRecentsIfVisible closes overlays, stops drag and spring
 * animations, then moves the launcher to OVERVIEW, setting animation flags through an animator
 * listener.
 */
package com.android.quickstep

import android.animation.Animator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.SystemClock
import android.os.Trace
import android.view.Gravity
import android.view.Surface
import android.view.View

import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.ScreenUtils
import com.android.keyguardservice.ScreenLockState
import com.android.keyguardservice.ScreenLockStateMonitor
import com.android.launcher.Launcher
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.R
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.pullup.PullUpSearchTouchController
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.uioverrides.states.OverviewState
import com.android.launcher3.uioverrides.touchcontrollers.OplusPortraitStatesTouchController
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.DisplayController.NavigationMode
import com.android.overlay.OverlayUtils
import com.android.quickstep.GestureState.GestureEndTarget
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.statistics.RecentStatisticsRecorder
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.recents.ProgressSpringAnimator
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.IActivityInterface
import com.oplus.quickstep.layout.grid.IGridActivityInterface
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm

import browserlauncher.BrowserLauncherCycleCallbacks

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Passes its constructor arguments straight to BaseActivityInterface; STATE_TYPE and ACTIVITY_TYPE
 * tie the state manager's states to the activity that owns them.
 */
abstract class OplusBaseActivityInterface<STATE_TYPE : BaseState<STATE_TYPE>, ACTIVITY_TYPE : StatefulActivity<STATE_TYPE>>(rotationSupportedByActivity: Boolean, overviewState: STATE_TYPE, backgroundState: STATE_TYPE) : BaseActivityInterface<STATE_TYPE, ACTIVITY_TYPE>(rotationSupportedByActivity, overviewState, backgroundState) {
    companion object {
        /**
         * Divisor for the swipe-up length: a 2400 px tall profile gives 2400 / 4 = 600 px.
         */
        private const val BASE_COEFFICIENT_DEFAULT = 4f
        /**
         * Used in landscape without large display features: a 1080 x 2400 profile gives min(1080,
         * 2400) / 5 = 216 px.
         */
        private const val BASE_COEFFICIENT_LANDSCAPE = 5f
        /**
         * Used in stack layout or on tablets: 2400 / 5 = 480 px, a shorter swipe than the default.
         */
        private const val BASE_COEFFICIENT_STACKED = 5f
        private const val TAG = "OplusBaseActivityInterface"
        /**
         * Milliseconds; a cached task rect younger than this, measured with
         * SystemClock.uptimeMillis, is returned without recomputing.
         */
        private const val TMP_TASK_RECT_REUSE_TIMEOUT = 16
    }

    /**
     * When this is an IGridActivityInterface whose isAvailable() is true, both grid size
     * calculations are routed to it with this interface as the first argument; otherwise the base
     * class computes them.
     */
    var external: IActivityInterface? = null
    /**
     * Guards the debug dump in calculateTaskSize so it prints once until resetCalculateLogState
     * clears it.
     */
    private var mCalculateLogShown = false
    /**
     * Last non-tablet task rect from calculateTaskSize; read for fast reuse within the timeout and
     * as the fallback when a new rect falls off screen.
     */
    private val tmpTaskRect: Rect = Rect()
    /**
     * Starts at -1; the first call still recomputes because tmpTaskRect is empty then.
     */
    private var lastTmpTaskRectUpdateTime: Long = -1
    /**
     * Rotation tmpTaskRect was computed for; -1 matches none of the Surface.ROTATION_* values, so
     * the cache cannot be reused before the first store.
     */
    private var rvRotation = -1

    /**
     * Bottom margin of the actions bar for the current navigation mode, including `overview_actions_height`.
     */
    private fun getOplusOverviewActionsHeight(context: Context): Int {
        val resources = context.resources
        // Navigation mode chooses the bottom shift, and stack layout with three-button navigation
        // also swaps in the taller stack actions height; the two values are summed.
        val isThreeButtonNav = DisplayController.getNavigationMode(context) == NavigationMode.THREE_BUTTONS
        val shiftHeight =
            if (isThreeButtonNav) {
                resources.getDimensionPixelSize(R.dimen.overview_actions_bottom_margin_three_button)
            } else {
                resources.getDimensionPixelSize(R.dimen.oplus_overview_actions_bottom_margin_gesture)
            }
        val actionsHeight =
            if (CommonSettingsValueProxy.isStackLayout() && isThreeButtonNav) {
                resources.getDimensionPixelSize(R.dimen.overview_actions_height_for_stack)
            } else {
                resources.getDimensionPixelSize(R.dimen.overview_actions_height)
            }
        return actionsHeight + shiftHeight
    }

    /**
     * True only when the current state is ALL_APPS, the gesture ends at HOME and the activity is
     * the Launcher subclass, and the gesture either began in ALL_APPS or began in NORMAL with
     * mClickSamePackage set.
     */
    private fun isAllAppsMode(
        startState: STATE_TYPE?,
        state: STATE_TYPE?,
        endTarget: GestureEndTarget?,
        activity: ACTIVITY_TYPE?
    ): Boolean {
        return if (state == LauncherState.ALL_APPS && endTarget == GestureEndTarget.HOME && activity is Launcher) {
            startState == LauncherState.ALL_APPS || startState == LauncherState.NORMAL && activity.mClickSamePackage
        } else {
            false
        }
    }

    /**
     * Without the grid config the cached rect must be non-empty and taller than wide (100 x 200
     * passes, 200 x 100 fails); with the grid config it need only be non-empty.
     */
    private val isTmpTaskRectValid: Boolean
        get() {
            val oplusRecentsFull = OplusGridRecentsConfig.isEnable()
            return if (!oplusRecentsFull) {
                !(tmpTaskRect.height() <= tmpTaskRect.width() || tmpTaskRect.isEmpty)
            } else {
                !tmpTaskRect.isEmpty
            }
        }

    /**
     * Delegates to external only when it is an IGridActivityInterface that reports itself
     * available, so external may be left null.
     */
    override fun calculateGridSize(dp: DeviceProfile, outRect: Rect) {
        val iActivityInterface = external as? IGridActivityInterface
        if (iActivityInterface != null && iActivityInterface.isAvailable()) {
            iActivityInterface.calculateGridSize(this, dp, outRect)
        } else {
            super.calculateGridSize(dp, outRect)
        }
    }

    /**
     * Same delegation rule as calculateGridSize, also passing the orientation handler.
     */
    override fun calculateGridTaskSize(
        context: Context, dp: DeviceProfile, outRect: Rect,
        orientedState: PagedOrientationHandler
    ) {
        val iActivityInterface = external as? IGridActivityInterface
        if (iActivityInterface != null && iActivityInterface.isAvailable()) {
            iActivityInterface.calculateGridTaskSize(this, context, dp, outRect, orientedState)
        } else {
            super.calculateGridTaskSize(context, dp, outRect, orientedState)
        }
    }

    /**
     * Chooses which activity tracker supplies the recents view. Once the service's overview
     * observer is initialized, it uses the home tracker when home and overview are the same
     * component and the RecentsActivity tracker otherwise. Without the service or before that
     * initialization it falls back to the home tracker.
     */
    override fun calculateTaskSize(context: Context, dp: DeviceProfile, outRect: Rect) {
        val service = OplusBaseTouchInteractionService.getInstance()
        var activity: BaseDraggingActivity?
        activity = if (service != null && service.isOverviewComponentObserverInitialized()) {
            val instance = OplusBaseTouchInteractionService.getInstance()
            if (instance != null) {
                val mOverviewComponentObserver = instance.mOverviewComponentObserver
                if (mOverviewComponentObserver != null && mOverviewComponentObserver.isHomeAndOverviewSame) {
                    com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity
                } else {
                    com.android.quickstep.RecentsActivity.ACTIVITY_TRACKER.createdActivity
                }
            } else {
                com.android.quickstep.RecentsActivity.ACTIVITY_TRACKER.createdActivity
            }
        } else {
            com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity
        }
        val oplusRecentsViewImpl =
            if (activity != null) activity.getOverviewPanel<OplusRecentsViewImpl<*, *>>() else null
        val handler = oplusRecentsViewImpl?.mOrientationHandler
        val mRotation = if (activity != null && oplusRecentsViewImpl != null && handler != null) {
            // Fetching the most up to date rotation from the recents view orientation handler
            handler.rotation
        } else {
            // Defaulting to portrait mode if the activity is not available
            Surface.ROTATION_0
        }
        // The rotation from the orientation handler, or ROTATION_0 when no recents view is found,
        // decides the cache match and the landscape margins in the four-argument overload.
        calculateTaskSize(context, dp, outRect, mRotation)
    }

    /**
     * Fills outRect with the task rect and returns the swipe length. With a vertical bar layout
     * and button navigation it is the gap between the card and the screen edge on the bar side:
     * the left edge in seascape, otherwise widthPx - outRect.right (2400 - 2000 = 400). Otherwise
     * it is the profile height divided by a coefficient.
     */
    override fun getOplusSwipeUpDestinationAndLength(
        dp: DeviceProfile,
        context: Context,
        outRect: Rect,
        orientationHandler: PagedOrientationHandler,
        rotation: Int
    ): Int {
        // The three-argument overload takes its rotation from the recents view; the rotation
        // parameter here only changes the coefficient and the height used below.
        calculateTaskSize(context, dp, outRect)
        return if (dp.config().isVerticalBarLayout
            && DisplayController.getNavigationMode(context) != NavigationMode.NO_BUTTON) {
            if (dp.config().isSeascape) {
                outRect.left
            } else {
                dp.config().widthPx - outRect.right
            }
        } else {
            var coefficient: Float
            if (CommonSettingsValueProxy.isStackLayout() || AppFeatureUtils.isTablet()) {
                coefficient = BASE_COEFFICIENT_STACKED
            } else {
                coefficient = BASE_COEFFICIENT_DEFAULT
            }

            var mDeviceProfileHeight: Int
            // Large display devices skip the landscape case and keep heightPx with the stacked or
            // default coefficient.
            if (!ScreenUtils.hasLargeDisplayFeatures()
                && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            ) {
                // Landscape: use the shorter screen edge
                mDeviceProfileHeight = Math.min(dp.config().heightPx, dp.config().widthPx)
                coefficient = BASE_COEFFICIENT_LANDSCAPE
            } else {
                mDeviceProfileHeight = dp.config().heightPx
            }
            (mDeviceProfileHeight / coefficient).toInt()
        }
    }

    /**
     * Kept beside the property so JVM callers can call a method named isLauncherVisible; the
     * property getter is renamed to isLauncherVisibleProp, which keeps the two from clashing at
     * the same JVM signature.
     */
    fun isLauncherVisible(): Boolean = isLauncherVisible

    @get:JvmName("isLauncherVisibleProp")
    val isLauncherVisible: Boolean
        get() {
            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity
            val overviewPanel = launcher?.getOverviewPanel<View>()
            val isRecentsAnimRunning =
                overviewPanel is OplusRecentsViewImpl<*, *> && overviewPanel.isRecentsAnimRunning()
            // && binds tighter than ||, so a started launcher that was never resumed still counts
            // as visible while a recents animation is running.
            return if (launcher == null || !launcher.isStarted || !launcher.hasBeenResumed() && !isRecentsAnimRunning) {
                LogUtils.i("", TAG, "isLauncherVisible: launcher null, return.")
                false
            } else {
                true
            }
        }

    /**
     * True only when the overlay manager is a LauncherCallbacksImp that reports it is scrolling;
     * any other manager type gives false.
     */
    fun isOverlayScrolling(launcher: com.android.launcher3.Launcher): Boolean {
        val manager = launcher.overlayManager
        return if (manager is LauncherCallbacksImp && manager.isScrolling) {
            true
        } else {
            false
        }
    }

    /**
     * The unchecked cast lets LauncherState.OVERVIEW pass as the generic STATE_TYPE.
     */
    @Suppress("UNCHECKED_CAST")
    fun onSwipeUpToRecentsComplete() {
        val launcher = getCreatedActivity()
        if (launcher == null) {
            return
        }
        val curState = launcher.stateManager.getState()
        LogUtils.i("", TAG, "onSwipeUpToRecentsComplete: current state is $curState")
        // Leaving BACKGROUND_APP means the gesture finished over an app, so OVERVIEW is applied
        // without animation; any other state is reapplied as it is.
        if (curState === LauncherState.BACKGROUND_APP) {
            launcher.stateManager.goToState(LauncherState.OVERVIEW as STATE_TYPE, false)
        } else {
            launcher.stateManager.reapplyState()
        }
    }

    /**
     * Steps run in order and the first match returns: the all-apps case, then the drawer-mode
     * check, then the BACKGROUND_APP restore. After these, startState is normally the target, and
     * the lock-screen case keeps the current state.
     */
    override fun onTransitionCancelled(activityVisible: Boolean, endTarget: GestureEndTarget?, forceNotChangeState: Boolean) {
        val activity = getCreatedActivity()
        if (activity == null) {
            return
        }
        // restState is the state the gesture started from and may be replaced below; state is what
        // the state manager shows now.
        var startState = activity.stateManager.restState
        var state = activity.stateManager.getState()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                ("onTransitionCancelled(), visible=" + activityVisible
                        + ", endTarget=" + (endTarget?.name ?: "null")
                        + ", force=" + forceNotChangeState
                        + ", startState=" + startState
                        + ", state=" + state)
            )
        }
        // Here the current ALL_APPS state is reapplied without animation instead of restoring
        // startState.
        if (isAllAppsMode(startState, state, endTarget, activity)) {
            activity.stateManager.goToState(state, false);
            LogUtils.d(TAG, "onTransitionCancelled(),  Special scenarios in this ALL_APPS mode ");
            return;
        }
        // With the interrupt spring feature, a gesture aimed anywhere but LAST_TASK takes its
        // target state from the end target. This applies unless both the current and the start
        // state are NORMAL, or forceNotChangeState is set.
        if (endTarget != null && endTarget !== GestureEndTarget.LAST_TASK && !forceNotChangeState && AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            if (state !== LauncherState.NORMAL || startState !== LauncherState.NORMAL) {
                startState = stateFromGestureEndTarget(endTarget);
            }
        }
        // In drawer mode, skip this when the state is all apps or was reached from all apps.
        if (!LauncherModeManager.getInstance().isInDrawerMode() || (state !== LauncherState.ALL_APPS && !(state is OverviewState && state.isLastStateAllApps))) {
            // Reached only outside drawer mode, or when neither the state nor an overview state's
            // last state is ALL_APPS. It sends a Launcher that started in ALL_APPS back to NORMAL
            // on LAST_TASK, HOME or split screen.
            if (startState == LauncherState.ALL_APPS && activity is Launcher &&
                (endTarget === GestureEndTarget.LAST_TASK ||
                        endTarget === GestureEndTarget.HOME ||
                        (activity as Launcher).isInSplitScreenMode())
            ) {
                (activity as Launcher).stateManager.goToState(LauncherState.NORMAL, activityVisible);
                return;
            }
        }
        // If we are already in all apps state (due to some state restoration), continue in the
        // all apps state to preserve the option to swipe down.
        if (startState === LauncherState.ALL_APPS && activity.stateManager.getState() === LauncherState.BACKGROUND_APP) {
            activity.stateManager.goToState(startState, false);
            return;
        }
        // Without panoramic support and with forceNotChangeState, a pending zoom flag is reset to
        // topWindowZoom and the current state is kept as the target.
        if (!PanoramaUtil.supportPanoramic() && forceNotChangeState) {
            if (ZoomWindowChangeObserver.startTaskFromTopWindowZoomState) {
                ZoomWindowChangeObserver.startTaskFromTopWindowZoomState = ZoomWindowChangeObserver.topWindowZoom
                startState = state;
            }
        }
        // Special scenarios in this lock screen mode
        val screenLockState: ScreenLockStateMonitor? = LauncherAppState.getInstance(activity).screenLockStateMonitor
        val curScreenLockState: ScreenLockState? = screenLockState?.getCurScreenLockState()
        val lockState: Int? = curScreenLockState?.lockState
        // The current state is kept only when returning to OVERVIEW under lock state 2; in every
        // other case startState becomes the target.
        if (startState === LauncherState.OVERVIEW && lockState != null && lockState == 2) {
            LogUtils.d(TAG, "onTransitionCancelled(),  Special scenarios in this lock screen mode $startState -> $state")
        } else {
            state = startState
        }
        activity.stateManager.goToState(state, activityVisible)
    }

    /**
     * Returns false when the launcher is missing, not started, or not resumed and isMultiClose is
     * false. It also returns false when recents has no task views, the launcher lacks window focus
     * and the state is not already OVERVIEW. Otherwise it starts the OVERVIEW transition and
     * returns true.
     */
    fun oplusSwitchToRecentsIfVisible(onPrepareCallback: Runnable? = null, isMultiClose: Boolean, onCompleteCallback: Runnable): Boolean {
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity
        // This browser overlay handling runs before the visibility check below, so it happens even
        // when the method then returns false.
        if (launcher is Launcher) {
            if ((launcher as Launcher).isBrowserNewsVisible()) {
                val overlayManager = (launcher as Launcher).browserOverlayManager
                if (overlayManager is BrowserLauncherCycleCallbacks) {
                    overlayManager.closeNews(4)
                }
            } else {
                val overlayManager = (launcher as Launcher).browserOverlayManager
                if (overlayManager is BrowserLauncherCycleCallbacks) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            "BrowserLauncherClient-BrowserLauncherCycleCallbacksImp",
                            "stopStartScoll mClient not null:" + (overlayManager.mClient != null)
                        )
                    }
                    val browserLauncherClient = overlayManager.mClient
                    if (browserLauncherClient != null) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d("BrowserLauncherClient", "stopStartScoll type:4")
                        }
                        // When the news view is not shown, the client is only marked active
                        // instead of closing anything.
                        browserLauncherClient.overlayActive = true
                    }
                }
            }
        }
        // && binds tighter than ||, so isMultiClose lets a started but not yet resumed launcher
        // continue.
        if (launcher == null || !launcher.isStarted() || !launcher.hasBeenResumed() && !isMultiClose) {
            LogUtils.i("", TAG, "oplusSwitchToRecentsIfVisible(), launcher null, return.")
            return false
        } else {
            val stateManager1 = launcher.getStateManager()
            val state = stateManager1?.state
            // 检测是否需要重新加载TaskView
            if (state != LauncherState.OVERVIEW) {
                val list = launcher as? BaseQuickstepLauncher
                val taskView = list?.getOverviewPanel<View>()
                var recentsView = taskView as? RecentsView<*, *>
                // Returning false here lets the caller take a path that reloads tasks instead of
                // showing an empty overview.
                if (recentsView != null && recentsView.taskViewCount == 0 && !(launcher as BaseQuickstepLauncher).hasWindowFocus()) {
                    LogUtils.i("", TAG, "oplusSwitchToRecentsIfVisible(), state=$state, taskViewCount=0, hasWindowFocus=false, return false to reload tasks")
                    return false
                }
            }
            // onPrepareCallback runs only after every early return has passed.
            onPrepareCallback?.run()
            // Animation is turned off only when the launcher is not force-invisible, the assistant
            // screen is selected and a Launcher shows it; in every other case animated stays true.
            val animated = (!launcher.isForceInvisible() && OverlayUtils.selectedGoogleAssistantScreen()
                    && launcher is Launcher && launcher.isAssistScreenShown()).not()
            LogUtils.i("", TAG, "oplusSwitchToRecentsIfVisible: animated is $animated")
            if (launcher is Launcher) {
                val pullDownDetectController = (launcher as Launcher).getPullDownDetectController()
                pullDownDetectController?.pullCancelForHomeGesture()
            }
            // The device feature flags choose how overlays close; when the assistant screen is
            // visible the close call passes false and the drag layer is dimmed to 0.8 alpha.
            if (FeatureOption.isRLMDevice && FeatureOption.isSupportRealmeHiAssistant()) {
                closeOverlay(true)
            } else if ((!FeatureOption.isExp || OverlayUtils.selectedShelfAssistantScreen()) && FeatureOption.getSAssistantAlphaAnimationVersion() >= 1) {
                if ((launcher as Launcher).isAssistantScreenVisible()) {
                    closeOverlay(false)
                    (launcher as Launcher).dragLayer.setAlpha(0.8f)
                } else {
                    closeOverlay(true)
                }
            } else {
                closeOverlay(true)
            }
            // 标记去往Recents页面
            val animCallBack: NullableAnimatorListenerAdapter = object : NullableAnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    ScreenUtils.panoramicRequestOrientationLocked()
                    FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(2, "endFlag", 7)
                    RecentsViewAnimUtil.setDeskGoRecentsAnim(true)
                    TaskStackLayoutAlgorithm.setIsTransToStackLayout(true)
                }

                override fun onAnimationEnd(animation: Animator?) {
                    onCompleteCallback.run()
                    RecentsViewAnimUtil.setDeskGoRecentsAnim(false)
                    TaskStackLayoutAlgorithm.setIsTransToStackLayout(true)
                }

                override fun onAnimationCancel(animation: Animator?) {
                    RecentsViewAnimUtil.setDeskGoRecentsAnim(false)
                }
            }
            (launcher.dragLayer?.activeController as? OplusPortraitStatesTouchController)?.let {
                it.cancelDragAnim()
            }
            (launcher.dragLayer?.activeController as? PullUpSearchTouchController)?.let {
                it.cancelDragAnim()
            }
            RecentStatisticsRecorder.updateEnterRecentRecord("0", "", -1)
            // The target state is recorded before goToState so other code can read it during the
            // transition.
            OPlusBaseState.setTargetLauncherState(LauncherState.OVERVIEW)
            // Delay the transition while quick settings or notifications are showing
            val service = OplusBaseTouchInteractionService.getInstance()
            var delayRecentsAnim: Long = 0
            if (service != null && service.isQuickSettingOrNotificationVisible()) {
                // A 200 ms delay passed to goToState while quick settings or notifications are
                // showing.
                delayRecentsAnim = 200L
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("", TAG, "oplusSwitchToRecentsIfVisible, delay")
                }
            }
            // Without animation the listener's start hook may not run, so the stack-transition
            // flag is set here directly.
            if (!animated) {
                TaskStackLayoutAlgorithm.setIsTransToStackLayout(true)
            }
            val overviewPanel = launcher.getOverviewPanel<RecentsView<*, *>>()
            overviewPanel?.let {
                val SpringCtrl = it.interruptSpringCtrl
                if (SpringCtrl != null) {
                    val adjacentPageOffsetAnimator: ProgressSpringAnimator? = SpringCtrl.adjacentPageOffsetAnimator
                    if (adjacentPageOffsetAnimator != null
                        && adjacentPageOffsetAnimator.isRunning) {
                        // A running adjacent-page spring is jumped to its end so its final offset
                        // is in place before the new transition starts.
                        it.interruptSpringCtrl.getAdjacentPageOffsetAnimator().springAnimation.skipToEnd()
                    }
                }
            }
            // Reset the adjacent page offset if it has been left at zero
            val mAdjacentPageHorizontalOffsetProperty = RecentsView.getAdjacentPageHorizontalOffsetProperty()
            // A zero offset left from an earlier gesture is reset to 1f, the value the overview
            // transition starts from.
            if (mAdjacentPageHorizontalOffsetProperty.get(overviewPanel) == 0f) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("", TAG, "oplusSwitchToRecentsIfVisible, check mAdjacentPageHorizontalOffset")
                }
                mAdjacentPageHorizontalOffsetProperty.set(overviewPanel, 1f)
            }
            launcher.stateManager
                .goToState(LauncherState.OVERVIEW, animated, delayRecentsAnim, animCallBack)
            return true
        }
    }

    /**
     * Clears the one-shot flag so the next calculateTaskSize call logs its inputs again.
     */
    override fun resetCalculateLogState() {
        mCalculateLogShown = false
    }

    /**
     * Only the Launcher subclass has appTransitionManager; for other launcher types the proxy is
     * dropped without a log.
     */
    override fun setRecentProxy(proxy: QuickstepTransitionManager.RecentTransitionProxy?) {
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity
        if (launcher == null) {
            LogUtils.d("", TAG, "setOnDeferredWorkspaceTransitionCallback, return as we get null launcher")
            return
        }
        if (launcher is Launcher) {
            (launcher as Launcher).appTransitionManager.setRecentTransitionProxy(proxy)
        }
    }

    /**
     * Writes the task rect for the given rotation into outRect. Each return path closes the trace
     * section it opened first.
     */
    override fun calculateTaskSize(context: Context, dp: DeviceProfile, outRect: Rect, rotation: Int) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OplusBaseActivityInterface#calculateTaskSize")
        if (dp.config().isTablet) {
            // Tablet path: the task dimension is scaled to fit the grid rect, capped by
            // overview_max_scale_gird, and centered in it. For example, a 1600 x 1200 grid and a
            // 1000 x 1500 task give min(1.6, 0.8) = 0.8, so an 800 x 1200 card if the cap allows.
            // This path neither reads nor writes the cache.
            val gridRect = Rect()
            calculateGridSize(dp, gridRect)

            val taskSize = getTaskDimension(context, dp)
            var modalScale = min(gridRect.width() / taskSize.x, gridRect.height() / taskSize.y)
            modalScale = min(modalScale, context.resources.getFloat(R.dimen.overview_max_scale_gird))

            Gravity.apply(
                Gravity.CENTER, (taskSize.x * modalScale).roundToInt(),
                (taskSize.y * modalScale).roundToInt(), gridRect, outRect
            )
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return
        }
        // Reuse the last task rect when asked again shortly after it was computed
        val sinceLastUpdate = SystemClock.uptimeMillis() - lastTmpTaskRectUpdateTime
        // Reuse needs a non-empty cache younger than TMP_TASK_RECT_REUSE_TIMEOUT for the same
        // rotation, outside multi-window mode and not on a fold screen.
        if (!tmpTaskRect.isEmpty && !dp.config().isMultiWindowMode && sinceLastUpdate < TMP_TASK_RECT_REUSE_TIMEOUT
            && !AppFeatureUtils.isFoldScreen() && rvRotation == rotation) {
            outRect.set(tmpTaskRect)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return
        }
        // Resources come from a fixed-density context, so dimensions do not follow the user's
        // display size setting.
        val contextDisplay = DisplayDensityUtils.getFixedDensityContext(context)
        val resources = contextDisplay.resources
        val maxScale = resources.getFloat(R.dimen.overview_max_scale)
        val deviceProfileOverview = dp.overview()
        val taskMargin = deviceProfileOverview.overviewTaskMarginPx
        val deviceConfig = dp.config()
        // Vertical bar layouts reserve no bottom row; stack layout uses a landscape or portrait
        // margin chosen by rotation; otherwise the proactive row height and its margin are added.
        val bottomMargin = if (deviceConfig.isVerticalBarLayout) {
            0
        } else {
            if (CommonSettingsValueProxy.isStackLayout()) {
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    resources.getDimensionPixelSize(R.dimen.overview_proactive_bottom_margin_for_stack_landscape)
                } else {
                    resources.getDimensionPixelSize(R.dimen.overview_proactive_row_bottom_margin_for_stack)
                }
            } else {
                resources.getDimensionPixelSize(R.dimen.overview_proactive_row_height) +
                        resources.getDimensionPixelSize(R.dimen.overview_proactive_row_bottom_margin)
            }
        }
        // Half the horizontal card spacing, passed to calculateTaskSizeInternal as the side
        // padding.
        val taskSpace: Int = resources.getDimensionPixelSize(R.dimen.color_portrait_task_card_horz_space) / 2
        val actionsHeight = getOplusOverviewActionsHeight(contextDisplay)
        val overviewTaskThumbnailTopMargin = deviceProfileOverview.overviewTaskThumbnailTopMarginPx
        // Sum of the card margin, bottom row and actions bar, passed to calculateTaskSizeInternal
        // after the thumbnail top margin.
        var topMargin = taskMargin + bottomMargin + actionsHeight
        val instance = OplusBaseTouchInteractionService.getInstance()
        // On a landscape-shaped profile with a separate overview activity, the bottom row is taken
        // back out of that sum.
        if (instance != null && instance.isOverviewComponentObserverInitialized()) {
            if (dp.config().widthPx > dp.config().heightPx) {
                val instance2 = OplusBaseTouchInteractionService.getInstance()
                if (instance2 != null) {
                    val mOverviewComponentObserver = instance2.mOverviewComponentObserver
                    if (mOverviewComponentObserver != null && !mOverviewComponentObserver.isHomeAndOverviewSame) {
                        topMargin -= bottomMargin
                    }
                }
            }
        }
        calculateTaskSizeInternal(
            contextDisplay, dp, overviewTaskThumbnailTopMargin, topMargin,
            taskSpace, maxScale, Gravity.CENTER, outRect
        )
        if (AppFeatureUtils.isSupportRecentOptimization()) {
            outRect.offset(0, resources.getDimensionPixelSize(R.dimen.overview_recent_optimization_task_card_offset))
        }
        // A newly computed rect that falls off screen is replaced by a valid cached rect of the
        // same rotation; the cache and its time are not updated on this path.
        if (isTmpTaskRectValid && !dp.config().isMultiWindowMode && rotation == rvRotation &&
            !outRect.isEmpty && !OplusTaskUtils.isRectOnScreen(dp.config().widthPx,
                dp.config().heightPx, outRect)) {
            outRect.set(tmpTaskRect)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return
        }
        // Landscape multi-window moves the card up by the page spacing.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            && dp.config().isMultiWindowMode) {
            outRect.offset(0, -resources.getDimensionPixelSize(R.dimen.color_recents_page_spacing))
        }
        if (!mCalculateLogShown) {
            mCalculateLogShown = true
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "", TAG, "calculateTaskSize(), outRect=" + outRect.toShortString()
                        + ", " + dp.toShortString()
                        + ", taskMargin=" + taskMargin
                        + ", proactiveRowAndMargin=" + bottomMargin
                        + ", horizontalPadding=" + taskSpace
                        + ", overviewActionsHeight = " + actionsHeight
                        + ", overviewTaskThumbnailTopMarginPx = " + overviewTaskThumbnailTopMargin
                )
            }
        }
        // Only rects that reach this point are cached, stamped with their rotation and time for
        // the reuse check above.
        tmpTaskRect.set(outRect)
        rvRotation = rotation
        lastTmpTaskRectUpdateTime = SystemClock.uptimeMillis()
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }
}
