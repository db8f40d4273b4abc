package com.android.quickstep.util.animation

import android.animation.AnimationHandler
import com.android.common.LauncherApplication
import com.android.common.config.DebugLog2
import com.android.common.config.ErrorLogger2
import com.android.common.util.DebugLogUtils
import com.android.launcher.controller.DualBoolLogHelper
import com.android.launcher3.util.window.RefreshRateTracker
import com.oplus.basecommon.log.LogUtils
import java.util.function.Consumer

/**
 * publish API can be called by invokers.
 */
class MultiDynamicAnimation : AnimationHandler.AnimationFrameCallback{
    /**
     * The current animation is running.
     */
    private var mRunning = false

    /**
     * The current animation is logically complete.
     * That means the user is no longer concerned about it, even though it is not yet complete.
     */
    @Volatile
    private var mIsLogicallyEnd = false

    /**
     * The value of the previous frame.
     * A value of 0 indicates that the current is the first frame.
     */
    private var mLastFrameTime: Long = 0
    /**
     * Keyed by SpringHolder.key, so adding a holder with an existing key replaces the earlier one.
     */
    private var mSpringHolderMap = HashMap<String, SpringHolder>()
    // if want to add animation end callback, used this listener.
    private var mEndListeners = ArrayList<OnAnimationEndListener>()
    private var mUpdateListeners = ArrayList<OnAnimationUpdateListener>()
    private val logicallyCompleteListeners = ArrayList<OnLogicallyCompleteListener>()
    /**
     * Deferred requests are read in the next doAnimationFrame, which makes every spring finish
     * that frame and then clears both flags.
     */
    private var mCancelRequest = false
    private var mEndRequest = false

    /**
     * Duration of a single frame at the current refresh rate.
     * When it is not 0, it is used as the time delta of the first frame.
     */
    private var mSingleFrameMs: Long = 0
    /**
     * Caps the per-frame time delta so a long gap between frames cannot push the springs forward
     * in one large step.
     */
    private var mAtMostOneFrameDeltaTime: Long = Long.MAX_VALUE


    /**
     * Start the animation in the next frame of the current task.
     */
    fun start(startImmediately: Boolean = false) {
        // Thresholds are reset and every holder is restarted even when the animation is already
        // running, so newly added holders join the current run.
        applyToAllSpringHolder {
            it.setValuesThreshold()
            it.onStartAnimation()
        }
        if (!mRunning) {
            startAnimationInternal(startImmediately)
        }
    }

    /**
     * Cancel the current animation.
     *
     * The end listeners are called back with canceled = true.
     */
    fun cancel(forceInCurrentFrame: Boolean) {
        if (forceInCurrentFrame) {
            endAnimationInternal(true)
        } else {
            // The end is deferred to the next frame; the end listeners then get canceled = true
            // because mCancelRequest is set.
            requestEnd(true)
        }
    }

    /**
     * End the current animation.
     *
     * Will call back the end listener.
     */
    fun end(forceInCurrentFrame: Boolean) {
        if (forceInCurrentFrame) {
            endAnimationInternal(false)
        } else {
            requestEnd(false)
        }
    }

    /**
     * add spring holder animation, add one by one
     */
    fun addSpringHolderItem(springHolder: SpringHolder) {
        mSpringHolderMap[springHolder.key] = springHolder
    }

    fun addAnimationEndListener(listener: OnAnimationEndListener) {
        mEndListeners.add(listener)
    }

    fun removeAnimationEndListener(listener: OnAnimationEndListener) {
        mEndListeners.remove(listener)
    }

    fun addUpdateListener(listener: OnAnimationUpdateListener) {
        if (!mUpdateListeners.contains(listener)) {
            mUpdateListeners.add(listener)
        }
    }

    fun addAnimLogicEndListener(listener: OnLogicallyCompleteListener) {
        if (!logicallyCompleteListeners.contains(listener)) {
            logicallyCompleteListeners.add(listener)
        }
    }

    // at most single frame delta time
    fun setAtMostOneFrameDeltaTime(deltaT: Long) {
        mAtMostOneFrameDeltaTime = deltaT
    }

    fun isRunning(): Boolean {
        return mRunning
    }

    fun isLogicEnd(): Boolean {
        return mIsLogicallyEnd
    }

    /**
     * Both flags may be set at once; the frame then reports canceled = true, because canceled is
     * read from mCancelRequest only.
     */
    fun requestEnd(cancel: Boolean) {
        if (cancel) {
            mCancelRequest = true
        } else {
            mEndRequest = true
        }
    }

    /**************************Internal method start********************************/
    private fun applyToAllSpringHolder(command: Consumer<SpringHolder>) {
        for (entry in mSpringHolderMap.entries) {
            command.accept(entry.value)
        }
    }

    private fun isEndRequest(): Boolean {
        return mCancelRequest || mEndRequest
    }

    private fun startAnimationInternal(realCurrentFrame: Boolean = false) {
        DualBoolLogHelper.logTwoBooleans("MultiDynamicAnimation startAnimationInternal, running = ", mRunning,
            ", startImmediately = ", realCurrentFrame, TAG)
        if (!mRunning) {
            mRunning = true
            // A delay of 0 registers for the very next frame; the mRunning guard keeps the
            // callback from being registered twice.
            AnimationHandler.getInstance().addAnimationFrameCallback(this, 0)
            if (realCurrentFrame) {
                try {
                    // A nonzero mSingleFrameMs lets the first frame advance the springs by one
                    // frame instead of only recording its time. On failure the field keeps its
                    // previous value.
                    mSingleFrameMs =
                        RefreshRateTracker.getSingleFrameMsWithRate(LauncherApplication.getAppContext()).toLong()
                } catch (e: Exception) {
                    ErrorLogger2.logMessage("startAnimationInternal error: ", e.message, TAG)
                }
            }
            // Cleared only when a new run starts, so onLogicallyComplete fires once per run.
            mIsLogicallyEnd = false
            // Requests left from an earlier run or made while idle do not carry into this run.
            mEndRequest = false
            mCancelRequest = false
        }
    }

