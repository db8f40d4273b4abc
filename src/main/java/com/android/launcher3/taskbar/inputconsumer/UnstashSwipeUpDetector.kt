/*
 * Classifies a single-touch gesture as a swipe that should show the taskbar, without consuming any
 * events itself. Callers feed every event to onMotionEvent. It tracks velocity, records start and
 * end points and moves the state between idle, detecting and canceled, telling the listener of
 * each change. While detecting, each move is checked against limits on horizontal drift and angle,
 * and breaking one cancels detection with a negative result. computeToShowTaskbar gives the
 * verdict from velocity and angle and must be called before the up or cancel is fed, because those
 * release the tracker; after that only the stored result comes back.
 */
package com.android.launcher3.taskbar.inputconsumer

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import com.android.common.LauncherApplication
import com.oplus.basecommon.log.LogUtils
import kotlin.math.cos
import kotlin.math.sin

/**
 * 上滑相关检测
 */
class UnstashSwipeUpDetector(
    val stateChangeListener: IStateChangeListener?,
    val determineToShowTaskbarDyThreshold: Float,
) {
    private var velocityTracker: VelocityTracker? = null
    private var startX = 0f
    private var startY = 0f
    private var endX = 0f
    private var endY = 0f
    /**
     * The horizontal drift allowed before detection is canceled; it is recomputed on each down.
     */
    private var maxDisplacementX = determineToShowTaskbarDyThreshold

    var state = STATE_IDLE
    /**
     * The result returned when no fresh computation is possible; it is reset to true on each down.
     */
    var lastComputeResult = true
    private var flags = 0

    /**
     * 根据touch event检测当前滑动手势是否是向上滑动的手势 ，并未实际处理tis的事件拦截消费情况
     */
    fun onMotionEvent(ev: MotionEvent) {
        // Each down starts a new velocity tracker. Later events of the gesture are added to it
        // until an up or cancel recycles it.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            velocityTracker = VelocityTracker.obtain()
            lastComputeResult = true
        }
        velocityTracker?.addMovement(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                notifyStateChanged(STATE_DETECTING)

                // With 60 degrees this comes to threshold × tan 60°. For example, a threshold of
                // 100 allows about 173.2 px of horizontal drift.
                val angle = Math.abs(60)
                maxDisplacementX =
                    determineToShowTaskbarDyThreshold / cos(Math.toRadians(angle.toDouble()).toFloat()) *
                            sin(Math.toRadians(angle.toDouble()).toFloat())
                LogUtils.i(
                    TAG,
                    "ACTION_DOWN. maxDisplacementX:$maxDisplacementX, " +
                            "determineToShowTaskbarDyThreshold:$determineToShowTaskbarDyThreshold"
                )
            }

            MotionEvent.ACTION_MOVE -> {
                endX = ev.x
                endY = ev.y
                checkOutOfDetectBounds(endX, endY)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                endX = ev.x
                endY = ev.y
                checkOutOfDetectBounds(endX, endY)
                velocityTracker?.recycle()
                velocityTracker = null
                notifyStateChanged(STATE_IDLE)
            }
        }
    }

    private fun checkOutOfDetectBounds(x: Float, y: Float) {
        // Checks run only while detecting and before a caller has marked the taskbar as determined
        // to show.
        if (state != STATE_DETECTING || hasFlags(FLAG_HAS_DETERMINED_TO_SHOW_TASKBAR)) {
            return
        }

        var isInBounds = true
        val thresholdToBreakBounds = ViewConfiguration.get(LauncherApplication.getAppContext()).scaledTouchSlop
        val dx = Math.abs(x - startX)
        // The angle is judged only once horizontal movement passes the scaled touch slop, so small
        // jitter near the start never cancels. getAngleDegree gives 0–90 here, so a move within 30
        // degrees of horizontal fails: from (0,0) to (40,20) gives about 26.6 degrees.
        if (dx > thresholdToBreakBounds) {
            val angle = getAngleDegree(startX, startY, x, y)
            if (angle <= MIN_DEGREE_TO_SHOW || angle >= MAX_DEGREE_TO_SHOW) {
                LogUtils.i(TAG, "checkOutOfDetectBounds, angle degree:$angle")
                isInBounds = false
            }
        }
        if (dx > maxDisplacementX) {
            LogUtils.i(TAG,"checkOutOfDetectBounds, x:$x, startX:$startX, dX:$dx")
            isInBounds = false
        }
        // Leaving bounds forces a negative result and moves the state to canceled, which stops
        // further checks for this gesture.
        if (!isInBounds) {
            lastComputeResult = false
            cancel(false)
        }
    }

    private fun notifyStateChanged(state: Int) {
        this.state = state
        stateChangeListener?.onStateChange(state)
    }

    /**
     * 计算弹出taskbar
     */
    fun computeToShowTaskbar(): Boolean {
        // Falls back to the stored result when the tracker has been released, or when detection is
        // idle or was canceled.
        if (velocityTracker == null) {
            LogUtils.e(TAG, "velocityTracker is null!")
            return lastComputeResult
        }
        if (state != STATE_DETECTING) {
            return lastComputeResult
        }

        // Units of 1 give pixels per millisecond, so the vertical limit of 7 means 7 px/ms.
        velocityTracker!!.computeCurrentVelocity(1)
        val vX = velocityTracker!!.xVelocity
        val vY = velocityTracker!!.yVelocity
        val angle = getAngleDegree(startX, startY, endX, endY)
        // Shows only when vertical speed is at most 7 px/ms and the start-to-end angle lies
        // strictly between 30 and 150 degrees, so fast flings are rejected.
        val isVelocityBound = Math.abs(vY) > MAX_SECONDARY_VELOCITY_TO_SHOW
        var v =
            angle > MIN_DEGREE_TO_SHOW && angle < MAX_DEGREE_TO_SHOW

        v = !isVelocityBound && v
        LogUtils.i(
            TAG,
            "computeToShowTaskbar[" + vX + "]. v1:" + v + ", v2:" +
                    vY + ", angle:" + angle + ", lastComputeResult:" + lastComputeResult,
        )

        lastComputeResult = v
        return lastComputeResult
    }

    fun cancel(showResult: Boolean) {
        // Only a detecting gesture can be canceled. In any other state, the state and the stored
        // result are left as they are.
        if (state == STATE_DETECTING) {
            LogUtils.i(TAG, "onCancel:$showResult")
            lastComputeResult = showResult
            notifyStateChanged(STATE_CANCELED)
        } else {
            LogUtils.w(TAG, "Cancel failed. state:$state")
        }
    }

    fun updateFlags(flag: Int, enable: Boolean) {
        flags = if (enable) flags or flag else flags and flag.inv()
    }

    fun hasFlags(flag: Int): Boolean {
        // True only when every bit of flag is set, so passing 0 always yields true.
        return (flags and flag) == flag
    }

    fun getAngleDegree(startX: Float, startY: Float, endX: Float, endY: Float): Double {
        // Both atan2 arguments are absolute values, so the angle is measured from the horizontal
        // whatever the direction: a purely vertical move gives 90 and a purely horizontal one
        // gives 0.
        val slideRightAngle = Math.toDegrees(
            Math.atan2(
                Math.abs((startY - endY).toDouble()),
                Math.abs((endX - startX).toDouble())
            )
        )
        return if (slideRightAngle < 0) {
            slideRightAngle + DEGREE_360
        } else {
            slideRightAngle
        }
    }

    /**
     * 是否拦截 App 手势动画到 Home Activity
     */
    fun interceptingAppSwipeToHome(): Boolean = hasFlags(FLAG_INTERCEPTING_APP_SWIPE_TO_HOME)

    fun interface IStateChangeListener {
        /**
         * 状态改变
         * @param newState 状态
         */
        fun onStateChange(newState: Int)
    }

    companion object {
        private const val TAG = "UnstashSwipeUpDetector"

        const val FLAG_HAS_DETERMINED_TO_SHOW_TASKBAR: Int = 1 shl 1

        const val STATE_IDLE: Int = 0
        const val STATE_DETECTING: Int = 1
        const val STATE_CANCELED: Int = 2

        private const val MAX_SECONDARY_VELOCITY_TO_SHOW = 7.0f
        private const val DEGREE_360 = 360
        private const val RIGHT_ANGLE_DEGREE = 90
        /**
         * This is 30 degrees, and the maximum mirrors it at 150.
         */
        const val MIN_DEGREE_TO_SHOW: Int = RIGHT_ANGLE_DEGREE - 60
        const val MAX_DEGREE_TO_SHOW: Int = 180 - MIN_DEGREE_TO_SHOW
        public const val FLAG_INTERCEPTING_APP_SWIPE_TO_HOME: Int = 1 shl 2
    }
}
