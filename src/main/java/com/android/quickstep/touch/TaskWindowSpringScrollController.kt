/*
 * Drives the task windows' horizontal scroll offset (X) and vertical shift (Y) through a pair of
 * springs while a swipe gesture is bound to a swipe-up handler, rather than writing those values
 * straight through. attach binds a handler, rebuilds or resets the springs and seeds their start
 * values. handleApplyScrollAndTransform and handleUpdateDisplacementWithShift then retarget the X
 * and Y springs. Each spring frame pushes its value into the handler's currentShift, task view
 * simulators and transform params, on the animation executor when async springs are attached or
 * through the main thread otherwise. A state bitmask and SwipeDownFlingAnimRecord carry an
 * interrupted swipe-down fling across a detach and the next attach.
 */
package com.android.quickstep.touch

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.PointF
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.android.common.config.AnimLogPrinter
import com.android.common.util.AppFeatureUtils
import com.android.launcher.AnimationLogger
import com.android.quickstep.AnimatedFloat
import com.android.quickstep.GestureState
import com.android.quickstep.GestureState.GestureEndTarget
import com.android.quickstep.RemoteTargetGluer
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.OplusBaseTaskViewSimulator
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.DynamicAnimation
import com.android.quickstep.util.animation.FloatValueHolder
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.anim.AsyncSpringAnimation
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.sign

/**
 * One controller holds one SpringScroller at a time; the init block publishes the newest instance
 * through a weak reference that getCreatedInstance reads.
 */
class TaskWindowSpringScrollController(val taskAnimationManager: TaskAnimationManager) {
    /**
     * attach replaces this whenever the requested sync or async mode differs from the current one,
     * so a reference kept across an attach call may point at retired springs.
     */
    var springScroller: SpringScroller

    /**
     * Bitmask built from STATE_SWIPE_DOWN_FLING_INTERRUPT and STATE_INTERRUPT_GOING_TO_CURRENT,
     * changed only through updateState and tested with isInState.
     */
    @Volatile
    private var state = STATE_NONE

    /**
     * Non-null only while a swipe-down fling started by animateToProgressInternal has not ended.
     * detach turns it into the interrupt flag, and the Y update path uses it to request a recents
     * scroll recompute.
     */
    @Volatile
    private var currentSwipeDownFlingAnimEndListener: SpringScrollEndListener? = null

    /**
     * A null value means detached, which is what isAttached reports. attach sets it and detach
     * clears it.
     */
    @Volatile
    private var swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>? = null
    /**
     * Both X springs animate this holder, so handleNormalGestureEnd and the logs read the X
     * spring's current value from it.
     */
    private val scrollXValueHolder = FloatValueHolder()
    /**
     * The same listener instance is registered on the main-thread X spring and on the async X
     * spring, so one method handles frames from either mode.
     */
    private val scrollXUpdateListener =
            DynamicAnimation.OnAnimationUpdateListener { animation, value, velocity ->
                onScrollXSpringUpdate(animation, value, velocity)
            }

    /**
     * The scrollY getter reads the Y spring's current value from this holder.
     */
    private val scrollYValueHolder = FloatValueHolder()
    private val scrollYUpdateListener =
            DynamicAnimation.OnAnimationUpdateListener { animation, value, velocity ->
                onScrollYSpringUpdate(animation, value, velocity)
            }

    /**
     * True from attach(useAsyncSpring = true) until detach. Frame callbacks use it to choose
     * between ANIM_EXECUTOR work and direct calls, and to block appliers from releasing while
     * frames are pending.
     */
    var isAsyncSpringAttached: Boolean = false
        private set

    /**
     * Created when a swipe-down fling starts and filled with the latest Y progress by
     * onScrollYSpringUpdate. attach reads it to restore the window transforms after that fling was
     * interrupted, then sets it back to null.
     */
    var swipeDownFlingAnimRecord: SwipeDownFlingAnimRecord? = null

    /**
     * The controller always starts with main-thread springs; attach swaps in async ones only when
     * a gesture asks for them.
     */
    init {
        springScroller = initSpringController(false)
        currentInstance = WeakReference(this)
    }

    /**
     * Builds fresh X and Y springs with hand-follow constants and a final position of 0. X ignores
     * changes under 1 unit, while Y reacts to changes of 0.002, since Y carries a shift value
     * rather than pixels. In async mode the main-thread springs only serve as templates for the
     * AsyncSpringAnimation pair that is returned.
     */
    private fun initSpringController(async: Boolean): SpringScroller {
        val scrollXSpring = SpringAnimation(scrollXValueHolder, 0f)
        val scrollXForce = scrollXSpring.spring
        scrollXForce.setDampingRatio(SCROLL_X_SPRING_DAMPING)
        scrollXForce.setStiffness(SCROLL_X_SPRING_STIFFNESS)
        scrollXSpring.setMinimumVisibleChange(1f)
        scrollXSpring.addUpdateListener(scrollXUpdateListener)
        val scrollYSpring = SpringAnimation(scrollYValueHolder, 0f)
        val scrollYForce = scrollYSpring.spring
        scrollYForce.setDampingRatio(SCROLL_Y_SPRING_DAMPING)
        scrollYForce.setStiffness(SCROLL_Y_SPRING_STIFFNESS)
        scrollYSpring.setMinimumVisibleChange(0.002f)
        scrollYSpring.addUpdateListener(scrollYUpdateListener)
        return if (async) {
            // The async springs reuse the spring forces of the main-thread springs.
            val asyncSpringY = AsyncSpringAnimation()
            asyncSpringY.setSpring(scrollYSpring.spring)
            asyncSpringY.springAnimation.setMinimumVisibleChange(scrollYSpring.minimumVisibleChange)
            asyncSpringY.springAnimation.addUpdateListener(scrollYUpdateListener)
            val asyncSpringX = AsyncSpringAnimation()
            asyncSpringX.setSpring(scrollXSpring.spring)
            asyncSpringX.springAnimation.setMinimumVisibleChange(scrollXSpring.minimumVisibleChange)
            asyncSpringX.springAnimation.addUpdateListener(scrollXUpdateListener)
            SpringScroller(asyncSpringX, asyncSpringY)
        } else {
            SpringScroller(scrollXSpring, scrollYSpring)
        }
    }

