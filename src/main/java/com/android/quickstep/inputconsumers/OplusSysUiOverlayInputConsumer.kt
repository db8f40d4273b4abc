/*
 * Extends the system UI overlay consumer so that, when a taskbar is present, it keeps copies of
 * the gesture's down and up events. If the swipe-up is then cancelled and the consumer allows
 * parent interception, it passes that pair to the input injector and recycles the copies. Events
 * are always handed on to the parent consumer after any copying.
 */
package com.android.quickstep.inputconsumers

import android.content.Context
import android.view.MotionEvent

import com.android.quickstep.RecentsAnimationDeviceState
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusInputInjectorUtils

class OplusSysUiOverlayInputConsumer : SysUiOverlayInputConsumer {

    constructor(
        context: Context?,
        deviceState: RecentsAnimationDeviceState,
        inputMonitor: InputMonitorCompat?,
        isTaskbarPresent: Boolean
    ) : super(context, deviceState, inputMonitor) {
        this.isTaskbarPresent = isTaskbarPresent
    }

    companion object {
        private const val TAG = "OplusSysUiOverlayInputConsumer"
    }

    val isTaskbarPresent : Boolean
    /**
     * Both copies are created with MotionEvent.obtain and belong to this consumer, which recycles
     * them in reset.
     */
    private var downEvent: MotionEvent? = null
    private var upEvent: MotionEvent? = null

    /**
     * Recycling and then nulling both fields lets the next gesture start with an empty pair.
     */
    private fun reset(){
        LogUtils.d("", TAG,"reset()")
        downEvent?.recycle()
        upEvent?.recycle()
        downEvent = null
        upEvent = null
    }

    override fun onMotionEvent(ev: MotionEvent?) {
        if (isTaskbarPresent){
            ev?.let {
                when(it.actionMasked){
                    MotionEvent.ACTION_DOWN ->{
                        // A copy is kept because the incoming event may be reused or recycled by
                        // the caller after dispatch.
                        downEvent = MotionEvent.obtain(it)
                    }
                    MotionEvent.ACTION_UP ->{
                        upEvent = MotionEvent.obtain(it)
                    }
                }
            }
        }
        super.onMotionEvent(ev)
    }

    override fun onSwipeUpCancelled() {
        super.onSwipeUpCancelled()
        // Injection needs both a down and an up from the same gesture, so a cancel that arrives
        // before any up injects nothing and leaves the copies in place.
        if (isTaskbarPresent && allowInterceptByParent() && downEvent != null && upEvent != null){
            LogUtils.d("", TAG,"swipe up canceled, so we inject event")
            OplusInputInjectorUtils.notifyInjectEvent(downEvent, upEvent)
            reset()
        }
    }
}
