/*
 * Builds a short synthetic touch gesture of down, move and up events at the bottom centre of the
 * screen. Each event is tagged by ORing caller-supplied bits into its edge flags, and later checks
 * read those bits back to tell simulated events apart and what they target. createSimulateEvents
 * drives the path: it works out the points, createSimulateMotionEvent obtains each MotionEvent,
 * and addSimulateFlag marks it. The has* checks test one bit of a raw int, and the
 * isSimulateEvent* checks apply them to an event's edgeFlags.
 */
package com.oplus.quickstep.utils

import android.content.Context
import android.graphics.PointF
import android.view.InputDevice
import android.view.MotionEvent
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils

object OplusSimulateEventUtil {
    private const val REAL_SIMULATE_UP_SUPPORTED_FROM_BACK_KEY = true
    private const val REAL_SIMULATE_UP_SUPPORTED_FROM_HOME_KEY = true
    private const val REAL_SIMULATE_UP_SUPPORTED_FROM_MENU_KEY = true
    /**
     * Milliseconds between successive events, so the move is stamped at +10 and the up at +20 from
     * the shared start time.
     */
    const val EVENT_TIME_INTERVAL = 10L

    @JvmStatic
    private fun addSimulateFlag(event: MotionEvent, simulateFlag: Int): MotionEvent {
        event.apply {
            edgeFlags = edgeFlags or simulateFlag
        }
        return event
    }

    @JvmStatic
    fun createSimulateEvents(context: Context,
                             simulateFlag: Int): ArrayList<MotionEvent> {
        // Example: a 1080x2400 display gives x = 540, down at y 2400 and up at y 2399, a one-pixel
        // upward swipe.
        val screenWidthPx = context.resources.displayMetrics.widthPixels
        val screenHeightPx = context.resources.displayMetrics.heightPixels
        val x: Float = screenWidthPx / 2.0f
        val downPoint = PointF(x, screenHeightPx.toFloat())
        val upPoint = PointF(x, (screenHeightPx - 1).toFloat())
        val events = ArrayList<MotionEvent>()
        // One timestamp serves as downTime for all three events, since a gesture's events share
        // the down time of its first touch.
        val currentTime = System.currentTimeMillis()
        events.add(addSimulateFlag(
                createSimulateMotionEvent(currentTime,
                        currentTime,
                        MotionEvent.ACTION_DOWN,
                        downPoint.x, downPoint.y,
                        0 /* flags */),
                simulateFlag))
        // Halfway between down and up; in the example y = 2400 - 1 / 2 = 2399.5.
        val middlePoint = PointF(downPoint.x,
                downPoint.y - (downPoint.y - upPoint.y) / 2.0f)

        events.add(addSimulateFlag(
                createSimulateMotionEvent(currentTime,
                        currentTime + EVENT_TIME_INTERVAL,
                        MotionEvent.ACTION_MOVE,
                        middlePoint.x, middlePoint.y,
                        0 /* flags */),
                simulateFlag))

        events.add(addSimulateFlag(
                createSimulateMotionEvent(currentTime,
                        currentTime + 2 * EVENT_TIME_INTERVAL,
                        MotionEvent.ACTION_UP,
                        upPoint.x, upPoint.y,
                        0 /* flags */),
                simulateFlag))

        return events
    }

    @JvmStatic
    private fun createSimulateMotionEvent(downTime: Long,
                                          eventTime: Long,
                                          action: Int,
                                          pointX: Float,
                                          pointY: Float,
                                          simulateFlag: Int): MotionEvent {
        // A single pointer with id 0, reported as a finger with full pressure.
        val properties = arrayOf(MotionEvent.PointerProperties().apply {
            id = 0
            toolType = MotionEvent.TOOL_TYPE_FINGER
        })

        val coords = arrayOf(MotionEvent.PointerCoords().apply {
            x = pointX
            y = pointY
            pressure = 1f
        })
        // obtain receives pointerCount 1, zero meta and button state, precision 1, device id 0,
        // edge flags 0, touchscreen source and flags 0; any tag bits are ORed in afterwards.
        return addSimulateFlag(
                MotionEvent.obtain(downTime,
                        eventTime,
                        action, 1,
                        properties, coords,
                        0, 0, 1f,
                        1f, 0, 0,
                        InputDevice.SOURCE_TOUCHSCREEN,
                        0), simulateFlag)
    }

