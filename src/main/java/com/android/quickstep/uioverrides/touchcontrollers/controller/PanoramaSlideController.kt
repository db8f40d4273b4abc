/*
 * Turns vertical drags on a task in the overview's panorama layout into animations: dragging up
 * plays a dismiss animation, and dragging down plays a pull-down animation that always returns to
 * rest. Dragging down is allowed only with gesture navigation and the grid recents config enabled.
 * On ACTION_DOWN, onControllerInterceptTouchEvent checks the launcher state and hit-tests a task,
 * then forwards events to onControllerTouchEvent, which sets up the swipe detector. The detector
 * then calls onDragStart, onDrag and onDragEnd. onDrag turns displacement into the play fraction
 * of mCurrentAnimation and rebuilds that animation when the direction flips. onDragEnd settles the
 * animation with a velocity and a bounded duration. clearState resets everything from the end
 * action or a cancel, and the current animation is also published to PanoramaLayoutAnimUtil.
 */
package com.android.quickstep.uioverrides.touchcontrollers.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.SystemClock
import android.view.MotionEvent

import com.android.launcher.Launcher
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.touch.OplusSingleAxisSwipeDetector
import com.android.launcher3.touch.SingleAxisSwipeDetector
import com.android.launcher3.uioverrides.touchcontrollers.TaskViewTouchController
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.FlingBlockCheck
import com.android.launcher3.util.TouchController
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.utils.PanoramaLayoutAnimUtil

/**
 * 处理全景布局中 Task 的上滑（移除）和下拉两种手势。
 */
