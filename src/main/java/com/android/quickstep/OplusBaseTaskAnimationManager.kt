/*
 * Tracks the lifecycle of the recents animation and decides when it may be started, cancelled or
 * finished. Process-wide timing and counters live in the companion. A start is committed to the
 * urgent transaction executor unless another began within START_TIMEOUT. While the taskbar's
 * runtime flag 1L is set, a start is parked per callback and flushed when that flag clears.
 * Instances listen to global task-state changes: a finished recents transition clears
 * isRecentsAnimRealFinish and arms a one-second fallback, and setting the flag back to true runs
 * each tagged deferred runnable once.
 */
package com.android.quickstep

import android.app.ActivityOptions
import android.content.Intent
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.Trace
import com.android.common.config.FeatureOption
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.Utilities
import com.android.launcher3.taskbar.TaskbarSharedState
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.inputconsumers.OplusOtherActivityInputConsumer
import com.android.quickstep.touch.TaskViewInterruptAnimTouchController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.hooks.OplusCameraSceneHooks
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper
import com.oplus.quickstep.utils.OplusAnimManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

open class OplusBaseTaskAnimationManager : TaskbarSharedState.OnTaskbarRuntimeFlagsChangedListener {

    companion object {
        const val SECOND_MILLS = 1000
        const val DEFER_TAG_LAUNCH_PANORAMA_TASKS = "defer_launch_panorama_tasks"

        private const val LEGACY_DEFER_TAG_PREFIX = "legacy_defer_"
        private const val MSG_RESET_RECENTS_ANIM_REAL_FINISH = 1001
        private const val MSG_RESET_RECENTS_ANIM_REAL_FINISH_DELAY = 1000L
        /**
         * Window in milliseconds after mLastStartTime during which a start counts as still
         * pending; see isRecentsAnimPendingRunning.
         */
        private const val START_TIMEOUT = 3000
        private const val TAG = "OplusBaseTaskAnimationManager"

        // 是否在执行恢复动画，true代表执行完毕
        @JvmStatic
        @Volatile
        var isRecentsAnimRealFinish = true

        // Set when the user lifted a finger away from where the running animation's gesture began.
        @Volatile
        private var userInterrupted = false

        @JvmStatic
        fun setUserInterrupted(interrupted: Boolean) {
            userInterrupted = interrupted
        }

        @JvmStatic
        fun isUserInterrupted(): Boolean = userInterrupted

        /**
         * Raised by increaseRecentsAnimaiton and lowered by reduceRecentsAnimaiton; any positive
         * value makes maybeForceCancelRecentsAnimation return true.
         */
        @JvmStatic
        @Volatile
        private var mRecentsAnimationCount = 0

        /**
         * Uptime in milliseconds of the last start, set by refreshLastStartTime; 0 means cleared,
         * which makes skipCommand return false.
         */
        @JvmStatic
        @Volatile
        private var mLastStartTime = 0L

        /**
         * Holds starts back while the taskbar launches an app. Entries are keyed by callback, so a
         * repeated request for the same callback replaces the older runnable instead of queuing
         * twice.
         */
        private val pendingStartRecentsRunnables =
            ConcurrentHashMap<RecentsAnimationCallbacks, Runnable>()

        /**
         * Runs the start only if no start is inside its START_TIMEOUT window; otherwise the
         * runnable is dropped, not retried, and the running animation is reused. Example:
         * mLastStartTime set 1200 ms ago gives 1200 < 3000, so the runnable is discarded.
         */
        private fun commitStartRecentsActivity(run: Runnable, callback: RecentsAnimationCallbacks) {
            if (!isRecentsAnimPendingRunning()) {
                OplusExecutors.URGENT_TRANSACTION_EXECUTOR.execute(run)
            } else {
                LogUtils.i(
                    TAG,
                    "startRecentsActivityWithCallback: we will use last recents-anim, callback=$callback"
                )
            }
        }

        private fun enqueuePendingStartRecentsRunnable(
            run: Runnable,
            callback: RecentsAnimationCallbacks
        ) {
            pendingStartRecentsRunnables[callback] = run
        }

        @JvmStatic
        fun cleanRecentsAnimaitonCount() {
            LogUtils.i(TAG, "cleanRecentsAnimaitonCount()")
            mRecentsAnimationCount = 0
        }

        /**
         * Commits every parked start in turn, each subject to the START_TIMEOUT check in
         * commitStartRecentsActivity, then empties the map; onTaskbarRuntimeFlagsChanged calls it
         * when the taskbar launch flag clears.
         */
        @JvmStatic
        fun flushPendingStartRecentsRunnables() {
            for ((key, value) in pendingStartRecentsRunnables) {
                commitStartRecentsActivity(value, key)
            }
            pendingStartRecentsRunnables.clear()
        }

        @JvmStatic
        fun increaseRecentsAnimaiton() {
            LogUtils.i(TAG, "increaseRecentsAnimaiton()")
            mRecentsAnimationCount++
        }

        /**
         * True while fewer than START_TIMEOUT ms have passed since mLastStartTime. With
         * mLastStartTime at 0 the difference is the whole uptime, so the result is false except
         * within the first 3000 ms after boot.
         */
        @JvmStatic
        fun isRecentsAnimPendingRunning(): Boolean {
            val ts = SystemClock.uptimeMillis() - mLastStartTime
            return ts < START_TIMEOUT
        }

        @JvmStatic
        fun maybeForceCancelRecentsAnimation(): Boolean {
            return mRecentsAnimationCount > 0
        }

        @JvmStatic
        fun reduceRecentsAnimaiton() {
            LogUtils.i(TAG, "reduceRecentsAnimaiton()")
            // coerceAtLeast keeps the count at 0 when reduce is called more often than increase.
            mRecentsAnimationCount = (mRecentsAnimationCount - 1).coerceAtLeast(0)
        }

        /**
         * 对于pending的延时事件，我们在这里重置事件启动时间。
         */
        @JvmStatic
        fun refreshLastStartTime() {
            // Opens a fresh START_TIMEOUT window: for the next 3000 ms commitStartRecentsActivity
            // drops new starts.
            LogUtils.i(TAG, "refreshLastStartTime()")
            mLastStartTime = SystemClock.uptimeMillis()
        }

        @JvmStatic
        fun resetRecentsAnimStartTime() {
            LogUtils.i(TAG, "resetRecentsAnimStartTime()")
            // Clearing to 0 ends the window at once and makes skipCommand return false.
            mLastStartTime = 0L
        }

        /**
         * True only inside a live start window once more than limitTimeInterval has passed.
         * Example with limitTimeInterval 500: a start 1200 ms ago gives true, 300 ms ago gives
         * false, and 3500 ms ago is past START_TIMEOUT and gives false. A reset start time (0)
         * always gives false.
         */
        @JvmStatic
        fun skipCommand(limitTimeInterval: Long): Boolean {
            val ts = SystemClock.uptimeMillis()
            val maybeSkip = mLastStartTime > 0
            val isStarting = isRecentsAnimPendingRunning()
            return maybeSkip && isStarting && ts - mLastStartTime > limitTimeInterval
        }
    }

