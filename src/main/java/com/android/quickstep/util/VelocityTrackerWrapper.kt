/*
 * Turns a stream of motion events into one average velocity from the down event to the latest
 * event, in pixels per millisecond of event time. Every event goes to onMotionEvent, which records
 * the down point and time, the latest point and time, and a count. getWrapperVelocity reads that
 * state and resets it, so each gesture yields at most one result. It returns a value only for
 * upward movement in a gesture of at most eight events.
 */
package com.android.quickstep.util

import android.graphics.PointF
import android.util.Log
import android.view.MotionEvent

/** Helper class that calculates the velocity between the down event and the latest event. */
class VelocityTrackerWrapper {
    companion object {
        private const val TAG: String = "VelocityTrackerWrapper"
        // ignore fling when event count exceeds threshold.
        private const val EVENT_COUNT_THRESHOLD: Int = 8
    }

    private val mCurPosition = PointF()
    private val mDownPos: PointF = PointF()
    private var mDownEventTime = -1L
    private var mCurEventTime = -1L
    private var mEventCount: Int = 0

    private fun clear() {
        // Indexed assignment calls PointF.set(x, y), so this sets both coordinates to zero.
        mDownPos[0f] = 0f
        mCurPosition[0f] = 0f
        mDownEventTime = -1
        mCurEventTime = -1
        mEventCount = 0
    }

    fun getWrapperVelocity(): PointF? {
        // A time of -1 means nothing has been recorded since the last clear, so no ACTION_DOWN has
        // been seen.
        if (mCurEventTime == -1L || mDownEventTime == -1L) {
            return null
        }
        // Equal times, as when only the down event arrived, would give a zero divisor.
        if (mCurEventTime == mDownEventTime) {
            return null
        }
        // event count exceeds threshold, need ignore fling.
        if (mEventCount > EVENT_COUNT_THRESHOLD) {
            // Resets the state so the next call cannot reuse this gesture.
            clear()
            return null
        }
        val xDistance = mCurPosition.x - mDownPos.x
        val yDistance = mCurPosition.y - mDownPos.y
        // Example: down (100, 500) at 1000 and latest (120, 300) at 1050 give deltaT 50, xV 0.4
        // and yV -4.
        val deltaT = mCurEventTime - mDownEventTime
        val xV = xDistance / deltaT
        val yV = yDistance / deltaT
        Log.d(
            TAG,
            "xV: " +
                xV +
                ", yV: " +
                yV +
                ", xDistance: " +
                xDistance +
                ", yDistance: " +
                yDistance +
                ", deltaT: " +
                deltaT +
                ", eventCount: " +
                mEventCount,
        )
        // Clears before the direction check so the gesture is used up even when null is returned.
        clear()
        // Screen y grows downward, so yV >= 0 means downward or no vertical movement.
        if (yV >= 0) {
            return null
        }
        return PointF(xV, yV)
    }

    fun onMotionEvent(event: MotionEvent) {
        // The count increases before the down check, and ACTION_DOWN then resets it to 1 so that
        // it counts itself.
        mEventCount++
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            mDownPos[event.x] = event.y
            mDownEventTime = event.eventTime
            mEventCount = 1
        }
        mCurEventTime = event.eventTime
        mCurPosition[event.x] = event.y
    }
}
