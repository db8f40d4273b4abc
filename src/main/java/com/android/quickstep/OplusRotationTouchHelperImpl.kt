/*
 * Extends the rotation touch helper with a multiple-swipe-region mode that only runs when fast
 * gestures are supported and the touch transformer is the Oplus subclass. Enabling the mode starts
 * a 2-second main-thread timeout that switches it off again, and each new enable restarts that
 * timer, while a disable cancels it. Incoming touch events have negative coordinates clamped to
 * zero, are checked against the swipe regions, and are then transformed.
 */
package com.android.quickstep

import android.content.Context
import android.view.MotionEvent
import android.view.Surface

import com.android.launcher3.util.MainThreadInitializedObject
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.gesture.helper.FastGestureHelper

/** Uses OplusOrientationTouchTransformerImpl instead of OrientationTouchTransformer where available. */
class OplusRotationTouchHelperImpl constructor(context: Context) : RotationTouchHelper(context) {
    /**
     * Exposes the inherited transformer so other code can reach it without subclassing.
     */
    val transformer: OrientationTouchTransformer
        get() = mOrientationTouchTransformer
    private val disableMultipleRegions = Runnable {
        LogUtils.d("", TAG, "reset touch regions while time out")
        // Passing false for the sensor flag routes this call through the region branch, which also
        // clears any pending timeout.
        enableMultipleRegions(false, false)
    }
    fun removeCallbacks() {
        if (Executors.MAIN_EXECUTOR.handler.hasCallbacks(disableMultipleRegions)) {
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(disableMultipleRegions)
        }
    }

    /**
     * Removing the pending callback first makes repeated enables extend the timeout to 2 seconds
     * after the latest one instead of stacking several runs.
     */
    private fun delayDisableMultipleRegions() {
        if (Executors.MAIN_EXECUTOR.handler.hasCallbacks(disableMultipleRegions)) {
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(disableMultipleRegions)
        }
        Executors.MAIN_EXECUTOR.handler.postDelayed(disableMultipleRegions,
                2000L)
    }

    override fun enableMultipleRegions(enable: Boolean, changeSensorListener: Boolean) {
        if (!FastGestureHelper.supportFastGesture() || !(mOrientationTouchTransformer is OplusOrientationTouchTransformerImpl)) {
            return
        }
        if (changeSensorListener) {
            // With the sensor flag set, the call goes to the base single-argument overload and no
            // timeout is scheduled or cleared.
            enableMultipleRegions(enable)
            return
        }
        LogUtils.d("", TAG, "enableMultipleRegions: enable=$enable")
        (mOrientationTouchTransformer as OplusOrientationTouchTransformerImpl?)!!.enableMultipleRegions(enable,
                mDisplayController.info,
                true)
        if (enable) {
            delayDisableMultipleRegions()
        } else {
            if (Executors.MAIN_EXECUTOR.handler.hasCallbacks(disableMultipleRegions)) {
                Executors.MAIN_EXECUTOR.handler.removeCallbacks(disableMultipleRegions)
            }
        }
    }

    override fun setGesturalHeight(newGesturalHeight: Int) {
        mOrientationTouchTransformer.setGesturalHeight(newGesturalHeight, mDisplayController.info,
                mContext.applicationContext.resources)
    }

    override fun setOrientationTransformIfNeeded(event: MotionEvent) {
        if (event.x < 0 || event.y < 0) {
            // Only negative axes are changed; for example (-3, 40) becomes (0, 40).
            event.setLocation(0f.coerceAtLeast(event.x), 0f.coerceAtLeast(event.y))
        }
        val transformer = mOrientationTouchTransformer as? OplusOrientationTouchTransformerImpl
        // Region checking happens before transform, so it sees the clamped but not yet rotated
        // coordinates.
        transformer?.checkSwipeRegions(event)
        mOrientationTouchTransformer.transform(event)
    }

    override fun updateMultipleRegionsStackChange(): Boolean {
        // Reports a gesture in progress only when a region rect has been touched and the display
        // is in a landscape rotation of 90 or 270.
        if (mOrientationTouchTransformer.mLastRectTouched != null && (currentActiveRotation == Surface.ROTATION_90 || currentActiveRotation == Surface.ROTATION_270)) {
            LogUtils.d("", "RotationTouchHelper", "onRecentTaskListFrozenChanged: gesture started")
            return true
        }
        return false
    }

    companion object {
        @JvmField
        val INSTANCE = MainThreadInitializedObject<OplusRotationTouchHelperImpl> { ctx: Context ->
            OplusRotationTouchHelperImpl(ctx)
        }
        private const val TAG = "OplusRotationTouchHelperImpl"
    }
}