    /**
     * Per-frame X callback. Frames are dropped when the feature is off, when nothing is attached,
     * after cancel/end/skipToEndX set hasRequestFinishX, or once the recents animation targets
     * report released. Otherwise the value becomes the scroll of every remote handle.
     */
    private fun onScrollXSpringUpdate(
            animation: DynamicAnimation<*>?,
            value: Float,
            velocity: Float
    ) {
        if (!isEnabled()) {
            return
        }
        if (!isAttached) {
            return
        }
        if (springScroller.hasRequestFinishX) {
            LogUtils.w(
                    TAG,
                    "onScrollXSpringUpdate but springScroller has request finish! return. "
            )
            return
        }
        val handler = swipeUpHandler
        if (handler?.recentsAnimationTargets?.isReleased() == true) {
            LogUtils.w(
                    TAG,
                    "onScrollXSpringUpdate but recentsAnimationTargets has released! return. "
            )
            return
        }
        // These cached values are what notifyListenersEndImmediately and the combined end listener
        // report, instead of each callback's own arguments.
        springScroller.xVelocity = velocity
        springScroller.xValue = value
        swipeUpHandler?.let {
            // In async mode each applier is marked as not releasable before playback is recomputed
            // on ANIM_EXECUTOR. Progress is currentShift divided by dragLengthFactor; for example,
            // shift 0.6 with factor 2 gives 0.3.
            if (isAsyncSpringAttached && it.remoteTargetHandles != null) {
                it.remoteTargetHandles?.filterNotNull()?.forEach { handle: RemoteTargetGluer.RemoteTargetHandle ->
                    handle.transformParams?.applier?.setCanRelease(
                            false,
                            "TaskWindowSpringScroller.onScrollXSpringUpdate"
                    )
                }
                OplusExecutors.ANIM_EXECUTOR.execute {
                    updateRemoteHandlePlaybackAsync(
                            it.currentShift.value / it.dragLengthFactor,
                            it,
                            it.remoteTargetHandles
                    )
                }
            }
        }
        // Read once per frame, so every handle in this frame makes the same apply decision.
        val isBlocking = isBreakOpenSpringBlockingTaskViewSimulatorApply
        // The scroll value and scroll offset are written on the calling thread before apply runs.
        // In async mode apply is queued on ANIM_EXECUTOR; in sync mode it runs at once. While the
        // break-open spring blocks simulator apply, only the values are stored.
        swipeUpHandler?.remoteTargetHandles?.filterNotNull()?.forEach { handle: RemoteTargetGluer.RemoteTargetHandle ->
            val taskViewSimulator = handle.taskViewSimulator
            taskViewSimulator?.setScroll(value)
            handle.transformParams?.setCurrentScrollOffset(value)
            if (!isBlocking) {
                if (isAsyncSpringAttached) {
                    OplusExecutors.ANIM_EXECUTOR.execute {
                        taskViewSimulator?.apply(handle.transformParams)
                    }
                } else {
                    taskViewSimulator?.apply(handle.transformParams)
                }
            }
        }
    }

    /**
     * Per-frame Y callback, with the same guards as X. A frame whose value and velocity both match
     * the cached ones does nothing. Otherwise the shift is divided by dragLengthFactor to get a
     * progress that drives currentShift, the playback controllers and the swipe-down record.
     */
    private fun onScrollYSpringUpdate(animation: DynamicAnimation<*>?, value: Float, velocity: Float) {
        if (!isEnabled()) {
            return
        }
        if (!isAttached) {
            return
        }
        if (springScroller.hasRequestFinishY) {
            LogUtils.w(
                    TAG,
                    "onScrollYSpringUpdate but springScroller has request finish! return. "
            )
            return
        }
        val handler = swipeUpHandler
        if (handler?.recentsAnimationTargets?.isReleased() == true) {
            LogUtils.w(
                    TAG,
                    "onScrollYSpringUpdate but recentsAnimationTargets has released! return. "
            )
            return
        }
        if (springScroller.yValue != value || velocity != springScroller.yVelocity) {
            springScroller.yVelocity = velocity
            springScroller.yValue = value
            // Progress is null when no handler is attached. A zero dragLengthFactor yields
            // infinity for a non-zero value, or NaN for 0/0; both go to the error branch and
            // return without touching the record.
            val progress = swipeUpHandler?.let { value / it.dragLengthFactor }

            if (progress == null || (!progress.isInfinite() && !progress.isNaN())) {
                val remoteTargetHandles = swipeUpHandler?.remoteTargetHandles
                // Async branch, which runs on the spring's own thread. It writes
                // currentShift.value directly, updates playback and simulators here, and leaves
                // the listener-notifying updateValue to the main handler.
                if (isAsyncSpringAttached &&
                                progress != null &&
                                remoteTargetHandles != null &&
                                swipeUpHandler != null
                ) {
                    swipeUpHandler?.remoteTargetHandles?.forEach { handle: RemoteTargetGluer.RemoteTargetHandle? ->
                        handle
                                ?.transformParams
                                ?.applier
                                ?.setCanRelease(
                                        false,
                                        "TaskWindowSpringScroller.onScrollYSpringUpdate"
                                )
                    }
                    swipeUpHandler?.currentShift?.value = value
                    updateRemoteHandlePlaybackAsync(
                            progress,
                            swipeUpHandler,
                            remoteTargetHandles
                    )

                    if (!isBreakOpenSpringBlockingTaskViewSimulatorApply) {
                        remoteTargetHandles.forEach { handle: RemoteTargetGluer.RemoteTargetHandle? ->
                            handle?.taskViewSimulator?.apply(handle.transformParams)
                        }
                    }
                    // The hasMessages check lets frames arriving faster than the main thread
                    // drains them share one pending MSG_UPDATE_SHIFT. Posting it at the front of
                    // the queue puts it ahead of other queued main-thread work.
                    if (!mainHandler.hasMessages(MSG_UPDATE_SHIFT)) {
                        val msg = Message.obtain(mainHandler)
                        msg.obj = swipeUpHandler
                        msg.what = MSG_UPDATE_SHIFT
                        mainHandler.sendMessageAtFrontOfQueue(msg)
                    }
                } else {
                    // Sync branch. The warning only fires when this branch runs off the main
                    // thread; the shift update is posted to MAIN_EXECUTOR either way.
                    if (!Looper.getMainLooper().isCurrentThread() &&
                                    LogUtils.isLoggableWarn()
                    ) {
                        LogUtils.w(
                                TAG,
                                "Update shift on illegal thread, debug here!" +
                                        "progress:$progress, " +
                                        "swipeUpHandler null?:${swipeUpHandler == null}, " +
                                        "remoteTargetHandles null?:${remoteTargetHandles == null}"
                        )
                    }
                    Executors.MAIN_EXECUTOR.execute {
                        swipeUpHandler?.let { handler: OplusBaseSwipeUpHandler<*, *, *> ->
                            handler.currentShift.updateValue(value)
                            // While a swipe-down fling is pending, each posted shift update also
                            // calls computeRecentsScrollIfInvisible on the handler.
                            if (currentSwipeDownFlingAnimEndListener != null) {
                                handler.computeRecentsScrollIfInvisible()
                            }
                        }
                    }
                }
            } else {
                LogUtils.e(
                        TAG,
                        "onScrollYSpringUpdate err. progress is: " +
                                "$progress, " +
                                "value:$value, " +
                                "dragLengthFactor:${swipeUpHandler?.dragLengthFactor}",
                )
                return
            }
            // Reached only with finite or null progress. A null progress stored here makes attach
            // skip the restore, because its takeIf needs both fields to be non-null.
            swipeDownFlingAnimRecord?.let {
                it.fullScreenProgress = progress
                it.transformParamsProgress = progress
            }
        }
    }