    /**
     * Last start runnable built by startRecentsActivityWithCallback, kept so
     * cancelRecentsAnimationIfNeed can pull it off the executor's handler before it runs.
     */
    private var mStartRecentsActivity: Runnable? = null

    /**
     * Attached to callbacks by cancelRecentsAnimation and detached by removeFinishListener; its
     * isInterceptFinish, toRecents and postTime are rewritten before each attach.
     */
    private val finishImmediatelyHandler =
        OplusOtherActivityInputConsumer.FinishImmediatelyHandler("TaskAnimationManager")

    // ── A: 动画完全执行完毕监听 ──
    /** Monotonically-increasing ID for legacy runOnceOnRecentsAnimRealFinish calls. */
    private val legacyDeferTagSeq = AtomicLong(0)
    /** Tag-based deferred runnables; key uniqueness prevents duplicate execution per tag. */
    private val taggedRunnablesOnRecentsAnimRealFinish =
        ConcurrentHashMap<String, Runnable>()
    /**
     * Main-looper handler whose callback treats any message as the fallback timeout: it forces the
     * flag to true and runs the deferred work. Returning true marks the message handled.
     */
    private val resetRecentsAnimRealFinishHandler = Handler(Looper.getMainLooper()) {
        LogUtils.i(TAG, "execute resetRecentsAnimRealFinishForSafe pre: $isRecentsAnimRealFinish")
        // 安全兜底重置：只改标志位和执行等待的任务，不调用finishRunningRecentsAnimationInCallback()
        notifyAndSetRecentsAnimaRealFinish(true)
        true
    }

