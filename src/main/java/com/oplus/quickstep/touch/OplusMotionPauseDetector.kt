/*
 * Tracks successive one-axis drag positions, turns each pair into a velocity and tells
 * onMotionPauseListener when the drag pauses or resumes. addPosition is the only input: the first
 * sample is only stored, the second yields the first velocity, and from the third on each velocity
 * is judged against the previous one by checkMotionPaused once the position magnitude reaches
 * minPauseDisplacement. Every sample rearms an alarm that forces the paused state if no further
 * sample arrives within slowSpeedTimeOut. clear resets everything, including the listener, so
 * callers must assign the listener again after clear.
 */
package com.oplus.quickstep.touch

import android.content.Context
import com.android.launcher3.Alarm
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import kotlin.math.absoluteValue
import kotlin.math.max

class OplusMotionPauseDetector(
    context: Context,
    private val minPauseDisplacement: Int,
    private val slowSpeedTimeOut: Long
) {
    /**
     * These three stay null until enough samples have arrived, and clear sets them back to null.
     */
    private var previousTime: Long? = null
    private var previousPosition: Float? = null
    private var previousVelocity: Float? = null
    private var firstPosition: Float? = null
    /**
     * Invoked only on a change of isPaused, with the new value.
     */
    var onMotionPauseListener: (Boolean) -> Unit = {}

    /**
     * These are per-time-unit speeds: speedVerySlow gates entering a pause and speedFast gates
     * leaving one, which keeps the state from flickering between them.
     */
    private val speedVerySlow =
        context.resources.getDimension(R.dimen.motion_pause_detector_speed_very_slow)
    private val speedSomeWhatFast = context.resources.getDimension(R.dimen.motion_pause_detector_speed_somewhat_fast)
    private val speedFast =
        context.resources.getDimension(R.dimen.motion_pause_detector_speed_fast)

    var isPaused = false
    /**
     * Set on the first pause and kept until clear; once true, it disables the rapid-deceleration
     * rule.
     */
    private var hasEverBeenPaused = false

    /**
     * If this fires, the detector becomes paused even though no slow sample was seen.
     */
    private val forcePauseTimeout = Alarm().apply {
        setOnAlarmListener { updatePaused(true) }
    }

    companion object {
        private const val TAG = "OplusMotionPauseDetector"
        private const val DBG = false

        private const val RAPID_DECELERATION_FACTOR = 0.6f
    }

    /**
     * Uses the raw position, not the distance from firstPosition.
     */
    private fun checkMinDisplacementReached(position: Float): Boolean {
        return (position.absoluteValue) >= minPauseDisplacement.absoluteValue
    }

    /**
     * Paused: it stays paused while either speed is below speedFast (speedFast 2, speeds 3 and 1.5
     * keeps it). Moving: a sign change never pauses. Otherwise it pauses if both speeds are below
     * speedVerySlow, or, before the first pause, if speed falls under 0.6 of the previous one and
     * under speedSomeWhatFast (previous 1.0, now 0.5).
     */
    private fun checkMotionPaused(velocity: Float, prevVelocity: Float, time: Long): Boolean {
        LogUtils.d(TAG, "checkMotionPaused: velocity = $velocity, prevVelocity = $prevVelocity, time = $time, isPaused = $isPaused")

        val absVelocity = velocity.absoluteValue
        val absPrevVelocity = prevVelocity.absoluteValue

        return if (isPaused) {
            absVelocity < speedFast || absPrevVelocity < speedFast
        } else {
            //针对反向的特殊处理
            val isSameDirection = velocity < 0 == prevVelocity < 0
            if (!isSameDirection) return false

            val veryLowVelocity = absVelocity < speedVerySlow && absPrevVelocity < speedVerySlow
            // Rapid deceleration only counts before the first pause
            veryLowVelocity || !hasEverBeenPaused &&
                    absVelocity < absPrevVelocity * RAPID_DECELERATION_FACTOR && absVelocity < speedSomeWhatFast
        }
    }

    /**
     * Repeated values are ignored, so the listener sees only transitions.
     */
    private fun updatePaused(willPause: Boolean) {
        if (willPause != isPaused) {
            isPaused = willPause
            if (willPause) {
                hasEverBeenPaused = true
            }
            LogUtils.d(TAG, "updatePaused: isPaused = $willPause")
            onMotionPauseListener.invoke(isPaused)
        }
    }

    fun addPosition(position: Float, time: Long) {
        if (firstPosition == null) {
            firstPosition = position
        }
        forcePauseTimeout.setAlarm(slowSpeedTimeOut)

        val previousTime = this.previousTime
        val previousPosition = this.previousPosition
        if (previousTime == null || previousPosition == null) {
            this.previousTime = time
            this.previousPosition = position
            return
        }

        // The clamp avoids dividing by zero on equal or backward timestamps: a move from 10 to 16
        // in the same time unit gives a velocity of 6.
        val diffTime = max(1L, time - previousTime)
        val velocity = (position - previousPosition) / diffTime

        // With no previous velocity, this sample only seeds previousVelocity and makes no
        // decision.
        previousVelocity?.let { prevVelocity ->
            val isMotionPaused = checkMinDisplacementReached(position)
                    && checkMotionPaused(velocity, prevVelocity, time)

            // Only a paused sample cancels the timeout armed above: a moving one keeps it, so a
            // drag that stops with no further sample is still forced into the paused state.
            if (isMotionPaused) forcePauseTimeout.cancelAlarm()
            // A failing sample, including one below minPauseDisplacement, resumes the motion, even
            // after the alarm forced a pause.
            updatePaused(isMotionPaused)
        }

        previousVelocity = velocity
        this.previousTime = time
        this.previousPosition = position
    }

    fun clear() {
        previousTime = null
        previousPosition = null
        previousVelocity = null
        firstPosition = null
        onMotionPauseListener = {}

        isPaused = false
        hasEverBeenPaused = false

        // Cancelling prevents a stale alarm from pausing the detector after the reset.
        forcePauseTimeout.cancelAlarm()
    }




}
