/*
 * Wraps the one-handed-mode gesture consumer to log its slop, position and size state on down, up
 * and cancel events, and overrides its activation step. On activation the delegate consumer
 * receives a cancel copy of the triggering event while the intercept helper's injection flag is
 * switched off, then the flag is switched back on.
 */
package com.android.quickstep.inputconsumers

import android.content.Context
import android.view.MotionEvent
import com.android.quickstep.InputConsumer
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper

class OplusOneHandedModeInputConsumer(
    context: Context,
    deviceState: RecentsAnimationDeviceState?,
    delegate: InputConsumer?,
    inputMonitor: InputMonitorCompat?
) : OneHandedModeInputConsumer(
    context, deviceState, delegate, inputMonitor
) {
    /**
     * Exposes the consumer given to the constructor.
     */
    override fun getDelegate(): InputConsumer {
        return mDelegate
    }

    override fun onMotionEvent(ev: MotionEvent) {
        // Logging is limited to these three actions, so move events add no log lines; every event
        // still reaches super below.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN || ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
            LogUtils.d(
                "",
                TAG,
                "onMotionEvent: ev{action = " + ev.action + ", x = " + ev.x + ", y = " + ev.y + "}\n" +
                        " mPassedSlop = " + mPassedSlop +
                        ", mIsStopGesture = " + mIsStopGesture +
                        ", mSquaredSlop = " + mSquaredSlop +
                        "\n mDownPos = " + mDownPos +
                        ", mLastPos = " + mLastPos +
                        ", isOneHandedModeActive = " + mDeviceState.isOneHandedModeActive +
                        "\n mDisplaySize = " + mDisplaySize +
                        ", mNavBarSize = " + mNavBarSize +
                        ", mDragDistThreshold = " + mDragDistThreshold
            )
        }
        super.onMotionEvent(ev)
    }

    /**
     * Does not call super: it sets the state and cancels the delegate itself.
     */
    override fun setActive(ev: MotionEvent?) {
        LogUtils.d(
            "",
            TAG,
            "setActive: ev{action = " + ev?.action + ", x = " + ev?.x + ", y = " + ev?.y + "}"
        )
        // Active state
        mState = 1
        // Injection is off only while the delegate handles the cancel, and on again right after.
        val holder = OplusInputInterceptHelper.INSTANCE
        holder.get().setNeedInject(false);
        // The action is changed on a copy, leaving ev as the caller passed it; the copy is
        // recycled once the delegate returns.
        val cancelEvent = MotionEvent.obtain(ev)
        cancelEvent.action = MotionEvent.ACTION_CANCEL
        mDelegate.onMotionEvent(cancelEvent)
        cancelEvent.recycle()
        holder.get().setNeedInject(true);
    }

    companion object {
        private const val TAG = "OplusOneHandedModeInput"
    }
}
