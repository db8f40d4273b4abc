/*
 * Runs a group of per-task window rectangle animations as one unit. It steps each child from a
 * single AnimationHandler frame callback and hands the shared per-task frame results to listeners.
 * start() starts every child against the shared frameResults map, then registers the frame
 * callback through an executor picked by the async flag, so frames arrive on the animation or main
 * thread. Each frame pass gives every child the elapsed time and combines their results into a
 * logical-end and a full-end decision; the full end is posted back to the UI thread for the end
 * listeners. Running state is kept once per thread, and end or cancel requests cross threads as
 * posted flag writes.
 */
package com.android.quickstep.util.animation

import android.animation.AnimationHandler
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.util.SparseArray
import androidx.core.graphics.toRectF
import androidx.core.util.forEach
import androidx.core.util.isNotEmpty
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.quickstep.util.FlexibleWindowTargetPos
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.thread.OplusLooperExecutor
import com.oplus.basecommon.util.ThreadUtils
import com.oplus.quickstep.panorama.PanoramaReverseToOpenAnimParams
import com.oplus.systemui.shared.panoramic.AnimationFlag
import java.util.function.Consumer

/**
 * 通过传递目标矩形来播放动画的AnimatorSet
 */
class FlexibleWindowAnimatorSet(val animSceneFlag: AnimationFlag): AnimationHandler.AnimationFrameCallback {

    companion object {
        private const val TAG = "FlexibleWindowAnimatorSet"
        private const val DEBUG = true
    }

    /**
     * Child animations keyed by task id. A later play() with the same id replaces the earlier
     * child.
     */
    private val childAnimations = SparseArray<FlexibleWindowRectFAnim>()
    /**
     * Listener lists drop duplicates on add and have no remove method.
     */
    private val endAnimListeners = mutableListOf<OnAnimationEndListener>()
    private val startAnimListeners = mutableListOf<OnAnimationStartListener>()
    private val animUpdateListeners = mutableListOf<OnAnimationUpdateListener>()
    private val logicallyCompleteListeners = mutableListOf<OnLogicallyCompleteListener>()
    /**
     * When true, start() runs one synchronous frame pass first. lastFrameTime is still 0 then, so
     * that pass only records time 0 and pushes an update, and listeners see the children's start
     * state on the calling thread.
     */
    var doFirstFrameOnCurrentThread = false
    @Volatile
    var mLastContinueAnimSceneFlag: AnimationFlag? = null
    /**
     * Set by reverseToAppAction and passed to start listeners as isReverse.
     */
    private var mReverseToOpen = false
    /**
     * Executor that registers the frame callback and receives end and cancel request writes.
     * start() reassigns it, so requests go to the thread the latest start chose.
     */
    private var looperExecutor: OplusLooperExecutor = Executors.MAIN_EXECUTOR

    val isReverseToOpen: Boolean
        get() = mReverseToOpen

    /**
     * 表明动画是否已经start过
     */
    @get:JvmName("hasEverStarted")
    var hasEverStarted = false
        private set
    /** true表示动画已逻辑结束 */
    @Volatile
    private var mIsLogicallyEnd = false
    /**
     * Returns the same value as the isLogicEnd property. The property getter has its own JVM name
     * so the two don't clash for Java callers.
     */
    fun isLogicEnd(): Boolean = isLogicEnd

    @get:JvmName("isLogicEndProp")
    val isLogicEnd get() = mIsLogicallyEnd

    /**
     * Skips null slots and runs the command in ascending key order.
     */
    private fun applyToAllChild(command: Consumer<FlexibleWindowRectFAnim>) {
        childAnimations.forEach { _, anim -> anim?.let {
            command.accept(it)
        } }
    }

    /**
     * Per-task results filled by the children once start() hands them this map. The set itself
     * only reads it, for update listeners and getCurrentFrameRegion.
     */
    private val frameResults = SparseArray<FrameResult>()

