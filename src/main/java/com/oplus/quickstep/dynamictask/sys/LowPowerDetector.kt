/*
 * Reports whether low-power mode is on and forwards each change to the callback given at
 * registration. isActive reads the observer's current state directly, while register stores the
 * callback and attaches the listener, which rereads the state on every change and passes it on.
 */
package com.oplus.quickstep.dynamictask.sys

import android.content.Context
import com.android.common.config.DebugLogger
import com.android.common.observer.LowPowerObserver
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.common.IObserverListener

class LowPowerDetector: ISystemDetector {

    companion object {
        private const val TAG = "RDT_LowPowerDetector"
    }

    private var onChangedAction: ((ISystemDetector, Boolean) -> Unit)? = null

    override fun isActive(): Boolean {
        return LowPowerObserver.instance.isOpen
    }

    override fun register(context: Context, onChanged: (ISystemDetector, Boolean) -> Unit): Boolean {
        OplusLockManager.getInstance()
        onChangedAction = onChanged
        LowPowerObserver.instance.addListener(lowPowerListener)
        return true
    }

    /**
     * Ignores selfChange and rereads isOpen, so the value passed on is the observer's state at the
     * time of the change.
     */
    private val lowPowerListener = object : IObserverListener {
        override fun onChange(selfChange: Boolean) {
            val isInLowPower = LowPowerObserver.instance.isOpen
            DebugLogger.logValue("onLowPowerModeChanged, ", isInLowPower, TAG)
            onChangedAction?.invoke(this@LowPowerDetector, isInLowPower)
        }
    }

    override fun name() =
        "RDT_LowPowerDetector"

    override fun type() =
        SystemDetectorCamp.LOW_POWER

}
