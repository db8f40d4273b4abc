package com.oplus.quickstep.gesture

import android.graphics.PointF
import android.os.Bundle
import android.view.animation.Interpolator
import com.android.common.util.AppFeatureUtils
import com.android.launcher.powersave.BackKeyRunnable
import com.android.launcher3.Launcher
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.TopTaskTracker
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.quickstep.utils.FingerPrintUtils
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.utils.shouldInterruptAppOpenToRecents
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstGestureContext
import com.oplus.remoteanim.OtherAppsRemoteAnimationProxy
import kotlin.math.abs
import kotlin.math.max

abstract class OplusBaseSwipeUpHandler<
        T : StatefulActivity<S>,
        Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>,
        S : BaseState<S>
> : AbsSwipeUpHandler<T,Q,S>() , OplusRecentsViewImpl.OnApplyLoadPlanListener {

    @JvmField
    protected val TAG = "OplusBaseSwipeUpHandler#${hashCode()}"

    private var isInterceptByHomeKeyPressed = false

    @JvmField
    protected var mBreakOpenAnimRecord: AnimationRecord? = null

    /**
     * The fold flag, placeholder tasks, spring scroller attachment and assistant-screen decision
     * are all set before super.onGestureStarted. The later steps, such as the interrupt manager
     * and the recents view reset, run after the base class has started the gesture.
     */
    override fun onGestureStarted(isLikelyToStartNewTask: Boolean, isForceToHome: Boolean) {
        mFoldStateHasChanged = false;
        //update placeholderTasks
        var placeholderTasks: Array<out Task>? = null
        if(mRecentsView is OplusRecentsViewImpl) {
            if(mIsSwipeForStagedSplit) {
                // For a staged split swipe, placeholders are built only when split task ids are
                // present. Otherwise they stay null.
                placeholderTasks = TopTaskTracker.INSTANCE.get(mContext).runningSplitTaskIds?.let { splitTaskIds ->
                    mGestureState?.runningTask?.getPlaceholderTasks(splitTaskIds)
                }
            }else {
                placeholderTasks = mGestureState?.runningTask?.placeholderTasks
            }
        }
        (mRecentsView as? OplusRecentsViewImpl)?.let { oplusRecentsView ->
            oplusRecentsView.onGestureStarted(placeholderTasks, mWasLauncherAlreadyVisible)
            oplusRecentsView.setGestureStart(true)
            if (CommonSettingsValueProxy.isStackLayout()) {
                TaskStackLayoutAlgorithm.setIsTransToStackLayout(AppFeatureUtils.enableTaskViewInterruptSpringAnim()
                        && transitionFromMenuKey)
            }
        }
        isTaskbarStashedOnGestureStarted = TaskbarStateUtils.isTaskbarStashed()
        val taskWindowSpringScrollerController =
            mTaskAnimationManager.taskWindowSpringScrollerController

        // Asynchronous spring scrolling is used only when no open animation is running and the
        // feature flag allows it.
        val asyncSpringScroll =
            isOpenAnimNotRunning() && AppFeatureUtils.enableTaskWindowAsyncSpringScroll()

        taskWindowSpringScrollerController.attach(
            this,
            mBreakOpenAnimRecord,
            asyncSpringScroll,
            mDeviceState.isButtonNavMode
        )
        mTaskWindowSpringScrollController = taskWindowSpringScrollerController

        var toAssistantScreen = false
        val simulateUpSlide = (mGestureState as? OplusGestureState)?.isSimulateUpSlide() == true
        mActivity?.let {
            val systemDisAnim = AppLaunchAnimSpeedHandler.isSystemDisableAnimation()
            val isAssistantScreenClosing = it is Launcher
                    && it.overlayManager.overlayClosing()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "AssistantScreen is closing: $isAssistantScreenClosing"
                )
            }
            // Going to the assistant screen requires that the gesture is not a simulated up-slide,
            // the screen is visible and not closing, and either animations are disabled
            // system-wide or the overlay is not scrolling.
            toAssistantScreen = !simulateUpSlide && it is com.android.launcher.Launcher
                    && it.isAssistantScreenVisible
                    && ((systemDisAnim) || !it.isOverlayScrolling)
                    && !isAssistantScreenClosing
        }
        mToAssistantScreen = toAssistantScreen
        if (mToAssistantScreen) {
            LogUtils.i(TAG, "onGestureStarted toAssistantScreen set to true")
        }
        super.onGestureStarted(isLikelyToStartNewTask, isForceToHome)

        //notify load overview recent animation
        if(TaskViewCommonUtils.canGoBackToTaskView(mActivity)) {
            OtherAppsRemoteAnimationProxy.onRecentsAnimationStart(Bundle().apply {
                putBoolean("key_gesture_start", true)
            })
        }
        FingerPrintUtils.hideFingerPrintIcon(mContext,mDeviceState)
        isWindowFirstMove = true;
        val launcher = mActivity as? com.android.launcher.Launcher

        launcher?.pullDownDetectController?.pullCancelForHomeGesture()

        launcher?.integrationUIManager?.onGestureStarted(isForceToHome)
        OplusExecutors.BACKGROUND_EXECUTOR.execute(BackKeyRunnable(this, 7))
        val slideUpInterruptManager = SlideUpInterruptManager.getInterruptHelper()
        // The recents animation is treated as running if either the gesture state or the task
        // animation manager reports it.
        slideUpInterruptManager.onGestureStarted(TileCardFirstGestureContext.from(this),
            mContinuingLastGesture, mGestureState.isRecentsAnimationRunning || mTaskAnimationManager?.isRecentsAnimationRunning == true)


        (mRecentsView as? OplusRecentsViewImpl)?.let {
            it.cancelGestureToRecentAnimation()
            if (OplusGridRecentsConfig.isEnable()) {
                it.endGridAnimOfBackgroundToOverview()
                it.setGridProgress(0f)
            }
            it.setOnApplyLoadPlanListener(this)
            // The absolute scroll X is reset only for a fresh gesture with no interrupted app-open
            // and no pending apply data.
            if(!mContinuingLastGesture && !shouldInterruptAppOpenToRecents(this) && !isNonPendingApplyData) {
                it.updateUseAbsoluteScrollX(false)
            }
            it.recentInterruptSpringCtrl.onGestureStarted(this)
        }
        isSwipeUpFromJustExitZoomTask = (recentsView as? OplusRecentsViewImpl)?.isJustTaskExitingZoom == true
    }

    @JvmField
    internal var alreadyDrawFirst = false
    @JvmField
    internal var isWindowFirstMove = false
    private var mFoldStateHasChanged = false
    private var isTaskbarStashedOnGestureStarted = false
    private var hasNotifyWindowDodge = false
    @Volatile
    private var mIsNotifyHideZoomWindow = false
    private var isPassedSwipeThresholdToHome = false
    private var isScreenshotCapturedCompleted = false
    private var isSwipeUpFromJustExitZoomTask = false
    private var mToAssistantScreen = false
    private var previousDisplacement = 0f

    override fun setScreenshotCapturedCompleted() {
        isScreenshotCapturedCompleted = true
        switchWindowToTaskViewIfNeed()
    }

    /**
     * Maps a raw displacement onto the shift fed to mCurrentShift. The sign is flipped so that an
     * upward swipe (negative displacement) gives a positive shift before the transient-taskbar
     * override is applied.
     */
    override fun updateDisplacement(displacement: Float) {
        val shift = -displacement
        val overDisplacement = overrideDisplacementForTransientTaskbar(shift)
        // Fires once when the displacement goes from exactly zero to non-zero.
        // previousDisplacement is recorded further down, so this compares against the previous
        // call.
        if (abs(previousDisplacement) == 0f && abs(overDisplacement) != 0f) {
            //开始滑
            onDisplacementBeginMoving()
        }

        if (PanoramaUtil.supportPanoramicFold()) {
            // The dodge runnable is posted at most once per handler, with a 200 ms delay.
            // hasNotifyWindowDodge is never reset in this method.
            if((mRecentsView as? OplusRecentsViewImpl)?.let {
                    return@let it.isAllowGoingToRecentByTiltAngle &&
                    overDisplacement > 200 &&
                    !hasNotifyWindowDodge &&
                    mIsNotifyHideZoomWindow
                } == true) {
                OplusExecutors.UI_HELPER_EXECUTOR.handler
                    .postDelayed(FlexibleWindowReflectManager.floatWindowDodgeRunnable, 200L)
                hasNotifyWindowDodge = true
            }
        }

        previousDisplacement = overDisplacement
        // Compares the raw shift, not the taskbar-adjusted value, against the three-finger home
        // threshold.
        isPassedSwipeThresholdToHome = shift > mThreeFingerSwipeToHomeThreshold
        var dragLengthFactor = 0f
        // Past mTransitionDragLength * mDragLengthFactor the shift is clamped to
        // dragLengthFactorMaxPullback. The mTransitionDragLength > 0 check keeps a zero or
        // negative length from taking this branch.
        if (overDisplacement > mTransitionDragLength * mDragLengthFactor
            && mTransitionDragLength > 0) {
            dragLengthFactor = dragLengthFactorMaxPullback
        } else {
            val amount = max(overDisplacement, 0f)
            // With a zero drag length the factor stays 0 instead of dividing by zero. A negative
            // overDisplacement is already floored to 0 above.
            if (mTransitionDragLength != 0) {
                dragLengthFactor = amount / mTransitionDragLength
            }
            // Between the start pullback factor and mDragLengthFactor the linear factor is eased
            // with DEACCEL into the range [start, max] pullback. For example, start 1.0, max 1.2
            // and an eased percentage of 0.5 give 0.1 + 1.0 = 1.1.
            if (dragLengthFactor > dragLengthFactorStartPullback) {
                val percentage = Utilities.getValidProgress(
                        dragLengthFactor,
                        dragLengthFactorStartPullback,
                        mDragLengthFactor
                )
                val interpolatedPercentage = Interpolators.DEACCEL.getInterpolation(percentage)
                // Pull back between the start and max pullback factors.
                dragLengthFactor = (dragLengthFactorMaxPullback - dragLengthFactorStartPullback) *
                        interpolatedPercentage + dragLengthFactorStartPullback
            }
        }

        // A non-finite factor is only logged and never pushed to mCurrentShift, so the shown shift
        // keeps its last value for this event.
        if (dragLengthFactor.isInfinite() || dragLengthFactor.isNaN()) {
            LogUtils.e(TAG,
                "updateDisplacement err. shift is:$dragLengthFactor!dragLengthFactorStartPullback:$dragLengthFactorStartPullback, " +
                        "dragLengthFactorMaxPullback:$dragLengthFactorMaxPullback, dragLengthFactorStartPullback:$dragLengthFactorStartPullback, " +
                        "TransitionDragLength:$mTransitionDragLength," +
                        " DragLengthFactor:$mDragLengthFactor"
            )
        } else {
            // The spring scroller may consume the shift itself. mCurrentShift is updated only when
            // it does not report true, and the value is passed with the current isDragging flag.
            if(mTaskWindowSpringScrollController?.handleUpdateDisplacementWithShift(dragLengthFactor) != true)
            mCurrentShift.updateValue(dragLengthFactor, isDragging);
        }
        // isDragging is cleared after every update, so it applies to at most one mCurrentShift
        // update.
        isDragging = false;
        // On a repeated identical factor during a two-finger swipe, the current value is re-pushed
        // with dragging true. lastShift only changes when the factor changes.
        if (lastShift == dragLengthFactor) {
            if (isTwoFingerSwipeUp) {
                mCurrentShift.updateValue(mCurrentShift.value, true);
            }
        } else {
            lastShift = dragLengthFactor
        }
    }
    private var dragLengthFactorStartPullback = 0f
    private var dragLengthFactorMaxPullback = 0f
    private var isDragging = false
    private var lastShift = 0f
    companion object {
        /**
         * Chooses when to start the progress animation. If the launcher was already visible but
         * has not drawn its first frame, the start is deferred. A menu-key transition also defers
         * to the next frame. If the launcher has not drawn, the start waits for
         * STATE_LAUNCHER_DRAWN. Otherwise the animation starts immediately.
         */
        private fun animateToProgressCallback(
               handler: OplusBaseSwipeUpHandler<*, *, *>,
               alreadyDraw: Boolean,
               start: Float,
               end: Float,
               duration: Long,
               interpolator: Interpolator?,
               target: GestureState.GestureEndTarget?,
               velocityPxPerMs: PointF,
               isFling: Boolean,
               disableReverse: Boolean
       ) {
               LogUtils.i(
                   "", handler.TAG,
                   "try animateToProgress mWasLauncherAlreadyVisible=${handler.mWasLauncherAlreadyVisible}, alreadyDrawFirst=${handler.alreadyDrawFirst}, alreadyDraw=${alreadyDraw}"
               )
               // Any home-key interception flag from an earlier attempt is cleared on every call.
               handler.isInterceptByHomeKeyPressed = false
               if (handler.mWasLauncherAlreadyVisible && !handler.alreadyDrawFirst) {
                   handler.deferStartAnimation(
                       start,
                       end,
                       duration,
                       interpolator,
                       target,
                       velocityPxPerMs
                   )
               } else if (alreadyDraw) {
                   if (handler.transitionFromMenuKey) {
                       LogUtils.i("", handler.TAG, "animateToProgress: start animate after next frame, when transition is from menu key")
                       handler.deferStartAnimation(
                           start,
                           end,
                           duration,
                           interpolator,
                           target,
                           velocityPxPerMs
                       )
                   } else {
                       handler.animateToProgressInternal(
                           start,
                           end,
                           duration,
                           interpolator,
                           target,
                           velocityPxPerMs,
                           isFling,
                           disableReverse
                       )
                   }
               } else {
                   LogUtils.i("", handler.TAG, "animateToProgress: start animate to home until Launcher draw")
                   // runOnceAtState defers the start until the launcher-drawn state is reached, so
                   // the animation starts only after Launcher has drawn.
                   handler.mStateCallback.runOnceAtState(AbsSwipeUpHandler.STATE_LAUNCHER_DRAWN) {
                       handler.animateToProgressInternal(
                           start,
                           end,
                           duration,
                           interpolator,
                           target,
                           velocityPxPerMs,
                           isFling,
                           disableReverse
                       )
                   }
               }
       }

    }

}