    /**
     * Writes progress into each non-null handle's transform params and playback play fraction,
     * then updates secondary scale through onRemoteHandlePlaybackUpdate. It does nothing when the
     * handles or the handler's currentShift are null; that null check is what the later !! depends
     * on.
     */
    private fun updateRemoteHandlePlaybackAsync(
            progress: Float,
            swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
            remoteTargetHandles: Array<out RemoteTargetGluer.RemoteTargetHandle?>?
    ) {
        remoteTargetHandles?.let {
            val handlesToUpdate =
                    if (swipeUpHandler?.currentShift != null) remoteTargetHandles else null

            if (handlesToUpdate != null) {
                handlesToUpdate.filterNotNull().forEach { handle ->
                    val transformParams = handle.transformParams

                    transformParams?.setProgress(progress)
                    val playbackController = handle.playbackController
                    playbackController?.normalController?.setPlayFraction(progress)
                }

                onRemoteHandlePlaybackUpdate(
                        handlesToUpdate,
                        progress,
                        swipeUpHandler!!.currentShift
                )
            }
        }
    }

    /**
     * Starts a spring only for one case: a LAST_TASK fling ending at 0 from a non-zero start, with
     * no break-open rect spring running. The feature must also be enabled, an end listener must be
     * given, and the handles must be one window or a staged split pair. In that case it returns
     * springScroller; a null return means nothing was started here.
     */
    fun animateToProgressInternal(
            swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
            endTarget: GestureEndTarget?,
            start: Float,
            end: Float,
            breakOpenAnim: AnimationRecord?,
            velocityPxPerMs: PointF,
            isFling: Boolean,
            endListener: Animator.AnimatorListener?
    ): SpringScroller? {
        if (!isEnabled()) {
            return null
        }
        if (endListener == null) {
            return null
        }
        val compatibleSwipeUpHandler =
                swipeUpHandler.takeIf {
                    it.remoteTargetHandles?.let { handles ->
                        isCompatibleRemoteTargetHandles(handles)
                    } == true
                }
        if (compatibleSwipeUpHandler == null) {
            return null
        }
        val rectFSpringAnimRunning = breakOpenAnim?.isRectFSpringAnimRunning ?: false
        if (endTarget == GestureEndTarget.LAST_TASK &&
                        isFling &&
                        (end == 0f) &&
                        (start != 0f) &&
                        (!rectFSpringAnimRunning)
        ) {
            // This ValueAnimator is never started. The end listener gets the same object in its
            // start, cancel and end callbacks.
            val attachedAnimator = ValueAnimator()
            endListener.onAnimationStart(attachedAnimator)
            // Clears any interrupt flag left by an earlier fling. Then the previous fling
            // listener, if any, is removed so only one fling end listener stays registered.
            updateState(STATE_SWIPE_DOWN_FLING_INTERRUPT, false)
            currentSwipeDownFlingAnimEndListener?.let { springScroller.removeEndListener(it) }
            currentSwipeDownFlingAnimEndListener =
                    object : SpringScrollEndListener {
                        // Runs once both axes have ended. A cancel on either axis is forwarded as
                        // onAnimationCancel; otherwise the gesture is marked as having finished
                        // both its end target animation and recents scrolling. onAnimationEnd is
                        // forwarded in both cases.
                        override fun onAnimationEnd(
                                animation: SpringScroller?,
                                xCanceled: Boolean,
                                xValue: Float,
                                xVelocity: Float,
                                yCanceled: Boolean,
                                yValue: Float,
                                yVelocity: Float
                        ) {
                            LogUtils.i(
                                    "",
                                    TAG,
                                    "Swipe down fling animation finish. xCanceled=$xCanceled,yCanceled=$yCanceled"
                            )
                            springScroller.removeEndListener(this)
                            currentSwipeDownFlingAnimEndListener = null
                            if (xCanceled || yCanceled) {
                                endListener.onAnimationCancel(attachedAnimator)
                            } else {
                                swipeUpHandler.gestureState.setState(
                                        GestureState.STATE_END_TARGET_ANIMATION_FINISHED or
                                                GestureState.STATE_RECENTS_SCROLLING_FINISHED
                                )
                            }
                            endListener.onAnimationEnd(attachedAnimator)
                        }
                    }
            springScroller.addEndListener(currentSwipeDownFlingAnimEndListener!!)
            springScroller.apply {
                // The Y start velocity is the gesture velocity with its sign flipped; for example,
                // velocityPxPerMs.y = 2 starts the spring at -2.
                setStartVelocityY(-velocityPxPerMs.y)
                animateToFinalPositionY(end)
            }
            // Each fling starts with an empty record, which the Y frames then fill.
            swipeDownFlingAnimRecord = SwipeDownFlingAnimRecord()
            return springScroller
        }
        return null
    }

    /**
     * Does nothing when no handler is attached.
     */
    fun detach(cancel: Boolean) {
        swipeUpHandler?.let { detach(it, cancel) }
    }

    /**
     * Jumps the Y spring to its target only when canSkipToEnd returns true; a false or null result
     * (no spring) leaves it running. skipToEndY also sets hasRequestFinishY, so Y frames that
     * arrive later are dropped.
     */
    fun endScrollerYAnim() {
        val canSkipToEndY = springScroller.canSkipToEndY()
        if (canSkipToEndY == true) {
            springScroller.skipToEndY()
        }
    }

    /**
     * Returns 0 when no Y spring force exists.
     */
    fun getFinalPositionOfScrollYSpring(): Float {
        return springScroller.getSpringY()?.finalPosition ?: 0f
    }

    val scrollY: Float
        get() = scrollYValueHolder.value

    /**
     * A true return means the scroll offset is handled by the X spring here; false means the
     * spring does not drive it. Outside a started gesture, with an end target other than null or
     * LAST_TASK, or while the break-open rect spring runs, only the X start value follows the
     * offset, so a later animation starts from there.
     */
    fun handleApplyScrollAndTransform(
            scrollOffset: Float,
            gestureStarted: Boolean,
            gestureState: GestureState,
            breakOpenAnim: AnimationRecord?
    ): Boolean {
        if (!isEnabled()) {
            return false
        }
        if (!isAttached) {
            return false
        }
        val rectFSpringAnimRunning = breakOpenAnim?.isRectFSpringAnimRunning ?: false
        if (!(gestureStarted && isSupportSpringScrollWith(gestureState.endTarget) && !rectFSpringAnimRunning)) {
            springScroller.setStartValueX(scrollOffset)
            return false
        } else {
            val previousXStartValue = springScroller.previousXStartValue
            if (previousXStartValue != null) {
                // When the last start value lies within 1 of zero and the target is non-zero, the
                // start moves to ±1 in the target's direction. For example, a start of 0.4 with
                // target -120 becomes -1.
                if (abs(previousXStartValue) < 1f && scrollOffset != 0f) {
                    springScroller.setStartValueX(1f * sign(scrollOffset))
                }
            }
            // An unchanged target does not restart the spring. In async mode a new target waits
            // until the launcher is drawn and the recents animation is ready, but still returns
            // true.
            if (springScroller.getSpringX()?.finalPosition != scrollOffset) {
                if (springScroller.isAsyncSpring) {
                    if (swipeUpHandler?.isLauncherDrawnAndRecentsAnimReady != true) {
                        return true
                    }
                }
                // The first new target after attach is applied at once through
                // onScrollXSpringUpdate instead of being animated. Every later target animates the
                // X spring.
                if (firstFrameApplyScrollAndTransformAfterAttaching) {
                    firstFrameApplyScrollAndTransformAfterAttaching = false
                    springScroller.setStartValueX(scrollOffset)
                    onScrollXSpringUpdate(null, scrollOffset, springScroller.xVelocity)
                    AnimationLogger.logValue(
                            "First time applyScrollAndTransform. scrollOffset:",
                            scrollOffset,
                            "TaskWindowSpringScroller"
                    )
                } else {
                    springScroller.animateToFinalPositionX(scrollOffset)
                }
            }
        }
        return true
    }

