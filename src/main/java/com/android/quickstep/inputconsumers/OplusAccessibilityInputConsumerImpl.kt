/*
 * Accessibility gesture consumer that switches off input injection on the shared intercept helper
 * before the base class activates. The flag is cleared before super.setActive runs, so it is
 * already off during activation. The device state is also kept as a public property.
 */
package com.android.quickstep.inputconsumers

import android.content.Context
import android.view.MotionEvent
import com.android.quickstep.InputConsumer
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper

class OplusAccessibilityInputConsumerImpl(
    context: Context?,
    val deviceState: RecentsAnimationDeviceState,
    delegate: InputConsumer?,
    inputMonitor: InputMonitorCompat?
) : AccessibilityInputConsumer(context, deviceState, delegate, inputMonitor) {

    /**
     * Logs with a fixed tag and then turns injection off before delegating.
     */
    override fun setActive(ev: MotionEvent) {
        LogUtils.d("", "AccessibilityInputConsumer", "setActive")
        OplusInputInterceptHelper.INSTANCE.get().needInject = false
        super.setActive(ev)
    }
}
