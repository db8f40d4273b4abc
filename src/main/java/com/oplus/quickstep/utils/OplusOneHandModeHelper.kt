/*
 * Decides whether a touch may start one-handed mode: its (x, y) must fall inside the shared
 * oneHandModeRegion, and the display must not be rotated to 90 or 270 degrees.
 */
package com.oplus.quickstep.utils

import android.content.Context
import android.graphics.RectF
import android.view.MotionEvent
import android.view.Surface
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils

object OplusOneHandModeHelper {

    private const val TAG = "OplusOneHandModeHelper"

    /**
     * Mutable and shared; while it stays empty, RectF.contains returns false, so no touch
     * qualifies.
     */
    @JvmField
    val oneHandModeRegion = RectF()

    @JvmStatic
    fun canTriggerOneHandedAction(context: Context, ev: MotionEvent): Boolean {
        val dc = DisplayController.INSTANCE.get(context)
        val di = dc.info
        LogUtils.d(
            "Common",
            TAG,
            "canTriggerOneHandedAction: region = ${oneHandModeRegion.toShortString()}, rotation = ${di.rotation}"
        )
        return if (touchInOneHandedModeRegion(ev)) {
            // 不允许横屏(ROTATION_90/ROTATION_270)触发OneHanded
            !(di.rotation == Surface.ROTATION_90 || di.rotation == Surface.ROTATION_270)
        } else false
    }

    @JvmStatic
    private fun touchInOneHandedModeRegion(ev: MotionEvent): Boolean {
        return oneHandModeRegion.contains(ev.x, ev.y)
    }
}
