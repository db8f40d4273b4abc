/*
 * Extends the locked-device gesture consumer so that, while the gesture navigation bar is hidden,
 * each touch's down and up/cancel events are copied as they arrive and handed to
 * OplusInputInjectorUtils.notifyInjectEvent when tracking finishes. onMotionEvent fills the two
 * event fields, finishTouchTracking passes them on and then clears them, and injectBackKey answers
 * by the running task's top activity.
 */
package com.android.quickstep.inputconsumers

import android.content.ComponentName
import android.content.Context
import android.view.MotionEvent
import com.android.quickstep.GestureState
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.TaskAnimationManager
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.utils.OplusInputInjectorUtils

class OplusDeviceLockedInputConsumer(
    val context: Context,
    deviceState: RecentsAnimationDeviceState?,
    taskAnimationManager: TaskAnimationManager?,
    val gestureState: GestureState?,
    inputMonitorCompat: InputMonitorCompat?
) : DeviceLockedInputConsumer(
    context,
    deviceState,
    taskAnimationManager,
    gestureState,
    inputMonitorCompat
) {
    /**
     * Copies made with MotionEvent.obtain, filled only while the navbar is hidden; both return to
     * null after every finishTouchTracking call.
     */
    private var downEvent: MotionEvent? = null
    private var upEvent: MotionEvent? = null

    // Read once when the consumer is created
    private val isGestureNavbarHidden: Boolean = NavigationController.INSTANCE.get().isGestureNavbarHidden

    /**
     * Parsed once from the package/class string in the companion constant.
     */
    private var mmVoipComponentName: ComponentName? =
        ComponentName.unflattenFromString(COMPONENT_NAME_WEIXIN_VOIP)

    override fun finishTouchTracking(ev: MotionEvent) {
        super.finishTouchTracking(ev)
        val action = ev.actionMasked
        LogUtils.d(
            "",
            TAG,
            "finishTouchTracking(), action=$action, mThresholdCrossed=$mThresholdCrossed"
        )
        // Same as isGestureNavbarHidden && !mThresholdCrossed: a swipe that never passed the
        // threshold with the navbar hidden passes its events on for any action, UP included.
        if (if (isGestureNavbarHidden) {
                !mThresholdCrossed
            } else {
                false
            }
        ) {
            OplusInputInjectorUtils.notifyInjectEvent(this.downEvent, this.upEvent)
        } else if (action != MotionEvent.ACTION_UP) {
            // Otherwise any action except UP passes them on, e.g. a CANCEL after the threshold was
            // crossed; an UP after crossing passes nothing.
            OplusInputInjectorUtils.notifyInjectEvent(this.downEvent, this.upEvent)
        }
        // Cleared so a later gesture never reuses this gesture's events.
        this.downEvent = null
        this.upEvent = null

    }

    /**
     * True only when the running task's top activity equals the parsed component; a null anywhere
     * in the chain yields null on the right.
     */
    override fun injectBackKey(): Boolean {
        // Check activity
        return mmVoipComponentName == gestureState?.runningTask?.topTask?.topActivity
    }

    override fun onMotionEvent(ev: MotionEvent) {
        if (isGestureNavbarHidden) {
            val action = ev.actionMasked
            when (action) {
                // Copied rather than kept, since ev belongs to the caller.
                MotionEvent.ACTION_DOWN -> downEvent = MotionEvent.obtain(ev)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> upEvent =
                    MotionEvent.obtain(ev)
                else -> {}
            }
        }
        // Recording is extra; the base consumer still gets every event.
        super.onMotionEvent(ev)
    }

    companion object {
        private const val COMPONENT_NAME_WEIXIN_VOIP =
            "com.tencent.mm/com.tencent.mm.plugin.voip.ui.VideoActivity"
        private const val TAG = "OplusDeviceLockedInputConsumer"
    }
}