    /**
     * For a fling toward LAST_TASK or an undecided target, the controller stays attached. It
     * clears recents scrolling finished and retunes the springs: X uses stiffness 800, and Y uses
     * damping 0.85 with stiffness 150 for a swipe-down. Any other gesture end detaches.
     */
    fun handleNormalGestureEnd(cancel: Boolean, endTarget: GestureEndTarget, isFling: Boolean,) {
        if (!isEnabled()) {
            return
        }
        val scrollXVal = scrollXValueHolder.value
        val scrollYVal = scrollYValueHolder.value
        AnimLogPrinter.appendAndLog(
                StringBuilder(
                        "handleNormalGestureEnd. cancel=$cancel," + "scrollXSpring value=$scrollXVal," +
                                "scrollYSpring value=$scrollYVal,endTarget=$endTarget,isFling="
                ),
                isFling,
                "",
                "TaskWindowSpringScroller"
        )
        if (isSupportSpringScrollWith(endTarget)) {
            if (isFling) {
                swipeUpHandler
                        ?.gestureState
                        ?.clearStateIfNeed(
                                GestureState.STATE_RECENTS_SCROLLING_FINISHED
                        )
                springScroller.getSpringX()?.apply {
                    setDampingRatio(SCROLL_X_FLING_SPRING_DAMPING)
                    setStiffness(SCROLL_X_FLING_SPRING_STIFFNESS)
                }
                springScroller.setMinimumVisibleChangeX(1f)
                springScroller.getSpringY()?.apply {
                    setDampingRatio(SWIPE_DOWN_FLING_SPRING_DAMPING)
                    setStiffness(SWIPE_DOWN_FLING_SPRING_STIFFNESS)
                }
                return
            }
        }
        detach(cancel)
    }

    // Drives the Y spring towards the given shift instead of setting the shift directly.
    fun handleUpdateDisplacementWithShift(shift: Float): Boolean {
        if (!isEnabled()) {
            return false
        }
        if (!isAttached) {
            return false
        }
        // While the controller is going to current and the Y spring is heading for a target above
        // shift, lower shifts are ignored. For example, with a target of 0.8, a shift of 0.5
        // returns true unchanged, while 0.9 clears the state and retargets.
        if (isInState(STATE_INTERRUPT_GOING_TO_CURRENT)) {
            springScroller.let {
                if (it.isRunningY()) {
                    if (it.getSpringY() != null && it.getSpringY()!!.finalPosition > shift) {
                        return true
                    }
                }
            }
        }
        // From here on, normal tracking applies: every shift becomes the Y target.
        updateState(STATE_INTERRUPT_GOING_TO_CURRENT, false)
        if (springScroller.isAsyncSpring) {
            if (swipeUpHandler?.isLauncherDrawnAndRecentsAnimReady != true) {
                return true
            }
        }
        // The Y spring is retargeted only once the handler reports that the recents animation and
        // the launcher are bound; the method returns true before that happens.
        swipeUpHandler?.runOnRecentsAnimationAndLauncherBound {
            springScroller.animateToFinalPositionY(shift)
        }
        return true
    }

    val isAttached: Boolean
        get() = swipeUpHandler != null

    fun isRunning(): Boolean {
        return springScroller.isRunning()
    }

    /**
     * Re-bases X on recents' unanimated scroll offset. A running X spring is first skipped to its
     * end when allowed, then restarted toward the new start so it stays there. Every simulator
     * gets the new scroll at once. It does nothing when detached or when there is no recents view.
     */
    fun onApplyLoadPlanExecuted() {
        val scrollOffsetStartVal = getScrollOffsetStartValue()
        LogUtils.i("", TAG, "onApplyLoadPlanExecuted: scrollOffsetStartVal = $scrollOffsetStartVal")
        if (scrollOffsetStartVal != null) {
            val startOffset = scrollOffsetStartVal
            val isRunning = springScroller.isRunningX()
            if (isRunning && springScroller.canSkipToEndX() == true) {
                springScroller.skipToEndX()
            }
            springScroller.setStartValueX(startOffset)
            if (isRunning) {
                springScroller.animateToFinalPositionX(startOffset)
            }
            swipeUpHandler?.remoteTargetHandles?.forEach {
                it?.taskViewSimulator?.setScroll(startOffset)
            }
        }
    }

    /**
     * Enlarges the secondary scale only while currentShift is below zero, by |progress| × 3 + 1;
     * for example, progress -0.2 gives 1.6. At zero or above the scale is reset to 1. Handle sets
     * that fail isCompatibleRemoteTargetHandles are left alone.
     */
    fun onRemoteHandlePlaybackUpdate(
            remoteTargetHandles: Array<out RemoteTargetGluer.RemoteTargetHandle?>,
            progress: Float,
            currentShift: AnimatedFloat,
    ) {
        if (!isEnabled()) {
            return
        }
        if (!isCompatibleRemoteTargetHandles(remoteTargetHandles)) {
            return
        }
        for (handle in remoteTargetHandles) {
            val taskViewSimulator: OplusBaseTaskViewSimulator? = handle?.taskViewSimulator

            if (currentShift.value < 0f) {
                val recentsViewSecondaryScale = abs(progress) * 3 + 1
                taskViewSimulator?.setRecentsViewSecondaryScale(recentsViewSecondaryScale)
            } else {
                taskViewSimulator?.setRecentsViewSecondaryScale(1f)
            }
        }
    }

    /**
     * Only the handler that is currently attached can detach; any other handler is logged and
     * ignored. A pending swipe-down fling is turned into STATE_SWIPE_DOWN_FLING_INTERRUPT, so the
     * next attach resumes it.
     */
    fun detach(
            swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
            cancel: Boolean,
    ) {
        if (!isEnabled()) {
            return
        }
        if (!isAttached) {
            return
        }
        if (this.swipeUpHandler != swipeUpHandler) {
            LogUtils.w("", TAG, "Not the same swipeUpHandler!")
            return
        }
        if (currentSwipeDownFlingAnimEndListener != null) {
            updateState(STATE_SWIPE_DOWN_FLING_INTERRUPT, true)
        }
        // In async mode the appliers that the frame callbacks blocked are allowed to release again
        // before the springs stop.
        if (isAsyncSpringAttached) {
            this.swipeUpHandler?.remoteTargetHandles?.forEach { handle: RemoteTargetGluer.RemoteTargetHandle? ->
                handle
                        ?.transformParams
                        ?.applier
                        ?.setCanRelease(true)
            }
            isAsyncSpringAttached = false
        }
        // Detach的时候记录被cancel的动画。
        val isScrollXAnimationCancel = springScroller.isRunningX()
        // isRunningX has to be sampled before this call. cancel also reports canceled = true to
        // every registered end listener, so a pending fling listener forwards onAnimationCancel.
        springScroller.cancel()
        // Cleared before onDetachFinished, so isAttached is already false there; the parameter
        // keeps the detached handler available to it.
        this.swipeUpHandler = null
        LogUtils.i(
                "",
                TAG,
                "Detach from handler=$swipeUpHandler" +
                        ",scrollXVal=" +
                        scrollXValueHolder.value +
                        ",scrollYVal=" +
                        scrollYValueHolder.value +
                        ",isScrollXAnimationCancel=" +
                        isScrollXAnimationCancel
        )
        onDetachFinished(swipeUpHandler, isScrollXAnimationCancel)
    }

