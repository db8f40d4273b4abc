/*
 * Keeps one process-wide set of fields. init stores the display size and status bar height, and
 * setCallbacks stores the listener. onMotionEvent moves the tracking and reported flags through
 * each down, move and up.
 */
package com.oplus.quickstep.utils

import android.graphics.Point
import android.view.MotionEvent
import com.android.common.debug.LogUtils
import kotlin.math.abs

/**
 * Watches the raw touch stream the touch service sees for a swipe that starts at the bottom edge
 * of the display and goes up, and tells [Callbacks] about it. The service uses it to show a hint
 * when such a swipe is swallowed (for example in game mode).
 *
 * Until [init] has been given a non-empty display size nothing is detected, and
 * [canRetryDetect] says so, so the caller can init again on the next down.
 */
object SystemGesturesDetectHelper {

    private const val TAG = "SystemGesturesDetectHelper"

    /** Height of the bottom edge zone, as a share of the display's shorter side. */
    private const val EDGE_ZONE_FRACTION = 0.04f

    /** How far up the finger must travel, as a share of the display's shorter side. */
    private const val SWIPE_DISTANCE_FRACTION = 0.08f

    interface Callbacks {
        fun onSwipeFromBottom()
    }

    private val displaySize = Point()
    private var statusBarHeight = 0
    private var callbacks: Callbacks? = null

    private var tracking = false
    private var reported = false
    private var downX = 0f
    private var downY = 0f

    @JvmStatic
    fun init(size: Point, statusBarHeight: Int) {
        // The size is copied, so later changes to the caller's Point do not reach the detector;
        // tracking also restarts here.
        displaySize.set(size.x, size.y)
        this.statusBarHeight = statusBarHeight
        tracking = false
        reported = false
    }

    @JvmStatic
    fun setCallbacks(callbacks: Callbacks?) {
        this.callbacks = callbacks
    }

    /** True while no usable display size is known. */
    @JvmStatic
    fun canRetryDetect(): Boolean = displaySize.x <= 0 || displaySize.y <= 0

    @JvmStatic
    fun onMotionEvent(event: MotionEvent) {
        if (canRetryDetect()) {
            return
        }
        // Both thresholds scale with the shorter side, so they stay the same in portrait and
        // landscape.
        val shortSide = minOf(displaySize.x, displaySize.y).toFloat()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                // Example: a 1080 x 2400 display with a status bar of 80 gives max(43.2, 80) = 80,
                // so a down at y 2320 or more starts tracking.
                val edgeZone = maxOf(shortSide * EDGE_ZONE_FRACTION, statusBarHeight.toFloat())
                tracking = downY >= displaySize.y - edgeZone
                reported = false
            }

            MotionEvent.ACTION_MOVE -> {
                if (!tracking || reported) {
                    return
                }
                val dy = downY - event.rawY
                val dx = abs(event.rawX - downX)
                // Example: with a short side of 1080 the finger must rise 86.4 px, and rise more
                // than it moves sideways. The reported flag lets each gesture call back only once.
                if (dy >= shortSide * SWIPE_DISTANCE_FRACTION && dy > dx) {
                    reported = true
                    LogUtils.d(TAG, "swipe from bottom detected")
                    callbacks?.onSwipeFromBottom()
                }
            }

            // Tracking ends on up or cancel; the next down sets both flags afresh.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> tracking = false
        }
    }
}
