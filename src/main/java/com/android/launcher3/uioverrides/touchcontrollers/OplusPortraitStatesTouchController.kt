/*
 * Routes vertical swipes on the launcher either between the home, overview and all-apps states or
 * to a browser overlay that scrolls over the home screen. On ACTION_DOWN,
 * onControllerInterceptTouchEvent decides whether this controller may take the gesture at all and
 * records whether the touch began in an icon-fallen edge strip. canInterceptTouch adds further
 * vetoes before deferring to the base controller. When BrowserFeatureFlags.enabled is set,
 * onDragStart caches the launcher's browser overlay callbacks in a field. While that field is
 * non-null, onDrag and onDragEnd send the scroll to the overlay instead of the state animation,
 * and onDragEnd clears the field again.
 */
package com.android.launcher3.uioverrides.touchcontrollers

import logformat.FloatHashCombiner

import debuglog.DebugLogger

import android.app.Dialog
import android.os.RemoteException
import android.view.MotionEvent

import com.android.common.config.AnimationConstant
import com.android.common.config.DebugLog2
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.ScreenUtils
import com.android.common.util.ExceptionLogger2
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher.guide.DrawerGuideManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.pageindicators.PageIndicatorPressFeedbackHelper
import com.android.launcher.settings.LauncherIconFallenFragment
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.R
import com.android.launcher3.allapps.OplusAllAppsTransitionController
import com.android.launcher3.allapps.OplusExitDrawerCanBeBlockedUtils
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.states.StateAnimationConfig
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.uioverrides.states.BackgroundAppState
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.util.animation.OverlayCpuBoostManager
import com.android.quickstep.util.animation.SpringAnimConstants
import com.heytap.browser.client.BrowserLauncherClient
import com.heytap.browser.strategy.BrowserOverlayStrategyType
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.TraceHelper
import com.oplus.quickstep.gesture.helper.FastGestureHelper
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil

import browserscroll.BrowserScrollState
import browser.BrowserFeatureFlags
import browserlauncher.BrowserLauncherCycleCallbacks
import browserservice.BrowserServiceHolder

/**
 * Adds overlay scrolling, icon-fallen edge handling and custom all-apps interpolators on top of
 * PortraitStatesTouchController, whose mLauncher, mDetector, mCurrentAnimation, mToState and
 * mStartState it reads.
 */
open class OplusPortraitStatesTouchController(launcher: Launcher) : PortraitStatesTouchController(launcher) {
    /**
     * Non-null only between a browser-mode onDragStart that found callbacks on the overlay manager
     * and the next browser-mode onDragEnd. Its presence is what sends onDrag and onDragEnd down
     * the overlay path.
     */
    private var mBrowserLauncherCycleCallbacksImp: BrowserLauncherCycleCallbacks? = null
    /**
     * Recomputed on every ACTION_DOWN and kept for the rest of that gesture, so every later event
     * of a gesture that began in an edge strip is refused.
     */
    private var mIsIconFall: Boolean = false
    /**
     * Width in pixels of each side strip, measured from the left and right edges, that counts as
     * the icon-fallen area.
     */
    private var mTricFallenIconsThreshold: Float = 0f

