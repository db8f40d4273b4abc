package com.oplus.quickstep.gesture

import android.app.ActivityManager.RunningTaskInfo
import android.os.Bundle
import android.os.Debug
import android.os.Trace
import com.android.common.util.AppFeatureUtils
import com.android.common.util.CallerLogUtils
import com.android.common.util.DebugLogUtils
import com.android.common.util.LauncherAnimConfig
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.RemoteAnimInterrupter
import com.android.launcher3.capsule.CapsuleManager
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.InputConsumer
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.DynamicAnimation
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.SwipeToAssistantScreenHelper
import com.oplus.quickstep.utils.SystemBarHelper
import com.oplus.systemui.shared.system.RemoteAnimationUtil

abstract class OplusBaseSwipeUpHandler<T, Q, S>(
    gestureState: GestureState?,
    runningTask: RunningTaskInfo?,
    taskAnimationManager: TaskAnimationManager?,
    inputConsumer: InputConsumer?,
    predictiveBackToHome: Boolean,
    isTrackingBackEvents: Boolean,
    isSwipeUpEvent: Boolean
) : AbsSwipeUpHandler<T, Q, S>(
    gestureState,
    runningTask,
    taskAnimationManager,
    inputConsumer,
    predictiveBackToHome,
    isTrackingBackEvents,
    isSwipeUpEvent
), OplusRecentsViewImpl.OnApplyLoadPlanListener where T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S> {
    private var isStatusBarHidden = false

    private var hasAppOpeningAnim = false

    private var shouldHideClient = false
    protected val TAG = "OplusBaseSwipeUpHandler#" + this.hashCode()

    open var recentsAnimatoinCancelled = false

    protected var isScreenshotCapturedCompleted = false

    open var isInterceptByHomeKeyPressed = false

    @Volatile
    open var goBackToHomeIfPossible = false

    private var isLastTaskViewOpenHideTarget = false

    internal var mAppToHomeAnimRecord: AnimationRecord? = null

    internal fun sendIconSurfaceToAssistantScreen() {
        LogUtils.i("", TAG, "sendIconSurfaceToAssistantScreen()")
        val unfilteredApps = mRemoteTargetHandles?.get(0)?.transformParams?.targetSet?.unfilteredApps
        val iconLeash = if (unfilteredApps != null) {
            RemoteAnimationUtil.getIconLeash(unfilteredApps)
        } else {
            null
        }
        // An invalid leash is sent as null, so the overlay gets either a usable surface or
        // nothing.
        val notFloatIconTarget = iconLeash?.takeIf { it.isValid }
        val bundle = Bundle()
        bundle.putObject("viewLeash", notFloatIconTarget)
        val launcherCallback =
            (mActivity as? Launcher)?.overlayManager as? LauncherCallbacksImp
        launcherCallback?.onRecentsAnimationSurfaceSave(bundle)
        // Ending the window animation and the launcher transition waits for the assistant screen
        // helper, so both run after it calls back, not here.
        SwipeToAssistantScreenHelper.getInstance().setDeferredCallback {
            this.endRunningWindowAnim(
                mGestureState.endTarget == GestureState.GestureEndTarget.HOME
            )
            endLauncherTransitionController()
        }
    }

    private var closingTarget: RemoteAnimationTargetCompat? = null
    private var windowCropProgress = 0f

    @Volatile
    private var mIsNotifyHideZoomWindow = false

    private fun setControlViewInvisible() {
        (mRecentsView as? OplusRecentsViewImpl)?.setControlViewInvisibleWithAnimation(2)
        (mRecentsView as? OplusRecentsViewImpl)?.setControlViewInvisibleWithAnimation(1)
    }

    private fun setClipRatioForBreakAnim(recentView: RecentsView<*, *>?) {
        val recentsView = getRecentsView()
        // The break animation clip ratio applies only in portrait; any other orientation resets it
        // to 0 so an old ratio is not reused.
        if (recentsView?.mOrientationHandler != PagedOrientationHandler.PORTRAIT) {
            recentView?.runningTaskView?.thumbnail?.mVerticalClipRatioForBreakAnim = 0f
            return
        }
        val currentVisibleClip = mRemoteTargetHandles?.get(0)?.taskViewSimulator
            ?.takeIf { !it.needHideSurface }?.adjustedWindowClipRect
        val realWindowRect = mRemoteTargetHandles?.get(0)?.taskViewSimulator
            ?.takeIf { !it.needHideSurface }?.realWindowRect
        // Ratio is the extra height of the visible clip over the real window, relative to the real
        // window. For example, a clip of 1200 px over a 1000 px window gives 0.2. It falls back to
        // 0 when the surface is to be hidden or either rect is missing or empty, which also keeps
        // the division off a zero height.
        recentView?.runningTaskView?.thumbnail?.mVerticalClipRatioForBreakAnim =
            if (currentVisibleClip != null && realWindowRect != null && !currentVisibleClip.isEmpty && !realWindowRect.isEmpty) {
                (currentVisibleClip.height()
                        - realWindowRect.height()).toFloat() / realWindowRect.height()
            } else 0f
    }

    private fun setWindowCropProgress(value: Float) {
        windowCropProgress = value
        RemoteAnimInterrupter.getInstance().setSwipeSceneAnimaProgress(value)
    }

    private fun shouldSkipDeferAnimation(endTarget: GestureState.GestureEndTarget): Boolean {
        // Skips the deferred animation only when the multi-tap menu is supported and the gesture
        // came from the menu key, and then only if home was pressed or a go-home request meets a
        // RECENTS end target; the && binds tighter than ||, so goBackToHomeIfPossible counts only
        // with RECENTS.
        return AppFeatureUtils.isSupportMultiTapMenu() && transitionFromMenuKey && (isInterceptByHomeKeyPressed || goBackToHomeIfPossible && endTarget == GestureState.GestureEndTarget.RECENTS)
    }

    internal fun snapToNewPage(newPage: Int) {
        Trace.traceBegin(8L, "$TAG#snapToNewPage($newPage)")
        val recentsView = mRecentsView as? OplusRecentsViewImpl
        if (recentsView != null) {
            recentsView.mScroller.setInterpolator(Interpolators.TOUCH_DEFAULT_SECOND_TASK_INTERPOLATOR)
            // Snaps over 350 ms with the second-task interpolator set on the shared scroller
            // before the snap starts.
            recentsView.snapToPage(newPage, 350, recentsView.mScroller)
            val taskView = recentsView.getPageAt(newPage) as? TaskView
            if (taskView != null) {
                // Only a TaskView page has its properties reset; other page types are left as they
                // are.
                recentsView.resetTaskViewPropertyToNormal(taskView)
            }
        }
        Trace.traceEnd(8L)
    }

    private fun startWallpaperAnimation(type: String, skipIfSameState: Boolean = false) {
        if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) {
            LogUtils.d(TAG, "startWallpaperAnimation fail, system animation is disabled")
            return
        }
        if (mActivity is com.android.launcher.Launcher && LauncherAnimConfig.isNewWallPaperAnimationEnable()) {
            val depthController = (mActivity as com.android.launcher.Launcher).depthController
            // With skipIfSameState, an animation is skipped when the wallpaper scale is already
            // 1.0.
            if (skipIfSameState && depthController.currentWallpaperScale == 1.0f) {
                LogUtils.d("", TAG, "Skip wallpaper anim.")
            } else {
                depthController.startWallpaperAnimation(false, type)
            }
        }
    }

    /**
     * Whether the app on screen is still showing its open animation without touch interaction,
     * so the launch may be injected; also tells the transition manager the result.
     */
    private fun supportAppLaunchCanInject(): Boolean {
        val animState = OplusAnimManager.getAnimController().animState
        val isReverseOpenMode = animState == AnimationController.AnimationState.REVERSE_OPEN
                || animState == AnimationController.AnimationState.MULTI_OPEN
                || animState == AnimationController.AnimationState.MULTI_REVERSE_OPEN
        val runningAppProgress = mAppToHomeAnimRecord?.animatorSet?.rectFSpringAnim
        val appOpenAnimRecord =
            (mActivity as? com.android.launcher.Launcher)?.appTransitionManager?.appOpenAnimRecord
        val runningTaskAppAnimInfo = appOpenAnimRecord?.animatorSet?.rectFSpringAnim
        // Injection needs a reverse or multi open state plus one of two records past 0.98 window
        // progress: the app-to-home record reversing back to open, or an app open record that did
        // not start from a task view. A missing open progress counts as 0, which never passes.
        val appLaunchInject = isReverseOpenMode &&
                ((runningAppProgress != null && runningAppProgress.isReverseToOpen
                        && runningAppProgress.openingWindowProgress > 0.98f)
                        || (appOpenAnimRecord != null && !appOpenAnimRecord.mIsTaskView
                        && (runningTaskAppAnimInfo?.openingWindowProgress ?: 0.0f) > 0.98f))
        (mActivity as? com.android.launcher.Launcher)?.appTransitionManager?.setPanoramicDragAreaNeedInject(
            appLaunchInject
        )
        return appLaunchInject
    }

    private fun switchWindowToTaskViewIfNeed() {
        if (!AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning()) {
            LogUtils.i(TAG, "switchWindowToTaskViewIfNeed fail, noAppSwipeToAppContinuationRunning")
            return
        }
        // Swapping the live surface for the task view before its screenshot exists would show an
        // empty thumbnail, so this waits for capture.
        if (!isScreenshotCapturedCompleted) {
            LogUtils.i(TAG, "switchWindowToTaskViewIfNeed fail, is no ScreenshotCapturedCompleted")
            return
        }
        // The current surface is hidden first, then the stable alpha lock is released and the
        // running task view is shown.
        hideCurrentSurface()
        (mRecentsView?.runningTaskView as? OplusTaskViewImpl)?.setLockStableAlpha(false)
        mRecentsView?.setRunningTaskHidden(false)
    }

    private fun setLastTaskViewOpenHideTarget(newValue: Boolean) {
        isLastTaskViewOpenHideTarget = newValue
        if (LogUtils.isLoggableInfo()) {
            DebugLogUtils.i("change isLastTaskViewOpenHideTarget ", TAG, newValue)
        }
    }

    private fun setNotifyHideZoomWindow(newValue: Boolean) {
        // Repeated writes of the same value return early, so only real changes are logged with
        // their callers.
        if (mIsNotifyHideZoomWindow == newValue) {
            return
        }
        if (LogUtils.isLoggableInfo()) {
            CallerLogUtils.i(
                Debug.getCallers(3), TAG,
                "setNotifyHideZoomWindow last state:"
                        + mIsNotifyHideZoomWindow
                        + ", update state:"
                        + newValue + ", callers:"
            )
        }
        mIsNotifyHideZoomWindow = newValue
    }

    private fun setStatusBarHiddenIfNeed(progress: Float) {
        val displayRotation: Int = mDeviceState.displayRotation
        // Hides the status bar once per handler, only in rotations other than 1 and 3, after
        // progress reaches 0.7, and not for menu-key transitions or cancelled recents animations.
        // The flag is set only when the launcher is in BACKGROUND_APP, so a later call can still
        // hide it.
        if (!isStatusBarHidden && !transitionFromMenuKey
            && displayRotation != 1
            && displayRotation != 3 && !(progress < 0.7f)
            && !recentsAnimatoinCancelled
        ) {
            if (mActivity?.stateManager?.state == LauncherState.BACKGROUND_APP) {
                isStatusBarHidden = true
                SystemBarHelper.notifyStatusBarHidden(true)
            }
            LogUtils.i(
                "RapidReaction",
                TAG,
                "setStatusBarHiddenIfNeed: progress = $progress"
            )
        }
    }

    private fun tryHideClientUI(animate: Boolean, isIntercept: Boolean) {
        // When intercepted, the client stays visible unless the assistant alpha animation is
        // supported, the task is opaque and the capsule is not in break-merge state.
        if (isIntercept && !(LauncherAnimConfig.isSupportSwipeUpAssistantAlphaAnima()
                    && !runningTaskIsTranslucent() && !CapsuleManager.getCapsuleAnimState()
                .isBreakMergeState)
        ) {
            return
        }
        if (mClientAnimProxy == null || !shouldHideClient) {
            return
        }
        // Cleared before the alpha change so the client leash is faded at most once per request.
        shouldHideClient = false
        // Animates only if asked to, and only when an opening animation exists or the assistant
        // alpha animation is unsupported; otherwise the alpha drops to 0 at once.
        val needAnima =
            animate && (hasAppOpeningAnim || !LauncherAnimConfig.isSupportSwipeUpAssistantAlphaAnima())
        IntegrationRemoteAnimManager.getInstance().setClientAppLeashAlpha(0f, needAnima)
    }

    private fun updateGestureState(type: Int, newState: Boolean) {
        if (mGestureState !is OplusGestureState) {
            return
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "updateGestureState: type = $type, newState = $newState"
            )
        }
        // Type 0 updates floating window support and type 1 updates split screen mode; other types
        // are ignored. Nothing happens unless the gesture state is an OplusGestureState.
        when (type) {
            0 -> {
                (mGestureState as OplusGestureState).setSupportFloatingWindow(newState)
            }
            1 -> {
                (mGestureState as OplusGestureState).setInSplitScreenMode(newState)
            }
            else -> {}
        }
    }

    companion object {
        private fun setupLauncherUiAfterSwipeUpToRecentsAnimationLambda222(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            // Remote targets are cleaned up before the input consumer proxy is destroyed.
            handler.mRecentsView?.cleanupRemoteTargets()
            handler.mInputConsumerProxy.destroy()
        }

        private fun superOnRecentsAnimationStartLambda72(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            handler.startInterceptingTouchesForGesture()
        }

        /**
         * The end velocity is ignored; the given factor is returned unchanged.
         */
        private fun startLauncherTransitionAnimationLambda238(endAnimationFactors: Float, endVelocity: Float): Float {
            return endAnimationFactors
        }

        private fun setSearchBoxAnimLambda277(
            handler: OplusBaseSwipeUpHandler<*, *, *>,
            searchBoxApplier: SurfaceTransactionApplier,
            damp: DynamicAnimation<*>,
            scale: Float,
            percent: Float
        ) {
            // Surface alpha follows scale through mapRange(scale, 1, 0). With no closing target
            // the transaction is given a null leash.
            val alphaValue = Utilities.mapRange(scale, 1f, 0f)
            val transaction = SurfaceTransaction()
            transaction.forSurface(handler.closingTarget?.leash).setAlpha(alphaValue)
            searchBoxApplier.scheduleApply(transaction)
        }
    }
}