    private val taskStateListener = object : TaskStateHelper.TaskStateChangeListener {
        override fun onTaskListenerReleased() {
            super.onTaskListenerReleased()
            LogUtils.i(TAG, "onTaskListenerReleased")
            // 监听被释放后，在主线程重新注册自身
            Executors.MAIN_EXECUTOR.post {
                TaskStateHelper.addGlobalTaskStateChangeListener(this)
            }
        }

        override fun onTransitionFinish(isRecent: Boolean) {
            super.onTransitionFinish(isRecent)
            LogUtils.d(TAG, "onTransitionFinish isRecent: $isRecent")

            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
            if (isRecent) {
                if (launcher != null) {
                    // Launcher的State状态有可能为空,我们要检查一下,而不是拿来断言
                    val state = launcher.getStateManager()?.state
                    // The leash reset and the interrupt-controller notice are skipped only when
                    // the launcher exists and its state shows overview UI; a missing launcher or a
                    // missing state takes the reset path.
                    if (state == null || !state.overviewUi) {
                        IntegrationRemoteAnimManager.INSTANCE.get().resetClientAppLeash()
                        TaskViewInterruptAnimTouchController.onRecentsTransitionFinish()
                    }
                } else {
                    IntegrationRemoteAnimManager.INSTANCE.get().resetClientAppLeash()
                    TaskViewInterruptAnimTouchController.onRecentsTransitionFinish()
                }
            }
            if (isRecent) {
                OplusAnimManager.getMultiOpenPreStartHelper().clearPreStartTargets()
                IntegrationRemoteAnimManager.INSTANCE.get().resetRecentsFinishToHomeFlag()

                if (!PanoramaUtil.supportPanoramicFoldTablet()) {
                    ScreenUtils.requestScreenRotationLockState(false)
                }

                // 恢复后需要监测动画是否真实执行完毕
                notifyAndSetRecentsAnimaRealFinish(false)
                // Arms the one-second fallback so the flag cleared just above returns to true even
                // if no other caller sets it.
                resetRecentsAnimRealFinishForSafe()
            }
        }
    }

    /**
     * Convenience overload that keeps the started check; it forwards isIgnoreRecentAnimStarted as
     * false.
     */
    fun cancelRecentsAnimation(toRecents: Boolean = false, isIgnoreReuseLastAnimation: Boolean = false) {
        cancelRecentsAnimation(false, toRecents, isIgnoreReuseLastAnimation)
    }

