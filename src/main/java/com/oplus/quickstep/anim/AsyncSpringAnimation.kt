/*
 * Runs a SpringAnimation on a separate animation looper executor while callers drive it from their
 * own thread. The spring writes into a FloatValueHolder, which stores the progress and forwards it
 * to update listeners only while isRunning is true. The start, animate, cancel, end and skip calls
 * are posted to the looper. maybeEnd reports the end once: it clears isRunning, calls the sync end
 * listeners on the current thread, then posts the other end listeners to the main executor.
 */
package com.oplus.quickstep.anim

import com.android.quickstep.util.animation.DynamicAnimation.OnAnimationEndListener
import com.android.quickstep.util.animation.DynamicAnimation.OnAnimationUpdateListener
import com.android.quickstep.util.animation.FloatValueHolder
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.thread.OplusLooperExecutor

class AsyncSpringAnimation {
    /**
     * Lazy because floatHolder is declared further down and is not yet initialized while earlier
     * property initializers run.
     */
    val springAnimation: SpringAnimation by lazy {
        SpringAnimation(floatHolder)
    }
    /**
     * Volatile because it is written on the caller thread and on the looper, and read by both.
     */
    @Volatile
    var isRunning: Boolean = false
        private set

    private var animProgress: Float = 0F
    internal var startValue: Float = 0F

    private val floatHolder: FloatValueHolder = object : FloatValueHolder() {
        override fun getValue(): Float {
            return animProgress
        }

        override fun setValue(v: Float) {
            // Frames that arrive after cancel or end have cleared the flag are dropped, so
            // listeners see no update once the end is reported.
            if (!isRunning) return
            animProgress = v
            updateListeners.forEach {
                // Always passes 0 as the velocity.
                it.onAnimationUpdate(springAnimation, v, 0f)
            }
        }
    }

    /**
     * These three lists are unsynchronized; update listeners are iterated on whichever thread
     * delivers spring frames, and end listeners on the main thread.
     */
    private val endListeners = mutableListOf<OnAnimEndListener>()
    private val syncEndListeners = mutableListOf<OnAnimEndListener>()
    private val updateListeners = mutableListOf<OnAnimationUpdateListener>()

    private val looperExecutor: OplusLooperExecutor = OplusExecutors.ANIM_EXECUTOR

    companion object {
        private const val TAG = "AsyncSpringAnimation"
    }

    fun start() {
        // A repeated start while running is ignored.
        if (isRunning) return

        isRunning = true
        // Fires on normal end or cancel; if cancel or end already reported the end, maybeEnd
        // returns at once.
        springAnimation.addEndListener { _, cancelled, value, _ ->
            LogUtils.d(TAG, "Async spring anim end. value=$value, canceled=$cancelled")
            maybeEnd()
        }
        looperExecutor.execute {
            startOnLooper()
        }
    }

