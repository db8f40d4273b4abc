/*
 * Estimates gesture velocity in two ways from the same samples. addPosition feeds the platform
 * VelocityTracker with synthetic move events and also records the first and latest position and
 * time. calculateVelocity returns the platform result, while getWrapperVelocity returns the plain
 * average from the first to the latest sample, and only for short gestures. resetTracking has to
 * run between gestures so that the next sample starts fresh.
 */
package com.android.quickstep

import android.graphics.PointF
import android.view.MotionEvent
import android.view.VelocityTracker
import com.oplus.basecommon.log.LogUtils

public class BackVelocityTracker {

    companion object {
        private const val TAG = "BackVelocityTracker"
        private const val EVENT_COUNT_THRESHOLD = 8
    }

    private val velocityTracker = VelocityTracker.obtain()

    private var mDownPos = PointF() // down position
    private var mCurPosition = PointF() // current position
    private var mDownEventTime = -1L // down event time
    private var mCurEventTime = -1L // current event time
    private var downTime = -1L // down event time
    private var mEventCount = 0

    private fun clear() {
        mDownPos.set(0f, 0f)
        mCurPosition.set(0f, 0f)
        mDownEventTime = -1L
        mCurEventTime = -1L
        mEventCount = 0
    }

    fun addPosition(time: Long, x: Float, y: Float) {
        onMotionEvent(time, x, y)
        if (downTime == -1L) {
            downTime = time
        }
        // downTime stays fixed for the whole gesture, so every synthetic event shares the same
        // down time.
        velocityTracker.addMovement(MotionEvent.obtain(downTime, time, MotionEvent.ACTION_MOVE, x, y, 0))
    }

    fun calculateVelocity(): VelocityTracker {
        // A units value of 1 gives pixels per millisecond for the sample times.
        velocityTracker.computeCurrentVelocity(1)
        return velocityTracker
    }

    fun getWrapperVelocity(): PointF? {
        // Returns null when there are no samples, when the latest time equals the down time (which
        // would divide by zero), or when more than EVENT_COUNT_THRESHOLD samples exist. Example:
        // down at (100, 500) at time 1000 and latest at (160, 500) at time 1020 give (3.0, 0.0).
        if (mCurEventTime == -1L || mDownEventTime == -1L) {
            return null
        }
        if (mCurEventTime == mDownEventTime) {
            return null
        }
        if (mEventCount > EVENT_COUNT_THRESHOLD) {
            LogUtils.d(TAG, "getWrapperVelocity, mEventCount: $mEventCount")
            return null
        }
        val deltaT = mCurEventTime - mDownEventTime
        val xDistance = mCurPosition.x - mDownPos.x
        val yDistance = mCurPosition.y - mDownPos.y
        val xVelocity = xDistance / deltaT
        val yVelocity = yDistance / deltaT
        LogUtils.d(
            TAG, "getWrapperVelocity, xVelocity: $xVelocity, yVelocity: $yVelocity" +
                    ", xDistance: $xDistance, yDistance: $yDistance, deltaT: $deltaT"
        )
        return PointF(xVelocity, yVelocity)
    }

    fun onMotionEvent(time: Long, x: Float, y: Float) {
        // Runs before addPosition sets downTime, so the first sample of a gesture clears the
        // summary and becomes the down point.
        if (downTime == -1L) {
            clear()
            mDownPos.set(x, y)
            mDownEventTime = time
        }
        mEventCount++
        mCurEventTime = time
        mCurPosition.set(x, y)
    }

    fun resetTracking() {
        velocityTracker.clear()
        downTime = -1L
        clear()
    }

}