    fun cancelRecentsAnimation(
        isIgnoreRecentAnimStarted: Boolean = false,
        toRecents: Boolean = false,
        isIgnoreReuseLastAnimation: Boolean = false
    ) {
        // A start still queued on the executor is removed instead, and nothing else is cancelled.
        if (cancelRecentsAnimationIfNeed()) {
            return
        }
        val callbacks = callbacks
        val isRecentAnimStarted = callbacks?.isAnimationStarted
        // 上一轮手势动画是否复用本次手势动画
        val isReuseLastAnimation = callbacks?.isReuseLastAnimation
        LogUtils.d(
            TAG,
            "cancelRecentsAnimation;" +
                    " isIgnoreRecentAnimStarted:$isIgnoreRecentAnimStarted;" +
                    " isRecentAnimStarted:$isRecentAnimStarted;" +
                    " isIgnoreReuseLastAnimation:$isIgnoreReuseLastAnimation;" +
                    " isReuseLastAnimation:$isReuseLastAnimation;" +
                    " toRecents:$toRecents;" +
                    " callbacks=$callbacks"
        )
        // 当isIgnoreRecentAnimStarted为true时，不再检查动画是否已开始
        if (!(isIgnoreRecentAnimStarted || isRecentAnimStarted == false) ||
            (isReuseLastAnimation == true && !isIgnoreReuseLastAnimation)
        ) {
            return
        }
        // Reached only when the animation has not started (isAnimationStarted exactly false) or
        // that check is ignored, and the callbacks do not reuse the last animation or reuse is
        // ignored. Null callbacks stop before this unless the started check is ignored. Example:
        // started=false, reuse=true, ignoreReuse=false returns early.
        finishImmediatelyHandler.isInterceptFinish = false
        finishImmediatelyHandler.toRecents = toRecents
        finishImmediatelyHandler.postTime = System.currentTimeMillis()
        callbacks?.addListener(
            finishImmediatelyHandler
        )
        // When callbacks exist but have no controller yet, the cancel is reported straight away
        // with a null controller; with null callbacks both calls do nothing.
        if (callbacks?.controller == null) {
            callbacks?.notifyAnimationCanceled(null, toRecents)
        }
    }

    /**
     * Returns true only when the last start runnable was still waiting on the urgent executor's
     * handler and has now been removed. A start parked for the taskbar is not on that handler, so
     * it yields false.
     */
    fun cancelRecentsAnimationIfNeed(): Boolean {
        val mLastStartRunnable = mStartRecentsActivity
        if (mLastStartRunnable != null && mLastStartRunnable != null && OplusExecutors.URGENT_TRANSACTION_EXECUTOR
                .getHandler().hasCallbacks(mLastStartRunnable)
        ) {
            LogUtils.d("", TAG, "cancelRecentsAnimationIfNeed")
            val mStartRecentsActivity = mStartRecentsActivity
            if (mStartRecentsActivity != null) {
                OplusExecutors.URGENT_TRANSACTION_EXECUTOR.getHandler()
                    .removeCallbacks(mStartRecentsActivity)
            }
            return true
        }
        return false
    }

    open fun cleanUpRecentsAnimation() {
        //Do nothing
    }

    /**
     * Base behaviour detaches the finish handler and returns no callbacks.
     */
    open fun continueRecentsAnimation(gestureState: GestureState): RecentsAnimationCallbacks? {
        removeFinishListener()
        return null
    }

    /**
     * Null here; an override supplies the live callbacks that the cancel, finish and listener
     * methods act on.
     */
    open val callbacks: RecentsAnimationCallbacks?
        get() = null

    /**
     * Acts only when a controller exists. It reports the cancel first, posts the real finish to
     * the main handler, and then calls cleanUpRecentsAnimation without waiting for the posted
     * finish.
     */
    fun finishRunningRecentsAnimationInCallback(toHome: Boolean) {
        callbacks?.controller?.let { controller ->
            LogUtils.d(
                "", TAG,
                "finishRunningRecentsAnimationInCallback(), controller=$controller, toHome=$toHome"
            )
            callbacks?.notifyAnimationCanceled(controller, toHome)
            Utilities.postAsyncCallback(Executors.MAIN_EXECUTOR.getHandler()) {
                if (toHome) {
                    controller.finishAnimationToHome(true)
                } else {
                    controller.finishAnimationToApp(true)
                }
            }
            cleanUpRecentsAnimation()
        }
    }

