/*
 * Reads MotionEvent data without letting a bad pointer index crash the caller: the coordinate
 * getters log the error and return 0 instead of throwing, and a separate check picks out
 * mouse-cursor hover events.
 */
package com.oplus.basecommon.util

import android.view.InputDevice
import android.view.MotionEvent
import com.oplus.basecommon.log.LogUtils

object TouchEventUtils {
    private const val TAG = "TouchEventUtils"

    /**
     * The source must equal SOURCE_MOUSE exactly, rather than just having its bits set.
     */
    @JvmStatic
    fun isCursorHoverEvent(event: MotionEvent): Boolean =
        event.isHoverEvent && event.source == InputDevice.SOURCE_MOUSE

    @JvmStatic
    fun safeGetX(event: MotionEvent, pointerIndex: Int): Float {
        return try {
            event.getX(pointerIndex)
        } catch (e: IllegalArgumentException) {
            LogUtils.w(TAG, "safeGetX is IllegalArgumentException $e")
            0f
        }
    }

    @JvmStatic
    fun safeGetY(event: MotionEvent, pointerIndex: Int): Float {
        return try {
            event.getY(pointerIndex)
        } catch (e: IllegalArgumentException) {
            LogUtils.w(TAG, "safeGetY is IllegalArgumentException $e")
            0f
        }
    }
}