class PanoramaSlideController(
    val mActivity: Launcher,
) : AnimatorListenerAdapter(), TouchController, SingleAxisSwipeDetector.Listener {

    // ---------- 依赖 ----------

    private val mIsRtl by lazy { Utilities.isRtl(mActivity.resources) }

    /**
     * Resolved once, on first use, and cast to the launcher recents view; the cast throws if the
     * container holds another view type.
     */
    private val mRecentsView by lazy {
        mActivity.recentContainer.mRecentView as LauncherRecentsView
    }

    /**
     * Read from the container on every access and may be null, so hit-testing yields no task when
     * the layout is absent.
     */
    private val mPanoramaLayout: OplusPanoramaLayout?
        get() = mActivity.recentContainer.mOplusPanoramaLayout

    /**
     * Created lazily, so its up/down direction comes from the orientation handler active at first
     * use.
     */
    private val mDetector by lazy {
        OplusSingleAxisSwipeDetector(
            mActivity, this,
            mRecentsView.pagedOrientationHandler.upDownSwipeDirection
        )
    }

    /**
     * Blocked when the drag changes direction and unblocked at drag start; a blocked fling is
     * settled as a plain release in onDragEnd.
     */
    private val mFlingBlockCheck = FlingBlockCheck()

    // ---------- 手势跟踪 ----------

    /** 当前动画对应的方向是否为上滑；true=上滑移除 Task，false=下拉 */
    private var mIsLastSlideUp = false

    /** 本轮手势是否允许下拉（手势导航且网格布局开启时） */
    private var mAllowGoingDown = false

    /** 当前正在追踪的 Task（按下时命中后才赋值） */
    private var mTaskBeingDragged: TaskView? = null

    // ---------- 动画 ----------

    /** 当前手势对应的动画控制器；方向切换时会重新创建 */
    private var mCurrentAnimation: AnimatorPlaybackController? = null

    /** 拖拽开始时已有动画的进度所对应的位移偏移量 */
    private var mDisplacementShift = 0f

    /**
     * 位移到动画进度的比例。
     * 由 [mEndDisplacement] 倒数得到。
     */
    private var mProgressMultiplier = 0f

    /**
     * 把 progressFraction 映射到位移的基准长度。
     * 上滑时用 `getTaskDissmissDisplacement`，下拉时用 `getTaskPullDownDisplacement`。
     */
    private var mEndDisplacement = 0f

    // ---------- 其他 ----------

    private var mIgnoreCurrentDrag = false
    /**
     * Set in onDragStart; onDragEnd subtracts mLastGestureEndTimeMillis from it to cap the settle
     * duration.
     */
    private var mLastDragStartTimeMillis = 0L
    /**
     * Stays 0 until the first drag ends, so the first cap is the whole uptime and has no practical
     * effect.
     */
    private var mLastGestureEndTimeMillis = 0L

    /**
     * Decides per gesture, at ACTION_DOWN, whether downward drags are detected at all.
     */
    private fun allowSlideDown(): Boolean = with(DisplayController.getNavigationMode(mActivity)) {
        this.hasGestures && OplusGridRecentsConfig.isEnable()
    }

    /**
     * Called from the settle end action, from a cancel of the current animation, and on UP/CANCEL
     * when no animation exists; afterwards a new down starts from zero shift and no direction.
     */
    private fun clearState() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "clearState")
        }
        // Stops the detector's drag and sets its direction flags to 0, so nothing is detected
        // until the next ACTION_DOWN sets them again.
        mDetector.finishedScrolling()
        mDetector.setDetectableScrollConditions(0, false)
        // Clears the animation shared with PanoramaLayoutAnimUtil, which was set in
        // reInitAnimationController.
        PanoramaLayoutAnimUtil.setCurrentAnimation(null)
        mTaskBeingDragged = null
        mCurrentAnimation = null
        mDisplacementShift = 0f
        mProgressMultiplier = 0f
        mEndDisplacement = 0f
        mIsLastSlideUp = false
    }

    /**
     * 按下时命中检测。  
     * 若上一轮动画尚未结束且命中了其它 Task（见 [mTaskBeingDragged]），
     * 则忽略本次拖拽，并返回仍在动画中的 Task。
     */
    private fun getTouchedTaskView(event: MotionEvent): TaskView? {
        // Reset on every hit-test, so an ignored drag affects only the gesture that started it.
        mIgnoreCurrentDrag = false
        val taskView = mPanoramaLayout?.getTouchedTaskView(event)
        // A touch on a different task while a previous task is still held keeps the old task as
        // the target and marks the drag as ignored. onDrag, onDragStart and onDragEnd then skip
        // their work for that gesture.
        if (taskView != null && mTaskBeingDragged != null && taskView != mTaskBeingDragged) {
            LogUtils.d(TAG, "getTouchedTaskView, but last anim is running")
            mIgnoreCurrentDrag = true
            return mTaskBeingDragged
        } else {
            LogUtils.d(TAG, "getTouchedTaskView, taskview: $taskView")
            return taskView
        }
    }

    /**
     * Gate for starting a gesture, checked in order: rotation finished, a non-null event not
     * flagged as a nav-bar edge touch, overview or modal overview state, and no floating view on
     * top.
     */
    private fun needInterceptTouchEvent(event: MotionEvent?): Boolean {
        val recentsViewImpl = mActivity.recentContainer.mRecentView
        if (recentsViewImpl != null && !recentsViewImpl.isRotateAnimationEnd) {
            LogUtils.d(TAG, "needInterceptTouchEvent, return false because isRotateAnimationEnd")
            return false
        }
        // 0x100: 来自导航栏边缘的触摸
        if (event == null || (event.edgeFlags and 0x100) != 0) {
            LogUtils.d(TAG, "needInterceptTouchEvent, return false because EDGE_NAV_BAR")
            return false
        }

        if (!mActivity.isInState(LauncherState.OVERVIEW) && !mActivity.isInState(LauncherState.OVERVIEW_MODAL_TASK)) {
            LogUtils.d(TAG, "needInterceptTouchEvent, return false because not in OVERVIEW")
            return false
        }
        if (AbstractFloatingView.getTopView(mActivity.recentContainer) != null) {
            LogUtils.d(
                TAG,
                "needInterceptTouchEvent,return false because topView=" + AbstractFloatingView.getTopView(
                    mActivity.recentContainer
                )
            )
            return false
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "needInterceptTouchEvent, return true")
        }
        // Only reached when the gesture is accepted; a previous settle animation that is nearly
        // done is finished now, before the new touch is tracked.
        mCurrentAnimation?.forceFinishIfCloseToEnd()
        return true
    }

    /**
     * 根据滑动方向重新创建动画；方向与当前一致时直接复用。  
     * 上滑创建 [PanoramaLayoutAnimUtil.createTaskDissmissAnimation]，
     * 下拉创建 [PanoramaLayoutAnimUtil.createTaskPullDownAnimation]。
     * 进度由 onDrag 驱动。
     */
    private fun reInitAnimationController(slidingUp: Boolean) {
        // Called on every direction change from onDrag, so the same direction with an existing
        // animation is a no-op.
        if (mCurrentAnimation != null && mIsLastSlideUp == slidingUp) {
            return
        }
        // A downward request when down is disallowed leaves the old animation and mIsLastSlideUp
        // unchanged. Because of this, onDrag keeps calling here and blocking the fling while the
        // finger stays below the start.
        if (!slidingUp && !mAllowGoingDown) return

        // Rewinds the old animation and detaches this listener before dispatching cancel. The
        // cancel then does not reach onAnimationCancel, which would run clearState and drop the
        // dragged task mid-gesture.
        mCurrentAnimation?.setPlayFraction(0f)
        mCurrentAnimation?.target?.removeListener(this)
        mCurrentAnimation?.dispatchOnCancel()
        mIsLastSlideUp = slidingUp
        val interpolator = Interpolators.LINEAR
        val builder: PendingAnimation
        if (!slidingUp) {
            val builder2 = PanoramaLayoutAnimUtil.createTaskPullDownAnimation(
                mTaskBeingDragged!!,
                mRecentsView,
                mPanoramaLayout!!
            )
            // The pull-down distance becomes the base length that a play fraction of 1 maps to.
            mEndDisplacement = PanoramaLayoutAnimUtil.getTaskPullDownDisplacement(
                mTaskBeingDragged!!,
                mRecentsView,
                mPanoramaLayout!!
            )
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "reInitAnimationController when pull down, mEndDisplacement=$mEndDisplacement")
            }
            builder = builder2
        } else {
            builder = PanoramaLayoutAnimUtil.createTaskDissmissAnimation(
                mTaskBeingDragged!!,
                mRecentsView,
                mPanoramaLayout!!
            )
            // The dismiss distance, computed without the recents view, becomes the base length for
            // a fraction of 1.
            mEndDisplacement = PanoramaLayoutAnimUtil.getTaskDissmissDisplacement(
                mTaskBeingDragged!!,
                mPanoramaLayout!!
            )
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "reInitAnimationController when slide up, mEndDisplacement=$mEndDisplacement")
            }
        }
        // The new controller gets a linear interpolator, so interpolatedProgress equals
        // progressFraction in onDragEnd.
        mCurrentAnimation = builder.createPlaybackController()
        mCurrentAnimation?.target?.setInterpolator(interpolator)
        mCurrentAnimation?.target?.addListener(this@PanoramaSlideController)
        mCurrentAnimation?.dispatchOnStart()
        PanoramaLayoutAnimUtil.setCurrentAnimation(mCurrentAnimation)
        // Example: an end displacement of 400 px gives a multiplier of 0.0025, so a 200 px drag
        // plays fraction 0.5. The sign follows the end displacement.
        this.mProgressMultiplier = 1 / mEndDisplacement
    }

    override fun onAnimationCancel(animation: Animator) {
        // Ignores cancels from animators other than the current target, such as ones already
        // replaced in reInitAnimationController.
        if (mCurrentAnimation == null || animation != mCurrentAnimation?.target) return
        LogUtils.d(TAG, "onAnimationCancel")
        clearState()
    }

    override fun onControllerTouchEvent(event: MotionEvent?):Boolean {
        if (event == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onControllerTouchEvent fail, event is null")
            }
            return false
        }
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // By default only the orientation's up direction is detectable; both directions are
            // enabled when allowSlideDown holds at this down event.
            var scrollDirectionFlags = mRecentsView.pagedOrientationHandler.getUpDirection(mIsRtl)
            if (allowSlideDown()) {
                mAllowGoingDown = true
                scrollDirectionFlags = SingleAxisSwipeDetector.DIRECTION_BOTH
            } else {
                mAllowGoingDown = false
            }

            // The second argument is true only while the previous animation's player is still
            // running.
            mDetector.setDetectableScrollConditions(
                scrollDirectionFlags,
                (mCurrentAnimation?.animationPlayer?.isRunning == true)
            )

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "onControllerInterceptTouchEvent, scrollDirectionFlags=$scrollDirectionFlags, animate running: ${
                        mCurrentAnimation?.animationPlayer?.isRunning
                    }"
                )
            }
        }
        // With no animation there is nothing to settle, so state is cleared here. Otherwise
        // clearing waits for the end action set in onDragEnd.
        if (arrayOf(MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL).contains(event.actionMasked)) {
            LogUtils.d(TAG, "onControllerTouchEvent, action=${event.actionMasked}")
            if (mCurrentAnimation == null) {
                clearState()
            }
        }
        return mDetector.onTouchEvent(event)
    }

    override fun onDrag(displacement: Float): Boolean {
        // Ignored drags still report the event as consumed, so the touch is not passed on.
        if (mIgnoreCurrentDrag) return true
        // The shift carries over progress from an animation caught mid-flight, so the drag
        // continues from where that animation was.
        val absoluteDisplacement = displacement + mDisplacementShift
        // Zero displacement keeps the previous direction instead of deciding one from a sign of
        // zero.
        val goingUp =
            if (absoluteDisplacement == 0f) mIsLastSlideUp else mRecentsView.pagedOrientationHandler.isGoingUp(
                absoluteDisplacement, mIsRtl
            )
        if (goingUp != mIsLastSlideUp) {
            reInitAnimationController(goingUp)
            mFlingBlockCheck.blockFling()
        } else {
            mFlingBlockCheck.onEvent()
        }
        // The fraction is clamped, so dragging past the end displacement holds at 1 and dragging
        // the other way holds at 0.
        mCurrentAnimation?.setPlayFraction(
            Utilities.boundToRange(
                absoluteDisplacement * mProgressMultiplier, 0f, 1f
            )
        )
        return true
    }

    override fun onDragStart(start: Boolean, startDisplacement: Float) {
        if (mIgnoreCurrentDrag) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onDragStart, start=$start, startDisplacement=$startDisplacement")
        }
        // Recorded even when no animation exists yet; onDragEnd uses it to bound the settle
        // duration.
        mLastDragStartTimeMillis = SystemClock.uptimeMillis()

        // Requires a non-null dragged task of the implementation type; the cast throws otherwise.
        val taskView = mTaskBeingDragged as OplusTaskViewImpl
        val goingUp = mRecentsView.pagedOrientationHandler.isGoingUp(startDisplacement, mIsRtl)
        // An upward start restores the task's normal look before dismissing; a downward start
        // stops the task's running animations.
        if (goingUp) {
            taskView.animateToNormalIfNeed()
        } else {
            taskView.cancelAllAnimation()
        }
        taskView.setTaskViewIsDragging(true)
        PanoramaLayoutAnimUtil.prepareDragStart(taskView, mPanoramaLayout, mRecentsView)

        // A fresh gesture builds the animation for its start direction with no shift. Otherwise
        // the running one is paused and its progress is converted back to a displacement: progress
        // 0.3 with an end of 400 gives a shift of 120.
        if (mCurrentAnimation == null) {
            reInitAnimationController(goingUp)
            mDisplacementShift = 0f
        } else {
            mDisplacementShift = (mCurrentAnimation!!.progressFraction) / mProgressMultiplier
            mCurrentAnimation?.pause()
        }
        // Each drag starts able to fling until onDrag sees a direction change.
        mFlingBlockCheck.unblockFling()
    }

    override fun onControllerInterceptTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            LogUtils.d(TAG, "onControllerInterceptTouchEvent fail, event is null")
            return false
        }

        // The dragged task is chosen only on ACTION_DOWN; later events reuse it until clearState
        // or an ignored drag end clears it.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val isAvailable = this.needInterceptTouchEvent(event)
            val avaliableEvent = if (isAvailable) event else null
            mTaskBeingDragged = if (avaliableEvent != null) {
                val taskView = getTouchedTaskView(avaliableEvent)
                // When a task is hit during a page transition, the scroller is stopped unless a
                // filling scroll animation is running. A pending next page is snapped to its
                // destination page so paging stays consistent.
                if (taskView != null && mRecentsView.isPageInTransition) {
                    val isInFilling = PanoramaLayoutAnimUtil.isFillingScrollAnimationRunning
                    if (!isInFilling) {
                        mRecentsView.endScrollerAnimation()
                        if (mRecentsView.mNextPage != -1) {
                            mRecentsView.mNextPage = mRecentsView.getDestinationPage()
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(
                                    TAG, "endScrollerAnimation, mNextPage=" + mRecentsView.mNextPage
                                )
                            }
                        }
                    }
                }
                taskView
            } else {
                null
            }
        }
        // Every event is still run through the detector; interception starts only once the
        // detector is dragging.
        return if (mTaskBeingDragged == null) {
            false
        } else {
            onControllerTouchEvent(event)
            mDetector.isDraggingState
        }
    }

    override fun onDragEnd(v: Float) {
        // An ignored drag drops the held task reference and leaves the still-running animation to
        // finish on its own.
        if (mIgnoreCurrentDrag) {
            mTaskBeingDragged = null
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onDragEnd, velocity=$v")
        }
        val maxVelocity = mActivity.resources.getDimension(R.dimen.max_task_dismiss_drag_velocity)
        // The velocity is clamped to plus or minus the max dismiss velocity dimension before the
        // fling test and the duration math.
        val velocity = Utilities.boundToRange(v, -maxVelocity, maxVelocity)
        var isFling = mDetector.isFling(velocity)

        // A fling after a direction change is treated as a plain release; `blocked` is kept to
        // lengthen the return duration.
        val blocked = isFling && mFlingBlockCheck.isBlocked
        if (blocked) {
            isFling = false
        }

        val orientationHandler = mRecentsView.pagedOrientationHandler
        val goingUp = orientationHandler.isGoingUp(velocity, mIsRtl)

        val startFraction = mCurrentAnimation?.progressFraction ?: 0f
        val endFraction = mCurrentAnimation?.interpolatedProgress ?: 0f
        // A fling goes to the end only if its direction matches the animation's direction. A plain
        // release goes to the end when past halfway, for example 0.6.
        var goingToEnd = if (isFling) {
            goingUp == mIsLastSlideUp
        } else {
            endFraction > 0.5f
        }
        // 下拉时不进入结束状态，始终回到原位
        if (goingToEnd) {
            if (!mIsLastSlideUp) {
                goingToEnd = false
            }
        }

        // This is the fraction left to travel: at 0.7 progress, going to the end leaves 0.3 and
        // returning leaves 0.7.
        val startProgress = if (goingToEnd) (1 - startFraction) else startFraction
        var duration = TaskViewTouchController.calculateDuration(velocity, startProgress)
        if (blocked && !goingToEnd) {
            duration = (duration * LauncherAnimUtils.blockedFlingDurationFactor(velocity)).toLong()
        }
        // Bounded to 300–600 ms, then capped by the gap between this drag's start and the previous
        // gesture's end.
        duration = Utilities.boundToRange(duration, 300L, 600L)
        val timeSinceStart = mLastDragStartTimeMillis - mLastGestureEndTimeMillis
        if (duration > timeSinceStart) {
            duration = timeSinceStart
        }
        PanoramaLayoutAnimUtil.updateAnimOnDragEnd(goingToEnd)

        // 动画开始/结束时更新 Task 的 dismiss 标记
        mCurrentAnimation?.animationPlayer?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (mIsLastSlideUp && goingToEnd) {
                    mTaskBeingDragged?.setIsAnimatingToDismiss(true)
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                mTaskBeingDragged?.setIsAnimatingToDismiss(false)
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        // Captures goingToEnd; a returning task has its normal look restored before all state is
        // cleared.
        mCurrentAnimation?.setEndAction {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onCurrentAnimationEnd, $goingToEnd, ${mTaskBeingDragged?.task?.id ?: -1}")
            }
            if (!goingToEnd) (mTaskBeingDragged as? OplusTaskViewImpl)?.animateToNormalIfNeed()
            clearState()
        }
        // The velocity is multiplied by the orientation's secondary translation factor, and
        // mEndDisplacement is passed as the distance for a fraction of 1.
        mCurrentAnimation?.startWithVelocity(
            mActivity,
            goingToEnd,
            velocity * orientationHandler.secondaryTranslationDirectionFactor,
            mEndDisplacement,
            duration,
        )
        (mTaskBeingDragged as OplusTaskViewImpl).setTaskViewIsDragging(false)
        // The next gesture's onDragEnd reads this to cap its settle duration.
        mLastGestureEndTimeMillis = SystemClock.uptimeMillis()
    }

    companion object {
        private const val TAG = "PanoramaSlideController"
    }
}