    /**
     * Setting true snapshots and clears the deferred map before running it, so each runnable runs
     * once. A runnable that registers again while the flag is true runs at once instead of being
     * queued. Setting false only changes the flag.
     */
    fun notifyAndSetRecentsAnimaRealFinish(finish: Boolean) {
        isRecentsAnimRealFinish = finish
        if (finish) {
            val pending = taggedRunnablesOnRecentsAnimRealFinish.entries.toList()
            taggedRunnablesOnRecentsAnimRealFinish.clear()
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "notifyAndSetRecentsAnimaRealFinish: finish=true, runDeferredCount=${pending.size}"
                )
            }
            for ((tag, r) in pending) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "notifyAndSetRecentsAnimaRealFinish: run deferred tag=$tag")
                }
                r.run()
            }
            // The taskbar, when present, is told only after all deferred runnables have run.
            val taskbar = TaskbarUtils.getTaskbarActivityContext()
            if (taskbar != null) {
                taskbar.onRecentsAnimationRealFinished()
            }
        }
    }

    override fun onTaskbarRuntimeFlagsChanged(flags: Long, enabled: Boolean) {
        // 1L: taskbar 正在启动应用的运行时标志
        if (!enabled && flags and 1L != 0L) {
            // Taskbar finish launching app
            LogUtils.i(TAG, "Taskbar finish launching app, flush pending recents animation.")
            // Only clearing flag bit 1L releases parked starts; setting it, or changing other
            // bits, is ignored. Example: flags=3 with enabled=false flushes, while flags=2 does
            // not.
            flushPendingStartRecentsRunnables()
        }
    }

    /**
     * Registers the taskbar runtime-flag listener only when the taskbar is supported and a manager
     * exists, and always registers the task-state listener; release removes only the task-state
     * listener.
     */
    init {
        if (FeatureOption.getSIsSupportTaskBar()) {
            TaskbarUtils.getTaskbarManager()?.getSharedState()?.addOnTaskbarRuntimeFlagsChangedListener(this)
        }
        TaskStateHelper.addGlobalTaskStateChangeListener(taskStateListener)
    }

    fun release() {
        TaskStateHelper.removeGlobalTaskStateChangeListener(taskStateListener)
    }

    /**
     * Marks the handler to intercept finish before detaching it. Does nothing when there are no
     * callbacks or the handler is not attached.
     */
    fun removeFinishListener() {
        val callbacks = callbacks
        if (callbacks == null) {
            LogUtils.i("", TAG, "removeFinishListener fail; callbacks is null")
            return
        }
        if (!callbacks.hasListener(finishImmediatelyHandler)) {
            LogUtils.i("", TAG, "removeFinishListener fail; callbacks no has finishImmediatelyHandler")
            return
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "removeFinishListener; callback=$callbacks; caller:${Debug.getCallers(15)}"
            )
        }
        finishImmediatelyHandler.isInterceptFinish = true
        callbacks.removeListener(finishImmediatelyHandler)
    }

    /**
     * Remove any deferred runnable associated with the given Runnable instance.
     * @param r The Runnable to remove by identity comparison.
     */
    fun removeRunOnceOnRecentsAnimRealFinish(r: Runnable) {
        // One runnable stored under several tags is removed from each of them.
        val toRemove = taggedRunnablesOnRecentsAnimRealFinish.entries
            .filter { it.value === r }
            .map { it.key }
        for (tag in toRemove) {
            taggedRunnablesOnRecentsAnimRealFinish.remove(tag)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "removeRunOnceOnRecentsAnimRealFinish: removed tag=$tag, runnable=$r"
                )
            }
        }
    }

    /**
     * Returns the removed runnable, or null when the tag had nothing pending; the runnable is not
     * run.
     */
    fun removeRunOnceOnRecentsAnimRealFinishByTag(tag: String): Runnable? {
        val removed = taggedRunnablesOnRecentsAnimRealFinish.remove(tag)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "removeRunOnceOnRecentsAnimRealFinishByTag: tag=$tag, removed=${removed != null}"
            )
        }
        return removed
    }

    /**
     * Each call cancels any pending fallback and, while the flag is false, restarts the one-second
     * timer, so the forced reset comes 1000 ms after the last call. If the flag is already true,
     * nothing is scheduled.
     */
    fun resetRecentsAnimRealFinishForSafe() {
        LogUtils.d(TAG, "resetRecentsAnimRealFinishForSafe, realFinish=$isRecentsAnimRealFinish")
        resetRecentsAnimRealFinishHandler.removeMessages(MSG_RESET_RECENTS_ANIM_REAL_FINISH)
        if (!isRecentsAnimRealFinish) {
            resetRecentsAnimRealFinishHandler.sendEmptyMessageDelayed(
                MSG_RESET_RECENTS_ANIM_REAL_FINISH,
                MSG_RESET_RECENTS_ANIM_REAL_FINISH_DELAY
            )
        }
    }

    /** Legacy API – generates a unique tag internally. */
    fun runOnceOnRecentsAnimRealFinish(r: Runnable) {
        // Tags become legacy_defer_1, legacy_defer_2 and so on, so legacy callers never replace
        // each other's runnables.
        val tag = LEGACY_DEFER_TAG_PREFIX + legacyDeferTagSeq.incrementAndGet()
        runOnceOnRecentsAnimRealFinish(tag, r)
    }

    /**
     * Run a runnable once the animation is fully finished. If the animation
     * has completely finished by the time this method is called, the runnable will be immediately executed.
     * Otherwise it will be deferred and run when the animation is actually finished.
     *
     * @param tag  Tag string to keep runnable uniqueness.
     * @param run The runnable to run.
     */
    fun runOnceOnRecentsAnimRealFinish(tag: String, run: Runnable) {
        if (isRecentsAnimRealFinish) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "runOnceOnRecentsAnimRealFinish: tag=$tag, execute immediately (isRecentsAnimRealFinish=true)"
                )
            }
            run.run()
        } else {
            // An existing tag has its earlier runnable replaced, so only the latest one for that
            // tag runs; the earlier one is dropped without running.
            val previous = taggedRunnablesOnRecentsAnimRealFinish.put(tag, run)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "runOnceOnRecentsAnimRealFinish: tag=$tag, deferred, pendingTagCount=${taggedRunnablesOnRecentsAnimRealFinish.size},"
                            + " replacedPrevious=${previous != null}"
                )
            }
        }
    }

    fun startRecentsActivityWithCallback(
        intent: Intent?,
        eventTime: Long,
        options: ActivityOptions?,
        callback: RecentsAnimationCallbacks
    ) {
        // Stored in the field so a later cancelRecentsAnimationIfNeed can remove it while it is
        // still queued; each call overwrites the previous reference.
        mStartRecentsActivity = Runnable {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OplusBaseTaskAnimationManager#startRecentsActivity")
            LogUtils.i("", TAG, "startRecentsAnimation(), callback=$callback")
            OplusCameraSceneHooks.onBeforeStartRecentsActivityForCameraPreview()
            SystemUiProxy.INSTANCE.getNoCreate().startRecentsActivity(intent, options, callback)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }
        // While taskbar flag bit 1L is set, the start is parked per callback and runs later
        // through flushPendingStartRecentsRunnables.
        if (TaskbarStateUtils.isTaskbarPresent()) {
            val taskbarManager = TaskbarUtils.getTaskbarManager()
            val hasTaskbarRuntimeFlags = taskbarManager?.getSharedState()
                ?.hasTaskbarRuntimeFlags(1L) == true
            if (hasTaskbarRuntimeFlags) {
                LogUtils.i(TAG, "Taskbar is launching app, pending start recents animation!")
                enqueuePendingStartRecentsRunnable(mStartRecentsActivity!!, callback)
                return
            }
        }
        // A direct start discards all starts parked by earlier requests, then goes through the
        // START_TIMEOUT check.
        pendingStartRecentsRunnables.clear()
        commitStartRecentsActivity(mStartRecentsActivity!!, callback)
    }

}
