/*
 * Assistant corner-gesture consumer that replaces the angle rule for one specific conversation
 * activity and defers the launch decision when a navigation bar is present. Injection on the
 * shared intercept helper is turned off before the base class activates.
 */
package com.android.quickstep.inputconsumers

import android.content.Context
import android.view.MotionEvent
import com.android.launcher3.R
import com.android.launcher3.util.DisplayController
import com.android.quickstep.GestureState
import com.android.quickstep.InputConsumer
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper

class OplusAssistantInputConsumerImpl(
    context: Context,
    gestureState: GestureState?,
    delegate: InputConsumer?,
    inputMonitor: InputMonitorCompat?,
    deviceState: RecentsAnimationDeviceState?,
    startEvent: MotionEvent?
) : AssistantInputConsumer(context, gestureState, delegate, inputMonitor, deviceState, startEvent) {

    private companion object {
        private const val TAG = "OplusAssistantInputConsumer"

        private const val WHATSAPP_COMPONENT = "com.whatsapp/com.whatsapp.Conversation"
    }

    /**
     * Min and max bounds in degrees, read once from resources; they apply only when the angle
     * limit is on.
     */
    private val mAngleThresholdMin: Int = context.resources
        .getInteger(R.integer.assistant_gesture_corner_deg_threshold_min)
    private val mAngleThresholdMax: Int = context.resources
        .getInteger(R.integer.assistant_gesture_corner_deg_threshold_max)

    /**
     * Decided once at construction from the running task's top activity; a null gesture state or a
     * missing task leaves the limit off.
     */
    private val mIsLimitAngleThreshold = (WHATSAPP_COMPONENT == gestureState?.runningTask?.topTask
        ?.topActivity?.flattenToString())

    /**
     * atan2 gives an angle in the range -180 to 180 degrees, for example deltaX -1 and deltaY -1
     * give -135. With the limit on, the angle must lie strictly between the two bounds, so a value
     * equal to either bound fails.
     */
    override fun isValidAssistantGestureAngle(deltaX: Float, deltaY: Float): Boolean {
        val theta = Math.atan2(deltaY.toDouble(), deltaX.toDouble())
        val angle = Math.toDegrees(theta)
        val isValid = if (mIsLimitAngleThreshold) {
            angle > mAngleThresholdMin && angle < mAngleThresholdMax
        } else {
            super.isValidAssistantGestureAngle(deltaX, deltaY)
        }
        LogUtils.d(TAG, "isValidAssistantGestureAngle angle = $angle isValid = $isValid")
        // With a navigation bar the gesture is always accepted here, and the real result is kept
        // in mNeedLaunchAssistant for the base class. Without one, the result is returned
        // directly.
        return if (DisplayController.hasNavigationBar()) {
            mNeedLaunchAssistant = isValid
            true
        } else {
            isValid
        }
    }

    override fun setActive(ev: MotionEvent?) {
        OplusInputInterceptHelper.INSTANCE.get().needInject = false
        super.setActive(ev)
    }

}