    @JvmStatic
    fun hasSimulateFromBackKeyFlag(simulateFlag: Int): Boolean {
        // Tests one bit; other bits in the value are ignored, so several tags can coexist in one
        // int.
        return (simulateFlag and 0x2000) != 0
    }

    @JvmStatic
    fun hasSimulateFromHomeKeyFlag(simulateFlag: Int): Boolean {
        return (simulateFlag and 0x1000) != 0
    }

    @JvmStatic
    fun hasSimulateToHomeFlag(simulateFlag: Int): Boolean {
        return (simulateFlag and 0x400) != 0
    }

    @JvmStatic
    fun hasSimulateToOverviewFlag(simulateFlag: Int): Boolean {
        return (simulateFlag and 0x800) != 0
    }

    @JvmStatic
    fun isSimulateEvent(event: MotionEvent?): Boolean {
        // Null gives false, and only the to-home or to-overview bits count; a from-key bit alone
        // does not mark an event as simulated.
        return event != null && (
                isSimulateEventToHome(event) ||
                        isSimulateEventToOverview(event))
    }

    @JvmStatic
    fun isSimulateEventFromBackKey(event: MotionEvent): Boolean {
        return hasSimulateFromBackKeyFlag(event.edgeFlags)
    }

    @JvmStatic
    fun isSimulateEventFromHomeKey(event: MotionEvent): Boolean {
        return hasSimulateFromHomeKeyFlag(event.edgeFlags)
    }

    @JvmStatic
    fun isSimulateEventToHome(event: MotionEvent): Boolean {
        return hasSimulateToHomeFlag(event.edgeFlags)
    }

    @JvmStatic
    fun isSimulateEventToOverview(event: MotionEvent): Boolean {
        return hasSimulateToOverviewFlag(event.edgeFlags)
    }

    @JvmStatic
    fun realSimulateUpSupportedByKey(isFromHome: Boolean): Boolean {
        // Any caller not from the home key falls to the back-key rule.
        return if (isFromHome) {
            realSimulateUpSupportedFromHomeKey()
        } else {
            realSimulateUpSupportedFromBackKey()
        }
    }
    @JvmStatic
    fun realSimulateUpSupportedFromBackKey(): Boolean {
        // The switch is a constant true, so the result reduces to the tablet check.
        return if (REAL_SIMULATE_UP_SUPPORTED_FROM_BACK_KEY) {
            ScreenUtils.isTablet()
        } else {
            false
        }
    }
    @JvmStatic
    fun realSimulateUpSupportedFromHomeKey(): Boolean {
        return if (REAL_SIMULATE_UP_SUPPORTED_FROM_HOME_KEY) {
            ScreenUtils.isTablet()
        } else {
            false
        }
    }

    @JvmStatic
    fun realSimulateUpSupportedFromMenuKey(): Boolean {
        if (!REAL_SIMULATE_UP_SUPPORTED_FROM_MENU_KEY) {
            return false
        }
        // The debug feature wins first; otherwise a device that is neither level B or B-plus nor
        // an expanded fold screen qualifies; otherwise only tablets.
        return if (AppFeatureUtils.isRealSimulateUpSupportedDebug()) {
            true
        } else if (!LauncherAnimConfig.isLevelBOrBPlus() && !ScreenUtils.isFoldScreenExpanded()) {
            true
        } else {
            ScreenUtils.isTablet()
        }
    }
}