    private fun endAnimationInternal(cancel: Boolean) {
        DebugLogUtils.logBoolean("MultiDynamicAnimation endAnimationInternal, cancel = ", TAG, cancel)
        mRunning = false
        AnimationHandler.getInstance().removeCallback(this)
        // Resetting to 0 marks the next frame of a later run as a first frame.
        mLastFrameTime = 0
        // Logical completion is reported before the end listeners, and it is skipped if it already
        // fired during this run.
        onLogicallyComplete(cancel)
        // Iterates over a copy so listeners may remove themselves, or add others, inside
        // onAnimationEnd.
        val endListeners = ArrayList(mEndListeners)
        for (listener in endListeners) {
            listener?.onAnimationEnd(this, cancel)
        }
    }

    private fun notifyAnimUpdate() {
        for (listener in mUpdateListeners) {
            listener?.onAnimationUpdate(this)
        }
    }

    private fun onLogicallyComplete(canceled: Boolean) {
        // Guards against a second notification when a frame reports logical completion and
        // endAnimationInternal then calls this again.
        if (mIsLogicallyEnd) return
        if (LogUtils.isLoggableDebug()) {
            DebugLog2.logBoolean("MultiDynamicAnimation, onLogicallyComplete, canceled=", TAG, canceled)
        }
        mIsLogicallyEnd = true
        for (listener in logicallyCompleteListeners) {
            listener.onLogicallyComplete(this, canceled)
        }
    }
    /**************************Internal method end********************************/

    /**************************Impl Animation Callback--Next frame start********************************/
    override fun doAnimationFrame(frameTime: Long): Boolean {
        // Example at 60 Hz with mSingleFrameMs = 16: the first frame uses min(16, cap), and the
        // following frames use the real frame gap, capped.
        var deltaT: Long = when {
            mSingleFrameMs != 0L -> {
                if (mLastFrameTime == 0L) {
                    minOf(
                        mSingleFrameMs,
                        mAtMostOneFrameDeltaTime
                    ) // If animation is firstly executed in current frame, used single frame time.
                } else {
                    minOf(
                        frameTime - mLastFrameTime,
                        mAtMostOneFrameDeltaTime
                    )
                }
            }
            else -> {
                // Without a known frame duration the first frame has no delta, so nothing advances
                // and listeners still get one update.
                if (mLastFrameTime == 0L) {
                    // If mSingleFrameMs is 0, the first frame only records the starting time.
                    mLastFrameTime = frameTime
                    notifyAnimUpdate()
                    return false
                } else {
                    minOf(
                        frameTime - mLastFrameTime,
                        mAtMostOneFrameDeltaTime
                    )
                }
            }
        }
        mLastFrameTime = frameTime
        // Index 0 records whether every spring finished, and index 1 whether every spring reached
        // its logical end. With no holders both stay true and the animation ends on its first
        // computed frame.
        val finishFlag = booleanArrayOf(true, true)
        applyToAllSpringHolder { h ->
            val springFinished = h.updateValueAndVelocity(deltaT, isEndRequest())
            // While an end is requested the result is ignored, so every holder counts as finished
            // in that frame.
            if (!isEndRequest() && !springFinished) {
                finishFlag[0] = false
            }
            if (!isEndRequest() && !h.isLogicEndReached()) {
                finishFlag[1] = false
            }
        }

        // Captured before the request flags are cleared so the end callbacks still see whether the
        // request was a cancel.
        val canceled = mCancelRequest
        if (isEndRequest()) { //  set to false after processing is complete
            mEndRequest = false
            mCancelRequest = false
        }

        // Finally, this method is called when the update is complete.
        notifyAnimUpdate()

        // Notify logical completion once every spring has reached its logical end.
        if (finishFlag[1]) onLogicallyComplete(canceled)

        if (finishFlag[0]) {
            endAnimationInternal(canceled)
            return true
        }
        return false
    }

    override fun commitAnimationFrame(frameTime: Long) {
        // Runs a full extra update step using the commit time.
        doAnimationFrame(frameTime)
    }
    /**************************Impl AnimationHandler End********************************/

    /****************************state Admin**************/
    class MessState {
        var mValue: Float = 0f
        var mVelocity: Float = 0f

        constructor(value: Float, velocity: Float) {
            this.mValue = value
            this.mVelocity = velocity
        }

        override fun toString(): String {
            return "mValue=$mValue, mVelocity=$mVelocity;"
        }
    }


    companion object {
        private const val TAG = "MultiDynamicAnimation"
    }

    /**
     * Callback to notify when the animation ends
     */
    fun interface OnAnimationEndListener {
        fun onAnimationEnd(animation: MultiDynamicAnimation, canceled: Boolean)
    }

    /**
     * Update callback after the current animation is executed
     */
    interface OnAnimationUpdateListener {
        fun onAnimationUpdate(animation: MultiDynamicAnimation)
    }
    /**
     * Animation logically complete status callback
     */
    interface OnLogicallyCompleteListener {
        fun onLogicallyComplete(animation: MultiDynamicAnimation, canceled: Boolean)
    }
}