    /**
     * 0 means no frame has been seen in this run, so the next frame only records its time.
     */
    private var lastFrameTime = 0L
    /**
     * UI-thread flag, true from start() until maybeEnd().
     */
    private var runningFlagForUiThread = false
    /**
     * Frame-thread flag, true while the frame callback is registered; it keeps each run to one
     * registration.
     */
    private var runningFlagForAnimThread = false
    /**
     * Written on the frame thread by end() and cancel(), and consumed by the next frame pass.
     */
    private var endRequest = false
    private var cancelRequest = false
    private var cancelForUiThread = false

    /**
     * Turns false as soon as end() or cancel() runs, even though the frame thread may still make
     * one more pass.
     */
    val isRunning get() = runningFlagForUiThread

    fun addAnimEndListener(listener: OnAnimationEndListener) {
        if (endAnimListeners.contains(listener)) return
        endAnimListeners.add(listener)
    }

    fun addAnimStartListener(listener: OnAnimationStartListener) {
        if (startAnimListeners.contains(listener)) return
        startAnimListeners.add(listener)
    }

    fun addAnimUpdateListener(listener: OnAnimationUpdateListener) {
        if (animUpdateListeners.contains(listener)) return
        animUpdateListeners.add(listener)
    }

    fun addAnimLogicEndListener(listener: OnLogicallyCompleteListener) {
        if (logicallyCompleteListeners.contains(listener)) return
        logicallyCompleteListeners.add(listener)
    }

    /**
     * Runs on the frame thread. It unregisters the callback, resets the clock for a later restart
     * and posts the end notice to the main thread. If end() or cancel() already ran maybeEnd, the
     * posted call returns early.
     */
    private fun endAnimationInternal(cancel: Boolean) {
        AnimationHandler.getInstance().removeCallback(this)
        lastFrameTime = 0L
        runningFlagForAnimThread = false
        Executors.MAIN_EXECUTOR.execute {
            cancelForUiThread = cancel
            maybeEnd()
        }
    }

    private fun startAnimationInternal() {
        if (runningFlagForAnimThread) return
        AnimationHandler.getInstance().addAnimationFrameCallback(this, 0L)
        runningFlagForAnimThread = true
    }

    override fun doAnimationFrame(frameTime: Long): Boolean {
        // Example: frames at 1000 and 1016 give one idle pass, then the children advance by 16.
        if (lastFrameTime == 0L) {
            lastFrameTime = frameTime
            notifyAnimUpdate()
            return false
        }
        val animFrameTime = frameTime - lastFrameTime
        lastFrameTime = frameTime
        var frameEnd = true
        var reachLogicEnd = true
        // needFinish asks each child to finish in this pass. An end request also forces both
        // combined flags true whatever the children return, while a cancel request goes by the
        // children's results.
        val needFinish = isEndRequest()
        applyToAllChild {
            val frameResult = it.doAnimationFrame(animFrameTime, needFinish)

            if (this.endRequest || frameResult.frameEnd) {
                //do nothing
            } else {
                frameEnd = false
            }

            if (this.endRequest || frameResult.reachLogicEnd) {
                //do nothing
            } else {
                reachLogicEnd = false
            }
        }
        // Read before the requests are cleared, so the listeners below still learn whether this
        // finish was a cancel.
        val isCancel = cancelRequest
        if (needFinish) {
            cancelRequest = false
            endRequest = false
        }

        notifyAnimUpdate()
        // Logical end can fire before the full end when children report reachLogicEnd early.
        if (reachLogicEnd) {
            onLogicallyComplete(isCancel)
        }
        if (frameEnd) {
            endAnimationInternal(isCancel)
        }
        return frameEnd
    }

    /**
     * 每次播放只回调一次逻辑结束
     */
    private fun onLogicallyComplete(canceled: Boolean) {
        // Fires once per run, from a frame pass or from maybeEnd, whichever comes first. start()
        // resets the guard.
        if (mIsLogicallyEnd) return
        mIsLogicallyEnd = true
        if (!canceled) {
            mLastContinueAnimSceneFlag = null
        }
        logicallyCompleteListeners.forEach {
            it.onLogicallyComplete(this, canceled)
        }
    }