    fun addUpdateListener(listener: OnAnimationUpdateListener) {
        // Equal listeners are added only once; the same holds for the two end-listener lists.
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener)
        }
    }

    fun addEndListener(listener: OnAnimEndListener) {
        if (!endListeners.contains(listener)) {
            endListeners.add(listener)
        }
    }

    fun addSyncEndListener(listener: OnAnimEndListener) {
        if (!syncEndListeners.contains(listener)) {
            syncEndListeners.add(listener)
        }
    }

    /**
     * This overload attaches to the underlying spring itself, on the looper, and is separate from
     * the lists used by maybeEnd.
     */
    fun addEndListener(listener: OnAnimationEndListener) {
        looperExecutor.execute {
            addEndListenerOnLooper(listener)
        }
    }

    fun removeEndListener(listener: OnAnimationEndListener) {
        looperExecutor.execute {
            removeEndListenerOnLooper(listener)
        }
    }

    fun animateToFinalPosition(finalPos: Float) {
        // Set before posting, so the first frames pass the setValue check and a cancel issued
        // before the looper runs still reports the end.
        isRunning = true
        looperExecutor.execute {
            animateToFinalPositionOnLooper(finalPos)
        }
    }

    fun canSkipToEnd(): Boolean {
        return springAnimation.canSkipToEnd()
    }

    fun cancel() {
        LogUtils.d(TAG, "Cancel. running=$isRunning")
        if (!isRunning) return
        looperExecutor.execute {
            cancelOnLooper()
        }
        // Reports the end on the caller thread right away, without waiting for the posted cancel
        // to run.
        maybeEnd()
    }

    /**
     * When the spring cannot skip to end, the looper call does nothing, so the end is reported
     * here instead.
     */
    fun end() {
        LogUtils.d(TAG, "Request end. running=$isRunning")
        if (!isRunning) return
        looperExecutor.execute {
            endOnLooper()
        }
        // When the spring can skip to end, its own end callback reports the end after the final frame.
        if (!springAnimation.canSkipToEnd()) {
            maybeEnd()
        }
    }

    fun getSpring(): SpringForce {
        return springAnimation.getSpring()
    }

    fun getStartValue(): Float {
        return startValue
    }

    fun skipToEnd() {
        looperExecutor.execute {
            skipToEndOnLooper()
        }
    }

    fun setMinimumVisibleChange(minimumVisibleChange: Float): AsyncSpringAnimation {
        springAnimation.setMinimumVisibleChange(minimumVisibleChange)
        return this
    }

    fun setSpring(spring: SpringForce): AsyncSpringAnimation {
        springAnimation.setSpring(spring)
        return this
    }

    /**
     * Applied at once on the caller thread, whereas the start velocity is posted to the looper.
     */
    fun setStartValue(startValue: Float): AsyncSpringAnimation {
        this.startValue = startValue
        springAnimation.setStartValue(startValue)
        return this
    }

    fun setStartVelocity(startVelocity: Float) {
        looperExecutor.execute {
            springAnimation.setStartVelocity(startVelocity)
        }
    }

    /**
     * Returns a fresh instance that starts at the current progress (e.g. 0.42 becomes its start
     * value), then cancels this one, which fires this instance's end listeners. Listeners and
     * spring settings are not copied over.
     */
    fun continueAnim(): AsyncSpringAnimation {
        LogUtils.i(TAG, "continueAnim, curProgress=$animProgress")
        return AsyncSpringAnimation()
            .setStartValue(animProgress)
            .also { cancel() }
    }

    private fun startOnLooper() {
        springAnimation.start()
    }

    private fun addEndListenerOnLooper(listener: OnAnimationEndListener) {
        springAnimation.addEndListener(listener)
    }

    private fun removeEndListenerOnLooper(listener: OnAnimationEndListener) {
        springAnimation.removeEndListener(listener)
    }

    private fun endOnLooper() {
        if (springAnimation.canSkipToEnd()) {
            springAnimation.skipToEnd()
        }
    }

    private fun animateToFinalPositionOnLooper(finalPos: Float) {
        isRunning = true
        springAnimation.animateToFinalPosition(finalPos)
    }

    private fun skipToEndOnLooper() {
        springAnimation.skipToEnd()
    }

    private fun cancelOnLooper() {
        springAnimation.cancel()
    }

    private fun maybeEnd() {
        // Whichever of cancel, end or the spring callback arrives first reports the end; later
        // calls return here.
        if (!isRunning) return // Already ended.

        isRunning = false
        // Sync listeners run on the thread that called maybeEnd: the caller for cancel and end, or
        // the looper for the spring's own callback.
        syncEndListeners.forEach {
            it.onAnimationEnd(this)
        }
        Executors.MAIN_EXECUTOR.execute {
            runMaybeEndOnUiThread()
        }
    }

    private fun runMaybeEndOnUiThread() {
        LogUtils.d(TAG, "Ui thread call animation end.")
        endListeners.forEach {
            it.onAnimationEnd(this)
        }
    }

    interface OnAnimEndListener {
        fun onAnimationEnd(animation: AsyncSpringAnimation)
    }
}
