/*
 * Reads a pointer's X or Y from a MotionEvent, turning an IllegalArgumentException from the lookup
 * into a logged warning and 0f.
 */
package com.android.common.util

import android.view.MotionEvent
import com.android.common.debug.LogUtils

object TouchEventUtils {
    private const val TAG = "TouchEventUtils"

    @JvmStatic
    fun safeGetX(event: MotionEvent, index: Int): Float {
        return try {
            event.getX(index)
        } catch (e: IllegalArgumentException) {
            LogUtils.w(TAG, "safeGetX is IllegalArgumentException $e")
            0f
        }
    }

    @JvmStatic
    fun safeGetY(event: MotionEvent, index: Int): Float {
        return try {
            event.getY(index)
        } catch (e: IllegalArgumentException) {
            LogUtils.w(TAG, "safeGetY is IllegalArgumentException $e")
            0f
        }
    }

}
