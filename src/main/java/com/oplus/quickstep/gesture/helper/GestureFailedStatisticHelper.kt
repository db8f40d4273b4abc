/*
 * Counts gesture recognition failures of three kinds (timeout, speed, move distance), split into
 * portrait and landscape by display rotation, and reports them in batches. Callers bump a counter
 * through timeOutInc, speedFailedInc or moveDistanceFailedInc, then call
 * sendGestureFailedEventIfNeed. That call resets each counter that has reached 30 and sends one
 * statistics event per reset counter, carrying an orientation code (1 portrait, 2 landscape) and
 * the FailedType value. Counts below the threshold stay for later calls. The companion passes the
 * constructor to SingletonHolder.
 */
package com.oplus.quickstep.gesture.helper

import android.content.Context
import android.view.Surface

import com.android.statistics.ButtonGesturesStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.SingletonHolder

class GestureFailedStatisticHelper {

    /**
     * Each counter grows by one per failure and returns to 0 only when its batch event is sent.
     */
    private var timeOutCountPortrait: Int = 0
    private var timeOutCountLandscape: Int = 0
    private var speedFailedCountPortrait: Int = 0
    private var speedFailedCountLandscape: Int = 0
    private var moveDistanceFailedCountPortrait: Int = 0
    private var moveDistanceFailedCountLandscape: Int = 0

    companion object INSTANCE : SingletonHolder<GestureFailedStatisticHelper>(::GestureFailedStatisticHelper) {
        private const val TAG = "GestureFailedStatisticHelper"
        /**
         * With this value, the 30th landscape timeout is reported on the next
         * sendGestureFailedEventIfNeed call, not at the moment it is counted.
         */
        private const val SEND_EVENT_THRESHOLD = 30
    }

    /**
     * Only ROTATION_90 and ROTATION_270 count as landscape; ROTATION_0, ROTATION_180 and any other
     * value fall into the portrait counters.
     */
    private fun isLandscape(rotation: Int): Boolean {
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
    }

    private fun sendMoveDistanceFailedEventIfNeed(context: Context) {
        LogUtils.d("", TAG, "sendMoveDistanceFailedEventIfNeed:, moveDistanceFailedCountPortrait = $moveDistanceFailedCountPortrait, moveDistanceFailedCountLandscape = $moveDistanceFailedCountLandscape")
        if (moveDistanceFailedCountPortrait >= SEND_EVENT_THRESHOLD) {
            // The counter is reset to 0, not reduced by the threshold, so a count of 45 sends one
            // event and the extra 15 are not carried over.
            moveDistanceFailedCountPortrait = 0
            ButtonGesturesStatisticsManager.getInstance().statGestureRecognitionFailed(1, FailedType.MOVE_DISTANCE_FAILED.value)
        }
        if (moveDistanceFailedCountLandscape >= SEND_EVENT_THRESHOLD) {
            moveDistanceFailedCountLandscape = 0
            ButtonGesturesStatisticsManager.getInstance().statGestureRecognitionFailed(2, FailedType.MOVE_DISTANCE_FAILED.value)
        }
    }

    private fun sendSpeedFailedEventIfNeed(context: Context) {
        LogUtils.d("", TAG, "sendTimeOutEventIfNeed: speedFailedCountPortrait = $speedFailedCountPortrait, speedFailedCountLandscape = $speedFailedCountLandscape")
        if (speedFailedCountPortrait >= SEND_EVENT_THRESHOLD) {
            speedFailedCountPortrait = 0
            ButtonGesturesStatisticsManager.getInstance().statGestureRecognitionFailed(1, FailedType.SPEED_FAILED.value)
        }
        if (speedFailedCountLandscape >= SEND_EVENT_THRESHOLD) {
            speedFailedCountLandscape = 0
            ButtonGesturesStatisticsManager.getInstance().statGestureRecognitionFailed(2, FailedType.SPEED_FAILED.value)
        }
    }

    private fun sendTimeOutEventIfNeed(context: Context) {
        LogUtils.d("", TAG, "sendTimeOutEventIfNeed: timeOutCountPortrait = $timeOutCountPortrait, timeOutCountLandscape = $timeOutCountLandscape")
        if (timeOutCountPortrait >= SEND_EVENT_THRESHOLD) {
            timeOutCountPortrait = 0
            ButtonGesturesStatisticsManager.getInstance().statGestureRecognitionFailed(1, FailedType.TIME_OUT.value)
        }
        if (timeOutCountLandscape >= SEND_EVENT_THRESHOLD) {
            timeOutCountLandscape = 0
            ButtonGesturesStatisticsManager.getInstance().statGestureRecognitionFailed(2, FailedType.TIME_OUT.value)
        }
    }

    fun moveDistanceFailedInc(rotation: Int) {
        LogUtils.d(TAG, "moveDistanceFailedInc: rotation = $rotation")
        if (isLandscape(rotation)) {
            moveDistanceFailedCountLandscape++
        } else {
            moveDistanceFailedCountPortrait++
        }
    }

    /**
     * Checks run in the order timeout, speed, then move distance; each can send up to two events,
     * one per orientation, so one call sends at most six.
     */
    fun sendGestureFailedEventIfNeed(context: Context) {
        LogUtils.d("", TAG, "sendGestureFailedEventIfNeed()")
        sendTimeOutEventIfNeed(context)
        sendSpeedFailedEventIfNeed(context)
        sendMoveDistanceFailedEventIfNeed(context)
    }

    fun speedFailedInc(rotation: Int) {
        LogUtils.d(TAG, "speedFailedInc: rotation = $rotation")
        if (isLandscape(rotation)) {
            speedFailedCountLandscape++
        } else {
            speedFailedCountPortrait++
        }
    }

    fun timeOutInc(rotation: Int) {
        LogUtils.d("", TAG, "timeOutInc: rotation = $rotation")
        if (isLandscape(rotation)) {
            timeOutCountLandscape++
        } else {
            timeOutCountPortrait++
        }
    }

    /**
     * value is the number passed as the second argument to statGestureRecognitionFailed.
     */
    enum class FailedType(val type: String, val value: Int) {
        TIME_OUT("TIME_OUT", 1),
        SPEED_FAILED("SPEED_FAILED", 2),
        MOVE_DISTANCE_FAILED("MOVE_DISTANCE_FAILED", 3)
    }
}
