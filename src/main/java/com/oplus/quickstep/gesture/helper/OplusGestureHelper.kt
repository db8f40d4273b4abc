/*
 * Decides whether a system gesture should be intercepted or forced, and remaps touch coordinates
 * when the screen is shown scaled and offset. While isAppLunchAnimationRunning is true,
 * isFocusedWindowIgnoreHomeMenuKey and forceStartGesture both return false without querying the
 * system. Otherwise the first asks OplusWindowManager for the focused window's home/menu key state
 * and vibrates when it is nonzero. The second returns true when the screenshot service reports
 * that a screenshot is being edited. offsetEvent returns either the input event itself or a newly
 * obtained copy with remapped pointer positions.
 */
package com.oplus.quickstep.gesture.helper

import android.content.Context
import android.view.MotionEvent
import android.view.OplusScreenDragUtil
import android.view.OplusWindowManager

import com.android.common.util.VibrationUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.screenshot.OplusScreenshotManager

object OplusGestureHelper {

    private const val TAG = "OplusGestureHelper"

    /**
     * Set from outside this object; no code shown here changes it, and while it is true both
     * gesture checks short-circuit to false.
     */
    var isAppLunchAnimationRunning: Boolean = false

    fun isFocusedWindowIgnoreHomeMenuKey(context: Context): Boolean {
        if (isAppLunchAnimationRunning) {
            return false
        }
        // Any nonzero key state intercepts the gesture and triggers a vibration through
        // VibrationUtils before returning true.
        val state: Int = updateHomeMenuKeyState()
        if (state != 0) {
            LogUtils.d(TAG, " intercept gesture because keyState is $state")
            VibrationUtils.vibrate(context, 0)
            return true
        }
        return false
    }

    private fun updateHomeMenuKeyState(): Int {
        var keyState: Int = 0
        // A new OplusWindowManager is built on every query.
        val manager = OplusWindowManager()
        try {
            keyState = manager.focusedWindowIgnoreHomeMenuKey
        } catch (ignored: Throwable) {
            // 调用失败时按 0 处理
        }
        return keyState
    }

    private fun isScreenShotEditWindow(context: Context): Boolean {
        try {
            // The safe cast gives null when the service is absent or of another type, and the
            // null-safe comparison then falls through to false. Only NoSuchMethodError is caught
            // here; other errors propagate.
            val screenshotManager: OplusScreenshotManager? =
                context.getSystemService("color_screenshot") as? OplusScreenshotManager
            if (screenshotManager?.isScreenshotEdit == true) {
                return true
            }
        } catch (err: NoSuchMethodError) {
            LogUtils.d(TAG, "isScreenShotEditWindow(), e=$err")
            return false
        }
        return false
    }

    fun forceStartGesture(context: Context): Boolean {
        if (isAppLunchAnimationRunning) {
            return false
        }
        if (isScreenShotEditWindow(context)) {
            LogUtils.d(TAG, "forceStartGesture because current window is screen shot")
            return true
        }
        return false
    }

    /**
     * @param event 正常的回调event
     * @return 屏幕压缩场景下处理event的偏移量
     */
    fun offsetEvent(event: MotionEvent): MotionEvent {
        // Outside the offset state the same event object is returned, so callers must not assume
        // the result is always a separate instance.
        if (OplusScreenDragUtil.isOffsetState()) {
            //只能计算出画面的可见区域，将原始坐标转换为画面的鼠标点击坐标，才可以操作
            var scale = OplusScreenDragUtil.getScale()
            var offsetX = OplusScreenDragUtil.getOffsetX()
            var offsetY = OplusScreenDragUtil.getOffsetY()
            var downTime = event.downTime
            var eventTime = event.eventTime
            var action = event.action
            var pointerCount = event.pointerCount
            var pointerProperties = arrayOfNulls<MotionEvent.PointerProperties>(pointerCount)
            var pointerCoords = arrayOfNulls<MotionEvent.PointerCoords>(pointerCount)
            var metaState = event.metaState
            var buttonState = event.buttonState
            var xPrecision = event.xPrecision
            var yPrecision = event.yPrecision
            var deviceId = event.deviceId
            var edgeFlags = event.edgeFlags
            var source = event.source
            var flags = event.flags
            // getPointerCoords copies every axis first, so pressure, size and the rest keep their
            // values and only x and y are overwritten.
            for (i in 0 until pointerCount) {
                pointerProperties[i] = MotionEvent.PointerProperties()
                pointerCoords[i] = MotionEvent.PointerCoords()
                event.getPointerProperties(i, pointerProperties[i])
                event.getPointerCoords(i, pointerCoords[i])
                // Example: raw x 540, offsetX 100, scale 0.5 gives (540 - 100) / 0.5 = 880 in
                // content coordinates.
                pointerCoords[i]!!.x = (event.getX(i) - offsetX) / scale
                pointerCoords[i]!!.y = (event.getY(i) - offsetY) / scale
            }
            LogUtils.d(
                TAG,
                "offsetEvent scale:" + scale
                        + " offsetX:" + offsetX
                        + " offsetY:" + offsetY
            )
            // Timing, action, state and device fields are carried over unchanged, so the new event
            // differs from the input only in pointer x and y.
            return MotionEvent.obtain(
                downTime, eventTime, action, pointerCount, pointerProperties,
                pointerCoords, metaState, buttonState, xPrecision, yPrecision,
                deviceId, edgeFlags, source, flags
            )
        }
        return event
    }
}