    private fun notifyAnimUpdate() {
        // Listeners receive the live shared map, not a copy.
        animUpdateListeners.forEach {
            it.onAnimationUpdate(frameResults, this)
        }
    }

    private fun isEndRequest() = cancelRequest || endRequest

    /**
     * @param async true表示run on anim thread, false表示run on ui thread
     */
    fun start(async: Boolean = true) {
        // A start while already running is ignored, so restart calls do nothing during a run.
        if (runningFlagForUiThread) return
        hasEverStarted = true
        //启动所有子动画
        applyToAllChild { it.start(frameResults, animSceneFlag) }
        runningFlagForUiThread = true
        // Reset so logical-end listeners fire again for this run.
        mIsLogicallyEnd = false

        startAnimListeners.forEach {
            it.onAnimationStart(this, mReverseToOpen)
        }

        if (doFirstFrameOnCurrentThread) {
            if (DEBUG) LogUtils.i(TAG, "doFirstFrameOnCurrentThread...")
            doAnimationFrame(0L)
        }
        // async=true registers frames on the animation executor, false on the main executor. The
        // choice is kept for later end or cancel requests and restarts.
        looperExecutor = if (async) {
            OplusExecutors.ANIM_EXECUTOR
        } else Executors.MAIN_EXECUTOR
        looperExecutor.execute { startAnimationAction() }
    }

