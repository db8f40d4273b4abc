/*
 * Runs a swipe on a task card in recents by wrapping a touch controller: interception and raw
 * touch events go to the controller's own super implementations, and this class adds drag handling
 * on top. The order is onDragStart, then onDrag for each move, then onDragEnd. onDragStart hides
 * the surrounding UI and starts a scale animation and a pull-down animator. onDrag maps the
 * displacement onto the controller's current animation and keeps the pull-down animator following
 * the finger. onDragEnd decides whether that animation finishes or returns, plays a pull-down
 * reset, and may toggle a pull-down lock. A drag-start time and displacement pair, reopened only
 * on a direction change, gives the velocity used to hide the task header, and
 * onCurrentAnimationEnd clears all per-drag state.
 */
package com.oplus.quickstep.delegates.touch

import logging.DebugLogger
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.SystemClock
import android.view.MotionEvent
import android.view.Surface
import android.view.animation.Interpolator
import androidx.core.view.LabelledPairText
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.AnimationLogger
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.uioverrides.touchcontrollers.TaskViewTouchController
import com.android.quickstep.uioverrides.touchcontrollers.OplusTaskViewTouchControllerImpl
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.statistics.RecentStatisticsRecorder
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.delegates.interfaces.ITaskTouchDelegate
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.relay.widget.OplusStackRecentRelayContainer
import com.oplus.quickstep.utils.RecentsViewAnimUtil

/**
 * Every method body runs inside mController.run, so unqualified names such as mRecentsView,
 * mTaskBeingDragged and mCurrentAnimation resolve to controller members, and superXxx calls reach
 * the controller's base behaviour.
 */