    /**
     * Does nothing when the bits already match the request; otherwise it sets or clears them. For
     * example, state 0b11 cleared with 0b01 becomes 0b10. At info level it logs five callers.
     */
    private fun updateState(newState: Int, enable: Boolean) {
        if (enable && isInState(newState) || !enable && !isInState(newState)) {
            return
        }
        state = if (enable) state or newState else state and newState.inv()
        if (LogUtils.isLoggableInfo()) {
            val callers = Debug.getCallers(5)
            LogUtils.i(
                    "",
                    TAG,
                    "updateState. cur=$state, newUpdate=$newState, enable=$enable, caller=$callers"
            )
        }
    }

    /**
     * Runs only when detach cut off a running X animation, the last recents snap had velocity, and
     * the end target is neither HOME nor RECENTS. The start is the spring's last X value minus
     * recents' unanimated offset; for example, 540 − 500 gives 40, which is animated to 0.
     */
    private fun animateTaskViewToPrimaryTranslation(
            swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?,
            isScrollXAnimationCancel: Boolean
    ) {
        if (swipeUpHandler != null) {
            val recentsView = swipeUpHandler.recentsView
            if (recentsView != null &&
                            isScrollXAnimationCancel &&
                            recentsView.isLastSnapWithVelocity &&
                            swipeUpHandler.gestureState.endTarget != GestureEndTarget.HOME &&
                            swipeUpHandler.gestureState.endTarget != GestureEndTarget.RECENTS
            ) {
                val normalScrollOffset =
                        recentsView.getScrollOffsetWithoutAnimation(swipeUpHandler.isNonPendingApplyData)
                val xValue = springScroller.xValue
                val startOffset = xValue - normalScrollOffset
                swipeUpHandler.remoteTargetHandles?.filterNotNull()?.forEach { handle ->
                    val taskViewSimulator = handle.taskViewSimulator
                    if (taskViewSimulator != null) {
                        // Animate the remaining scroll distance of the cancelled X spring back to zero.
                        ObjectAnimator.ofFloat(
                                taskViewSimulator.taskPrimaryTranslation,
                                AnimatedFloat.VALUE,
                                startOffset,
                                0f
                        ).start()
                        LogUtils.i(
                                TAG,
                                "onScrollXSpringEnd: xValue=$xValue, " +
                                        "normalScrollOffset=$normalScrollOffset, " +
                                        "startOffset=$startOffset"
                        )
                    }
                }
            }
        }
    }