    init {
        this.mIsIconFall = LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE
        // getDimensionPixelOffset truncates the dimension to whole pixels before it is stored as a
        // float for comparison with touch x.
        this.mTricFallenIconsThreshold = mLauncher.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_tric_distance_drawer_mode).toFloat()
    }

    /**
     * Ends or cuts short a running app-close transition before an all-apps drag takes over, and
     * restores the page indicator if a closing animation had hidden it. Only onDragStart calls it,
     * and only for drags that enter or leave all apps.
     */
    private fun cancelBlurAnimContinueBlock() {
        val transitionManager: QuickstepTransitionManager = (mLauncher as com.android.launcher.Launcher).appTransitionManager
        val isAppCloseAsyncAnimRunning = transitionManager.isAppCloseAsyncAnimRunning()
        val isAppClosingAnim = OplusAnimManager.getAnimController().isClosingAnimAndAnimClosed()
        FloatHashCombiner.logFlags("cancelBluAnimContinueBlock onDrag start to all apps isAppCloseAsyncAnimRunning =  ", isAppCloseAsyncAnimRunning, ", isAppClosingAnim=", isAppClosingAnim, TAG)
        // If the async close animation is still running and the IndicatorEntry close animation is
        // not, only floating views matching mask 8388608 are closed. In every other case the app
        // transition is ended first, and then views matching mask 256 are closed.
        if (isAppCloseAsyncAnimRunning && !IndicatorEntry.isBreenoCloseAnimRunning()) {
            AbstractFloatingView.closeOpenViews(mLauncher, false, 8388608)
        } else {
            transitionManager.endAppTransition(SpringAnimConstants.ReasonEndTransition.ENTER_OR_EXIT_ALL_APPS, false, null)
            AbstractFloatingView.closeOpenViews(mLauncher, false, 256)
        }
        if (isAppClosingAnim) {
            // The mirror scale is reset to 1 even when the page indicator checks below return
            // early.
            this.mLauncher.getDepthController().updateMirrorScaleValue(1.0f)
            val pageIndicator = this.mLauncher.getWorkspace().getPageIndicator()
            if (pageIndicator == null || pageIndicator.getAnimationImpl() == null) {
                return
            }
            val allAppsController = this.mLauncher.getAllAppsController()
            // Alpha is restored only when the drawer is fully collapsed, no drawer guide is
            // showing and the IndicatorEntry close animation is not running, so none of those can
            // be overridden mid-display.
            if (allAppsController != null && (allAppsController is OplusAllAppsTransitionController) && allAppsController.isAllAppsCollapsed() && !DrawerGuideManager.isShowGuide() && !IndicatorEntry.isBreenoCloseAnimRunning()) {
                pageIndicator.getAnimationImpl().setAlphaWithoutAnim(1.0f, 128)
            }
            // The scale is reset only for drags that started from NORMAL on an expanded foldable
            // or a tablet.
            if (this.mFromState == LauncherState.NORMAL && (ScreenUtils.isFoldScreenExpanded() || ScreenUtils.isTablet())) {
                pageIndicator.getAnimationImpl().setScaleWithoutAnim(1.0f, 128)
            }
        }
    }

    /**
     * Reads the user's icon-fallen switch from shared preferences, falling back to the same
     * default that init uses.
     */
    private fun isIconFallenEnabled(launcher: Launcher): Boolean {
        val isEnableIconFallen = LauncherSharedPrefs.getBoolean(launcher, "sp_key_icon_fallen_switch", LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE)
        return isEnableIconFallen
    }

    /**
     * Returns true when the touch lies within the threshold of either side edge of the drag layer.
     * For example, with threshold 100 and width 1080, x = 50 or x = 1000 gives true (1000 > 980),
     * while x = 500 gives false.
     */
    private fun isTouchOnIconFallenArea(launcher: Launcher, downX: Float): Boolean {
        val threshold = this.mTricFallenIconsThreshold
        if (downX >= threshold) {
            val dragLayer = launcher.dragLayer
            val temp = dragLayer.width
            if (downX <= temp - threshold) {
                return false
            }
            return true
        }
        return true
    }

    /**
     * Each veto returns false before the base controller is consulted. The checks cover the
     * overview peek, all-task dismissal, a specific edgeFlags combination, a just-started app, a
     * starting assistant, touches above the drawer while it exits, and landscape on small screens.
     */
    override fun canInterceptTouch(ev: MotionEvent): Boolean {
        if (RecentsViewAnimUtil.overviewPeeking) {
            LogUtils.i(TAG, "canInterceptTouch: getOverviewPeeking")
            return false
        }
        if (RecentsViewAnimUtil.allTaskDismissRunning) {
            LogUtils.i(TAG, "canInterceptTouch: allTaskDismissRunning is true")
            return false
        }
        // The gesture is refused only when bit 256 and bit 8388608 of edgeFlags are both set;
        // either bit alone does not veto.
        val launcherIsNotResumed = (ev.edgeFlags and 256) != 0
        val gestureIsAnimating = (ev.edgeFlags and 8388608) != 0
        if (launcherIsNotResumed && gestureIsAnimating) {
            LogUtils.i(TAG, "canInterceptTouch: launcher is not resumed but gesture animation is running")
            return false
        }
        if (FastGestureHelper.isJustStartApp()) {
            LogUtils.i(TAG, "canInterceptTouch: isJustStartApp")
            return false
        }
        if (NavigationController.INSTANCE.get().isStartingAssistant(ev)) {
            LogUtils.i(TAG, "canInterceptTouch : isAssistantModeActivating")
            return false
        }
        // While a state animation exists and the drawer is exiting, a touch above the drawer's
        // current top is refused. For example, with shift range 2000 and progress 0.4 the
        // threshold is 800, so a touch at y = 500 returns false and a touch at y = 900 falls
        // through.
        if (this.mCurrentAnimation != null) {
            val controller = this.mLauncher.getAllAppsController()
            if (OplusExitDrawerCanBeBlockedUtils.isDrawerExiting(this.mLauncher)) {
                val touchY = ev.getY()
                val range = controller.getShiftRange().toFloat()
                val threshold = range * controller.getProgress()
                if (touchY < threshold) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "canInterceptTouch : unNeedPortraitIntercept = true")
                    }
                    return false
                }
            }
        }
        val service = OplusBaseTouchInteractionService.getInstance()
        if (service != null) {
            val deviceState = service.mDeviceState
            // A missing device state counts as rotation 0, so the landscape veto below is skipped.
            val displayRotation = deviceState?.displayRotation ?: 0
            // Rotation values 1 and 3 are the two quarter-turn orientations, which the log message
            // treats as landscape. Large displays are still allowed through.
            if (displayRotation == 1 || displayRotation == 3) {
                if (!ScreenUtils.hasLargeDisplayFeatures()) {
                    LogUtils.i(TAG, "canInterceptTouch: won't support goto AllApps from launcher when device is landscape for small screen")
                    return false
                }
            }
        }
        return super.canInterceptTouch(ev)
    }

    /**
     * Does nothing when no state animation exists. Otherwise it asks the controller to
     * force-finish, which the controller may skip if nothing is pending.
     */
    fun cancelCurrentAnimation() {
        val controller = this.mCurrentAnimation
        if (controller != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "cancelCurrentAnimation")
            }
            controller.forceFinishIfNeed()
        }
    }

    /**
     * Settles an in-progress drag by running the normal drag-end logic with the smallest positive
     * float as velocity, so the fling is effectively zero. It then jumps the animation player to
     * its end.
     */
    fun cancelDragAnim() {
        if ((this.mCurrentAnimation != null) && this.mCurrentAnimation.getAnimationPlayer() != null) {
            onDragEnd(Float.MIN_VALUE)
            // The safe calls are needed because onDragEnd may clear or replace mCurrentAnimation.
            this.mCurrentAnimation?.getAnimationPlayer()?.end()
        }
    }

    /**
     * Resets state only when the detector is dragging or settling but no drag start has been
     * recorded, so an active drag is never cleared from here.
     */
    override fun clearStateIfNeed() {
        DebugLogger.appendAndLog(TAG, StringBuilder("isDraggingOrSettling = ").append(mDetector.isDraggingOrSettling()).append(", isDragStart = "), isDragStart)
        if (mDetector.isDraggingOrSettling() && !isDragStart) {
            clearState()
        }
    }

    override fun doOnDragEndFinally(animationPlaybackController: AnimatorPlaybackController, targetState: LauncherState) {
        super.doOnDragEndFinally(animationPlaybackController, targetState)
    }

    /**
     * Builds the return-to-home config from the base one. Slots 3, 16, 13 and 18 get reversed
     * curves, so the return traces its forward curve backwards. Slots 1 and 4 become linear,
     * whereas the forward animation uses the scale curve for them.
     */
    override fun getAllAppsToNormalAnimation(): StateAnimationConfig {
        val config = super.getAllAppsToNormalAnimation()
        val allAppsScrim = AnimationConstant.WORKSPACE_FADE_TO_ALL_APPS
        config.setInterpolator(3, Interpolators.reverse(allAppsScrim))
        config.setInterpolator(16, Interpolators.reverse(allAppsScrim))
        config.setInterpolator(13, Interpolators.reverse(AnimationConstant.INTERPOLATOR_ALL_APPS_SCALE))
        val linear = Interpolators.LINEAR
        config.setInterpolator(1, linear)
        config.setInterpolator(4, linear)
        config.setInterpolator(18, Interpolators.reverse(AnimationConstant.SEARCH_TO_ALL_APPS))
        return config
    }

    /**
     * Overrides the interpolators for slots 1, 3, 4, 10, 13, 16, 17 and 18 of the base config.
     * Slots 1, 4, 13 and 17 share the all-apps scale curve, and 3 and 16 share the workspace fade
     * curve.
     */
    override fun getNormalToAllAppsAnimation(): StateAnimationConfig {
        val config = super.getNormalToAllAppsAnimation()
        val scaleInter = AnimationConstant.INTERPOLATOR_ALL_APPS_SCALE
        config.setInterpolator(1, scaleInter)
        val allAppsScrim = AnimationConstant.WORKSPACE_FADE_TO_ALL_APPS
        config.setInterpolator(3, allAppsScrim)
        config.setInterpolator(16, allAppsScrim)
        config.setInterpolator(4, scaleInter)
        config.setInterpolator(13, scaleInter)
        config.setInterpolator(10, AnimationConstant.INTERPOLATOR_ALL_APPS_FADE)
        config.setInterpolator(17, scaleInter)
        config.setInterpolator(18, Interpolators.reverse(AnimationConstant.COUI_MOVE_EASE_INTERPOLATOR))
        return config
    }

    /**
     * OVERVIEW always resolves to NORMAL, regardless of direction. A positive drag from NORMAL
     * reaches ALL_APPS only in drawer mode and otherwise stays on NORMAL. All other cases use the
     * base rule.
     */
    override fun getTargetState(fromState: LauncherState, isDragTowardPositive: Boolean): LauncherState {
        if (fromState == LauncherState.OVERVIEW) {
            return LauncherState.NORMAL
        }
        if (fromState == LauncherState.NORMAL && isDragTowardPositive) {
            if (LauncherModeManager.getInstance().isInDrawerMode()) {
                return LauncherState.ALL_APPS
            }
            return LauncherState.NORMAL
        }
        return super.getTargetState(fromState, isDragTowardPositive)
    }

    /**
     * In browser mode this always returns true, even when the client is null, so the base state
     * animation never sees the movement.
     */
    override fun onDrag(displacement: Float, ev: MotionEvent): Boolean {
        val mBrowserLauncherCycleCallbacksImp = this.mBrowserLauncherCycleCallbacksImp
        if (BrowserFeatureFlags.enabled && mBrowserLauncherCycleCallbacksImp != null) {
            // Converts the displacement to a fraction of workspace height with the sign flipped.
            // For example, -300 over a height of 2000 gives 0.15.
            val scrollPercent = -1 * (displacement / this.mLauncher.getWorkspace().getMeasuredHeight())
            val scrollClientImp = mBrowserLauncherCycleCallbacksImp.client
            if (scrollClientImp != null) {
                scrollClientImp.overlayStrategy.onScrollProgress(scrollPercent)
                // Scroll forwarding happens only while the client is both connected and
                // mid-scroll; otherwise the two flags are just logged.
                if (scrollClientImp.isConnected2() && scrollClientImp.isScrolling) {
                    // If the overlay is already active, the scroll is ended with zero velocity
                    // instead of being forwarded, and then openAlphaOverlay(4) is called.
                    if (scrollClientImp.overlayActive) {
                        LogUtils.i("BrowserLauncherClient", "endScroll")
                        scrollClientImp.clearPendingOverlayStartScroll()
                        // The connected and scrolling checks are repeated here after
                        // clearPendingOverlayStartScroll.
                        if (scrollClientImp.isConnected2() && scrollClientImp.isScrolling) {
                            try {
                                // isScrolling is cleared before the remote call, so a
                                // RemoteException still leaves the client marked as not scrolling.
                                scrollClientImp.isScrolling = false
                                scrollClientImp.blankView.setScrolling(false)
                                val holder: BrowserServiceHolder? = scrollClientImp.overlayConnection
                                if (holder != null) {
                                    val overlayBrowser = holder.overlayBrowser
                                    if (overlayBrowser != null) {
                                        overlayBrowser.endScrollWithVelocity(0.0f)
                                    }
                                }
                                OverlayCpuBoostManager.stopAssistantScroll(false)
                            } catch (e: RemoteException) {
                                ExceptionLogger2.logException("endScroll exception, message:", e, "BrowserLauncherClient")
                            }
                        } else {
                            LogUtils.w("BrowserLauncherClient", "endScroll but isConnect: " + scrollClientImp.isConnected2())
                        }
                        scrollClientImp.openAlphaOverlay(4)
                        LogUtils.i("BrowserLauncherClient", "onScroll,endScroll and hideOverlay with CLOSE_BROWSER_NEWS_MENU")
                    } else {
                        try {
                            val holder = scrollClientImp.overlayConnection
                            if (holder != null) {
                                val overlayBrowser = holder.overlayBrowser
                                if (overlayBrowser != null) {
                                    overlayBrowser.onScroll(scrollPercent)
                                }
                            }
                        } catch (e: RemoteException) {
                            ExceptionLogger2.logException("setScroll exception, message:", e, "BrowserLauncherClient")
                        }
                    }
                } else {
                    FloatHashCombiner.logFlags("setScroll but isConnect: ", scrollClientImp.isConnected2(), " mIsScrolling: ", scrollClientImp.isScrolling, "BrowserLauncherClient")
                }
            }
            return true
        }
        return super.onDrag(displacement, ev)
    }

    /**
     * In browser mode this finishes the overlay scroll with the real fling velocity, then drops
     * the cached callbacks and clears controller state without calling the base drag end. The next
     * onDragStart therefore fetches and initializes the callbacks again.
     */
    override fun onDragEnd(velocity: Float) {
        val mBrowserLauncherCycleCallbacksImp = this.mBrowserLauncherCycleCallbacksImp
        if (BrowserFeatureFlags.enabled && mBrowserLauncherCycleCallbacksImp != null) {
            DebugLog2.logFlag("endScrollWithVelocity mClient not null:", "BrowserLauncherClient-BrowserLauncherCycleCallbacksImp", mBrowserLauncherCycleCallbacksImp.client != null)
            val traceToken = TraceHelper.beginSection("BrowserLauncherCycleCallbacksImp-endScrollWithVelocity")
            val scrollClientImp = mBrowserLauncherCycleCallbacksImp.client
            if (scrollClientImp != null) {
                val mBlankView = scrollClientImp.blankView
                LogUtils.i("BrowserLauncherClient", "endScrollWithVelocity velocity: $velocity")
                scrollClientImp.clearPendingOverlayStartScroll()
                val strategy = scrollClientImp.overlayStrategy
                // The strategy is told about the end even when the client is disconnected or was
                // not scrolling; only the remote end call depends on those flags.
                strategy.onScrollEnd(velocity)
                if (scrollClientImp.isConnected2()) {
                    if (scrollClientImp.isScrolling) {
                        try {
                            scrollClientImp.isScrolling = false
                            mBlankView.setScrolling(false)
                            BrowserScrollState.notifyScrollEnd()
                            val holder: BrowserServiceHolder? = scrollClientImp.overlayConnection
                            if (holder != null) {
                                val overlayBrowser = holder.overlayBrowser
                                if (overlayBrowser != null) {
                                    overlayBrowser.endScrollWithVelocity(velocity)
                                }
                            }
                            OverlayCpuBoostManager.stopAssistantScroll(false)
                        } catch (e: RemoteException) {
                            ExceptionLogger2.logException("endScrollWithVelocity exception, message:", e, "BrowserLauncherClient")
                        }
                    }
                }
            }
            // The trace section is closed even when the client is null.
            TraceHelper.endSection(traceToken)
            this.mBrowserLauncherCycleCallbacksImp = null
            clearState()
            return
        }
        super.onDragEnd(velocity)
    }

    /**
     * With the browser flag set, this prepares or starts an overlay scroll and returns without
     * calling the base onDragStart. Without the flag, it resets the page indicator, starts the
     * state drag and, for all-apps transitions, cuts short competing animations.
     */
    override fun onDragStart(start: Boolean, startDisplacement: Float) {
        if (BrowserFeatureFlags.enabled) {
            var mBrowserLauncherCycleCallbacksImp = this.mBrowserLauncherCycleCallbacksImp
            // The overlay manager is queried only when no callbacks are cached, so initialize runs
            // once per cached instance.
            if (mBrowserLauncherCycleCallbacksImp == null) {
                val mBrowserOverlayManager = this.mLauncher.getBrowserOverlayManager()
                if (mBrowserOverlayManager is BrowserLauncherCycleCallbacks) {
                    mBrowserLauncherCycleCallbacksImp = mBrowserOverlayManager as BrowserLauncherCycleCallbacks
                    this.mBrowserLauncherCycleCallbacksImp = mBrowserLauncherCycleCallbacksImp
                    mBrowserLauncherCycleCallbacksImp.initialize("ondragstart")
                }
            }
            if (mBrowserLauncherCycleCallbacksImp != null) {
                DebugLog2.logFlag("startScroll mClient not null:", "BrowserLauncherClient-BrowserLauncherCycleCallbacksImp", mBrowserLauncherCycleCallbacksImp.client != null)
                val scrollClientImp = mBrowserLauncherCycleCallbacksImp.client
                if (scrollClientImp != null) {
                    val traceToken = TraceHelper.beginSection("BrowserLauncherCycleCallbacksImp-startScroll")
                    // The scroll is started against the created launcher activity from the
                    // tracker, not mLauncher. If that lookup is null, no scroll starts.
                    val launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as com.android.launcher.Launcher?
                    val mBrowserNewsDialogOfd: Dialog? = scrollClientImp.browserNewsDialog
                    if (mBrowserNewsDialogOfd == null || !mBrowserNewsDialogOfd.isShowing()) {
                        // A kept-alive strategy with browserProcess above zero hides the overlay
                        // instead of starting a new scroll.
                        if (scrollClientImp.browserProcess > 0.0f && scrollClientImp.overlayStrategy.getType() == BrowserOverlayStrategyType.KEEP_ALIVE) {
                            val processNow = scrollClientImp.browserProcess
                            LogUtils.e("BrowserLauncherClient", "startScroll, not startScroll has mBrowserProcess:$processNow")
                            scrollClientImp.hideOverlay(6, true)
                        } else {
                            val stateManager = launcher?.getStateManager()
                            val currentStayState = stateManager?.state
                            // Identity comparison with OVERVIEW skips the scroll while the
                            // launcher sits in overview.
                            if (currentStayState === LauncherState.OVERVIEW) {
                                LogUtils.e("BrowserLauncherClient", "startScroll, go to OVERVIEW, not startScroll")
                            } else if (launcher != null) {
                                if (BrowserFeatureFlags.enabled) {
                                    scrollClientImp.refreshStrategyIfNeeded("startScroll")
                                }
                                if (LogUtils.isLoggableInfo()) {
                                    val connected = scrollClientImp.isConnected2()
                                    val strategyType = scrollClientImp.overlayStrategy.getType()
                                    LogUtils.i("BrowserLauncherClient", "startScroll, notify strategy, isConnected=$connected, strategy=$strategyType")
                                }
                                // The strategy is notified before startScroll, matching the order
                                // used at scroll end, where the strategy hears first.
                                scrollClientImp.overlayStrategy.onScrollStart()
                                scrollClientImp.startScroll(launcher, false)
                            }
                        }
                    } else {
                        LogUtils.e("BrowserLauncherClient", "startScroll, Dialog is showing, not startScroll")
                    }
                    TraceHelper.endSection(traceToken)
                } else {
                    LogUtils.e("BrowserLauncherClient-BrowserLauncherCycleCallbacksImp", "mClient is null, reinit mClient")
                    // A new client is created only here, so the next drag start can use it, but
                    // this drag does not scroll.
                    if (mBrowserLauncherCycleCallbacksImp.client == null) {
                        mBrowserLauncherCycleCallbacksImp.client = BrowserLauncherClient()
                    }
                }
            } else {
                LogUtils.w(TAG, "mBrowserLauncherCycleCallbacksImp object init failed")
            }
            return
        }
        val workspace = this.mLauncher.getWorkspace()
        val pageIndicator = workspace.getPageIndicator()
        if (pageIndicator != null) {
            // Any page-indicator press animation is cancelled before the drag begins. The scale is
            // forced back to 1 only when the drawer is fully collapsed.
            val pressFeedbackHelper: PageIndicatorPressFeedbackHelper? = pageIndicator.getPressFeedbackHelper()
            if (pressFeedbackHelper != null) {
                pressFeedbackHelper.cancelPressAnimation()
                val allAppsController = this.mLauncher.getAllAppsController()
                if (allAppsController != null && (allAppsController is OplusAllAppsTransitionController) && allAppsController.isAllAppsCollapsed()) {
                    pageIndicator.setScaleY(1.0f)
                    pageIndicator.setScaleX(1.0f)
                }
            }
        }
        // The all-apps check below runs after super.onDragStart, so it reads mToState and
        // mStartState as they stand once the base drag start has run.
        super.onDragStart(start, startDisplacement)
        val mStateManager = this.mLauncher.getStateManager()
        val currentState = mStateManager.getCurrentStableState()
        // A BACKGROUND_APP state counts as all apps when it reports that its previous state was
        // all apps.
        val isAllAppFromBackgroundState = (currentState === LauncherState.BACKGROUND_APP) && (currentState is BackgroundAppState) && currentState.getIsLastStateAllApps()
        val inAllAppsState = currentState === LauncherState.ALL_APPS || isAllAppFromBackgroundState
        // Runs for drags toward ALL_APPS, for drags from ALL_APPS to NORMAL, and for drags toward
        // NORMAL while all apps is effectively showing.
        if (this.mToState === LauncherState.ALL_APPS || (this.mStartState === LauncherState.ALL_APPS && this.mToState === LauncherState.NORMAL) || (this.mToState === LauncherState.NORMAL && inAllAppsState)) {
            cancelBlurAnimContinueBlock()
            if (TaskbarUtils.getTaskbarLauncherStateController() != null) {
                TaskbarUtils.getTaskbarLauncherStateController()?.finishIconAlignmentAnimation()
                val launcher = this.mLauncher
                if (launcher is com.android.launcher.Launcher) {
                    val mWorkspaceScrim = launcher.workspaceScrim
                    // Relayout of the workspace scrim happens only when a taskbar state controller
                    // exists and the launcher is the subclass that exposes the scrim.
                    mWorkspaceScrim.requestLayout()
                }
            }
        }
    }

    /**
     * Decides, before any drag logic, whether this controller may see the event at all. A null
     * event is refused.
     */
    override fun onControllerInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return false
        }
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Outside drawer mode with the browser flag off, every gesture is refused at
            // ACTION_DOWN.
            if (!LauncherModeManager.getInstance().isInDrawerMode() && !BrowserFeatureFlags.enabled) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onControllerInterceptTouchEvent, not in drawer mode, ignore ACTION_DOWN.")
                }
                return false
            }
            val launcher = this.mLauncher
            val enableIconFall = isIconFallenEnabled(launcher)
            // Edge strips count only while the user switch is on. The result stays in effect until
            // the next ACTION_DOWN.
            this.mIsIconFall = enableIconFall && isTouchOnIconFallenArea(launcher, ev.getX())
            if (this.mIsIconFall && LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "is IconFallen")
            }
            // Raw points are used only when the drag layer is scaled while the root view is not
            val rootView = this.mLauncher.getRootView()
            var useRawPoint = false
            // If the root view's scale is not exactly 1, or the drag layer is missing, raw points
            // stay off.
            if (rootView != null && rootView.getScaleX() == 1.0f) {
                val dragLayer = this.mLauncher.getDragLayer()
                if (dragLayer != null) {
                    val scaleX = dragLayer.scaleX
                    useRawPoint = scaleX != 1.0f
                }
            }
            mDetector.setUseRawPoint(useRawPoint)
        }
        // This check also runs for move and up events, so a gesture that began in an edge strip is
        // refused throughout.
        if (this.mIsIconFall) {
            LogUtils.i(TAG, "onControllerInterceptTouchEvent: mIsIconFall")
            return false
        }
        val callbacks = this.mLauncher.getOverlayManager()
        // While the launcher's overlay callbacks report scrolling, the touch is left to that
        // scroll.
        if (callbacks is LauncherCallbacksImp) {
            val scrolling: Boolean = callbacks.isScrolling
            if (scrolling) {
                LogUtils.i(TAG, "onControllerInterceptTouchEvent: isScrolling")
                return false
            }
        }
        return super.onControllerInterceptTouchEvent(ev)
    }

    companion object {
        const val TAG: String = "OplusPortraitStatesTouchController"
    }
}
