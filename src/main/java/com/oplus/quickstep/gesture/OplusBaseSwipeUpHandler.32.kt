package com.oplus.quickstep.gesture

import android.graphics.RectF
import android.os.Debug
import android.os.SystemClock
import android.os.Trace
import android.view.InputEvent
import android.view.KeyEvent
import android.view.MotionEvent

import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Launcher
import com.android.launcher3.capsule.CapsuleManager
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.InputConsumer
import com.android.quickstep.OplusOverviewCommandHelperImpl
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.DefaultAnimationController
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TracePrintUtil

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>> :
        AbsSwipeUpHandler<T, Q, S>,
        OplusRecentsViewImpl.OnApplyLoadPlanListener {

    val TAG: String = "OplusBaseSwipeUpHandler#" + hashCode()
    private var recentsAnimatoinCancelled: Boolean = false
    private var endTarget: GestureState.GestureEndTarget? = null
    protected var mAppToHomeAnimRecord: AnimationRecord? = null
    protected var mLaunched: Boolean = false

    override fun endLauncherTransitionController(cancel: Boolean) {
        val normalController = mLauncherTransitionController?.normalController
        val valueAnimator = normalController?.animationPlayer
        val endTarget = mGestureState.endTarget
        val isEndTargetAnimFinished = mGestureState.hasState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED)
        val currPage: Int? = mRecentsView?.currentPage
        val nextPage: Int? = mRecentsView?.nextPage
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "endLauncherTransitionController; " + (if (normalController != null) debugFormat(normalController) else null)
                    + "; isStarted:" + valueAnimator?.isStarted()
                    + "; endTarget:" + endTarget
                    + "; isEndTargetAnimationFinished:" + isEndTargetAnimFinished
                    + "; " + currPage + "->" + nextPage + "-" + mRecentsView?.mNextPage
                    + " " + (mRecentsView as? OplusRecentsViewImpl)?.isAutoFocusToNextPageScrolling())
        }

        val isAnimStarted = valueAnimator != null && valueAnimator.isStarted()

        // When auto focus moves to the next page, a still-running transition to RECENTS is forced
        // to its end state instead of being left mid-way.
        if (AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState() && valueAnimator != null && valueAnimator.isRunning() && endTarget == GestureState.GestureEndTarget.RECENTS) {
            LogUtils.i(TAG, "LauncherTransitionController end while state transiting to RECENTS")
            valueAnimator.end()
        } else if (AppFeatureUtils.isSupportMultiTapMenu() && mDeviceState.isButtonNavMode() && endTarget == GestureState.GestureEndTarget.RECENTS && !isEndTargetAnimFinished && normalController != null && normalController.isIsDispatchStartPending()) {
            LogUtils.i(TAG, "LauncherTransitionController tap menu, end while state transiting to RECENTS")
            valueAnimator?.end()
        } else if (valueAnimator != null) {
            valueAnimator.takeIf { it.isStarted() }?.end()
        }

        // Pages may only be settled when no continuation, fling or forced window end is in progress.
        var isOverScrollerFling = !AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning()
        if (isOverScrollerFling) {
            val overScrollerNonNull = mRecentsView?.mScroller
            if (overScrollerNonNull != null) {
                isOverScrollerFling = !overScrollerNonNull.isInFling()
            }
        }
        // A forced window end after input down also blocks page settling, even when no fling is
        // running.
        val isOverScrollerFlingNew = isOverScrollerFling && !mForceEndWindowAnimAfterInputDown

        var recentsViewImpl = mRecentsView as? OplusRecentsViewImpl
        if (recentsViewImpl != null) {
            // Without interrupt spring support, page settling and scroller aborts are skipped
            // entirely while a fling or continuation is active, so they are not disturbed.
            if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim() && !isOverScrollerFlingNew) {
                recentsViewImpl = null
            }
            val impl = recentsViewImpl

            if (impl != null) {
                // The page is committed to nextPage only after the RECENTS animation has finished
                // and the target differs; -1 means no pending page.
                if (impl.isAutoFocusToNextPageScrolling() && endTarget == GestureState.GestureEndTarget.RECENTS && isEndTargetAnimFinished && nextPage != null && nextPage != -1 && currPage != nextPage
                        && isOverScrollerFlingNew) {
                    impl.setCurrentPage(nextPage)
                } else if (cancel && impl.mNextPage != -1 && isOverScrollerFlingNew) {
                    impl.setCurrentPage(impl.mNextPage)
                } else if (mLauncherTransitionController != null) {
                    impl.abortScrollerAnimation(!cancel)
                }
            }
        }

        // While simulating a swipe to recents the controller is kept unless its animator had
        // already started, so a later call can still end it.
        if (!isSimulateToRecents() || isAnimStarted) {
            mLauncherTransitionController = null
        }
        // Only cancelled ends record the termination time of the last overview command.
        if (cancel) {
            OplusOverviewCommandHelperImpl.updateLastCommandTerminationTime()
        }
    }

    override fun endRunningWindowAnim(cancel: Boolean) {
        mLaunched = false

        // Only a non-cancelled end moves a closing capsule animation to state 2; a cancelled end
        // leaves the capsule state untouched.
        if (CapsuleManager.capsuleAnimState.isCloseState() && !cancel) {
            CapsuleManager.updateAnimState(2)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "endRunningWindowAnim mIsRunningCapsuleAnim is false call=" + Debug.getCallers(5))
            }
        }
        val record = mAppToHomeAnimRecord?.animatorSet
        if (record != null) {
            // The trace section opens only when a record exists and is closed by the matching
            // check below, so begin and end always pair up.
            Trace.traceBegin(8L, "end " + record.rectFSpringAnim)
        }
        // The spring animator is ended only while it runs, cancelled or ended by the cancel flag,
        // then always ended with 4 as well, so both flag paths settle before the base class tears
        // down the window animation.
        if (record != null && record.isRunning()) {
            if (cancel) {
                record.cancel(2)
            } else {
                record.end(2)
            }
            record.end(4)
        }
        if (record != null) {
            Trace.traceEnd(8L)
        }
        // The Oplus-owned app-to-home spring is stopped before delegating, so the base teardown
        // never races a still-running spring.
        super.endRunningWindowAnim(cancel)
    }

    open fun handleActionDownInRecentEndTarget(lastConsumer: InputConsumer, prevGestureState: GestureState, inputEvent: InputEvent, isCreatedOverviewConsumer: Boolean): Boolean {
        // In non-gesture navigation, a back key while heading to RECENTS is handled first; all
        // other checks are skipped if it consumes the key.
        if (!getDevicesState().isGesturalNavMode() && inputEvent is KeyEvent && inputEvent.keyCode == KeyEvent.KEYCODE_BACK && endTarget == GestureState.GestureEndTarget.RECENTS
                && handleKeyBackInRecentEndTarget()) {
            return true
        }

        if (AppFeatureUtils.enableRecentsViewSpringRectAnim() && tryReverseOpenOnActionDownInRecentEndTarget(lastConsumer, prevGestureState, inputEvent, isCreatedOverviewConsumer) != null) {
            return true
        }

        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return false
        }
        // The remaining checks gate the continuation: interruption must be supported, the stack
        // layout active, gesture nav or the tap menu present, and the launcher transition still
        // running.
        if (!OplusAnimManager.supportInterruption()) {
            return false
        }
        if (!CommonSettingsValueProxy.isStackLayout()) {
            return false
        }
        if (!mDeviceState.isFullyGesturalNavMode() && !AppFeatureUtils.isSupportMultiTapMenu()) {
            return false
        }
        val normalController = mLauncherTransitionController?.normalController
        if (normalController == null) {
            LogUtils.i(TAG, "handleActionDownInRecentEndTarget fail, launcherTransitionController is null")
            return false
        }
        if (!normalController.animationPlayer.isRunning()) {
            LogUtils.i(TAG, "handleActionDownInRecentEndTarget fail, launcherTransitionController is no running")
            return false
        }
        val isTouchDown = inputEvent is MotionEvent && inputEvent.actionMasked == MotionEvent.ACTION_DOWN
        val isBackPressed = inputEvent is KeyEvent && inputEvent.keyCode == KeyEvent.KEYCODE_BACK

        if (!isTouchDown && !isBackPressed) {
            return false
        }
        val launcherTransitionController = mLauncherTransitionController
        LogUtils.i(TAG, "handleActionDownInRecentEndTarget: " + (if (launcherTransitionController != null) debugFormat(launcherTransitionController) else null)
                + ", isTouchDown = " + isTouchDown + ", isBackPressed = " + isBackPressed)
        val recentsView = getRecentsView() ?: return false

        (mGestureState as? OplusGestureState)?.setContinuationHandling(true)
        AppSwipeToRecentContinuationHelper.setContinuationHandling(true)

        val traceType = TracePrintUtil.Type.CONTINUE_HANDLING_APP_TO_RECENTS
        TracePrintUtil.asyncTraceBegin(traceType)

        val handle = mRemoteTargetHandles?.get(0)

        val windowExpectedFinalMatrix = handle?.taskViewSimulator?.windowExpectedFinalMatrix
        AppSwipeToRecentContinuationHelper.setAdjustedWindowMatrixBeforeContinue(windowExpectedFinalMatrix != null)
        AppSwipeToRecentContinuationHelper.bind(recentsView, normalController, mParallelRunningAnim, handle?.taskViewSimulator, handle?.transformParams)
        val controller: DefaultAnimationController = OplusAnimManager.getAnimController()
        controller.setOnceGestureProcessing(mGestureState as? OplusGestureState)

        // With auto focus to next page, a RECENTS target is treated like HOME, which makes the
        // window animation below cancel rather than end.
        var shouldEndToHome = mGestureState.endTarget == GestureState.GestureEndTarget.HOME
        if (AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState()) {
            shouldEndToHome = shouldEndToHome or (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS)
        }

        // In button navigation with the tap menu, scrolling is marked finished so that state
        // waiting on it is not left pending once the transition is ended early.
        if (AppFeatureUtils.isSupportMultiTapMenu() && !mDeviceState.isFullyGesturalNavMode()) {
            val scrollingFinished = GestureState.STATE_RECENTS_SCROLLING_FINISHED
            if (!mGestureState.hasState(scrollingFinished)) {
                mGestureState.setState(scrollingFinished)
            }
        }
        // Running animations are stopped and listeners reset before the helper is initialised, so
        // the continuation starts from settled positions.
        endRunningWindowAnim(shouldEndToHome)
        endLauncherTransitionController()
        resetLauncherListeners()
        RecentsViewAnimUtil.endRunningWindowAnimTime = SystemClock.uptimeMillis()
        AppSwipeToRecentContinuationHelper.init(recentsView)
        AppSwipeToRecentContinuationHelper.setContinueInitiatedOnDownEvent(true)

        // The running task view is hidden and its alpha locked so the continuation animation owns
        // how the task looks.
        mRecentsView?.setRunningTaskHidden(true)

        val oplusTaskView = mRecentsView?.runningTaskView as? OplusTaskViewImpl
        oplusTaskView?.setLockStableAlpha(true)
        // For the quick search box package, the continuation starts without aligning the task view
        // to the window.
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent)) {
            AppSwipeToRecentContinuationHelper.start()
            (mGestureState as? OplusGestureState)?.setContinuationHandling(false)
            AppSwipeToRecentContinuationHelper.setContinuationHandling(false)
            TracePrintUtil.asyncTraceEnd(traceType)
            return true
        }

        var windowRect: RectF? = null
        // A simulator whose surface must be hidden yields no window rect; the rect stays null and
        // the helper then works without one.
        val simulator = handle?.taskViewSimulator?.takeIf { !it.needHideSurface }
        val thumbnailPosition = simulator?.thumbnailPositionAfterMatrix
        if (thumbnailPosition != null) {
            windowRect = RectF()
            windowRect.set(thumbnailPosition)
        }
        // If the landscape rect cannot be converted to portrait, it is dropped instead of being
        // used in the wrong orientation.
        if (!AppSwipeToRecentContinuationHelper.convertLandscapeWindowRectToPortrait(windowRect, mDp, recentsView.mOrientationHandler)) {
            windowRect = null
        }

        if (!AppSwipeToRecentContinuationHelper.shouldSkipAlignEliminate(recentsView, windowRect, mDp)) {
            AppSwipeToRecentContinuationHelper.alignRunningTaskView(recentsView, windowRect)
            alignRunningTaskWindow(handle)
        }
        AppSwipeToRecentContinuationHelper.start()
        (mGestureState as? OplusGestureState)?.setContinuationHandling(false)
        AppSwipeToRecentContinuationHelper.setContinuationHandling(false)
        TracePrintUtil.asyncTraceEnd(traceType)
        return true
    }

    open fun hideDragLayer(animate: Boolean, isIntercept: Boolean) {
        // After the recents animation was cancelled outside an overview state, the drag layer
        // stays visible.
        if (recentsAnimatoinCancelled && !getCurrentState().overviewUi) {
            LogUtils.i(TAG, "When the recent animation is canceled and the current state is not overView then do not hide DragLayer")
            return
        }
        val launcher = mActivity as? Launcher
        launcher?.contentViewAnimManager?.startHideDragLayerOnGestureStart(animate)
        tryHideClientUI(animate, isIntercept)
    }

    fun isNotHiddenAppOnSwipeUp(isStackLayout: Boolean, runningTaskId: Int?): Boolean {
        val remoteAnimationTargets: RemoteAnimationTargets? = mRecentsAnimationTargets

        var runningTaskTarget: RemoteAnimationTargetCompat? = null
        if (remoteAnimationTargets != null) {
            // An explicit running task id takes priority over the gesture state's id; if no task
            // matches, the closing app target is used instead.
            runningTaskTarget = remoteAnimationTargets.findTask(runningTaskId ?: mGestureState.runningTaskId)
            if (runningTaskTarget == null) {
                runningTaskTarget = getClosingAppTarget(remoteAnimationTargets.unfilteredApps)
            }
        }

        var pkg: String? = runningTaskTarget?.taskInfo?.baseIntent?.component?.packageName

        // Falls back to the intent package when the intent has no component.
        if (runningTaskTarget != null && pkg == null) {
            pkg = runningTaskTarget.taskInfo?.baseIntent?.`package`
        }
        // -1 stands for an unknown user when no target was found.
        val userId = runningTaskTarget?.taskInfo?.userId ?: -1
        if (LogUtils.isLoggableInfo()) {
            val formattedMsg = "isNotHiddenAppOnSwipeUp: pkgName=" + pkg + ", userId=" + userId + ", runningTaskTarget=" + (runningTaskTarget == null) + ", isStackLayout=" + isStackLayout
            LogUtils.i(TAG, formattedMsg)
        }
        // Without a target the result is always false; the stack layout overrides hidden-package
        // privacy.
        return runningTaskTarget != null && (!OplusPrivacyManager.getInstance().isHiddenPkg(pkg, userId) || isStackLayout)
    }
}