abstract class TaskTouchControllerDelegate<T : BaseDraggingActivity>(
    val mController: OplusTaskViewTouchControllerImpl<T>
) : ITaskTouchDelegate {

    companion object {
        const val TAG = "TaskTouchControllerDelegate"
        /**
         * Delay in milliseconds, passed to postDelayed, before the header is shown again after a
         * drag that returns the card to place.
         */
        private const val SHOW_HEADER_TIMEOUT: Long = 40

        /**
         * 下滑阻尼距离到达各自屏幕方向上的值，从下滑到达这个值开始，打开或锁定为后台黑屏模式
         */
        private const val PULL_DOWN_LOCK_DISTANCE_LANDSCAPE = 100f
        /**
         * Used for rotation 180 and for every rotation not handled as 90 or 270, which includes
         * rotation 0.
         */
        private const val PULL_DOWN_LOCK_DISTANCE_PORTRAIT = 200f
    }

    /**
     * Set from the start displacement only when onDragStart gets start = true, and updated on
     * every pull-down step. It stands in for the direction when the displacement is exactly zero.
     */
    private var mIsGoingUpOnDrag: Boolean = false
    /**
     * A value of -1 means no velocity window is open, and continueDragAnim then reports velocity
     * -1. onDragStart opens a window, and after that only a direction change opens one.
     */
    private var mDragStartTime: Long = -1L
    /**
     * Baseline for the velocity estimate. It is negated when the drag direction flips.
     */
    private var mDragStartDisplacement: Float = 0f
    /**
     * Displacement recorded at the last direction change. 0 means none, and the current
     * displacement is then used.
     */
    private var mLastDragDisplacement = 0f

    /**
     * Follows the finger. It is recreated whenever it is null or the drag is going up, and is
     * cancelled in clearState.
     */
    private var mPagePullDownAnim: ValueAnimator? = null
    /**
     * Filled from the card's current down translation when a running reset animation is
     * interrupted by a new pull-down, so the new pull-down starts where the card is. It is zeroed
     * in onCurrentAnimationEnd.
     */
    private var mPullDownDisplaceShift: Float = 0f          // 下拉完成松手后复原整个任务卡片的偏移值
    /**
     * Started in onTaskViewDragEnd. createPullDownAnim cancels it and drops it when a new
     * pull-down begins.
     */
    private var mPullDownResetAnimation: AnimatorPlaybackController? = null
    /**
     * Written on every onDrag as the direction-corrected displacement. shouldLock compares it
     * against the lock distances.
     */
    private var mRealPullDownDisplacement: Float = 0f       // 实时的卡片下拉阻尼的值

    /**
     * The controller is reset first, then the pull-down animator is cancelled, its listeners
     * removed and the field nulled, so the next continueDragAnim builds a fresh animator.
     */
    override fun clearState() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "clearState")
        }
        mController.run {
            superClearState()
            clearSkipDragState()
        }
        mPagePullDownAnim?.run {
            cancel()
            removeAllUpdateListeners()
        }
        mPagePullDownAnim = null
    }

    /**
     * Intentionally does nothing for this delegate.
     */
    override fun abortRecentsScroll() {
    }

    /**
     * Picks one of three results. If going down is allowed but the dragged task is not the current
     * page, or the pages are mid-transition, an empty PendingAnimation of the given duration is
     * returned so nothing moves. If an adjacent task may go down, the going-down animation from
     * RecentsViewAnimUtil is used. Otherwise the controller's base launch animation is used.
     */
    override fun createTaskLaunchAnimation(duration: Long,
                                           interpolator: Interpolator): PendingAnimation {
        mController.run {
            val isPageInTransition = mRecentsView.isPageInTransition
            if (mAllowGoingDown
                && (mDraggingTaskIndex != mRecentsView.currentPage
                        || isPageInTransition)
            ) {
                LogUtils.d(
                    "", TAG, "createTaskLaunchAnimation(), " +
                            "draggingIndex=${mDraggingTaskIndex}." +
                            ", mAllowGoingDown=$mAllowGoingDown" +
                            ", isPageInTransition=$isPageInTransition"
                )
                return PendingAnimation(duration)
            }

            if (mAllowAdjacentTaskGoingDown && mTaskBeingDragged != null
                && mRecentsView is OplusRecentsViewImpl<*, *>
            ) {
                return RecentsViewAnimUtil.createTaskGoingDownAnimation(
                    mRecentsView as OplusRecentsViewImpl<*, *>,
                    mTaskBeingDragged!!,
                    duration
                )
            }
            return superCreateTaskLaunchAnimation(duration, interpolator)
        }
    }

    override fun onControllerInterceptTouchEvent(ev: MotionEvent?): Boolean {
        mController.run {
            val res = superOnControllerInterceptTouchEvent(ev)
            // The super call chooses mTaskBeingDragged, so its child index is read afterwards.
            // indexOfChild yields -1 when the view is not a child, and createTaskLaunchAnimation
            // then compares -1 with the current page.
            val idx = mRecentsView.indexOfChild(mTaskBeingDragged)
            mDraggingTaskIndex = idx
            return res
        }
    }

    override fun onControllerTouchEvent(ev: MotionEvent?): Boolean {
        return mController.superOnControllerTouchEvent(ev)
    }

    /**
     * Header handling depends on the result. On success on a non-tablet, the header appears
     * instantly, and only if the dragged task's id matches taskId. Every other case, including
     * failure and success on a tablet, animates the header in. After that the controller and
     * drag-velocity state are reset.
     */
    override fun onCurrentAnimationEnd(wasSuccess: Boolean, taskId: Int) {
        mController.run {
            if (LogUtils.isLoggableInfo()) {
                val task = (mTaskBeingDragged as? OplusTaskViewImpl)?.task
                LogUtils.i("", TAG,
                    "onCurrentAnimationEnd: wasSuccess=$wasSuccess, taskId=$taskId, " +
                            "mTaskBeingDragged=$task")
            }

            // On failure, the lightning effect is shown again and the card returns to its normal
            // look. This path casts the dragged view to OplusTaskViewImpl without a check.
            if (!wasSuccess) {
                mTaskBeingDragged?.run {
                    (mRecentsView as? OplusRecentsViewImpl<*, *>)?.run {
                        RecentsViewAnimUtil.showLightningAnimation(this)
                    }
                    (mTaskBeingDragged as OplusTaskViewImpl).animateToNormalIfNeed()
                }
            }
            // A taskId of -1, passed when no task was known at drag end, never matches, so no
            // header is shown on that success path.
            if (wasSuccess && !AppFeatureUtils.isTablet()) {
                var isSameTaskId = false
                (mTaskBeingDragged as? OplusTaskViewImpl)?.let {
                    it.task?.let { task ->
                        isSameTaskId = task.id == taskId
                    }
                    if (isSameTaskId) {
                        it.makeTaskHeaderShownWithoutAnimation()
                    }
                }
            } else {
                (mTaskBeingDragged as? OplusTaskViewImpl)?.makeTaskHeaderShown()
            }
            // clearState also cancels the pull-down animator, so no stale follow-finger updates
            // arrive after the card settles.
            clearState()
            mPullDownDisplaceShift = 0f
            mDragStartTime = -1
        }
    }

    /**
     * Feeds each move into the controller's current animation and into the pull-down animator. It
     * always returns true.
     */
    override fun onDrag(displacement: Float): Boolean {
        mController.run {
            mActualDisplacement = displacement
            val displacementShift = displacement + mDisplacementShift
            // While animation is blocked, the total offset is stored and later moves are measured
            // from it. For example, blocked at -120 and later at -150 gives a drag displacement of
            // -30.
            if (!mAllowAnimationRun) {
                mSkipTotalDisplacement = displacementShift
                return true
            }
            val dragDisplacement = if (mSkipTotalDisplacement != 0f) {
                mIsOnDragUseSkipDisplacement = true
                displacementShift - mSkipTotalDisplacement
            } else {
                displacementShift
            }
            mRealPullDownDisplacement = dragDisplacement
            // A zero displacement keeps the current direction, so the animation is not rebuilt
            // when the finger rests on the origin.
            val isGoingUp = if (dragDisplacement == 0f) {
                mCurrentAnimationIsGoingUp
            } else {
                mRecentsView.getPagedOrientationHandler().isGoingUp(dragDisplacement, mIsRtl)
            }
            if (isGoingUp != mCurrentAnimationIsGoingUp) {
                // With certain gesture nav settings, we can have the direction of our drag switch
                // mid-drag. If we hit this case, we want to switch our going up / down event mid
                // drag and reset the animation accordingly.
                setMiscsHiddenIfNeeded(isGoingUp)
                reInitAnimationController(isGoingUp)
                // The fling is blocked after a reversal, so onDragEnd treats a fling made right
                // after changing direction as a non-fling.
                mFlingBlockCheck.blockFling()
            } else {
                mFlingBlockCheck.onEvent()
            }

            mDockView?.run {
                if (isEnterAnimatorRunning()) {
                    clearEnterAnim(false)
                }
            }
            // The play fraction is the displacement times mProgressMultiplier, clamped to 0..1.
            // With a multiplier of 0.002, a displacement of 250 gives 0.5 and 800 gives 1.
            mCurrentAnimation?.setPlayFraction(
                Utilities.boundToRange(
                    dragDisplacement * mProgressMultiplier,
                    0f,
                    1f
                )
            )
            if (!OplusGridRecentsConfig.isEnable() && mAllowAnimationRun) {
                AnimationLogger.a("onDrag, displacement: ", displacement, TAG)
                // The pull-down animator gets the raw displacement plus the carried reset shift,
                // not the skip-corrected drag displacement.
                continueDragAnim(displacement + mPullDownDisplaceShift)
            }
        }
        return true
    }

    /**
     * Prepares a drag. It zeroes the dismiss scales, ends any running spring-to-recents animation,
     * settles the dock, records the direction, hides the header, clear button or dock where
     * needed, and lowers the Z order of the clear panel, dock and relay container. The end action
     * set in onDragEnd raises them again.
     */
    override fun onDragStart(start: Boolean, startDisplacement: Float) {
        mController.run {
            LogUtils.i(TAG, "onDragStart")
            (mTaskBeingDragged as OplusTaskViewImpl).run {
                setMaxDismissScale(0.0f)
                setMinDismissScale(0.0f)
            }
            if (!CommonSettingsValueProxy.isStackLayout()
                && (mRecentsView as? OplusRecentsViewImpl<*, *>)?.getSpringAnimToRecent() == true
                && !ScreenUtils.hasLargeDisplayFeatures()
            ) {
                (mRecentsView as OplusRecentsViewImpl<*, *>).getMSwipeToRecentAnimationController()?.endAllAnimationIfNeed()
            }

            mDockView?.run {
                clearEnterAnim(false)
                if (!RecentsViewAnimUtil.isTaskDismissAnimRunning) {
                    resetTaskIconsVisuals()
                }
            }
            gestureStartTimeMillis = SystemClock.uptimeMillis()
            val orientationHandler = mRecentsView.getPagedOrientationHandler()
            mRecentsView.getPagedViewOrientedState().setRotationWatcherEnabled(false)
            // The card look follows the start direction: going up restores its normal look, and
            // going down cancels its animations. mIsGoingUpOnDrag is only recorded for a real
            // start.
            if (orientationHandler.isGoingUp(startDisplacement, mIsRtl)) {
                (mTaskBeingDragged as OplusTaskViewImpl).animateToNormalIfNeed()
                if (start) {
                    mIsGoingUpOnDrag = true
                }
            } else {
                (mTaskBeingDragged as OplusTaskViewImpl).cancelAllAnimation()
                if (start) {
                    mIsGoingUpOnDrag = false
                }
            }
            if (OplusGridRecentsConfig.isEnable()) {
                (mTaskBeingDragged as OplusTaskViewImpl).makeTaskHeaderHidden()
            }
            if (!OplusGridRecentsConfig.isEnable()) {
                // On a downward continuation, where start is false, the clear button and header
                // are hidden, and the dock too outside the stack layout.
                if (!mIsGoingUpOnDrag && !start) {
                    mRecentsView.createClearBtnAnimationForTaskDrag(false)?.start()
                    if (!CommonSettingsValueProxy.isStackLayout()) {
                        mRecentsView.createDockViewAnimationForTaskDrag(false)?.start()
                    }
                    (mTaskBeingDragged as OplusTaskViewImpl).makeTaskHeaderHidden()
                }

            }
            (mTaskBeingDragged as OplusTaskViewImpl).setTaskViewIsDragging(true)
            // The check below reads mCurrentAnimationIsGoingUp after the base drag start has run,
            // so the two must stay in this order.
            superOnDragStart(start, startDisplacement)
            if (!mCurrentAnimationIsGoingUp) {
                setMiscsHiddenIfNeeded(false)
            }
            if ((mTaskBeingDragged as OplusTaskViewImpl).isViewPressed) {
                (mTaskBeingDragged as OplusTaskViewImpl).animateToNormalIfNeed()
            }
            if (mDetector != null) {
                mDockView?.updateScrollState(-1)
            }
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.run {
                RecentsViewAnimUtil.cancelLightningAnimation(this)
                mRecentsView.getClearAllButton()?.setClearAllPanelViewTranslationZ(false, "onDragStart")
                (mRecentsView as OplusRecentsViewImpl<*, *>).getDockView()?.run {
                    // Int.MIN_VALUE as a float puts the dock behind its siblings during the drag.
                    // The end action set in onDragEnd gives it back the recents view's
                    // translationZ.
                    translationZ = Int.MIN_VALUE.toFloat()
                }
                getRelayInteraction().closeRelayTips()
                getRelayInteraction().mRelayContainer?.let {
                    if (it is OplusStackRecentRelayContainer) {
                        it.setRelayContainerTranslationZ(false)
                    }
                }
            }
            if (!OplusGridRecentsConfig.isEnable()) {
                // 把长按 callback 去掉，避免误触发
                (mTaskBeingDragged as? OplusStackTaskView)?.removeLongPressedCallback()
                // Opens the first velocity window from this time and start displacement.
                // createPullDownAnim interrupts any leftover reset animation. Removing the header
                // runnable stops a show that was queued by the previous drag end.
                mDragStartTime = System.currentTimeMillis()
                mDragStartDisplacement = startDisplacement
                startDragScaleAnim(true)
                createPullDownAnim(startDisplacement)
                mRecentsView.removeCallbacks(mShowHeaderRunnable)
            }
        }
    }

    /**
     * Turns the release into an outcome. The velocity comes from the override if one is set, is
     * clamped to the max dismiss velocity, and is checked for a fling that was not blocked. That
     * decides goingToEnd, the duration is derived from it, the controller animation plays, and the
     * pull-down lock may be toggled.
     */
    override fun onDragEnd(v: Float) {
        mController.run {
            LogUtils.i(TAG, "onDragEnd")

            var velocity = v
            mOverrideVelocity?.let {
                velocity = it.toFloat()
                mOverrideVelocity = null
            }
            val maxVelocity = mTaskBeingDragged.resources
                .getDimension(R.dimen.max_task_dismiss_drag_velocity)
            velocity = Utilities.boundToRange(velocity, -maxVelocity, maxVelocity)
            var isFling = mDetector.isFling(velocity)
            val blockedFling = isFling && mFlingBlockCheck.isBlocked()
            if (blockedFling) {
                isFling = false
            }
            val orientationHandler = mRecentsView.getPagedOrientationHandler()
            if (orientationHandler.isGoingUp(mActualDisplacement, mIsRtl)) {
                RecentStatisticsRecorder.updateSlideTaskRecord("2")
            } else {
                RecentStatisticsRecorder.updateSlideTaskRecord("3")
            }

            val goingUp = orientationHandler.isGoingUp(velocity, mIsRtl)
            val startProgress = mCurrentAnimation.getProgressFraction()
            val progress = mCurrentAnimation.getInterpolatedProgress()

            // A fling finishes when its direction matches the animation's direction. Otherwise the
            // animation finishes past the midpoint: progress 0.6 finishes, 0.4 returns.
            var goingToEnd = if (isFling) goingUp == mCurrentAnimationIsGoingUp else progress > 0.5f
            // we are swiping up but allow going down an adjacent task
            // 多任务从所有下滑到正常下滑两个方向统一处理
            if (mAllowAdjacentTaskGoingDown) {
                if (goingToEnd && !mCurrentAnimationIsGoingUp) {
                    goingToEnd = false
                }
            }
            // Outside the grid config, a downward animation never finishes and the card always
            // returns.
            if (!OplusGridRecentsConfig.isEnable()) {
                if (!mCurrentAnimationIsGoingUp) {
                    goingToEnd = false
                }
            }
            if (aboutToLaunchNonRunnableTask(goingToEnd)) {
                goingToEnd = false
            }
            if (goingToEnd && mCurrentAnimationIsGoingUp) {
                LogUtils.d(TAG, "taskview is going to remove.")
                mCurrentAnimation.getAnimationPlayer()?.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        RecentsViewAnimUtil.removingTaskView = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        RecentsViewAnimUtil.removingTaskView = false
                    }
                })
            }
            // The duration covers the part of progress still to travel: with startProgress 0.3,
            // finishing covers 0.7 and returning covers 0.3.
            val duration = TaskViewTouchController.calculateDuration(
                velocity,
                if (goingToEnd) 1 - startProgress else startProgress
            )

            var animationDuration = if (blockedFling && !goingToEnd) {
                (duration * LauncherAnimUtils.blockedFlingDurationFactor(velocity)).toLong()
            } else {
                duration
            }
            // Clamped to 300..600 ms, then capped by the gap between this gesture's start and the
            // last gesture's end. A gesture begun 200 ms after the previous ended gets 200 ms,
            // below the lower clamp.
            animationDuration =
                Utilities.boundToRange(animationDuration, 300L, 600L)
            animationDuration =
                (gestureStartTimeMillis - lastGestureEndTimeMillis).coerceAtMost(animationDuration)

            // When contineDragEnd reports the release handled, the reset animation, end action and
            // lock check are all skipped.
            if (contineDragEnd(
                    goingToEnd,
                    velocity,
                    animationDuration,
                    orientationHandler
                )
            ) {
                return
            }

            onTaskViewDragEnd(velocity, goingToEnd, animationDuration)

            // -1 when there is no dragged task or task, so the header-match check in
            // onCurrentAnimationEnd fails.
            val taskId = (mTaskBeingDragged?.task?.id) ?: -1
            // Restores the Z order lowered in onDragStart. In the stack layout, when the card
            // returned, it also shows the relay tips and raises the relay container.
            mCurrentAnimation.setEndAction(Runnable{
                onCurrentAnimationEnd(goingToEnd, taskId)
                mRecentsView.getClearAllButton()?.setClearAllPanelViewTranslationZ(true, "onDragEnd")
                (mRecentsView as? OplusRecentsViewImpl<*, *>)?.run {
                    getDockView()?.translationZ = (mRecentsView as OplusRecentsViewImpl<*, *>)
                        .translationZ
                    if (CommonSettingsValueProxy.isStackLayout() && !goingToEnd) {
                        getRelayInteraction().mRelayContainer?.showTips()
                        getRelayInteraction().mRelayContainer?.let {
                            if (it is OplusStackRecentRelayContainer) {
                                it.setRelayContainerTranslationZ(true)
                            }
                        }
                    }
                }
            })
            mCurrentAnimation.startWithVelocity(
                mActivity, goingToEnd,
                velocity * orientationHandler.secondaryTranslationDirectionFactor,
                mEndDisplacement, animationDuration
            )
            onDragEndDone(goingToEnd)
            clearTaskAnimationDuration = animationDuration
            lastGestureEndTimeMillis = SystemClock.uptimeMillis()

            val lockManager = OplusLockManager.getInstance()
            // A null rotation never locks. A pull past the lock distance locks the task, or
            // unlocks it if apps are already locking it, so repeated pulls toggle.
            if (shouldLock(
                    (mRecentsView as? OplusRecentsViewImpl<*, *>)?.getPagedOrientationHandler()?.getRotation()
                )
            ) {
                if (!lockManager.isAppsExistLocking(mTaskBeingDragged)) {
                    lockManager.lockForPullDown(mTaskBeingDragged)
                } else {
                    lockManager.unLockForPullDown(mTaskBeingDragged)
                }
            }
        }
    }

    /**
     * Compares the live pull-down displacement with a rotation-dependent distance. In rotation 0
     * or 180, 250 > 200 locks. In rotation 90 left-to-right it must be below -100, and the sign
     * flips for RTL and for rotation 270.
     */
    private fun shouldLock(rotation: Int?): Boolean {
        rotation ?: return false
        mController.run {
            return when (rotation) {
                Surface.ROTATION_90 -> {
                    if (mIsRtl) {
                        mRealPullDownDisplacement > PULL_DOWN_LOCK_DISTANCE_LANDSCAPE
                    } else {
                        mRealPullDownDisplacement < -PULL_DOWN_LOCK_DISTANCE_LANDSCAPE
                    }
                }
                Surface.ROTATION_270 -> {
                    if (mIsRtl) {
                        mRealPullDownDisplacement < -PULL_DOWN_LOCK_DISTANCE_LANDSCAPE
                    } else {
                        mRealPullDownDisplacement > PULL_DOWN_LOCK_DISTANCE_LANDSCAPE
                    }
                }
                Surface.ROTATION_180 -> {
                    mRealPullDownDisplacement > PULL_DOWN_LOCK_DISTANCE_PORTRAIT
                }
                else -> {
                    mRealPullDownDisplacement > PULL_DOWN_LOCK_DISTANCE_PORTRAIT
                }
            }
        }
    }

    /**
     * Always ends the pull-down animator, and under the grid config stops there. Otherwise it
     * shrinks the card back, shows the clear button, shows the dock except in rotation 90 or 270,
     * schedules the header if the card returns, and plays a reset of the card's down translation.
     */
    override fun onTaskViewDragEnd(v: Float, goingToEnd: Boolean, animationDuration: Long) {
        mController.run {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onTaskViewDragEnd: v = $v, goingToEnd = $goingToEnd")
            }

            mPagePullDownAnim?.end()
            if (OplusGridRecentsConfig.isEnable()) {
                return
            }
            startDragScaleAnim(false)
            (mTaskBeingDragged as? OplusStackTaskView)?.mIsPressedOrDragged = false
            mRecentsView.createClearBtnAnimationForTaskDrag(true)?.start()

            val rotation =
                (mRecentsView as? OplusRecentsViewImpl<*, *>)?.getPagedOrientationHandler()?.getRotation()
            // A null rotation counts as portrait here, so the dock is shown.
            if (rotation == null
                || (rotation != Surface.ROTATION_90
                        && rotation != Surface.ROTATION_270)
            ) {
                mRecentsView.createDockViewAnimationForTaskDrag(true)?.start()
            }
            if (!goingToEnd) {
                mRecentsView.postDelayed(mShowHeaderRunnable, SHOW_HEADER_TIMEOUT)
            }

            val startDisplacement =
                mTaskBeingDragged.secondarySnapshotDownTransProperty.get(mTaskBeingDragged) as Float?
            if (mCurrentAnimationIsGoingUp) {
                if (goingToEnd) {
                    mCurrentAnimation.target.interpolator = Interpolators.ACCEL
                    // Hide the task immediately seeing that the animation will remove it anyway
                    (mTaskBeingDragged as OplusTaskViewImpl).makeTaskHeaderHideWithoutAnimation()
                }
                mRecentsView.mIsDismissAnimRunning = false
                // For an upward animation, a card with no down translation needs no reset.
                if (startDisplacement == 0f) {
                    return
                }
            }

            mTaskBeingDragged ?: return

            val orientationHandler = mRecentsView.getPagedOrientationHandler()
            val upEndDisplacement = orientationHandler.getSecondaryDimension(
                mActivity.dragLayer
            )
            val durationMultiplier: Long = 2

            // Built against twice the drag layer's secondary dimension.
            val pulldownAnimation = mRecentsView.createTaskPullDownResetAnim(
                mTaskBeingDragged,
                upEndDisplacement * durationMultiplier
            )
            // Scales mEndDisplacement by the current progress: 0.4 × -1000 gives -400. If that
            // product is zero, the full mEndDisplacement is used.
            var endDisplacement = mCurrentAnimation?.let {
                // 点击最近任务后，mEndDisplacement 为0，此时实际的偏移不为0，需要处理
                val shift = it.progressFraction * mEndDisplacement
                if (shift != 0f) shift else mEndDisplacement
            } ?: run {
                mEndDisplacement
            }
            if (endDisplacement == 0f) {
                AnimationLogger.a(
                    "onTaskViewDragEnd, unexpected value:",
                    mEndDisplacement,
                    TAG
                )
            }
            // Kept in a field so a new pull-down can cancel it and carry its position forward.
            mPullDownResetAnimation = pulldownAnimation?.createPlaybackController()
            mPullDownResetAnimation?.startWithVelocity(
                mActivity, true,
                v,
                endDisplacement, animationDuration
            )
        }
    }

    /**
     * Keeps the pull-down animator pinned at the finger and estimates velocity for the header
     * logic. When a window is open, the velocity is the displacement since the baseline over the
     * elapsed seconds: from 0 to 300 in 0.5 s gives getDragVelocity(300, 0.5, rtl). Otherwise it
     * is -1.
     */
    private fun continueDragAnim(displacement: Float) {
        mController.run {
            var v: Float = -1f
            if (mDragStartTime != -1L) {
                val cost = (System.currentTimeMillis() - mDragStartTime) / 1000f
                val displace = if (mLastDragDisplacement == 0f) {
                    displacement - mDragStartDisplacement
                } else {
                    mLastDragDisplacement - mDragStartDisplacement
                }
                val orientationHandler = mRecentsView.mOrientationHandler
                v = orientationHandler.getDragVelocity(
                    displace,
                    cost,
                    Utilities.isRtl(mRecentsView.resources)
                )
            }
            // An upward drag always throws away the animator, so the code below builds and starts
            // a fresh one each step.
            if (mRecentsView.mOrientationHandler.isGoingUp(displacement, mIsRtl)) {
                mPagePullDownAnim?.run {
                    cancel()
                    removeAllUpdateListeners()
                }
                mPagePullDownAnim = null
            }
            if (mPagePullDownAnim == null) {
                createPullDownAnim(displacement)
            }
            // The start and end values are the same, so the animator holds the card at the current
            // offset rather than moving it.
            mPagePullDownAnim?.setFloatValues(displacement + mDisplacementShift, displacement + mDisplacementShift)
            animateIconsDismissForStack(displacement, v)
            // A running animator is left as it is. Otherwise it is started, and the flag is raised
            // if recents is still being dragged or animating to overview.
            if (mPagePullDownAnim?.isRunning == true) {
                return
            }
            mPagePullDownAnim?.start()
            if ((mRecentsView as? OplusRecentsViewImpl<*, *>)?.isDraggingStateOrAnimatingToOverview() == true) {
                RecentsViewAnimUtil.isHomeToRecentRunningWithTaskSwipe = true
            }
        }
    }

    /**
     * If a reset animation is in flight, the card's current down translation becomes the carried
     * shift and that animation is cancelled, so the new pull-down continues from where the card
     * actually is.
     */
    private fun createPullDownAnim(displacement: Float) {
        mController.run {
            if (mPullDownResetAnimation != null) {
                mPullDownDisplaceShift = mTaskBeingDragged.secondarySnapshotDownTransProperty.get(
                    mTaskBeingDragged
                ) as Float
                mPullDownResetAnimation?.dispatchOnCancel()
                mPullDownResetAnimation = null
            }

            mTaskBeingDragged?.run {
                // mTaskBeingDragged may be null here
                mPagePullDownAnim = mRecentsView.createTaskPullDownAnimation(
                    this,
                    displacement + mDisplacementShift + mPullDownDisplaceShift
                )
                mPagePullDownAnim?.start()
            }
        }
    }

    /**
     * Calls c() on each animation stored on a stack card, replaces them with new drag-scale
     * animations (enlarged on start, shrunk on end) and calls v() on each.
     */
    private fun startDragScaleAnim(enlarge: Boolean) {
        mController.run {
            (mTaskBeingDragged as? OplusStackTaskView)?.mPressOrDragAnimations
                ?.forEach { it.c() }
            val animations =
                mRecentsView.createDragScaleAnimAsStack(mTaskBeingDragged, enlarge)
            (mTaskBeingDragged as? OplusStackTaskView)?.mPressOrDragAnimations = animations
            animations.forEach { it.v() }
        }
    }

    /**
     * The dragged task is read when the runnable runs, not when it is posted. Any card being
     * dragged then gets its header shown.
     */
    private val mShowHeaderRunnable = Runnable {
        (mController.mTaskBeingDragged as? OplusTaskViewImpl)?.makeTaskHeaderShown()
    }

    /**
     * Hides the surrounding UI based on direction and a velocity that may be unknown (-1). A
     * downward move whose signed velocity is below the threshold hides the clear button, dock and
     * header. An upward move hides the header, quickly when |velocity| is above the threshold. It
     * then updates the velocity window for the next step.
     */
    private fun animateIconsDismissForStack(displacement: Float, velocity: Float) {
        mController.run {
            val velocityThreshold =
                mRecentsView.resources
                    .getDimensionPixelSize(R.dimen.default_task_drag_velocity_animate_icon)
            val isGoingUp = if (displacement == 0f) {
                //The finger is not moving,Represents the state of the previous finger movement
                mIsGoingUpOnDrag
            } else {
                mRecentsView.mOrientationHandler.isGoingUp(displacement, mIsRtl)
            }
            val displaceDirectionChanged = mIsGoingUpOnDrag != isGoingUp

            mIsGoingUpOnDrag = isGoingUp
            if (velocity != -1f && velocity < velocityThreshold && !mIsGoingUpOnDrag) {
                finishClearBtnEnterAnim()
                val clearBtnAnimator = mRecentsView.createClearBtnAnimationForTaskDrag(false)
                val dockViewAnimator = mRecentsView.createDockViewAnimationForTaskDrag(false)
                clearBtnAnimator?.start()
                dockViewAnimator?.start()
                (mTaskBeingDragged as OplusTaskViewImpl).makeTaskHeaderHidden()
            } else if (mIsGoingUpOnDrag && velocity != -1f) {
                val isFast = Math.abs(velocity) > velocityThreshold
                if (LogUtils.isLoggableDebug()) {
                    DebugLogger.b(
                        TAG,
                        LabelledPairText.join(
                            Math.abs(velocity),
                            velocityThreshold,
                            "animateIconsDismissForStack, velocity: ",
                            ", velocityThreshold: ",
                            ", quick: "
                        ),
                        isFast
                    )
                }
                val taskViewImpl = mTaskBeingDragged as OplusTaskViewImpl
                if (isFast) {
                    taskViewImpl.makeTaskHeaderQuickHidden()
                } else {
                    taskViewImpl.makeTaskHeaderHidden()
                }
            }
            // A reversal opens a new velocity window from here, with a negated baseline. Otherwise
            // the window is closed, so the next step reports velocity -1 unless the direction
            // changes again.
            if (displaceDirectionChanged) {
                mDragStartDisplacement = -mDragStartDisplacement
                mLastDragDisplacement = displacement
                mDragStartTime = System.currentTimeMillis()
            } else {
                mLastDragDisplacement = 0f
                mDragStartTime = -1L
            }
        }
    }

    /**
     * Ends the clear-all button's enter animation before a drag-hide animator is started on it.
     */
    private fun finishClearBtnEnterAnim() {
        (mController.mRecentsView as? OplusRecentsViewImpl<*, *>)?.run {
            getClearAllButton()?.clearEnterAnim()
        }
    }
}