    private fun startAnimationAction() {
        startAnimationInternal()
        // With system animations disabled, the run is ended from the main thread right after
        // registering, so end listeners get cancel=false.
        if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) {
            Executors.MAIN_EXECUTOR.execute { end() }
        }
    }

    private fun restartAnimationAction() {
        // Restarts on the animation executor only if the last start used it.
        start(looperExecutor == OplusExecutors.ANIM_EXECUTOR)
    }

    fun animateToFinalPosition(endPositions: SparseArray<FlexibleWindowTargetPos>?) {
        if (DEBUG) LogUtils.d(TAG, "animateToFinalPosition, endPositions=$endPositions")
        // Only tasks that already have a child are retargeted; unknown keys are ignored.
        endPositions?.forEach { key, value ->
            childAnimations[key]?.animateToFinalPosition(value.targetRectF, value.targetRadius,
                value.targetAlpha, value.targetAngel)
        }
        // An idle set starts on the main executor after a non-empty retarget; null or empty input
        // leaves it stopped.
        if (!runningFlagForUiThread) {
            if (endPositions?.isNotEmpty() == true) {
                start(false)
            }
        }
    }

    /**
     * Union of the current frame rects of all child animations
     */
    fun getCurrentFrameRegion(): Region {
        // Each RectF is rounded outward before the union, so (0.2, 0.5, 10.4, 20.1) becomes (0, 0,
        // 11, 21). No results give an empty region.
        return Region().let {
            for (i in 0 until frameResults.size()) {
                val taskId = frameResults.keyAt(i)
                val frameResult = frameResults.valueAt(i)
                val curRect = frameResult.curRectF
                val rInt = Rect()
                curRect.roundOut(rInt)
                val curRegion = Region(rInt)
                it.op(curRegion, Region.Op.UNION)
            }
            it
        }
    }

    /**
     * Must be called on the main thread. End listeners get cancel=false at once, and endRequest
     * reaches the frame thread later.
     */
    fun end() {
        if (!runningFlagForUiThread) return
        looperExecutor.execute { endRequest = true }
        cancelForUiThread = false
        maybeEnd()
    }

    fun cancel() {
        if (!runningFlagForUiThread) return
        // Same flow as end(), but listeners get cancel=true and children are asked to finish
        // through needFinish.
        looperExecutor.execute { cancelRequest = true }
        cancelForUiThread = true
        maybeEnd()
    }

    /**
     * 在UI线程回调endListener
     */
    private fun maybeEnd() {
        // Throws IllegalStateException off the main thread. The UI flag below makes listeners run
        // at most once per run, whether the caller or the frame thread gets here first.
        check(ThreadUtils.isMainThread()) { "Must be called on the UI thread" }
        if (!runningFlagForUiThread) return
        runningFlagForUiThread = false
        // Here the cancel state is read from a flag that is written only on the main thread.
        onLogicallyComplete(cancelForUiThread)
        endAnimListeners.forEach {
            it.onAnimationEnd(this, cancelForUiThread)
        }
    }

    /**
     * Runs another frame pass at commit time, advancing children by the time since the previous
     * pass.
     */
    override fun commitAnimationFrame(frameTime: Long) {
        doAnimationFrame(frameTime)
    }

    fun setVelocity(yVelocity: Float) {
        if (DEBUG) LogUtils.d(TAG, "setVelocity, yVelocity=$yVelocity")
        childAnimations.forEach { _, anim ->
            anim.setVelocity(yVelocity)
        }
    }

    fun play(anim: FlexibleWindowRectFAnim, taskId: Int) {
        // Ignored while running, so children must be added before start().
        if (runningFlagForUiThread) return
        childAnimations[taskId] = anim
    }

    fun play(flexibleApps: Array<RemoteAnimationTargetCompat>?) {
        if (runningFlagForUiThread) return
        flexibleApps?.forEach {
            // Start and end rectangles, radius, alpha and angles all come from the target's
            // panoramic info for this set's scene flag.
            val startRect = it.panoramicAppInfo.getAnimStartRect(animSceneFlag).toRectF()
            val targetRect = it.panoramicAppInfo.getAnimEndRectAndUpdateState(animSceneFlag).toRectF()
            val radius = it.panoramicAppInfo.getAnimRadius(animSceneFlag)
            val startAngel = it.panoramicAppInfo.getStartAngel(animSceneFlag)
            val endAngel = it.panoramicAppInfo.getEndAngel(animSceneFlag)
            val anim = FlexibleWindowRectFAnim(startRect, targetRect, it.taskId)
            anim.setAnimRadius(radius.startRadius, radius.endRadius)
            anim.setAnimAlpha(it.panoramicAppInfo.getAnimAlpha(animSceneFlag))
            anim.setAnimAngel(startAngel, endAngel)
            play(anim, it.taskId)
        }
    }

    fun reverseToApp(flexibleApps: Array<RemoteAnimationTargetCompat>,
                     params: PanoramaReverseToOpenAnimParams? = null) {
        // Posted to the frame thread so children are retargeted between frame passes.
        looperExecutor.execute(reverseToAppAction(flexibleApps, params))
    }

    private fun reverseToAppAction(flexibleApps: Array<RemoteAnimationTargetCompat>,
                                   params: PanoramaReverseToOpenAnimParams? = null) = Runnable {
        mReverseToOpen = true
        flexibleApps.forEach {
            childAnimations[it.taskId]?.let { anim ->
                val panoramicAppInfo = it.panoramicAppInfo
                // With a reverse scene flag the end rect comes from that scene; otherwise the
                // task's user rect is the target.
                val targetRect = params?.reverseSceneFlag?.let { flag ->
                    panoramicAppInfo.getAnimEndRectAndUpdateState(flag).toRectF()
                } ?: panoramicAppInfo.userRect.toRectF()
                // Without a reverse flag, the angle falls back to SWIPE_TO_DRAG while the
                // parameter update below falls back to ICON_REVERSE_TO_APP.
                val endAngel = panoramicAppInfo.getEndAngel(params?.reverseSceneFlag ?: AnimationFlag.SWIPE_TO_DRAG)
                anim.reverseToApp(
                    targetRect,
                    panoramicAppInfo.taskRadius,
                    panoramicAppInfo.taskAlpha,
                    endAngel
                )
                anim.updateAnimParam(params?.reverseSceneFlag ?: AnimationFlag.ICON_REVERSE_TO_APP)
            } ?: LogUtils.e(TAG, "Failed to find exist anim for reverse to app.")
        }
        // The restart is posted to the main thread. start() still ignores it if the UI flag is
        // true.
        if (!runningFlagForAnimThread || !runningFlagForUiThread) {
            LogUtils.d(TAG, "Restart anim for reverseToApp")
            Executors.MAIN_EXECUTOR.execute { restartAnimationAction() }
        }
    }

    /**
     * 打断现有动画，以现有动画数据作为新动画的起点
     */
    fun copyToCreateNewAnimator(flexibleApps: Array<RemoteAnimationTargetCompat>?, sceneFlag: AnimationFlag): FlexibleWindowAnimatorSet {
        val originAnimator = FlexibleWindowAnimatorSet(sceneFlag)
        flexibleApps?.forEachIndexed { index, appTarget ->
            val startRadiusValue = appTarget.panoramicAppInfo.getAnimRadius(sceneFlag)
            val alphaValue = appTarget.panoramicAppInfo.getAnimAlpha(sceneFlag)
            val angelValue = appTarget.panoramicAppInfo.getEndAngel(sceneFlag)
            // Tasks already animating continue from their current state through connectAnim toward
            // the index-specific end rect.
            childAnimations[appTarget.taskId]?.let {
                val endRect = appTarget.panoramicAppInfo.getAnimEndRectAndUpdateState(sceneFlag, index)
                originAnimator.play(it.connectAnim(RectF(endRect), startRadiusValue.endRadius, alphaValue.y, angelValue), appTarget.taskId)
            } ?: let {
                // Other tasks get a fresh child from the scene's start rect, with the same start
                // and end angle.
                val startRect = appTarget.panoramicAppInfo.getAnimStartRect(sceneFlag).toRectF()
                val targetRect = appTarget.panoramicAppInfo.getAnimEndRectAndUpdateState(sceneFlag).toRectF()
                val originAnim = FlexibleWindowRectFAnim(startRect, targetRect, appTarget.taskId)
                originAnim.setAnimRadius(startRadiusValue.startRadius, startRadiusValue.endRadius)
                originAnim.setAnimAlpha(alphaValue)
                originAnim.setAnimAngel(angelValue, angelValue)
                originAnimator.play(originAnim, appTarget.taskId)
            }
        }
        // Cancel comes after the children are copied and only affects this set if it is running.
        // The returned set is not started.
        this.cancel()
        originAnimator.mLastContinueAnimSceneFlag = animSceneFlag
        return originAnimator
    }

    override fun toString(): String {
        return "FlexibleWindowAnimatorSet{$animSceneFlag, runningFlagForUiThread=$runningFlagForUiThread, " +
                "runningFlagForAnimThread=$runningFlagForAnimThread, hasEverStarted=$hasEverStarted}"
    }

    /**
     * 动画回调，可以取到AnimatorSet是否播放完成，取到end和cancel两种状态以及主线程
     */
    fun interface OnAnimationEndListener {
        /**
         * Called on the main thread through maybeEnd, at most once per run.
         */
        fun onAnimationEnd(animation: FlexibleWindowAnimatorSet,
                           cancel: Boolean)
    }

    /**
     * 动画回调，可以取到AnimatorSet是否开始，也可以是重播动画播放（替换最终目标位置之后重新播放动画时）,注意这个调用在主线程
     */
    fun interface OnAnimationStartListener {
        /**
         * Called from start() on the thread that calls it, including restarts posted to the main
         * thread.
         */
        fun onAnimationStart(animation: FlexibleWindowAnimatorSet, isReverse: Boolean)
    }

    /**
     * 动画回调，可以取到每一帧的动画数据，在commitAnimationFrame也会回调
     */
    fun interface OnAnimationUpdateListener {
        /**
         * Called on every frame pass, including the optional synchronous pass in start().
         */
        fun onAnimationUpdate(frameResults: SparseArray<FrameResult>,
                              animation: FlexibleWindowAnimatorSet)
    }

    /**
     * 逻辑任务执行完了，但是动画还在执行，这里可以回调CurrentAnim状态到底了
     */
    fun interface OnLogicallyCompleteListener {
        /**
         * Called at most once per run, from the frame thread or the main thread.
         */
        fun onLogicallyComplete(animation: FlexibleWindowAnimatorSet,
                                canceled: Boolean)
    }

}
