/*
 * Drives the vertical swipe on one recents task card: swiping up plays a SlideUpDismissValueAnim
 * that can remove the task, and swiping down plays a SlideDownValueAnim that either rebounds or
 * completes. Touch events enter through handleTouchEvent, which feeds a SingleAxisSwipeDetector.
 * The detector's onDragStart, onDrag and onDragEnd callbacks create the animation, scrub it with
 * the finger and launch it, and the current Record holds that animation. The animation reports
 * back through onAnimUpdate, onAutoAnimStart, onAutoAnimPause and onAutoAnimEnd, which write
 * values onto the TaskView and move the state to IDLE or DISMISSED. A new Record is built at each
 * ACTION_DOWN or dismissTask and keeps a one-level link to the previous one, so a finger that
 * lands during a running animation continues from where that animation is.
 */
package com.android.quickstep.uioverrides.touchcontrollers.controller

import android.animation.ValueAnimator
import android.app.ActivityOptions
import android.os.Debug
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.BaseActivity
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.touch.SingleAxisSwipeDetector
import com.android.launcher3.util.FlingBlockCheck
import com.android.quickstep.uioverrides.touchcontrollers.AnimUpdateInterceptor
import com.android.quickstep.uioverrides.touchcontrollers.SlideAnimLifecycleListener
import com.android.quickstep.uioverrides.touchcontrollers.SlideDownValueAnim
import com.android.quickstep.uioverrides.touchcontrollers.SlideUpDismissValueAnim
import com.android.quickstep.uioverrides.touchcontrollers.SlideValueAnim
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.statistics.RecentStatisticsRecorder
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.doubleconfirmdialog.DoubleConfirmDialogButtonListener
import com.oplus.quickstep.doubleconfirmdialog.DoubleConfirmDialogHelper
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.touch.OplusTaskViewSwipeDetector
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.splitscreen.OplusSplitScreenManager

import java.util.Arrays

import kotlin.math.abs
import kotlin.math.min

/**
 * Description: 下拉返回、挥起删除手势控制器
 */
