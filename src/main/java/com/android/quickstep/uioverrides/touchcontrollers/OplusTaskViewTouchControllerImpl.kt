/*
 * Handles vertical swipes on recents task views: swiping up dismisses a task and swiping down
 * launches it. Most controller entry points, from touch events through drag start, drag, drag end
 * and animation end to state clearing and launch animation, are forwarded to a stack, grid or tile
 * delegate chosen on each call from current settings. The super* methods expose the base-class
 * behaviour that these overrides hide. Skip-drag state is armed through a callback that
 * reInitAnimationController installs in RecentsViewAnimUtil and is reset by clearSkipDragState.
 * canInterceptTouch refuses new gestures while a rotation, a dismiss-all, a remote animation or a
 * pending stack removal is in progress.
 */
package com.android.quickstep.uioverrides.touchcontrollers

import android.animation.Animator
import android.os.Debug
import android.os.SystemClock
import android.view.MotionEvent
import android.view.animation.Interpolator

import androidx.core.view.children

import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.backup.util.BackupRestorePeriodDisableAppsHelper
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.uioverrides.touchcontrollers.TaskViewTouchController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.OplusTaskViewImpl
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.delegates.interfaces.ITaskTouchDelegate
import com.oplus.quickstep.delegates.touch.GridTouchDelegate
import com.oplus.quickstep.delegates.touch.StackTouchDelegate
import com.oplus.quickstep.delegates.touch.TileTouchDelegate
import com.oplus.quickstep.dock.DockView
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.touch.OplusTaskViewSwipeDetector
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm

