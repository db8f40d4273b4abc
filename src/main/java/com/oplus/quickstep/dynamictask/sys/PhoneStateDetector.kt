/*
 * Tracks whether a call is in progress and reports changes to the callback given at registration.
 * isActive asks the phone state helper built from the application context, while register attaches
 * the call-state listener to the helper for the passed context.
 */
package com.oplus.quickstep.dynamictask.sys

import android.content.Context
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import com.android.common.LauncherApplication
import com.oplus.quickstep.gesture.helper.PhoneStateMonitorHelper

class PhoneStateDetector: ISystemDetector {

    companion object {
        private const val TAG = "RDT_LowPowerDetector"
    }

    private var onChangedAction: ((ISystemDetector, Boolean) -> Unit)? = null

    override fun isActive(): Boolean {
        val instance = PhoneStateMonitorHelper.get(LauncherApplication.getAppContext())
        return instance.inCalling
    }

    override fun register(context: Context, onChanged: (ISystemDetector, Boolean) -> Unit): Boolean {
        onChangedAction = onChanged
        PhoneStateMonitorHelper.get(context).addListener(phoneStateListener)
        return true
    }

    /**
     * Ringing and offhook both count as active and idle as inactive, so a call that rings and is
     * then answered reports true twice; any other state value sends nothing.
     */
    private val phoneStateListener = TelephonyCallback.CallStateListener { state ->
        when (state) {
            // Offhook
            TelephonyManager.CALL_STATE_OFFHOOK,
            // Ringing
            TelephonyManager.CALL_STATE_RINGING -> {
                onChangedAction?.invoke(this@PhoneStateDetector, true)
            }
            // Idle
            TelephonyManager.CALL_STATE_IDLE -> {
                onChangedAction?.invoke(this@PhoneStateDetector, false)
            }
        }
    }

    override fun name() =
        "RDT_LowPowerDetector"

    override fun type() =
        SystemDetectorCamp.PHONE_STATE

}