class SlideController(
    val taskView: OplusTaskViewImpl,
    private val listener: SlideControllerListener,
    internal val shouldRemoveTask: Boolean = true
) : SingleAxisSwipeDetector.Listener, SlideAnimLifecycleListener,
    FillControllerListener {

    /**
     * Holds tuning constants and helper functions that read only their arguments and global
     * configuration, never this controller's state.
     */
    companion object {
        private const val TAG = "SlideController"

        // 下拉超过该距离时，松手后锁定/解锁应用
        private const val PULL_DOWN_LOCK_DISTANCE = 300F
        /**
         * Used by getAutoAnimDurationInDragEnd: |speed| is divided by DECELERATION_TARGET_SPEED,
         * clamped between the two ratios and truncated to Int, and the result multiplies the
         * duration when a fling was blocked and the card rebounds.
         */
        private const val DECELERATION_TARGET_SPEED = 2F
        private const val MIN_DECELERATION_RATIO = 2F
        private const val MAX_DECELERATION_RATIO = 6F
        /**
         * Indices into the two-element BooleanArray returned by getSlideAnimTargetInDragEnd.
         */
        private const val SLIDE_ANIM_TARGET_IS_COMPLETE_ANIM_INDEX = 0
        private const val SLIDE_ANIM_TARGET_IS_HINT_SPLIT_FAIL_INDEX = 1

        // SwipeDetector 相关
        private const val TOUCH_SLOP_MULTIPLIER = 1F // 默认系统值，正常大小使用系统默认值
        private const val CONSUMER_DEFINE_VELOCITY = 5F

        // Auto anim duration 计算相关
        private const val CALCULATE_AUTO_ANIM_DURATION_MIN_SPEED = 4F
        /**
         * Floors used by calculateAutoAnimDuration: the result is never below MIN_TIME ms, and the
         * progress factor is never below MIN_PROGRESS.
         */
        private const val CALCULATE_AUTO_ANIM_DURATION_MIN_TIME = 100F
        private const val CALCULATE_AUTO_ANIM_DURATION_MIN_PROGRESS = 0.2F
        private const val CALCULATE_AUTO_ANIM_DURATION_FIXED_DISPLACEMENT = 1100F
        /**
         * Final clamp in getAutoAnimDurationInDragEnd, applied before the cap taken from the time
         * since the previous drag ended.
         */
        private const val MIN_AUTO_ANIM_DURATION = 300L
        private const val MAX_AUTO_ANIM_DURATION = 600L

        /**
         * Multiplied by the scaled touch slop in onDragEnd; with a slop of 24 px the tap threshold
         * is 4.8 px.
         */
        private const val CLICK_SLOP_FACTOR_ON_DRAG_END = 0.2f // 拖动结束时点击判断的距离阈值（相对于 touchSlop）

        /**
         * Estimates the duration as a fixed displacement divided by the drag speed, scaled by the
         * share of the way still to travel. Example: speed 2 is raised to 4, and 1100 / 4 = 275;
         * heading to completion with progress 0.6 leaves 0.4, and 275 * 0.4 = 110 ms. A speed of
         * 2000 gives 0.55, so the result drops to the 100 ms floor.
         */
        private fun calculateAutoAnimDuration(
            averageDragSpeed: Float, isCompleteDragTarget: Boolean, dragAnimProgress: Float
        ): Long {
            val speed = Math.max(
                CALCULATE_AUTO_ANIM_DURATION_MIN_SPEED, abs(averageDragSpeed)
            )
            val dynamicTime = CALCULATE_AUTO_ANIM_DURATION_FIXED_DISPLACEMENT / speed
            // Completing has to cover the rest of the way; rebounding has to undo the distance
            // dragged so far.
            val progress = if (isCompleteDragTarget) {
                1 - dragAnimProgress
            } else {
                dragAnimProgress
            }
            val progressFactor = Math.max(
                CALCULATE_AUTO_ANIM_DURATION_MIN_PROGRESS, progress
            )
            return Math.max(
                CALCULATE_AUTO_ANIM_DURATION_MIN_TIME, dynamicTime * progressFactor
            ).toLong()
        }

        /**
         * 是否允许下拉
         */
        private fun isAllowSlideDown(
            taskView: OplusTaskViewImpl, recentView: OplusRecentsViewImpl<*, *>, activity: BaseDraggingActivity?
        ): Boolean {
            // With the grid-recents config enabled, any card may be pulled down.
            if (OplusGridRecentsConfig.isEnable()) {
                return true
            }
            // In grid layout without that config, only the focused task may be pulled down.
            if (recentView.showAsGrid() && !taskView.isFocusedTask) {
                return false
            }
            // Otherwise the card must be the current page and must sit exactly at its expected
            // scroll position.
            val index = recentView.indexOfChild(taskView)
            return (index == recentView.currentPage && recentView.isTaskInExpectedScrollPosition(
                index
            ))
        }

        /**
         * true: rebound false: dismiss
         */
        private fun isForceSlideDownRebound(
            taskView: OplusTaskViewImpl, recentView: OplusRecentsViewImpl<*, *>, activity: BaseDraggingActivity?
        ): Boolean {
            // A page transition returns false here; onDragStart and onDrag separately refuse to
            // create a slide-down animation while a transition runs.
            if (recentView.isPageInTransition) {
                return false
            }
            val showAsGrid = recentView.showAsGrid()
            // Grid layout without the grid config returns false; in that case isAllowSlideDown
            // already rejects unfocused cards.
            if (showAsGrid && !OplusGridRecentsConfig.isEnable()) {
                return false
            }
            // With the grid config, an unfocused card may be dragged down but is always sent back.
            if (showAsGrid && !taskView.isFocusedTask) {
                return true
            }
            // Inverse of the last check in isAllowSlideDown: a card that is off the current page
            // or not settled in position rebounds.
            val index = recentView.indexOfChild(taskView)
            return (index != recentView.currentPage || !recentView.isTaskInExpectedScrollPosition(
                index
            ))
        }

        /**
         * 是否可下拉拉起分屏
         */
        private fun isTaskSupportSplit(splitTask: Task?): Boolean? {
            // Returns one of three results: true when either source says yes, false only when both
            // sources are known and both say no, and null when a value is missing, for example for
            // a null task. getSlideAnimTargetInDragEnd treats null the same as false.
            val supportedMultiWindowMode =
                splitTask?.key?.baseIntent?.let {
                    // Compares the split-screen state of the base intent with a fixed code; a null
                    // base intent leaves this value null.
                    OplusSplitScreenManager.getInstance().getSplitScreenState(it) == 1001
                }
            //宽屏支持拉出 PocketStudio
            val supportPocketStudio = splitTask?.let { ScreenUtils.isFoldScreenExpanded() && PocketStudioLocal.isTaskSupport(it) }
            //有一个为true即可
            return if (supportedMultiWindowMode == true || supportPocketStudio == true) true else
                if (supportedMultiWindowMode == false && supportPocketStudio == false) false else null
        }
    }

    /**
     * 上下滑手势操作的状态
     */
    enum class State {
        /**
         * 空闲，无手势操作
         */
        IDLE,

        /**
         * 当前手势在 onDragStart 之前，可能是 UpDown、LeftRight、Others，需要继续滑动或进行判断
         */
        HANDLE_TOUCH_BEFORE_DRAG,

        /**
         * 进入可拖动状态 DRAG-STATE，但是未生成（或无法生成）动画时的状态，不进行任何事件处理
         */
        DRAG_WITHOUT_ANIM,

        /**
         * 正在跟随手指拖动的状态
         */
        DRAG_WITH_ANIM,

        /**
         * 拖动结束进入自动动画状态
         */
        AUTO_ANIM_RUNNING,

        /**
         * 自动动画执行完成，当前任务已被移除
         */
        DISMISSED
    }

    /**
     * 手势操作过程中可能发生变化的各种数值，其中 display 相关的数值单位都是 px
     */
    data class Record(
        val isSlideAnimRunningInActionDown: Boolean = false,
        val isAllowSlideUp: Boolean = true,
        val isAllowSlideDown: Boolean = false,
        val isForceSlideDownRebound: Boolean = false,
        var dragMoveOffsetValue: Float = 0f,
        var isAllowDragUpdateAnim: Boolean = true,
        var canUpdateAnimInDrag: Boolean = true,
        var actualDragDisplacement: Float = 0f,
        var displacementInDragFailForAMoment: Float = 0f,
        var displacementInDragCannotUpdateAnim: Float = 0f,
        var dragStartTimeMillis: Long = 0,
        var dragEndTimeMillis: Long = 0,
        var isSlidingUp: Boolean = false,
        var isHintSplitScreenFail: Boolean = false,
        var slideUpDownAnim: SlideValueAnim? = null,
        var previousRecord: Record? = null
    )

    /**
     * Log prefix, also handed to each created animation: the identity hash in hex followed by the
     * header title text, read once at construction.
     */
    val uniquelyIdentifies: String = "${Integer.toHexString(System.identityHashCode(this))}@${taskView.headerView.titleTv.text}"

    /**
     * Resolved on first use; the !! and the cast throw if the TaskView's context is not a
     * BaseDraggingActivity.
     */
    private val activity by lazy {
        BaseActivity.fromContext<BaseActivity>(taskView.context)!! as BaseDraggingActivity
    }
    /**
     * Resolved on first use; throws if the overview panel is missing or is not an
     * OplusRecentsViewImpl.
     */
    private val recentView by lazy {
        activity.getOverviewPanel<View>()!! as OplusRecentsViewImpl<*, *>
    }
    private val isRTL by lazy {
        Utilities.isRtl(activity.resources)
    }

    /**
     * Changed only through setState, which also logs the calling stack when info logging is on.
     */
    private var state = State.IDLE

    /**
     * Built on first touch, with this controller as the listener and the orientation handler's
     * up-down axis as the detection axis; handleTouchEvent sets the allowed directions for each
     * gesture.
     */
    private val swipeDetector: SingleAxisSwipeDetector by lazy {
        OplusTaskViewSwipeDetector(
            activity, this, recentView.pagedOrientationHandler.upDownSwipeDirection, recentView
        ).apply {
            setTouchSlopMultiplier(TOUCH_SLOP_MULTIPLIER)
        }
    }
    /**
     * Blocked in onDrag when the slide animation is swapped for a new direction; while it is
     * blocked, getSlideAnimTargetInDragEnd ignores fling detection, and
     * getAutoAnimDurationInDragEnd stretches the duration of a rebound fling.
     */
    private val flingBlockCheck by lazy {
        FlingBlockCheck()
    }
    /**
     * Per-gesture values. Replaced on each ACTION_DOWN and in dismissTask, and reset to defaults
     * by reset(), which allow slide-up but not slide-down.
     */
    private var record = Record(false, true, false, false)

    /**
     * Runs the slide-up dismiss without a finger. It builds the next Record the way ACTION_DOWN
     * does, discards any running auto animation and creates a new dismiss animation. It then
     * starts that animation toward completion at the maximum dismiss velocity with the 300 ms
     * minimum duration. The state passes through AUTO_ANIM_RUNNING, so onAutoAnimEnd later sets
     * DISMISSED or IDLE and notifies the listener.
     */
    fun dismissTask() {
        val runningAnim = record.slideUpDownAnim?.takeIf { it.isAutoRunning }
        val record: Record
        // If an auto animation is running, the new record inherits its position and direction;
        // otherwise the slide-down rules are evaluated fresh.
        if (runningAnim != null) {
            record = Record(
                isSlideAnimRunningInActionDown = true,
                isAllowSlideDown = this.record.isAllowSlideDown,
                isForceSlideDownRebound = this.record.isForceSlideDownRebound
            ).apply {
                dragMoveOffsetValue = runningAnim.updatedDisplacement
                slideUpDownAnim = runningAnim
                isSlidingUp = this@SlideController.record.isSlidingUp
            }
        } else {
            record = Record(
                isAllowSlideDown = isAllowSlideDown(taskView, recentView, activity),
                isForceSlideDownRebound = isForceSlideDownRebound(taskView, recentView, activity),
            )
        }
        // Unlinking the old record keeps the chain one level deep; previousRecord is read only for
        // the time-gap cap in getAutoAnimDurationInDragEnd.
        this.record.slideUpDownAnim = null
        this.record.previousRecord = null
        record.previousRecord = this.record
        this.record = record
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "$uniquelyIdentifies dismissTask($state), beginning:${this.record}")
        }

        // The old animation is rewound to 0 and detached from this controller before destroy, so
        // callbacks from it no longer reach here.
        runningAnim?.apply {
            pause()
            animateValue(0f)
            removeSlideAnimLifecycleListener(this@SlideController)
            destroy()
        }
        // Created paused, so the listener receives it before start() runs below.
        val slideUpAnim = createSlideAnim(true, taskView.multiAlpha.get(6).value)
        slideUpAnim.pause()
        listener.onSlidePrepared(slideUpAnim, this)
        this.record.apply {
            dragStartTimeMillis = SystemClock.uptimeMillis()
            slideUpDownAnim = slideUpAnim
            isSlidingUp = true
        }
        flingBlockCheck.unblockFling()

        taskView.apply {
            if (this@SlideController.record.isSlidingUp) {
                animateToNormalIfNeed()
            } else {
                cancelAllAnimation()
            }
            makeTaskHeaderHidden()
            setTaskViewIsDragging(true)
        }
        // Rotation tracking is switched off while the card is prepared and switched back on after
        // start, the same way onDragStart and onDragEnd do it.
        recentView.apply {
            pagedViewOrientedState.setRotationWatcherEnabled(false)
            RecentsViewAnimUtil.cancelLightningAnimation(this)
        }
        setState(State.AUTO_ANIM_RUNNING)
        // Negative for the upward dismiss direction; if resources are null the fallback is -5. The
        // value is then multiplied by the orientation handler's secondary translation direction
        // factor.
        val velocityPxPerSecond = -(activity.resources?.getDimension(R.dimen.max_task_dismiss_drag_velocity) ?: 5F)
        this.record.apply {
            dragEndTimeMillis = SystemClock.uptimeMillis()
            isHintSplitScreenFail = false
            slideUpDownAnim?.start(
                activity, true,
                velocityPxPerSecond * recentView.pagedOrientationHandler.getSecondaryTranslationDirectionFactor(),
                MIN_AUTO_ANIM_DURATION
            )
        }
        recentView.pagedViewOrientedState.setRotationWatcherEnabled(true)
        taskView.setTaskViewIsDragging(false)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "$uniquelyIdentifies dismissTask($state), end:${this.record}")
        }
    }

    /**
     * Finishes the current auto animation early. Without forceEnd it acts only in
     * AUTO_ANIM_RUNNING: a slide-down, or a slide-up released toward rebound, is simply ended. A
     * dismiss heading to its goal is instead rewound to 0, restarted with a false goal flag, zero
     * velocity and zero duration, and then ended. forceEnd skips the state checks and always takes
     * the rewind path.
     */
    fun endSlide(forceEnd: Boolean = false) {
        if (!forceEnd) {
            // A drag is still in progress and the finger drives the animation, so nothing is
            // ended.
            if (state == State.DRAG_WITH_ANIM) {
                LogUtils.i(TAG, "$uniquelyIdentifies endSlide, $record")
                return
            }
            if (state != State.AUTO_ANIM_RUNNING) {
                LogUtils.i(TAG, "$uniquelyIdentifies endSlide fail: $state")
                return
            }
        }
        LogUtils.i(TAG, "$uniquelyIdentifies endSlide, $record")
        val slideUpDownAnim = record.slideUpDownAnim
        if (!forceEnd && (!record.isSlidingUp || slideUpDownAnim?.isGotoEndInStart != true)) {
            slideUpDownAnim?.end()
            return
        }
        slideUpDownAnim?.apply {
            pause()
            animateValue(0F)
            start(activity, false, 0F, 0)
            end()
        }
    }

    /**
     * Unlike endSlide, calls end() on the running animation without rewinding it first. It does
     * nothing during a drag or in any state other than AUTO_ANIM_RUNNING.
     */
    fun endSlideSuccess() {
        if (state == State.DRAG_WITH_ANIM) {
            LogUtils.i(TAG, "$uniquelyIdentifies endSlideSuccess, $record")
            return
        }
        if (state != State.AUTO_ANIM_RUNNING) {
            LogUtils.i(TAG, "$uniquelyIdentifies endSlideSuccess: $state")
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "$uniquelyIdentifies endSlideSuccess, $record")
        }
        record.slideUpDownAnim?.end()
    }

    /**
     * Entry point for this card's touch events; the return value tells the caller whether this
     * controller claims the gesture. In the idle, pre-drag and auto-animation states, each
     * ACTION_DOWN starts a new Record and reconfigures the detector, and events are claimed once
     * the detector is dragging or settling. After a drag is confirmed every event is claimed, and
     * a dismissed card claims none.
     */
    fun handleTouchEvent(event: MotionEvent): Boolean {
        when (state) {
            State.IDLE, State.HANDLE_TOUCH_BEFORE_DRAG, State.AUTO_ANIM_RUNNING -> {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "$uniquelyIdentifies handleTouchEvent(ACTION_DOWN-$state) start, $record")
                    }
                    // A second ACTION_DOWN before any drag started clears the detector and the
                    // fling block left by the abandoned touch.
                    if (state == State.HANDLE_TOUCH_BEFORE_DRAG) {
                        reset()
                    }
                    setState(State.HANDLE_TOUCH_BEFORE_DRAG)
                    // A finger landing during an auto animation grabs it. The new record keeps the
                    // animation and its direction, and stores the displacement reached as
                    // dragMoveOffsetValue. Example: animation at -120 px, finger moved -30 px, so
                    // onDrag animates at -150 px.
                    val runningAnim = record.slideUpDownAnim?.takeIf { it.isAutoRunning }
                    val nextRecord = if (runningAnim != null) {
                        Record(
                            isSlideAnimRunningInActionDown = true,
                            isAllowSlideDown = record.isAllowSlideDown,
                            isForceSlideDownRebound = record.isForceSlideDownRebound
                        ).apply {
                            dragMoveOffsetValue = runningAnim.updatedDisplacement
                            slideUpDownAnim = record.slideUpDownAnim
                            isSlidingUp = record.isSlidingUp
                        }
                    } else {
                        Record(
                            isAllowSlideDown = isAllowSlideDown(taskView, recentView, activity),
                            isForceSlideDownRebound = isForceSlideDownRebound(taskView, recentView, activity),
                        )
                    }
                    // Detaching the animation from the old record leaves the new record as its
                    // only holder.
                    record.slideUpDownAnim = null
                    record.previousRecord = null
                    nextRecord.previousRecord = record
                    record = nextRecord
                    // Both directions are detectable only when slide-down is allowed; otherwise
                    // only the up direction is.
                    val orientation = if (record.isAllowSlideUp && record.isAllowSlideDown) {
                        SingleAxisSwipeDetector.DIRECTION_BOTH
                    } else {
                        recentView.pagedOrientationHandler.getUpDirection(isRTL)
                    }
                    swipeDetector.setDetectableScrollConditions(
                        orientation, record.isSlideAnimRunningInActionDown
                    )
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "$uniquelyIdentifies handleTouchEvent(ACTION_DOWN-$state) end, $record")
                    }
                }
                swipeDetector.onTouchEvent(event)
                return swipeDetector.isDraggingOrSettling
            }

            State.DRAG_WITHOUT_ANIM, State.DRAG_WITH_ANIM -> {
                swipeDetector.onTouchEvent(event)
                return true
            }

            State.DISMISSED -> {
                return false
            }
        }
    }

    /**
     * True from the moment onDragStart runs in the pre-drag state, with or without an animation,
     * until onDragEnd changes the state.
     */
    fun isConfirmDrag(): Boolean {
        return state == State.DRAG_WITHOUT_ANIM || state == State.DRAG_WITH_ANIM
    }

    /**
     * Builds the dismiss (up) or pull-down animation, initializes it and registers this controller
     * for its callbacks. Each caller stores the result in record.slideUpDownAnim.
     */
    private fun createSlideAnim(isDismissAnim: Boolean, firstSubAnimStartValue: Float): SlideValueAnim {
        return if (isDismissAnim) {
            SlideUpDismissValueAnim(uniquelyIdentifies, activity, taskView, firstSubAnimStartValue, 0F)
        } else {
            SlideDownValueAnim(uniquelyIdentifies, activity, taskView, firstSubAnimStartValue, 0F)
        }.apply {
            init()
            addSlideAnimLifecycleListener(this@SlideController)
        }
    }

    /**
     * Computes the release duration. It starts from the calculateAutoAnimDuration estimate at the
     * current progress (0 without an animation) and stretches it when a fling was blocked and the
     * card rebounds. It then clamps the result to 300–600 ms and caps it at the gap between the
     * previous drag's end and this drag's start. Example: progress 0.3 toward completion at 2000
     * px/s gives 100 ms, which is clamped to 300; if this drag began 250 ms after the last one
     * ended, the result is 250.
     */
    private fun getAutoAnimDurationInDragEnd(
        averageDragSpeed: Float, isCompleteDragTarget: Boolean
    ): Long {
        var calDuration = calculateAutoAnimDuration(
            averageDragSpeed,
            isCompleteDragTarget,
            record.slideUpDownAnim?.run { updatedDisplacement / targetDisplacement } ?: 0f
        )
        //非完成目标，且快速滑动被拦截时，减缓动画过程
        if (swipeDetector.isFling(averageDragSpeed) && flingBlockCheck.isBlocked
            && !isCompleteDragTarget) {
            // Example: |speed| 2000 / 2 = 1000, clamped to 6, so a 100 ms estimate becomes 600
            // before the final clamp.
            val fraction = Utilities.boundToRange(Math.abs(averageDragSpeed) / DECELERATION_TARGET_SPEED,
                MIN_DECELERATION_RATIO, MAX_DECELERATION_RATIO).toInt()
            calDuration *= fraction
        }
        // 动画时长不超过与上一次拖动结束的间隔时间
        val passedTimeBeforeAutoAnimStart =
            record.dragStartTimeMillis - (record.previousRecord?.dragEndTimeMillis ?: 0)
        // Without a previous record the gap is the whole uptime, so only the clamp applies.
        return min(
            passedTimeBeforeAutoAnimStart,
            Utilities.boundToRange(
                calDuration,
                MIN_AUTO_ANIM_DURATION, MAX_AUTO_ANIM_DURATION
            )
        )
    }

    /**
     * Decides at release whether the animation completes and whether to hint that split screen was
     * refused. An unblocked fling completes only if it points the same way as the slide; otherwise
     * the slide completes once it is past half its target. A completing slide-down is turned back
     * if rebound is forced, or in split-screen mode when isTaskSupportSplit is not true, which
     * also sets the hint flag. Example: no fling and -180 of -300 gives 0.6, so the slide
     * completes; in split screen with a null support result, it becomes a rebound with the hint
     * set.
     */
    private fun getSlideAnimTargetInDragEnd(velocity: Float): BooleanArray {
        // [0]: isComplete, [1]: isHintSplitScreenFail
        val target = booleanArrayOf(true, false)
        val isSlidingUp = recentView.pagedOrientationHandler.isGoingUp(velocity, isRTL)
        target[SLIDE_ANIM_TARGET_IS_COMPLETE_ANIM_INDEX] = if (swipeDetector.isFling(velocity)
            && !flingBlockCheck.isBlocked
        ) {
            // 快速滑动时，方向与当前滑动方向一致则完成动画
            isSlidingUp == record.isSlidingUp
        } else {
            val slideUpDownAnim = record.slideUpDownAnim
            slideUpDownAnim?.let {
                it.updatedDisplacement / it.targetDisplacement > 0.5f
            } ?: false
        }
        if (target[SLIDE_ANIM_TARGET_IS_COMPLETE_ANIM_INDEX] && !record.isSlidingUp) {
            if (record.isForceSlideDownRebound) {
                target[SLIDE_ANIM_TARGET_IS_COMPLETE_ANIM_INDEX] = false
            } else if (activity.isInSplitScreenMode()) {
                val isTaskSupport = isTaskSupportSplit(taskView.task)
                val value = isTaskSupport == true
                target[SLIDE_ANIM_TARGET_IS_COMPLETE_ANIM_INDEX] = value
                target[SLIDE_ANIM_TARGET_IS_HINT_SPLIT_FAIL_INDEX] = !value
            }
        }
        // A release pointing up while animation updates are suspended never completes, and it
        // clears the hint flag as well.
        if (isSlidingUp && target[SLIDE_ANIM_TARGET_IS_COMPLETE_ANIM_INDEX] && !record.canUpdateAnimInDrag) {
            // 无法更新动画进度时，向上滑动不完成动画
            target[SLIDE_ANIM_TARGET_IS_COMPLETE_ANIM_INDEX] = false
            target[SLIDE_ANIM_TARGET_IS_HINT_SPLIT_FAIL_INDEX] = false
        }
        return target
    }

    /**
     * Double confirmation applies when the task, or any of its embedded tasks if it has some,
     * belongs to one fixed package name.
     */
    private fun isAppDismissNeedDoubleConfirm(): Boolean {
        return if (taskView.task?.hasEmbedded == true) {
            val embeddedTasks = taskView.task?.embeddedTasks
            embeddedTasks?.any { it.packageName == "com.oplus.wpslauncher" } ?: false
        } else {
            taskView.task?.packageName == "com.oplus.wpslauncher"
        }
    }

    /**
     * isAllowDragUpdateAnim is the inverse of the flag passed in; onDrag compares it with
     * canUpdateAnimInDrag to suspend or resume animation updates.
     */
    private fun onTaskViewMoveChange(isMoving: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "$uniquelyIdentifies onTaskViewMoveChange($state), isMoving:$isMoving")
        }
        record.isAllowDragUpdateAnim = !isMoving
    }

    /**
     * Ends detector scrolling, disables every detectable direction until the next ACTION_DOWN,
     * unblocks flings and swaps in a default Record that no longer references the animation. It
     * leaves state alone, so callers set the state themselves.
     */
    private fun reset() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "$uniquelyIdentifies reset($state)")
        }
        swipeDetector.finishedScrolling()
        swipeDetector.setDetectableScrollConditions(0, false)
        flingBlockCheck.unblockFling()
        record = Record()
    }

    /**
     * Debug.getCallers(5) builds a stack string, and it is called only when info logging is
     * enabled.
     */
    private fun setState(value: State) {
        state = value
        if (LogUtils.isLoggableInfo()) {
            val callers = Debug.getCallers(5)
            LogUtils.i(TAG, "set state:$value ,callers:$callers")
        }
    }

    /**
     * Only a positive displacement above 300 px counts; the sign follows the detector's axis.
     */
    private fun shouldLock(): Boolean {
        return record.actualDragDisplacement > PULL_DOWN_LOCK_DISTANCE
    }

    /**
     * Applies one animated property to the card, chosen by the property name of the animator's
     * first values holder. Updates are ignored unless a drag or an auto animation is in progress.
     */
    override fun onAnimUpdate(anim: SlideValueAnim, updatedAnim: ValueAnimator, animatedValue: Float) {
        if (state != State.AUTO_ANIM_RUNNING && state != State.DRAG_WITH_ANIM) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "$uniquelyIdentifies onAnimUpdate($state)")
            }
            return
        }
        // An animator with no values holders, or with a null first holder, yields null; the update
        // is then logged and skipped.
        val propertyName = updatedAnim.values?.takeIf {
            it.isNotEmpty()
        }?.let {
            it[0]?.propertyName
        }
        if (propertyName == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "$uniquelyIdentifies onAnimUpdate($state), ${updatedAnim.values?.let { Arrays.toString(it) }}"
                )
            }
            return
        }
        when (propertyName) {
            "slide_down_scale_anim" -> {
                TaskView.SNAPSHOT_SCALE.set(taskView, animatedValue)
            }

            "slide_down_displacement_anim" -> {
                taskView.mixedHandler.setSlideDownMove(taskView, animatedValue)
            }

            "slide_up_dismiss_alpha_anim" -> {
                taskView.stableAlpha = animatedValue
            }

            "slide_up_dismiss_displacement_anim" -> {
                taskView.mixedHandler.setSlideUpDismissMove(taskView, animatedValue)
            }

            else -> {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "$uniquelyIdentifies onAnimUpdate($state), unknown propertyName")
                }
            }
        }
    }

    /**
     * Finishes a release or programmatic animation. The removing-task marker is cleared in every
     * case; outside AUTO_ANIM_RUNNING only the interceptors are dropped. Otherwise the slide flags
     * are cleared, the header is shown on success or the card returns to normal after a rebound,
     * and reset() runs before the listener is notified.
     */
    override fun onAutoAnimEnd(anim: SlideValueAnim) {
        RecentsViewAnimUtil.setMRemovingTaskId(-1)
        if (state != State.AUTO_ANIM_RUNNING) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "$uniquelyIdentifies onAutoAnimEnd($state)")
            }
            (anim as? SlideUpDismissValueAnim)?.apply {
                setAlphaUpdateInterceptor(null)
                setDisplacementUpdateInterceptor(null)
            }
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "$uniquelyIdentifies onAutoAnimEnd($state), $record")
        }
        (anim as? SlideUpDismissValueAnim)?.apply {
            setAlphaUpdateInterceptor(null)
            setDisplacementUpdateInterceptor(null)
        }
        // Only a SlideUpDismissValueAnim that ran to its goal leads to DISMISSED; a completed
        // slide-down ends in IDLE.
        setState(if ((anim as? SlideUpDismissValueAnim)?.isGotoEndInStart == true) {
            State.DISMISSED
        } else {
            State.IDLE
        })
        if (state == State.DISMISSED) {
            taskView.mixedHandler.setDismissed(true)
        }
        taskView.mixedHandler.setSlidingUp(false)
        taskView.mixedHandler.setSlidingDown(false)
        // Restores to 1 the same multiAlpha entry whose value seeds each new dismiss animation.
        taskView.multiAlpha.get(6).value = 1F
        if (anim.isGotoEndInStart) {
            if (anim is SlideUpDismissValueAnim) {
                taskView.showQuickStartupExitToastIfNeed()
            }
            taskView.apply {
                if (AppFeatureUtils.isTablet()) {
                    makeTaskHeaderShown()
                } else {
                    makeTaskHeaderShownWithoutAnimation()
                }
            }
        } else {
            // A slide-down refused in split screen relaunches the task from recents as a task on
            // UI_HELPER_EXECUTOR.
            if (record.isHintSplitScreenFail) {
                taskView.task?.key?.let { key ->
                    OplusExecutors.UI_HELPER_EXECUTOR.execute {
                        ActivityManagerWrapper.getInstance()
                            .startActivityFromRecents(key, ActivityOptions.makeBasic())
                    }
                }
            }
            RecentsViewAnimUtil.showLightningAnimation(recentView)
            taskView.animateToNormalIfNeed()
        }
        // reset() does not touch state, so the DISMISSED or IDLE state set above is what the
        // listener sees.
        reset()
        listener.onSlideEnd(anim, this)
    }

    /**
     * Interceptors are dropped whenever the animation pauses or ends; onStartNewFill installs them
     * only on a replacement animation.
     */
    override fun onAutoAnimPause(anim: SlideValueAnim) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "$uniquelyIdentifies onAutoAnimPause($state), $record")
        }
        (anim as? SlideUpDismissValueAnim)?.apply {
            setAlphaUpdateInterceptor(null)
            setDisplacementUpdateInterceptor(null)
        }
    }

    override fun onAutoAnimStart(anim: SlideValueAnim) {
        // Marks this task as the one being removed while the animation runs, or -1 for a null
        // task; onAutoAnimEnd sets it back to -1.
        RecentsViewAnimUtil.setMRemovingTaskId(taskView.task?.id ?: -1)
        RecentsViewAnimUtil.setReadyToStartApp("")
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "reset readyToStartApp to empty")
        }
    }

    // ==========================================================
    // SingleAxisSwipeDetector.Listener | 1.onDrag
    // ==========================================================

    override fun onDrag(displacement: Float): Boolean {
        // Moves are ignored unless a drag is confirmed.
        if (state != State.DRAG_WITH_ANIM && state != State.DRAG_WITHOUT_ANIM) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "$uniquelyIdentifies onDrag($state) fail")
            }
            return false
        }
        val slideUpDownAnim = record.slideUpDownAnim
        // Reached in DRAG_WITHOUT_ANIM when no animation was created.
        if (slideUpDownAnim == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "$uniquelyIdentifies onDrag($state) fail, $record")
            }
            return false
        }
        val record = record
        when {
            // The card has stopped moving, so the finger travel made while updates were suspended
            // is cancelled through dragMoveOffsetValue. Example: suspended at 120 px, last
            // suspended event at 200 px gives an offset of -80, so the next event at 210 px
            // animates as 130 px. Any offset carried over from a grabbed animation is replaced.
            record.isAllowDragUpdateAnim && !record.canUpdateAnimInDrag -> {
                // TaskView 停止移动后，恢复更新动画
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "$uniquelyIdentifies onDrag($state) can be updated again:$record")
                }
                record.canUpdateAnimInDrag = true
                val displacementDuringNoAnimUpdate =
                    record.displacementInDragCannotUpdateAnim - record.displacementInDragFailForAMoment
                record.dragMoveOffsetValue = -displacementDuringNoAnimUpdate
                record.displacementInDragFailForAMoment = 0f
                record.displacementInDragCannotUpdateAnim = 0f
            }

            // The card has started moving: the current finger position is stored so the resume
            // branch can subtract the travel made since.
            !record.isAllowDragUpdateAnim && record.canUpdateAnimInDrag -> {
                // TaskView 移动时，暂停更新动画
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "$uniquelyIdentifies onDrag($state) can not be updated:$record")
                }
                record.canUpdateAnimInDrag = false
                record.displacementInDragFailForAMoment = record.actualDragDisplacement
            }
        }
        // Tracks the latest finger position while updates are suspended.
        if (!record.canUpdateAnimInDrag) {
            record.displacementInDragCannotUpdateAnim = displacement
        }

        record.actualDragDisplacement = displacement
        if (!this.record.canUpdateAnimInDrag) { // 使用 this.record 动态值
            return true
        }
        val displacement = this.record.dragMoveOffsetValue + displacement // 使用 this.record 动态值
        val isCurrentSlidingUp = this.record.isSlidingUp // 使用 this.record 动态值
        // A displacement of exactly zero keeps the current direction, so returning to the start
        // point does not swap animations.
        val isGoingUp = if (displacement == 0f) {
            this.record.isSlidingUp // 使用 this.record 动态值
        } else {
            recentView.pagedOrientationHandler.isGoingUp(displacement, isRTL)
        }
        // The clear-all panel's Z order follows the new direction as soon as the finger crosses
        // the start point.
        if (isCurrentSlidingUp != isGoingUp) {
            recentView.clearAllButton?.setClearAllPanelViewTranslationZ(isGoingUp, "SlideController#onDrag")
        }
        // Same direction: progress is the displacement over the animation's target, clamped to
        // 0..1; for example -150 over -300 gives 0.5.
        if (isCurrentSlidingUp == isGoingUp) {
            flingBlockCheck.onEvent()
            slideUpDownAnim.animateValue(Utilities.boundToRange(displacement / slideUpDownAnim.targetDisplacement, 0f, 1f))
        } else {
            // 动画方向改变时，尝试重新创建动画并继续跟随手势，若创建失败，等待手指回到上一个方向后继续跟随
            val newSlideUpDownAnim = when {
                // Up is always allowed by the record's defaults; down needs isAllowSlideDown and
                // no page transition, as in onDragStart.
                isGoingUp && this.record.isAllowSlideUp -> { // 使用 this.record 动态值
                    createSlideAnim(true, taskView.multiAlpha.get(6).value)
                }
                !isGoingUp && this.record.isAllowSlideDown && !recentView.isPageInTransition -> { // 使用 this.record 动态值
                    createSlideAnim(false, taskView.dismissScale)
                }
                else -> {
                    null
                }
            }
            if (newSlideUpDownAnim != null) {
                if (isGoingUp) {
                    taskView.mixedHandler.setSlidingUp(true)
                } else {
                    taskView.mixedHandler.setSlidingDown(true)
                }
                // The direction just changed, so flings are blocked until later
                // flingBlockCheck.onEvent calls release the block.
                flingBlockCheck.blockFling()
                this.record.isSlidingUp = isGoingUp // 使用 this.record 动态值
                this.record.slideUpDownAnim = newSlideUpDownAnim // 使用 this.record 动态值
                // The previous animation is rewound to 0 so the card leaves its old pose, then it
                // is detached and destroyed before the new one takes over.
                slideUpDownAnim.animateValue(0f)
                slideUpDownAnim.removeSlideAnimLifecycleListener(this@SlideController)
                slideUpDownAnim.destroy()
                newSlideUpDownAnim.animateValue(Utilities.boundToRange(displacement / slideUpDownAnim.targetDisplacement, 0f, 1f))
            } else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "$uniquelyIdentifies onDrag($state), have switch but no create anim, $isGoingUp-$record")
                }
                // No animation is available for the new direction. The old one is held at 0 and
                // stays in the record, so moving back resumes it.
                flingBlockCheck.onEvent()
                slideUpDownAnim.animateValue(0f)
            }
        }
        return true
    }

    // ==========================================================
    // SingleAxisSwipeDetector.Listener | 2.onDragStart
    // ==========================================================

    override fun onDragStart(start: Boolean, startDisplacement: Float) {
        // Stays registered for the whole drag and is cleared at the start of onDragEnd.
        RecentsViewAnimUtil.setTaskViewSwipeAction { isMoving -> onTaskViewMoveChange(!isMoving) }
        if (state == State.HANDLE_TOUCH_BEFORE_DRAG) {
            // A new gesture must have no animation yet, and start == false is accepted only when
            // the record holds a grabbed animation. Any other combination enters
            // DRAG_WITHOUT_ANIM.
            if (start && record.slideUpDownAnim == null || !start && record.slideUpDownAnim != null) {
                // A grabbed animation keeps the direction recorded for it.
                val isGoingUp = if (start) {
                    recentView.pagedOrientationHandler.isGoingUp(startDisplacement, isRTL)
                } else {
                    record.isSlidingUp
                }
                // An existing animation is reused; otherwise one is created for the allowed
                // direction. If creation fails the drag continues without an animation, so onDrag
                // returns false and onDragEnd only resets.
                val slideUpDownAnim = record.slideUpDownAnim ?: when {
                    isGoingUp && record.isAllowSlideUp -> {
                        createSlideAnim(true, taskView.multiAlpha.get(6).value)
                    }
                    !isGoingUp && record.isAllowSlideDown && !recentView.isPageInTransition -> {
                        createSlideAnim(false, taskView.dismissScale)
                    }
                    else -> {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "$uniquelyIdentifies onDragStart($state), create anim fail, $isGoingUp-$record")
                        }
                        setState(State.DRAG_WITHOUT_ANIM)
                        return
                    }
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "$uniquelyIdentifies onDragStart($state), beginning:$record")
                }

                setState(State.DRAG_WITH_ANIM)
                taskView.mixedHandler.apply {
                    if (isGoingUp) {
                        setSlidingUp(true)
                    } else {
                        setSlidingDown(true)
                    }
                }
                // A grabbed auto animation is paused here as well, and from now on onDrag drives
                // it with the finger.
                slideUpDownAnim.pause()
                listener.onSlidePrepared(slideUpDownAnim, this@SlideController)
                record.apply {
                    dragStartTimeMillis = SystemClock.uptimeMillis()
                    this.slideUpDownAnim = slideUpDownAnim
                    this.isSlidingUp = isGoingUp
                }
                flingBlockCheck.unblockFling()

                taskView.apply {
                    if (record.isSlidingUp) {
                        animateToNormalIfNeed()
                    } else {
                        cancelAllAnimation()
                    }
                    makeTaskHeaderHidden()
                    setTaskViewIsDragging(true)
                }
                recentView.apply {
                    pagedViewOrientedState.setRotationWatcherEnabled(false)
                    RecentsViewAnimUtil.cancelLightningAnimation(this)
                }

                // Only a downward drag adjusts the clear-all panel here; onDrag updates it on each
                // later change of direction.
                if (!record.isSlidingUp) {
                    recentView.clearAllButton?.setClearAllPanelViewTranslationZ(false, "SlideController#onDragStart")
                }

                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "$uniquelyIdentifies onDragStart($state), end:$record")
                }
            } else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "$uniquelyIdentifies onDragStart($state) fail, $start-${record.slideUpDownAnim}")
                }
                setState(State.DRAG_WITHOUT_ANIM)
            }
        } else {
            // A start outside the pre-drag state, for example after a dismissal, is logged and
            // leaves the state unchanged.
            LogUtils.i(TAG, "$uniquelyIdentifies onDragStart($state) fail")
        }
    }

    // ==========================================================
    // FillControllerListener | 3.onFillEnd
    // ==========================================================

    override fun onFillEnd(controller: FillController) {

    }

    // ==========================================================
    // FillControllerListener | 4.onStartNewFill
    // ==========================================================

    override fun onStartNewFill(controller: FillController) {
        // Reacts to a new fill while a slide-up is dragging or auto-running. If the card now sits
        // in a different row than the dismiss animation targets, the animation is rebuilt for the
        // current row. The replacement takes over the old one's progress and, if the old one was
        // auto-running, its goal flag, velocity and duration. Nothing happens for a slide-down or
        // in any other state.
        if (state != State.DRAG_WITH_ANIM && state != State.AUTO_ANIM_RUNNING) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "$uniquelyIdentifies onStartNewFillAnim($state)")
            }
            return
        }
        val slideUpDownAnim = record.slideUpDownAnim as? SlideUpDismissValueAnim
        if (slideUpDownAnim == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "$uniquelyIdentifies onStartNewFillAnim($state), no is SlideUpDismissValueAnim, $record.slideUpDownAnim")
            }
            return
        }
        // The card is in the same row as when the animation was built, so nothing is rebuilt.
        if (slideUpDownAnim.isTopRowTaskViewAsTarget == taskView.mixedHandler.isTopRowTaskViewCurrent(taskView, recentView)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "$uniquelyIdentifies onStartNewFillAnim($state), same target, ${slideUpDownAnim.isTopRowTaskViewAsTarget}")
            }
            return
        }
        val currentAnim = createSlideAnim(true, slideUpDownAnim.initAlpha) as? SlideUpDismissValueAnim
        if (currentAnim == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "$uniquelyIdentifies onStartNewFillAnim($state), create SlideUpDismissValueAnim fail")
            }
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "$uniquelyIdentifies onStartNewFillAnim($state), start $record")
        }
        val autoRunning = slideUpDownAnim.isAutoRunning
        // Interceptors are set only for an auto-running animation. Each one is limited to the old
        // animation's actual value and descends when that value lies above the goal. Example:
        // alpha 0.7 heading to 0.2 gets a descending interceptor with limit 0.7.
        if(autoRunning) {
            val newUpdatedAlpha = slideUpDownAnim.actualUpdatedAlpha
            val targetAlpha = if (slideUpDownAnim.isGotoEndInStart) {
                slideUpDownAnim.targetAlpha
            } else {
                slideUpDownAnim.initAlpha
            }
            // 当前实际值与目标值不同时，为新动画设置更新拦截器，从当前实际值开始
            if (newUpdatedAlpha != targetAlpha) {
                currentAnim.setAlphaUpdateInterceptor(
                    AnimUpdateInterceptor(
                        isDescendingOrderUpdate = newUpdatedAlpha > targetAlpha,
                        limitValue = newUpdatedAlpha
                    )
                )
            }
            val newUpdatedDisplacement = slideUpDownAnim.actualUpdatedDisplacement
            val targetDisplacement = if (slideUpDownAnim.isGotoEndInStart) {
                slideUpDownAnim.targetDisplacement
            } else {
                slideUpDownAnim.initDisplacement
            }
            // 当前实际值与目标值不同时，为新动画设置更新拦截器，从当前实际值开始
            if (newUpdatedDisplacement != targetDisplacement) {
                currentAnim.setDisplacementUpdateInterceptor(
                    AnimUpdateInterceptor(
                        isDescendingOrderUpdate = newUpdatedDisplacement > targetDisplacement,
                        limitValue = newUpdatedDisplacement
                    )
                )
            }
            slideUpDownAnim.pause()
        }
        slideUpDownAnim.removeSlideAnimLifecycleListener(this@SlideController)
        slideUpDownAnim.destroy()
        record.slideUpDownAnim = currentAnim

        // A run heading to its goal maps the actual displacement into the old init-to-target span;
        // otherwise the raw ratio to the new target is used. Example: init 0, target -400, actual
        // -100 gives 0.25.
        val progress = slideUpDownAnim.actualUpdatedDisplacement / currentAnim.targetDisplacement
        currentAnim.animateValue(
            if (slideUpDownAnim.isGotoEndInStart && slideUpDownAnim.targetDisplacement != slideUpDownAnim.initDisplacement) {
                Utilities.boundToRange(
                    (slideUpDownAnim.actualUpdatedDisplacement - slideUpDownAnim.initDisplacement)
                            / (slideUpDownAnim.targetDisplacement - slideUpDownAnim.initDisplacement), 0f, 1f
                )
            } else {
                progress
            }
        )

        // A paused animation that is being dragged is only positioned, and onDrag keeps driving
        // it.
        if(autoRunning) {
            currentAnim.start(
                activity, slideUpDownAnim.isGotoEndInStart, slideUpDownAnim.velocityInStart,
                slideUpDownAnim.durationInStart
            )
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "$uniquelyIdentifies onStartNewFillAnim($state), end $record")
        }
    }

    // ==========================================================
    // SingleAxisSwipeDetector.Listener | 5.onDragEnd
    // ==========================================================

    override fun onDragEnd(
        velocity: Float
    ) {
        // The card-move callback is dropped before any state check.
        RecentsViewAnimUtil.setTaskViewSwipeAction(null)
        val duration: Long
        var complete: Boolean
        val hintSplitFail: Boolean
        if (state != State.DRAG_WITH_ANIM && state != State.DRAG_WITHOUT_ANIM) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "$uniquelyIdentifies onDragEnd($state) fail")
            }
            return
        } else if (state == State.DRAG_WITHOUT_ANIM) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "$uniquelyIdentifies onDragEnd(DRAG_WITHOUT_ANIM)")
            }
            // A drag without an animation simply returns to IDLE.
            setState(State.IDLE)
            reset()
            return
        } else if (record.slideUpDownAnim == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "$uniquelyIdentifies onDragEnd($state) fail, $record")
            }
            return
        }
        when {
            // Records a statistics code chosen by the final drag direction.
            recentView.pagedOrientationHandler.isGoingUp(record.actualDragDisplacement, isRTL) -> {
                RecentStatisticsRecorder.updateSlideTaskRecord("2")
            }
            else -> {
                RecentStatisticsRecorder.updateSlideTaskRecord("3")
            }
        }

        // The release velocity is clamped to ±max_task_dismiss_drag_velocity px/s; null resources
        // leave it unclamped.
        val limitVelYPxPerSecond = activity.resources?.getDimension(R.dimen.max_task_dismiss_drag_velocity)
        val velocityPxPerSecond = if (limitVelYPxPerSecond != null) {
            Utilities.boundToRange(velocity, -limitVelYPxPerSecond, limitVelYPxPerSecond)
        } else {
            velocity
        }
        val target = getSlideAnimTargetInDragEnd(velocityPxPerSecond)
        complete = target[SLIDE_ANIM_TARGET_IS_COMPLETE_ANIM_INDEX]
        hintSplitFail = target[SLIDE_ANIM_TARGET_IS_HINT_SPLIT_FAIL_INDEX]

        // When double confirmation applies and the dialog is not yet shown, the card rebounds and
        // the dialog's positive button dismisses through recentView instead. If the dialog is
        // already shown, complete keeps its computed value.
        if (isAppDismissNeedDoubleConfirm() && complete) {
            val helper = DoubleConfirmDialogHelper
            if (!helper.mIsDoubleConfirmDialogShown) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG, "show double confirm dialog"
                    )
                }
                helper.showDismissDoubleConfirmDialog(taskView)
                helper.setButtonClickListener(object : DoubleConfirmDialogButtonListener {
                    override fun onPositiveButtonClick() {
                        recentView.dismissTask(
                            taskView,
                            true, true
                        )
                    }
                })
                complete = false
            }
        }
        // Computed after the dialog check, so a completion held back by the dialog gets rebound
        // timing.
        duration = getAutoAnimDurationInDragEnd(velocityPxPerSecond, complete)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "$uniquelyIdentifies onDragEnd($state) beginning, $velocityPxPerSecond-$complete-$hintSplitFail-$duration-$record"
            )
        }
        setState(State.AUTO_ANIM_RUNNING)

        // 拖动结束时检测动画执行过程中的点击
        val clickThreshold = ViewConfiguration.get(taskView.context).scaledTouchSlop * CLICK_SLOP_FACTOR_ON_DRAG_END
        // A grab during an animation that barely moved and would not complete counts as a tap. The
        // click is posted, the animation is force-ended through endSlide's rewind path, and the
        // controller returns to IDLE without starting a release animation.
        if (record.isSlideAnimRunningInActionDown && abs(record.actualDragDisplacement) < clickThreshold && !complete) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "$uniquelyIdentifies onDragEnd: click during anim detected, performing click.")
            }
            taskView.post { taskView.performClick() }
            taskView.makeTaskHeaderShown()
            taskView.setTaskViewIsDragging(false)
            endSlide(true)
            setState(State.IDLE)
            reset()
            return
        }

        // dragEndTimeMillis is read by the next gesture's duration cap; start() receives the goal
        // flag, the velocity signed for the orientation, and the computed duration.
        record.apply {
            dragEndTimeMillis = SystemClock.uptimeMillis()
            isHintSplitScreenFail = hintSplitFail
            slideUpDownAnim?.start(
                activity, complete,
                velocityPxPerSecond * recentView.pagedOrientationHandler.getSecondaryTranslationDirectionFactor(),
                duration
            )
        }
        // A slide-down that rebounds has its interceptor and duration replaced, using the release
        // velocity and two fixed tuning values.
        if (!record.isSlidingUp && !complete && record.slideUpDownAnim is SlideDownValueAnim) {
            val slideDownValueAnim = record.slideUpDownAnim as SlideDownValueAnim
            slideDownValueAnim.changeInterceptorAndDuration(
                activity,
                recentView, velocityPxPerSecond, 194.96f, 0.99f
            )
        }
        recentView.pagedViewOrientedState.setRotationWatcherEnabled(true)
        taskView.makeTaskHeaderShown()
        val lockManager: OplusLockManager = OplusLockManager.getInstance()
        // The lock is toggled on any release past the lock distance, whether or not the slide
        // completes: a locked card is unlocked, and an unlocked one is locked.
        if (shouldLock()) {
            if (lockManager.isAppsExistLocking(taskView)) {
                lockManager.unLockForPullDown(taskView)
            } else {
                lockManager.lockForPullDown(taskView)
            }
        }
        taskView.setTaskViewIsDragging(false)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "$uniquelyIdentifies onDragEnd($state) end, $record")
        }
    }
}