abstract class OplusTaskViewTouchControllerImpl<T : BaseDraggingActivity>(activity: T) :
    TaskViewTouchController<T>(activity), ITaskTouchDelegate {

    companion object {
        private const val TAG = "OplusBaseTaskViewTouchController"
        /**
         * Passed to the detector in init; a multiplier of 1 leaves the detector's touch slop
         * unscaled.
         */
        const val TOUCH_SLOP_MULTIPLIER = 1.0f
    }

    /**
     * Created lazily by currentDelegate and cached, so switching layouts back and forth reuses the
     * same instance.
     */
    var grideTouchDelegate: GridTouchDelegate<T>? = null
    var mActualDisplacement: Float = 0.0f

    /**
     * When true, contineDragEnd never takes over the drag end itself; reset by clearSkipDragState.
     */
    var mIsOnDragUseSkipDisplacement: Boolean = false
    var mSkipTotalDisplacement: Float = 0.0f

    var stackTouchDelegate: StackTouchDelegate<T>? = null
    var tileTouchDelegate: TileTouchDelegate<T>? = null

    /**
     * Written by the taskViewSwipeAction callback installed in reInitAnimationController. When
     * false, contineDragEnd may finish an upward dismiss on its own.
     */
    var mAllowAnimationRun: Boolean = true
    /**
     * -1 makes alignTaskViewWhenRecentsAnim return without aligning anything.
     */
    var mDraggingTaskIndex: Int = -1
    var mDockView: DockView<*>? = null

    init {
        // Replaces the detector built by the base constructor. The !! throws if the orientation
        // handler has no up/down swipe direction.
        mDetector = OplusTaskViewSwipeDetector(
            activity,
            this,
            mRecentsView.pagedOrientationHandler.upDownSwipeDirection!!,
            mRecentsView
        )
        // Stays null when the recents view is not an OplusRecentsViewImpl.
        mDockView = (mRecentsView as? OplusRecentsViewImpl<*, *>)?.dockView
        mDetector.setTouchSlopMultiplier(TOUCH_SLOP_MULTIPLIER)
    }

    fun setMiscsHiddenIfNeeded(show: Boolean) {
    }

    /**
     * Priority is stack, then grid, then tile. Settings are read again on each call, so a layout
     * change between two calls of one gesture routes the later calls to a different delegate.
     */
    fun currentDelegate(): ITaskTouchDelegate {
        if (CommonSettingsValueProxy.isStackLayout()) {
            if (stackTouchDelegate == null) {
                stackTouchDelegate = StackTouchDelegate(this)
            }
            return stackTouchDelegate!!
        }
        if (OplusGridRecentsConfig.isEnable()) {
            if (grideTouchDelegate == null) {
                grideTouchDelegate = GridTouchDelegate(this)
            }
            return grideTouchDelegate!!
        }
        if (tileTouchDelegate == null) {
            tileTouchDelegate = TileTouchDelegate(this)
        }
        return tileTouchDelegate!!
    }

    /**
     * These bypass the forwarding overrides below and run the base TaskViewTouchController
     * implementation directly.
     */
    fun superClearState() {
        super.clearState()
    }

    fun superOnDragStart(start: Boolean, startDisplacement: Float) {
        super.onDragStart(start, startDisplacement)
    }

    fun superCreateTaskLaunchAnimation(duration: Long, interpolator: Interpolator): PendingAnimation {
        val anim: PendingAnimation = super.createTaskLaunchAnimation(duration, interpolator)
        return anim
    }

    fun superOnControllerTouchEvent(ev: MotionEvent?): Boolean {
        return super.onControllerTouchEvent(ev)
    }

    fun superOnControllerInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return super.onControllerInterceptTouchEvent(ev)
    }

    val activity: BaseDraggingActivity
        get() = mActivity

    /**
     * Compares the state manager's running animation with this controller's animation target. If
     * the activity is not stateful and mCurrentAnimation is null, both sides are null and the
     * result is true.
     */
    fun isTaskViewDragAnimRunning(): Boolean {
        val currentAnimation = (mActivity as? StatefulActivity<*>)?.stateManager?.mConfig?.currentAnimation
        return currentAnimation == mCurrentAnimation?.target
    }

    override fun canInterceptTouch(ev: MotionEvent?): Boolean {
        val isRotateAnimationEnd = (mRecentsView as? OplusRecentsViewImpl<*, *>)?.isRotateAnimationEnd
        // A null isRotateAnimationEnd (the recents view is not an OplusRecentsViewImpl) passes
        // this check; only an explicit false blocks touches.
        if (isRotateAnimationEnd != false && !RecentsViewAnimUtil.allTaskDismissRunning) {
            var canIntercept = super.canInterceptTouch(ev)
            // An open floating view blocks interception only when no drag animation exists yet.
            // The later checks still run and may also return false.
            if (AbstractFloatingView.findTopView(mActivity) != null && mCurrentAnimation == null) {
                LogUtils.i(
                    "", TAG,
                    "canInterceptTouch, findTopView=${AbstractFloatingView.findTopView(mActivity)} mCurrentAnimation=$mCurrentAnimation"
                )
                canIntercept = false
            }
            // This returns false outright, whatever the base result and the floating-view check
            // gave.
            if (RecentsViewAnimUtil.hasRecentsOrRemoteAnimationRunningFlags(1)) {
                LogUtils.i("", TAG, "canInterceptTouch, intercept by isRemoteRecentsAnimationRunning = TRUE")
                return false
            }
            val recentsView = mRecentsView
            if (recentsView != null) {
                // A stack task view still waiting to be removed blocks new touches
                for (view in recentsView.children.filterIsInstance<OplusStackTaskView>()) {
                    if (view.mWaitingForRemovingOfContinuation) {
                        LogUtils.i(TAG, "canInterceptTouch: return false because mWaitingForRemoving task=$view")
                        return false
                    }
                }
            }
            LogUtils.i(TAG, "canInterceptTouch: res=$canIntercept")
            return canIntercept
        }
        LogUtils.i(
            TAG,
            "canInterceptTouch: return false because isRotateAnimationEnd=$isRotateAnimationEnd ,allTaskDismissRunning:${RecentsViewAnimUtil.allTaskDismissRunning}"
        )
        return false
    }

    override fun onAnimationCancel(animation: Animator) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "", TAG,
                "CurrentAnimation cancel, mCurrentAnimation=${mCurrentAnimation?.target?.hashCode()}, animation=${animation.hashCode()}"
            )
        }
        val currentAnimation = mCurrentAnimation
        // Only a cancel of this controller's own animation restores the dragged task's header. It
        // runs before super, so mTaskBeingDragged is still available.
        if (currentAnimation != null && animation === currentAnimation.target) {
            (mTaskBeingDragged as? OplusTaskViewImpl)?.makeTaskHeaderShownWithoutAnimation()
        }
        super.onAnimationCancel(animation)
    }

    /**
     * All the overrides from here down to abortRecentsScroll only forward to whichever delegate
     * currentDelegate picks at the moment of the call.
     */
    override fun clearState() {
        currentDelegate().clearState()
    }

    override fun createTaskLaunchAnimation(duration: Long, interpolator: Interpolator): PendingAnimation {
        return currentDelegate().createTaskLaunchAnimation(duration, interpolator)
    }

    override fun onControllerInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return currentDelegate().onControllerInterceptTouchEvent(ev)
    }

    override fun onControllerTouchEvent(ev: MotionEvent?): Boolean {
        return currentDelegate().onControllerTouchEvent(ev)
    }

    override fun onCurrentAnimationEnd(wasSuccess: Boolean, taskId: Int) {
        currentDelegate().onCurrentAnimationEnd(wasSuccess, taskId)
    }

    override fun onDragStart(start: Boolean, startDisplacement: Float) {
        currentDelegate().onDragStart(start, startDisplacement)
    }

    override fun onDrag(displacement: Float): Boolean {
        return currentDelegate().onDrag(displacement)
    }

    override fun onDragEnd(velocity: Float) {
        currentDelegate().onDragEnd(velocity)
    }

    override fun onTaskViewDragEnd(velocity: Float, goingToEnd: Boolean, animationDuration: Long) {
        LogUtils.d("", TAG, "onTaskViewDragEnd: v = $velocity, goingToEnd = $goingToEnd")
        currentDelegate().onTaskViewDragEnd(velocity, goingToEnd, animationDuration)
    }

    override fun abortRecentsScroll() {
        currentDelegate().abortRecentsScroll()
    }

    /**
     * Alignment runs before the base re-init. The installed callback replaces any earlier one and
     * stays active until clearSkipDragState sets it to null.
     */
    override fun reInitAnimationController(goingUp: Boolean) {
        alignTaskViewWhenRecentsAnim()
        super.reInitAnimationController(goingUp)
        RecentsViewAnimUtil.taskViewSwipeAction = { allowAnimationRun: Boolean ->
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "", TAG,
                    "onTaskViewSwipeChanged to $allowAnimationRun , caller = ${Debug.getCallers(10)}"
                )
            }
            mAllowAnimationRun = allowAnimationRun
        }
    }

    /**
     * Returns true only when this method finished the gesture itself, and false when the caller
     * should continue its normal drag-end path. Example: goingUp=true, goingToEnd=true,
     * mAllowAnimationRun=false, no continuation running and no skip displacement gives true. The
     * animation is started toward mEndDisplacement, and its end action reports failure with the
     * dragged task id, or -1 if there is none.
     */
    override fun contineDragEnd(
        goingToEnd: Boolean,
        velocity: Float,
        animationDuration: Long,
        orientationHandler: PagedOrientationHandler
    ): Boolean {
        (mTaskBeingDragged as OplusTaskViewImpl).setMaxDismissScale((mTaskBeingDragged as OplusTaskViewImpl).getDismissScale())
        val isGoingUp = orientationHandler.isGoingUp(velocity, mIsRtl)
        // A launch is marked pending only for a downward swipe that completes.
        RecentsViewAnimUtil.setPendingLaunchTask(!isGoingUp && goingToEnd)
        if (!mAllowAnimationRun && goingToEnd && isGoingUp) {
            val swipeUpHandler = mRecentsView.oplusSwipeUpHandler
            // An upward dismiss that is only waiting for a screenshot is allowed to animate
            // normally, which makes this method return false.
            if (swipeUpHandler != null && swipeUpHandler.justWaitForScreenShot()) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "screenshot not complete, but allow anim run")
                }
                mAllowAnimationRun = true
            }
        }
        val isAllowToDragEnd =
            AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning || mAllowAnimationRun
        if (LogUtils.isLoggableInfo()) {
            val skip = mSkipTotalDisplacement
            val allow = mAllowAnimationRun
            val isOnDragUseSkip = mIsOnDragUseSkipDisplacement
            val time = SystemClock.uptimeMillis() - gestureStartTimeMillis
            LogUtils.i(
                "", TAG,
                "contineDragEnd(), goingToEnd=$goingToEnd, velocity=$velocity, goingUp=$isGoingUp, skip=$skip, allowAnim=$allow, isOnDragUseSkip=$isOnDragUseSkip, time=$time, isAllowToDragEnd=$isAllowToDragEnd"
            )
        }
        if (!isGoingUp || !goingToEnd || isAllowToDragEnd || mIsOnDragUseSkipDisplacement) {
            return false
        }
        // Passes through this class's override, so the current delegate sees the drag end before
        // the animation starts.
        onTaskViewDragEnd(velocity, goingToEnd, animationDuration)
        val targetId = mTaskBeingDragged?.task?.id ?: -1
        mCurrentAnimation.setEndAction {
            mRecentsView.clearAllButton?.setClearAllPanelViewTranslationZ(true, "contineDragEnd")
            onCurrentAnimationEnd(false, targetId)
        }
        mCurrentAnimation.startWithVelocity(mActivity, false, velocity, mEndDisplacement, animationDuration)
        setMiscsHiddenIfNeeded(true)
        mRecentsView.pagedViewOrientedState.setRotationWatcherEnabled(true)
        (mTaskBeingDragged as OplusTaskViewImpl).setTaskViewIsDragging(false)
        // Stores the duration and gesture end time in the base class fields.
        clearTaskAnimationDuration = animationDuration
        lastGestureEndTimeMillis = SystemClock.uptimeMillis()
        return true
    }

    override fun onDragEndDone(goingToEnd: Boolean) {
        // Upward drags that reach the end skip this call; rotation watching and the dragging flag
        // are reset in every case.
        if (!goingToEnd) {
            setMiscsHiddenIfNeeded(true)
        }
        mRecentsView.pagedViewOrientedState.setRotationWatcherEnabled(true)
        (mTaskBeingDragged as OplusTaskViewImpl).setTaskViewIsDragging(false)
    }

    override fun onTaskAnimationCreated(goingUp: Boolean, pendingAnimation: PendingAnimation?) {
        if (goingUp) {
            pendingAnimation?.addEndListener { success ->
                if (success) {
                    (mTaskBeingDragged as? OplusTaskViewImpl)?.showQuickStartupExitToastIfNeed()
                }
            }
            // Negated so that the dismiss animation runs toward the negative side of the primary
            // axis.
            mEndDisplacement = -RecentsViewAnimUtil.getDismissDisplacementOfDraggedTask(
                mTaskBeingDragged,
                mRecentsView.pagedOrientationHandler
            )
        }
    }

    /**
     * Only a completed downward swipe on a non-expanded fold screen is checked. Without embedded
     * tasks, the result is true only when the task is blocked during backup and the activity is a
     * Launcher, which also shows a toast.
     */
    fun aboutToLaunchNonRunnableTask(goingToEnd: Boolean): Boolean {
        var result = false
        if (goingToEnd && !mCurrentAnimationIsGoingUp && !ScreenUtils.isFoldScreenExpanded()) {
            val draggedTask = mTaskBeingDragged?.task
            if (draggedTask != null && draggedTask.hasEmbedded) {
                val task = mTaskBeingDragged?.task ?: return result
                val embeddedTasks = task.embeddedTasks
                if (embeddedTasks != null) {
                    // Any embedded task that does not support split sets the result to true.
                    // Split-capable tasks count only if blocked and the activity is a Launcher,
                    // and a toast is shown for each of them. Example: a split-capable unblocked
                    // task followed by a non-split task gives true with no toast.
                    for (embeddedTask in embeddedTasks) {
                        if (MultiWindowManager.isTaskSupportSplit(embeddedTask)) {
                            if (!BackupRestorePeriodDisableAppsHelper.isNotSupportClickAppsWhenOldPhoneBackingup(embeddedTask)) {
                                continue
                            }
                            if (mActivity !is Launcher) {
                                continue
                            }
                            BackupRestorePeriodDisableAppsHelper.showToast(mActivity, true)
                        }
                        result = true
                    }
                }
                return result
            }
            if (BackupRestorePeriodDisableAppsHelper.isNotSupportClickAppsWhenOldPhoneBackingup(mTaskBeingDragged.task)) {
                if (mActivity is Launcher) {
                    BackupRestorePeriodDisableAppsHelper.showToast(mActivity, true)
                    return true
                }
            }
        }
        return result
    }

    /**
     * Restores the defaults in place before a drag: no callback, animation allowed, and no skip
     * displacement.
     */
    fun clearSkipDragState() {
        RecentsViewAnimUtil.taskViewSwipeAction = null
        mAllowAnimationRun = true
        mIsOnDragUseSkipDisplacement = false
        mSkipTotalDisplacement = 0.0f
    }

    /**
     * Each early return leaves the task views unaligned. Alignment needs an Oplus recents view, a
     * swipe-up handler with a gesture record, a dragged view, a known dragging index and a running
     * RectF spring animation.
     */
    private fun alignTaskViewWhenRecentsAnim() {
        val recentsView = mRecentsView as? OplusRecentsViewImpl<*, *> ?: return
        val swipeUpHandler = recentsView.oplusSwipeUpHandler ?: return
        val gestureRecord = swipeUpHandler.toRecentsAnimRecord ?: return
        val draggedTaskView = mTaskBeingDragged ?: return
        if (mDraggingTaskIndex == -1) {
            return
        }
        if (!gestureRecord.isRectFSpringAnimRunning) {
            return
        }
        // Falls back to the gesture record's running view when the recents view reports none.
        val runningTaskView = recentsView.runningTaskView ?: gestureRecord.runningTaskView
        val draggedTaskId = draggedTaskView.task?.id ?: -1
        val isAnimTask = draggedTaskId != -1 && gestureRecord.animTaskIds.contains(draggedTaskId)
        if (runningTaskView == null && !isAnimTask) {
            return
        }
        // When all targets are hidden, alignment waits until the running view's thumbnail is
        // already aligned.
        if (gestureRecord.hasHideAllTargets) {
            val runningTaskViewImpl = runningTaskView as? OplusTaskViewImpl
            if (runningTaskViewImpl != null && !runningTaskViewImpl.isThumbnailViewInAlignment) {
                return
            }
        }
        val isDraggingTaskRunning = draggedTaskView == runningTaskView || isAnimTask
        val transformationFlag = TaskStackLayoutAlgorithm.getStackTransformationFlag(
            draggedTaskView,
            mDraggingTaskIndex,
            recentsView.childCount
        )
        val isMoveRightTranslationRunning = (transformationFlag and 1) != 0
        // Example: with mDraggingTaskIndex=3, the first clause holds when flag bit 2 is set and
        // the running index is 2. The second holds when bit 1 is set and the running index is,
        // say, 5.
        val isMoveTranslationRunning =
            ((transformationFlag and 2) != 0 && recentsView.runningTaskIndex == mDraggingTaskIndex - 1) ||
                (isMoveRightTranslationRunning && recentsView.runningTaskIndex > mDraggingTaskIndex)
        if (isDraggingTaskRunning || isMoveTranslationRunning) {
            val showRunningTaskAction = recentsView.showRunningTaskActWithSequenceGuarded
            val oplusSwipeUpHandler = recentsView.oplusSwipeUpHandler ?: return
            // Flags the gesture record, starts the alignment animation if one is returned, and
            // then shows the running task.
            val alignRunningTaskView = Runnable {
                gestureRecord.addDetectedInteractionFlag(8)
                recentsView.recentInterruptSpringCtrl.alignRunningTaskViewWithAnimation(gestureRecord)?.start()
                showRunningTaskAction.run()
            }
            // Align only once the screenshot of the running task has been captured
            if (!oplusSwipeUpHandler.stateCallback.hasStates(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED)) {
                // Otherwise a screenshot is requested and alignment is deferred until
                // STATE_SCREENSHOT_CAPTURED is reached.
                oplusSwipeUpHandler.isScreenshotCapturedCompleted()
                oplusSwipeUpHandler.screenshotForInterrupt(true)
                oplusSwipeUpHandler.stateCallback.runOnceAtState(
                    AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED,
                    alignRunningTaskView
                )
            } else {
                alignRunningTaskView.run()
            }
        }
    }
}