    /**
     * isButtonNavMode is set before the isEnabled check, because isEnabled reads it. A handler
     * that is still attached is detached with cancel first, and the springs are rebuilt when the
     * async mode changes.
     */
    fun attach(
            swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
            breakOpenAnim: AnimationRecord?,
            useAsyncSpring: Boolean,
            isNavModeButton: Boolean
    ) {
        isButtonNavMode = isNavModeButton
        if (!isEnabled()) {
            return
        }
        if (isAttached) {
            onDetachFromPreviousHandler(this.swipeUpHandler!!)
        }
        isAsyncSpringAttached = useAsyncSpring
        if (useAsyncSpring != springScroller.isAsyncSpring) {
            springScroller = initSpringController(isAsyncSpringAttached)
        }
        this.swipeUpHandler = swipeUpHandler
        val previousState = state
        // Stops recents' own scroll spring and clears the scrolling finished state, so the X
        // spring alone moves the scroll. The recents scale spring switches to hand-follow
        // stiffness.
        swipeUpHandler.recentsView?.scroller?.spring?.cancel()
        swipeUpHandler.gestureState.clearStateIfNeed(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
        val recentViewScaleSpring = swipeUpHandler.recentViewScaleSpring
        recentViewScaleSpring.updateSpringFactors(1f, RV_SCALE_SPRING_STIFFNESS_HAND_FOLLOW)
        recentViewScaleSpring.animateSpringFactorsTo(1f, RV_SCALE_SPRING_STIFFNESS_HAND_FOLLOW)
        // X starts from recents' unanimated offset, and every simulator jumps there at once. When
        // there is no recents view the X start stays where it was.
        val scrollOffsetStartValue = getScrollOffsetStartValue()
        if (scrollOffsetStartValue != null) {
            springScroller.setStartValueX(scrollOffsetStartValue)
            swipeUpHandler.remoteTargetHandles?.filterNotNull()?.forEach {
                it.taskViewSimulator?.setScroll(scrollOffsetStartValue)
            }
        }
        val breakOpenAnimRunning = breakOpenAnim?.isRectFSpringAnimRunning ?: false
        val noOtherInterruptingAnimation = !breakOpenAnimRunning
        val endY = swipeUpHandler.currentShift.value
        // The interrupt flag is sampled before both flags are cleared; the sampled value picks the
        // branch below.
        val isInSwipeDownFlingInterrupt = isInState(STATE_SWIPE_DOWN_FLING_INTERRUPT)
        updateState(STATE_SWIPE_DOWN_FLING_INTERRUPT, false)
        updateState(STATE_INTERRUPT_GOING_TO_CURRENT, false)
        val startY: Float
        // Resuming an interrupted fling keeps the Y spring's current value and velocity and just
        // retargets it to the live shift. GOING_TO_CURRENT then makes
        // handleUpdateDisplacementWithShift ignore lower shifts until this target is reached. Here
        // startY is used only in the log.
        if (isInSwipeDownFlingInterrupt && !breakOpenAnimRunning) {
            // Restore the progress recorded by the interrupted swipe down fling.
            swipeDownFlingAnimRecord
                    ?.takeIf { it.fullScreenProgress != null && it.transformParamsProgress != null }
                    ?.let { record ->
                        swipeUpHandler.remoteTargetHandles?.filterNotNull()?.forEach { handle ->
                            handle.taskViewSimulator.fullScreenProgress.value = record.fullScreenProgress!!
                            handle.transformParams.setProgress(record.transformParamsProgress!!)
                        }
                    }
            springScroller.animateToFinalPositionY(endY)
            updateState(STATE_INTERRUPT_GOING_TO_CURRENT, true)
            startY = 0f
        } else {
            // Without an interrupted fling, Y restarts still at the current shift, with zero
            // velocity.
            springScroller.cancel()
            startY = swipeUpHandler.currentShift.value
            springScroller.setStartValueY(startY)
            springScroller.setStartVelocityY(0f)
        }
        // Once the record has been consumed, the cached values are zeroed. X gets zero velocity,
        // and both forces go back to the hand-follow constants, undoing the fling tuning from
        // handleNormalGestureEnd.
        swipeDownFlingAnimRecord = null
        springScroller.xVelocity = 0f
        springScroller.xValue = 0f
        springScroller.yVelocity = 0f
        springScroller.yValue = 0f
        springScroller.previousXStartValue = scrollOffsetStartValue
        springScroller.setStartVelocityX(0f)
        springScroller.setMinimumVisibleChangeX(1f)
        springScroller.getSpringX()?.apply {
            setDampingRatio(SCROLL_X_SPRING_DAMPING)
            setStiffness(SCROLL_X_SPRING_STIFFNESS)
        }
        springScroller.getSpringY()?.apply {
            setDampingRatio(SCROLL_Y_SPRING_DAMPING)
            setStiffness(SCROLL_Y_SPRING_STIFFNESS)
        }
        // This flag lives in the companion object, so every controller instance shares it.
        firstFrameApplyScrollAndTransformAfterAttaching = true
        LogUtils.i(
                "",
                TAG,
                "Attach to handler:${swipeUpHandler}.startY=$startY,endY=$endY" +
                        ",starScrollOffset=$scrollOffsetStartValue" +
                        ",startVelocity=0.0,scrollXSpringValue=${scrollXValueHolder.value}" +
                        ",scrollYSpringValue=${scrollYValueHolder.value}" +
                        ",isInSwipeDownFlingInterrupt=$isInSwipeDownFlingInterrupt" +
                        ",noOtherInterruptingAnimation=$noOtherInterruptingAnimation" +
                        ",curState=$state,previousState=$previousState" +
                        " ,useAsyncSpring=$useAsyncSpring" +
                        ", swipeDownFlingAnimRecord:$swipeDownFlingAnimRecord"
        )
    }

    /**
     * True only when a handler is attached and that handler reports that its break-open spring
     * blocks simulator apply.
     */
    private val isBreakOpenSpringBlockingTaskViewSimulatorApply: Boolean
        get() {
            val handler = swipeUpHandler
            return handler != null && handler.isBreakOpenSpringBlockingTaskViewSimulatorApply()
        }

    /**
     * Null when detached or when the handler has no recents view.
     */
    private fun getScrollOffsetStartValue(): Float? {
        return swipeUpHandler?.let {
            it.recentsView?.getScrollOffsetWithoutAnimation(it.isNonPendingApplyData)?.toFloat()
        }
    }

    /**
     * True only when every bit of the mask is set.
     */
    private fun isInState(stateMask: Int): Boolean {
        return ((state and stateMask) == stateMask)
    }

    private fun onDetachFinished(
            swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
            isScrollXAnimationCancel: Boolean
    ) {
        animateTaskViewToPrimaryTranslation(swipeUpHandler, isScrollXAnimationCancel)
    }

    /**
     * When a fling is pending, the previous gesture's recents scrolling finished state is cleared
     * first. detach(true) then marks the fling as interrupted.
     */
    private fun onDetachFromPreviousHandler(
            previousSwipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
    ) {
        LogUtils.i(
                "",
                TAG,
                "Detaching previous handler.swipeDownFlingAnimRunning=${currentSwipeDownFlingAnimEndListener != null}"
        )
        if (currentSwipeDownFlingAnimEndListener != null) {
            previousSwipeUpHandler.gestureState.clearStateIfNeed(
                    GestureState.STATE_RECENTS_SCROLLING_FINISHED
            )
        }
        detach(true)
    }

    /**
     * Called once per addEndListener registration, with the combined outcome of both axes.
     */
    fun interface SpringScrollEndListener {
        fun onAnimationEnd(
                animation: SpringScroller?,
                xCanceled: Boolean,
                xValue: Float,
                xVelocity: Float,
                yCanceled: Boolean,
                yValue: Float,
                yVelocity: Float
        )
    }

    /**
     * Wraps either a main-thread pair or an async pair; each constructor sets exactly one pair,
     * and every operation acts on whichever is non-null. The hasRequestFinish flags are set by
     * cancel, end and skipToEnd and cleared by animateToFinalPosition; frame callbacks drop frames
     * while they are set.
     */
    inner class SpringScroller {

        @Volatile
        var hasRequestFinishX: Boolean = false
            private set

        @Volatile
        var hasRequestFinishY: Boolean = false
            private set

        /**
         * Maps each caller's listener to its wrapper, so removeEndListener unregisters the same
         * wrapper object from both axes.
         */
        private val wrapperEndListenerMap = ConcurrentHashMap<SpringScrollEndListener, DynamicAnimation.OnAnimationEndListener>()
        private var springX: SpringAnimation? = null

        private var springY: SpringAnimation? = null
        internal var asyncSpringX: AsyncSpringAnimation? = null
        internal var asyncSpringY: AsyncSpringAnimation? = null

        @Volatile
        var xValue: Float = 0f

        @Volatile
        var xVelocity: Float = 0f

        @Volatile
        var yValue: Float = 0f

        @Volatile
        var yVelocity: Float = 0f

        /**
         * Updated by setStartValueX and overwritten by attach, where it may become null;
         * handleApplyScrollAndTransform reads it for the ±1 start adjustment.
         */
        @Volatile
        var previousXStartValue: Float? = null

        constructor(
                springX: SpringAnimation,
                springY: SpringAnimation,
        ) {
            this.springX = springX
            this.springY = springY
        }

        constructor(
                asyncSpringX: AsyncSpringAnimation,
                asyncSpringY: AsyncSpringAnimation,
        ) {
            this.asyncSpringX = asyncSpringX
            this.asyncSpringY = asyncSpringY
        }

        val isAsyncSpring: Boolean
            get() {
                return asyncSpringX != null && asyncSpringY != null
            }

        /**
         * The spring that end callbacks pass in for X: the async wrapper's inner animation, or
         * else the main-thread spring.
         */
        private val springAnimationCompatX: SpringAnimation?
            get() {
                return asyncSpringX?.springAnimation
                        ?: springX
            }

        private val springAnimationCompatY: SpringAnimation?
            get() {
                return asyncSpringY?.springAnimation
                        ?: springY
            }

        /**
         * Registers one wrapper on both axes. Each end callback runs on MAIN_EXECUTOR, marks its
         * axis, and detaches the wrapper from that axis. The listener fires after two callbacks,
         * or earlier when no spring is running. For example, if X is cancelled while Y runs, the
         * count reaches 1 and it waits; when Y ends, it reports xCanceled = true.
         */
        fun addEndListener(listener: SpringScrollEndListener) {
            val compatSpringX = springAnimationCompatX
            val compatSpringY = springAnimationCompatY
            val wrapper = object
            : DynamicAnimation.OnAnimationEndListener {
                var xCancel: Boolean = false
                var yCancel: Boolean = false
                private var xEnded: Boolean = false
                private var yEnded: Boolean = false
                var count: Int = 0
                val maxCount: Int = 2

                override fun onAnimationEnd(
                        animation: DynamicAnimation<*>?,
                        canceled: Boolean,
                        value: Float,
                        velocity: Float
                ) {
                    Executors.MAIN_EXECUTOR.execute {
                        // Once the listener has fired, both axes count as ended, so any further
                        // callbacks are ignored.
                        if (!xEnded || !yEnded) {
                            if (animation == compatSpringX) {
                                xCancel = canceled
                                xEnded = true
                                try {
                                    if (this@SpringScroller.isAsyncSpring) {
                                        asyncSpringX?.removeEndListener(this)
                                    } else {
                                        compatSpringX?.removeEndListener(this)
                                    }
                                } catch (t: Throwable) {
                                    LogUtils.w(
                                            TAG,
                                            "Exception occur when removeEndListener X!",
                                            t
                                    )
                                }
                            } else if (animation == compatSpringY) {
                                yCancel = canceled
                                yEnded = true
                                try {
                                    if (this@SpringScroller.isAsyncSpring) {
                                        asyncSpringY?.removeEndListener(this)
                                    } else {
                                        compatSpringY?.removeEndListener(this)
                                    }
                                } catch (t: Throwable) {
                                    LogUtils.w(
                                            TAG,
                                            "Exception occur when removeEndListener Y!",
                                            t
                                    )
                                }
                            }
                            val isRunning = this@SpringScroller.isRunning()
                            val noOtherRunning = !isRunning
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i(
                                        TAG,
                                        "SpringScrollEndListener wrapper listener onEnd. xEnded:$xEnded" +
                                                ", xCancel:$xCancel, yEnded:$yEnded, yCancel:$yCancel, " +
                                                "count:$count, noOtherRunning:$noOtherRunning"
                                )
                            }
                            count++
                            // 其中某个spring cancel，另外一个spring还在转动，只有在其结束的时候才回调。
                            val needCallback = count >= maxCount || noOtherRunning
                            if (!needCallback) return@execute
                            // Reports the scroller's cached values, not the value and velocity
                            // passed to this callback.
                            listener.onAnimationEnd(
                                    this@SpringScroller,
                                    xCancel,
                                    xValue,
                                    xVelocity,
                                    yCancel,
                                    yValue,
                                    yVelocity
                            )
                            xEnded = true
                            yEnded = true
                            try {
                                if (this@SpringScroller.isAsyncSpring) {
                                    asyncSpringX?.removeEndListener(this)
                                    asyncSpringY?.removeEndListener(this)
                                } else {
                                    compatSpringX?.removeEndListener(this)
                                    compatSpringY?.removeEndListener(this)
                                }
                            } catch (t: Throwable) {
                                LogUtils.w(
                                        TAG,
                                        "Exception occur when removeEndListener!",
                                        t
                                )
                            }
                            // Drops the map entry, so a second removeEndListener call for this
                            // listener does nothing.
                            this@SpringScroller.removeEndListener(listener)
                        }
                    }
                }
            }

            // Async springs take the wrapper through their own addEndListener; the main-thread
            // springs take it directly.
            if (isAsyncSpring) {
                asyncSpringX?.run { addEndListener(wrapper) }
                asyncSpringY?.run { addEndListener(wrapper) }
            } else {
                compatSpringX?.run { addEndListener(wrapper) }
                compatSpringY?.run { addEndListener(wrapper) }
            }
            wrapperEndListenerMap[listener] = wrapper
        }

        /**
         * Clearing the finish flag lets frames through again. Only one of the two calls acts,
         * because only one pair is set.
         */
        fun animateToFinalPositionX(finalPosition: Float) {
            hasRequestFinishX = false
            asyncSpringX?.animateToFinalPosition(finalPosition)
            springX?.animateToFinalPosition(finalPosition)
        }

        fun animateToFinalPositionY(finalPosition: Float) {
            hasRequestFinishY = false
            asyncSpringY?.animateToFinalPosition(finalPosition)
            springY?.animateToFinalPosition(finalPosition)
        }

        fun canSkipToEndX(): Boolean? {
            if (asyncSpringX != null) {
                return asyncSpringX?.canSkipToEnd()
            }
            return springX?.canSkipToEnd()
        }

        fun canSkipToEndY(): Boolean? {
            if (asyncSpringY != null) {
                return asyncSpringY?.canSkipToEnd()
            }
            return springY?.canSkipToEnd()
        }

        /**
         * The flags are set first, so frames already in flight are dropped. Then the springs are
         * cancelled and every wrapper receives canceled = true.
         */
        fun cancel() {
            hasRequestFinishX = true
            hasRequestFinishY = true
            asyncSpringX?.cancel()
            asyncSpringY?.cancel()
            springX?.cancel()
            springY?.cancel()
            notifyListenersEndImmediately(true)
        }

        /**
         * Skips the async pair to its ends but cancels the main-thread pair. Either way the
         * wrappers receive canceled = false.
         */
        fun end() {
            hasRequestFinishX = true
            hasRequestFinishY = true
            asyncSpringX?.skipToEnd()
            asyncSpringY?.skipToEnd()
            springX?.cancel()
            springY?.cancel()
            notifyListenersEndImmediately(false)
        }

        /**
         * Prefers the async animation's force and falls back to the main-thread spring's; it is
         * null only when neither has a force.
         */
        fun getSpringX(): SpringForce? {
            return if (asyncSpringX?.springAnimation?.spring != null) {
                asyncSpringX!!.springAnimation!!.spring
            } else {
                springX?.spring
            }
        }

        fun getSpringY(): SpringForce? {
            return if (asyncSpringY?.springAnimation?.spring != null) {
                asyncSpringY!!.springAnimation!!.spring
            } else {
                springY?.spring
            }
        }

        /**
         * True when either axis runs on either spring kind.
         */
        fun isRunning(): Boolean {
            return isRunningX() || isRunningY()
        }

        fun isRunningX(): Boolean {
            return asyncSpringX?.isRunning == true || springX?.isRunning == true
        }

        fun isRunningY(): Boolean {
            return asyncSpringY?.isRunning == true || springY?.isRunning == true
        }

        fun removeEndListener(listener: SpringScrollEndListener) {
            val wrapper = wrapperEndListenerMap.remove(listener)
            if (wrapper != null) {
                if (isAsyncSpring) {
                    asyncSpringX?.removeEndListener(wrapper)
                    asyncSpringY?.removeEndListener(wrapper)
                } else {
                    springX?.removeEndListener(wrapper)
                    springY?.removeEndListener(wrapper)
                }
            }
        }

        fun setMinimumVisibleChangeX(minimumVisibleChange: Float) {
            asyncSpringX?.springAnimation?.setMinimumVisibleChange(minimumVisibleChange)
            springX?.setMinimumVisibleChange(minimumVisibleChange)
        }

        fun setMinimumVisibleChangeY(minimumVisibleChange: Float) {
            asyncSpringY?.springAnimation?.setMinimumVisibleChange(minimumVisibleChange)
            springY?.setMinimumVisibleChange(minimumVisibleChange)
        }

        /**
         * Also records previousXStartValue for the ±1 start adjustment in
         * handleApplyScrollAndTransform.
         */
        fun setStartValueX(startValue: Float) {
            previousXStartValue = startValue
            asyncSpringX?.startValue = startValue
            springX?.setStartValue(startValue)
        }

        fun setStartValueY(startValue: Float) {
            asyncSpringY?.startValue = startValue
            springY?.setStartValue(startValue)
        }

        fun setStartVelocityX(startVelocity: Float) {
            asyncSpringX?.setStartVelocity(startVelocity)
            springX?.setStartVelocity(startVelocity)
        }

        fun setStartVelocityY(startVelocity: Float) {
            asyncSpringY?.setStartVelocity(startVelocity)
            springY?.setStartVelocity(startVelocity)
        }

        /**
         * The flag also makes onScrollXSpringUpdate ignore frames produced by the skip.
         */
        fun skipToEndX() {
            hasRequestFinishX = true
            asyncSpringX?.skipToEnd()
            springX?.skipToEnd()
        }

        fun skipToEndY() {
            hasRequestFinishY = true
            asyncSpringY?.skipToEnd()
            springY?.skipToEnd()
        }

        /**
         * Only one pair exists, so each wrapper gets one X call and one Y call. That reaches its
         * count of two, so the listener fires with the cached values.
         */
        private fun notifyListenersEndImmediately(cancel: Boolean) {
            wrapperEndListenerMap.forEach { entry ->
                asyncSpringX?.let {
                    entry.value.onAnimationEnd(
                            it.springAnimation,
                            cancel,
                            xValue,
                            xVelocity
                    )
                }
                asyncSpringY?.let {
                    entry.value.onAnimationEnd(
                            it.springAnimation,
                            cancel,
                            yValue,
                            yVelocity
                    )
                }
                springX?.let { entry.value.onAnimationEnd(it, cancel, xValue, xVelocity) }
                springY?.let { entry.value.onAnimationEnd(it, cancel, yValue, yVelocity) }
            }
        }

    }

