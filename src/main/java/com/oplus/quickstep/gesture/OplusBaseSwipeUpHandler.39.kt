package com.oplus.quickstep.gesture

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Message
import android.util.MathUtils
import android.view.KeyEvent
import android.view.Surface
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.util.DisplayController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.AnimatedFloat
import com.android.quickstep.AppToOverviewAnimationProvider
import com.android.quickstep.GestureState
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.AnimatorControllerWithResistance
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils
import com.oplus.quickstep.utils.OplusAnimManager

abstract class OplusBaseSwipeUpHandler<
        T : StatefulActivity<S>,
        Q : RecentsView<*, *>,
        S : BaseState<S>> : AbsSwipeUpHandler<T, Q, S>, OplusRecentsViewImpl.OnApplyLoadPlanListener {
    companion object {
        const val LOG_TAG = "RapidReaction"
        const val SEND_INTERCEPT_KEY_EVENT_DELAY = 15L
        const val ANIM_WINDOW_COMPLETED_DELAY = 100L
        const val MAX_DELAY_TIMES = 3
        const val MSG_HANDLE_INTERCEPT_KEY_EVENT = 100
    }

    val TAG = OplusBaseSwipeUpHandler::class.java.simpleName + "#" + hashCode()

    private var isSplitAndFloatTriggerPanel = false

    protected fun createRecentsAnimationForTriggerPanel(
        reverse: Boolean, updateWindowPosition: Boolean, selectedType: Int,
        duration: Long
    ) {
        cancelAnimation()
        val recentsView = mRecentsView
        if (recentsView !is OplusRecentsViewImpl<*, *>) {
            return
        }

        // Start values are captured once; the update listener interpolates from these fixed
        // snapshots, not from live values.
        var startProgress = currentProgress
        var endProgress = 0f
        var startRunningPageScroll = mRemoteTargetHandles[0].taskViewSimulator
            .orientationState.orientationHandler.getPrimaryScroll(recentsView)
        var startRunningTaskIndex = recentsView.runningTaskIndex
        val runningTaskViewInfo = recentsView.currentPageTaskView
        // True only when there is no running task, no panoramic window, and the first page is
        // showing.
        val isAnimateRunningFloatTask =
            startRunningTaskIndex < 0 && !PanoramaUtil.hasPanoramicWindow() && recentsView.currentPage == 0
        //没有runningTaskInfo页面默认显示桌面
        startRunningTaskIndex = Math.max(startRunningTaskIndex, 0)
        var endRunningPageScroll = recentsView.getScrollForPage(startRunningTaskIndex)
        // A current page that differs from the clamped running index means the view is scrolled
        // away from the running task.
        val hasStackScroll = recentsView.currentPage != startRunningTaskIndex
        var startScaleProgress = 1f
        var endScaleProgress = 1f
        // Reversing sends the shift back to the drag-scaled current shift and the scroll to the
        // swipe-up position, with the scale shrinking from 1 to 0.
        if (reverse) {
            endProgress = mCurrentShift.value / mDragLengthFactor
            endRunningPageScroll =
                if (recentsView.isUseAbsoluteScrollX()) recentsView.getSwipeUpScrollX() else recentsView.currentScroll
            endScaleProgress = 0f
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                LOG_TAG, TAG,
                "createRecentsAnimationForTriggerPanel: selectedType=" + selectedType
                        + ", reverse = " + reverse
                        + ", forceUseRealScroll = " + hasStackScroll
                        + ", runningTaskIndex = " + recentsView.runningTaskIndex
                        + ", start = " + startProgress
                        + ", end = " + endProgress
                        + ", startScroll = " + startRunningPageScroll
                        + ", endScroll = " + endRunningPageScroll
                        + ", startScaleProgress = " + startScaleProgress
                        + ", endScaleProgress = " + endScaleProgress
            )
        }
        val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        animator.interpolator = AnimationUtils.Interpolator.PATH_03_0_01_1_INTERPOLATOR
        animator.duration = duration
        animator.addUpdateListener { valueAnimator ->
            val progress = valueAnimator.animatedValue as Float
            // Each property is written only when its endpoints differ, so unchanged values are
            // never overwritten during the animation.
            if (endProgress != startProgress) {
                mCurrentShift.value = MathUtils.lerp(startProgress, endProgress, progress)
            }
            if (endRunningPageScroll != startRunningPageScroll) {
                recentsView.setScroll(
                    MathUtils.lerp(
                        startRunningPageScroll.toFloat(), endRunningPageScroll.toFloat(), progress
                    ).toInt()
                )
            }
            // When the scale stays fixed, the window position is driven by progress if requested,
            // otherwise by the scroll offset.
            if (startScaleProgress != endScaleProgress) {
                recentsView.updateFullScreenParams(
                    MathUtils.lerp(startProgress, endProgress, progress),
                    MathUtils.lerp(startScaleProgress, endScaleProgress, progress),
                    0.0f
                )
            } else {
                if (updateWindowPosition) {
                    recentsView.updateFullScreenParams(
                        MathUtils.lerp(startProgress, endProgress, progress),
                        1.0f,
                        0.0f
                    )
                } else if (endRunningPageScroll != startRunningPageScroll) {
                    recentsView.updateFullScreenParams(
                        1.0f,
                        0.0f,
                        MathUtils.lerp(
                            startRunningPageScroll.toFloat(), endRunningPageScroll.toFloat(), progress
                        )
                    )
                }
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The selection animation is over, drop the reference to it
                if (triggerPanelSelectAnimation === animation) {
                    triggerPanelSelectAnimation = null
                }
            }
        })
        // The reference is stored so the end listener can clear it only if no newer animation has
        // replaced it.
        triggerPanelSelectAnimation = animator
        animator.start()
    }

    //初始化手势应用切换桌面动画Endpoints
    override fun initTransitionEndpoints(dp: DeviceProfile) {
        mDp = dp
        // Split-screen state latches: once true it is not re-read from the multi-window config on
        // later calls.
        if (isInSplitScreenMode() == false) {
            isInSplitScreenMode = mDp.config().isMultiWindowMode
        }
        if (isInSplitScreenMode() == true
            || (mGestureState as? OplusGestureState)?.isSimulateUpSlide() == true
        ) {
            // Split screen or a simulated up slide turns rapid reaction off unless the panel was
            // triggered from split and float.
            if (!isSplitAndFloatTriggerPanel) {
                canSupportedRapidReaction = false
            }
        }
        mTransitionDragLength = (mGestureState.getRawActivityInterface().getOplusSwipeUpDestinationAndLength(
            dp,
            mContext,
            SwipeUpAnimationLogic.TEMP_RECT,
            mRemoteTargetHandles[0].taskViewSimulator.orientationState
                .orientationHandler,
            mRemoteTargetHandles[0].taskViewSimulator.orientationState.displayRotation
        ))
        for (handle in mRemoteTargetHandles) {
            handle.taskViewSimulator.setDp(dp)
        }
        if (mDeviceState.isFullyGesturalNavMode) {
            // Example: a 2400 px tall screen with a 1200 px transition drag length gives a factor
            // of 2, so the shift can run to twice the transition length.
            mDragLengthFactor = dp.config().heightPx.toFloat() / mTransitionDragLength
            val fullscreenProgress = mRemoteTargetHandles[0].taskViewSimulator.fullScreenScale
            val denominator = 1 - fullscreenProgress
            // Example: with a full-screen scale of 0.5 the denominator is 0.5, so start pullback
            // is (0.75 - 0.5) / 0.5 = 0.5 and max pullback is (0.5 - 0.5) / 0.5 = 0.
            dragLengthFactorStartPullback = (0.75f - fullscreenProgress) / denominator
            dragLengthFactorMaxPullback = (0.5f - fullscreenProgress) / denominator
            // Only logs when the denominator is zero; both pullback factors above were already
            // divided by it, so they are infinite or NaN rather than guarded.
            if (denominator == 0f) {
                LogUtils.w(TAG, "initTransitionEndpoints: scaleRangeDiff is 0")
            }
        } else {
            mDragLengthFactor = 1f
            dragLengthFactorMaxPullback = 1f
            dragLengthFactorStartPullback = 1f
        }
        val rotate =
            mRemoteTargetHandles[0].taskViewSimulator.orientationState.displayRotation
        val surfaceRotate =
            mRemoteTargetHandles[0].taskViewSimulator.orientationState.recentsActivityRotation
        // This overrides the start pullback computed above: on a non-large display shown in
        // landscape while recents stays at ROTATION_0 it becomes 0.3, otherwise always 1.
        if (!ScreenUtils.isLargeDisplayDevice()
            && (rotate == Surface.ROTATION_90 || rotate == Surface.ROTATION_270)
            && surfaceRotate == Surface.ROTATION_0
        ) {
            dragLengthFactorStartPullback = 0.3f
        } else {
            dragLengthFactorStartPullback = 1f
        }
        for (handle in mRemoteTargetHandles) {
            // The pending animation spans twice the drag length, matching the doubled range that
            // the drag length factor allows.
            val transitionLength = mTransitionDragLength * 2
            val pendingAnimation: PendingAnimation = PendingAnimation(transitionLength.toLong())
            val tvs = handle.taskViewSimulator
            //触底拉动因子重新计算，依赖于初始化的DragLengthFactor
            tvs.updateDraggingMaxProgress(dragLengthFactorMaxPullback)
            // The lambda reads the field each time it is invoked, so it uses the start pullback
            // value set above.
            tvs.addAppToOverviewAnim(pendingAnimation, { f -> f * dragLengthFactorStartPullback }, true)
            handle.setPlaybackController(
                AnimatorControllerWithResistance.createForRecents(
                    pendingAnimation.createPlaybackController(),
                    mContext,
                    tvs.orientationState,
                    mDp,
                    tvs.recentsViewScale,
                    AnimatedFloat.VALUE,
                    tvs.recentsViewSecondaryTranslation,
                    AnimatedFloat.VALUE
                )
            )
            tvs.setIgnoreTranslate(transitionFromMenuKey)
        }

        //触底拉动因子重新计算，依赖于初始化的DragLengthFactor
        if (mRecentsView is OplusRecentsViewImpl<*, *>) {
            (mRecentsView as OplusRecentsViewImpl<*, *>).updateDraggingMaxProgress(
                dragLengthFactorMaxPullback
            )
            (mRecentsView as OplusRecentsViewImpl<*, *>).setIgnoreTranslate(transitionFromMenuKey)
        }
        AppToOverviewAnimationProvider.setRunningTaskViewScalePivot(true, recentsView, this)
    }

    /**
     * Null means rapid reaction support has not been decided yet; initTransitionEndpoints may set
     * it to false.
     */
    private var canSupportedRapidReaction: Boolean? = null
    private var currentDelayInterceptKeyEventTimes = 0
    private var endTarget: GestureState.GestureEndTarget? = null
    var mToRecentsAnimRecord: ToRecentsAnimationRecord? = null
    private var mAppTransitionManager: QuickstepTransitionManager? = null
    private var dragLengthFactorStartPullback = 0f
    private var dragLengthFactorMaxPullback = 0f
    private val backBlockableAnimHandler: Handler

    private var isInSplitScreenMode: Boolean? = null
    var currentProgress = 0f
    override fun notifyInterceptKeyEvent(keyEvent: KeyEvent?): Boolean {
        LogUtils.d(
            TAG,
            "notifyInterceptKeyEvent: $keyEvent, intercept times: $currentDelayInterceptKeyEventTimes"
        )
        if (null == keyEvent) {
            return false
        }
        val isNaviMode = DisplayController.hasNavigationBar()
        // Without a navigation bar, or while the spring window animation runs, only ACTION_UP is
        // processed further; other actions go unconsumed.
        if (!isNaviMode || (mToRecentsAnimRecord != null && mToRecentsAnimRecord!!.isRectFSpringAnimRunning)) {
            //提前返回,不再响应事件
            if (keyEvent.action != KeyEvent.ACTION_UP) {
                return false
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "notifyInterceptKeyEvent: isNaviMode=" + isNaviMode
                        + ", isSupportMultiTapMenu=" + AppFeatureUtils.isSupportMultiTapMenu()
                        + ", mActivity is Launcher=" + (mActivity is Launcher)
                        + ", keyCode=" + keyEvent.keyCode
                        + ", state=" + mActivity?.stateManager?.state
                        + ", isSimulateSlideToRecents=" + mGestureState.isSimulateSlideToRecents()
                        + ", overviewToggleRecentsRunning=" + mGestureState.overviewToggleRecentsRunning
                        + ", endTarget=" + mGestureState.endTarget
                        + ", isRecentsAnimationRunning=" + mGestureState.isRecentsAnimationRunning
            )
        }
        val state: BaseState<*>? = mActivity?.stateManager?.state
        // Back on a Launcher that supports the multi-tap menu, during a simulated or toggled
        // recents transition, is handed to the popup menu. It is consumed on both down and up, but
        // the menu action runs only on up.
        if (((isNaviMode && (mGestureState.isSimulateSlideToRecents() || mGestureState.overviewToggleRecentsRunning))
                    || (!isNaviMode && mGestureState.getEndTarget() == GestureState.GestureEndTarget.RECENTS && mGestureState.isRecentsAnimationRunning))
            && AppFeatureUtils.isSupportMultiTapMenu() && (mActivity is Launcher) && keyEvent.keyCode == KeyEvent.KEYCODE_BACK
            && (LauncherState.BACKGROUND_APP == state || (LauncherState.OVERVIEW == state
                    && keyEvent.getAction() == KeyEvent.ACTION_UP))
        ) {
            val laucherStart = mActivity as? Launcher
            if (laucherStart != null) {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    Executors.MAIN_EXECUTOR.execute(Runnable {
                        laucherStart.optionManager!!
                            .getPopUpMenu().performMenuActionBackPressed(null)
                    })
                }
                //直接消耗掉这次返回操作
                return true
            }
        }

        // With a navigation bar, any non-down event ends here. If its down is still queued under
        // the same downTime, the deferred handling runs now instead of waiting for the delay.
        if (isNaviMode && keyEvent.action != KeyEvent.ACTION_DOWN) {
            if (backBlockableAnimHandler.hasEqualMessages(
                    MSG_HANDLE_INTERCEPT_KEY_EVENT, keyEvent.downTime
                )
            ) {
                LogUtils.i(
                    TAG, ("notifyInterceptKeyEvent, UP has come but event#"
                            + keyEvent.downTime + " is not handled yet, do it right now")
                )
                backBlockableAnimHandler.removeEqualMessages(
                    MSG_HANDLE_INTERCEPT_KEY_EVENT, keyEvent.downTime
                )
                handleInterceptKeyEvent(
                    progress = null, needReviseProgress = true,
                    isFromDown = false
                )
                return true
            }

            if (mAppTransitionManager != null
                && mAppTransitionManager!!.getRecentAnimRecord() != null
                && mAppTransitionManager!!.getRecentAnimRecord()!!.animatorSet != null
                && mAppTransitionManager!!.getRecentAnimRecord()!!.animatorSet!!.rectFSpringAnim != null
            ) {
                val customRectFSpringAnim: CustomRectFSpringAnim =
                    mAppTransitionManager!!.getRecentAnimRecord()!!
                        .animatorSet!!.rectFSpringAnim!!
                val canInterrupt = customRectFSpringAnim.isRunning()
                val logicEnd = customRectFSpringAnim.isLogicEnd()
                // When panoramic mode is supported and the running spring has reached its logical
                // end, the release cancels via onKeyCancel on the main thread.
                if (PanoramaUtil.supportPanoramic() && canInterrupt && logicEnd) {
                    Executors.MAIN_EXECUTOR.execute { this.onKeyCancel() }
                    LogUtils.i(
                        TAG, "notifyInterceptKeyEvent, UP has come and event#"
                                + keyEvent.downTime + "-" + keyEvent.action
                                + " isAnimRunning=" + canInterrupt
                                + " isRunningWindowAnimLogicEnd=" + logicEnd
                    )
                    return true
                }
            }
            LogUtils.i(
                TAG, ("notifyInterceptKeyEvent, UP has come and event#"
                        + keyEvent.downTime + " is handled already, do nothing")
            )
            return false
        }

        //状态判定
        val recordAndProgress = getOpeningRecordAndProgress()
        // While the opening record has no progress, the same event is re-posted every 15 ms, up to
        // 3 times, and then processing continues even if progress is still null.
        if (isNaviMode && recordAndProgress.second == null) {
            if (currentDelayInterceptKeyEventTimes < MAX_DELAY_TIMES) {
                LogUtils.i(
                    TAG, ("notifyInterceptKeyEvent null record info, delayed times: "
                            + currentDelayInterceptKeyEventTimes)
                )
                currentDelayInterceptKeyEventTimes++
                backBlockableAnimHandler.postDelayed(
                    { this.notifyInterceptKeyEvent(keyEvent) },
                    SEND_INTERCEPT_KEY_EVENT_DELAY
                )
                return false
            }
        }
        // The retry counter is reset once the event gets past the retry stage, so the next key
        // event gets a fresh set of retries.
        currentDelayInterceptKeyEventTimes = 0
        if (isNaviMode && closeClientIfNeeded()) {
            LogUtils.d(TAG, "notifyInterceptKeyEvent, close client immediately.")
            return false
        }
        val isRectFSpringAnimRunning =
            if (recordAndProgress.first != null) recordAndProgress.first!!.isRectFSpringAnimRunning else false
        val isOpenAnimRunning =
            OplusAnimManager.getAnimController().isOpeningAnim
        LogUtils.d(
            TAG, ("notifyInterceptKeyEvent, isNaviMode: " + isNaviMode
                    + ", isOpenAnimRunning: " + isRectFSpringAnimRunning
                    + ", " + isOpenAnimRunning)
        )
        // While an opening animation runs, navigation-bar mode defers handling by 100 ms, keyed by
        // downTime so a later ACTION_UP can find and run it early; without a navigation bar it is
        // handled immediately.
        if (isRectFSpringAnimRunning || isOpenAnimRunning) {
            if (isNaviMode) {
                val msg = Message()
                msg.what = MSG_HANDLE_INTERCEPT_KEY_EVENT
                msg.obj = keyEvent.downTime
                LogUtils.d(TAG, "notifyInterceptKeyEvent, obj: " + msg.obj)
                backBlockableAnimHandler.sendMessageDelayed(msg, ANIM_WINDOW_COMPLETED_DELAY)
                return true
            }
            handleInterceptKeyEvent(recordAndProgress.second)
            return true
        }
        // With no opening animation running, the key cancels on the main thread and is still
        // reported as consumed.
        Executors.MAIN_EXECUTOR.execute { this.onKeyCancel() }
        return true
    }

    private var triggerPanelSelectAnimation: ValueAnimator? = null
}