    /**
     * Both fields receive the same Y progress. They stay null until a frame with finite progress
     * arrives.
     */
    class SwipeDownFlingAnimRecord {
        var fullScreenProgress: Float? = null
        var transformParamsProgress: Float? = null

        override fun toString(): String {
            return "SwipeDownFlingAnimRecord(fullScreenProgress=$fullScreenProgress, " +
                    "transformParamsProgress=$transformParamsProgress)"
        }
    }

    companion object {
        // 是否禁用多窗口下拉退出多窗口回退桌面的springFling动画。
        private const val DISABLE_MULTI_WINDOW_FLING_DOWN_SPRING = false
        private const val RV_SCALE_SPRING_STIFFNESS_HAND_FOLLOW = 3947.84f
        private const val RV_SCALE_SPRING_STIFFNESS = 800f
        private const val RV_SCALE_SPRING_DAMPING = 0.8f
        private const val RV_SCALE_SPRING_MAX_STIFFNESS = 10000f
        private const val RV_SCALE_SPRING_MAX_DAMPING = 1f
        const val RV_OFFSET_X_SPRING_STIFFNESS = 800f
        const val RV_OFFSET_X_SPRING_DAMPING = 0.9f
        const val RV_OFFSET_X_SPRING_MAX_STIFFNESS = 400f
        const val RV_OFFSET_X_SPRING_MAX_DAMPING = 1f
        private const val SCROLL_X_SPRING_STIFFNESS = 4000f
        private const val SCROLL_X_SPRING_DAMPING = 1f
        private const val SCROLL_Y_SPRING_STIFFNESS = 5000f
        private const val SCROLL_Y_SPRING_DAMPING = 1f
        private const val SCROLL_X_FLING_SPRING_STIFFNESS = 800f
        private const val SCROLL_X_FLING_SPRING_DAMPING = 1f
        private const val SWIPE_DOWN_FLING_SPRING_DAMPING = 0.85f
        private const val SWIPE_DOWN_FLING_SPRING_STIFFNESS = 150f
        private const val TASK_VIEW_SIMULATOR_SECONDARY_SCALE_MAX = 3f
        private const val TAG = "TaskWindowSpringScroller"
        /**
         * Weak, so this reference does not keep a controller alive; the most recently constructed
         * controller replaces any earlier one.
         */
        private var currentInstance: WeakReference<TaskWindowSpringScrollController>? = null
        @JvmStatic
        fun getCreatedInstance(): TaskWindowSpringScrollController? {
            return currentInstance?.get()
        }

        private var firstFrameApplyScrollAndTransformAfterAttaching: Boolean = false
        /**
         * Written only by attach; until the first attach, isEnabled treats it as false.
         */
        private var isButtonNavMode: Boolean = false
        @JvmField
        val ENABLE_RETURN_HOME_IMMEDIATELY_WITHOUT_FOCUS: Boolean = true
        /**
         * The message code that mainHandler acts on.
         */
        private const val MSG_UPDATE_SHIFT: Int = 8
        const val RV_SCROLL_OFFSET_SPRING_ANIMATE_FACTORS_THRESHOLD: Float = 0.3f
        /**
         * The state bits are distinct powers of two, so they can be combined in state.
         */
        private const val STATE_NONE: Int = 0
        private const val STATE_SWIPE_DOWN_FLING_INTERRUPT: Int = 0x00000001
        private const val STATE_INTERRUPT_GOING_TO_CURRENT: Int = 0x00000002
        /**
         * Every public entry point checks this first. It needs the device feature and gesture
         * navigation; button navigation turns the controller off.
         */
        @JvmStatic
        fun isEnabled(): Boolean {
            return AppFeatureUtils.isSupportRecentsSwipeUpWindowSpring() && !isButtonNavMode
        }

        /**
         * Accepts exactly one handle, or exactly two when at least one simulator has staged split
         * bounds. A null array, zero handles, two handles without split bounds, or three or more
         * handles are rejected.
         */
        private fun isCompatibleRemoteTargetHandles(
                remoteTargetHandles: Array<out RemoteTargetGluer.RemoteTargetHandle?>?
        ): Boolean {
            if (remoteTargetHandles == null) {
                return false
            }
            val anySupportsStagedSplit: Boolean =
                    remoteTargetHandles.any { handle ->
                        handle?.taskViewSimulator?.stagedSplitBounds != null
                    }
            return (remoteTargetHandles.size == 1) ||
                    (anySupportsStagedSplit && (remoteTargetHandles.size == 2))
        }

        /**
         * Springs apply while the end target is still undecided (null) or when it is LAST_TASK.
         */
        private fun isSupportSpringScrollWith(endTarget: GestureEndTarget?): Boolean {
            return endTarget == null || endTarget == GestureEndTarget.LAST_TASK
        }

        // Applies the current shift value of the handler posted from the async spring on the main thread.
        private val mainHandler =
                object : Handler(Looper.getMainLooper()) {
                    // Re-applies the shift value that the async Y frame already stored, this time
                    // through updateValue on the main thread.
                    override fun handleMessage(msg: Message) {
                        if (msg.what == MSG_UPDATE_SHIFT) {
                            (msg.obj as? OplusBaseSwipeUpHandler<*, *, *>?)?.let {
                                it.currentShift.updateValue(it.currentShift.value, true)
                            }
                        }
                    }
                }
    }
}
