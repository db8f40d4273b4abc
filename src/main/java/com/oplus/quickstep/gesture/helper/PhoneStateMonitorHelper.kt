/*
 * Watches the phone call state and mirrors it into the inCalling flag and the optional gesture
 * state's mSystemWindowClosed field, then forwards each raw state to registered
 * CallStateListeners. Call states arrive only after registerTelephonyCallback and stop after
 * unregisterTelephonyCallback, and both calls catch and log any failure. Listeners are held in a
 * CopyOnWriteArrayList, so adding or removing one during a dispatch does not disturb the loop in
 * progress. The companion hands the private constructor to SingletonHolderWithParam.
 */
package com.oplus.quickstep.gesture.helper

import android.content.Context
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager

import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.utils.SingletonHolderWithParam

import java.util.concurrent.CopyOnWriteArrayList

class PhoneStateMonitorHelper private constructor(context: Context) {

    companion object INSTANCE : SingletonHolderWithParam<PhoneStateMonitorHelper, Context>(::PhoneStateMonitorHelper) {

        private const val TAG = "PhoneStateMonitorHelper"
    }

    /**
     * The application context is kept instead of the one passed in.
     */
    val mContext: Context = context.applicationContext

    /**
     * When this is null, registering and unregistering do nothing.
     */
    private val telephonyManager: TelephonyManager? = mContext.getSystemService(TelephonyManager::class.java)

    private val listeners: CopyOnWriteArrayList<TelephonyCallback.CallStateListener> = CopyOnWriteArrayList()

    fun setMGestureState(value: OplusGestureState?) {
        mGestureState = value
    }

    /**
     * The setter is renamed on the JVM so it does not clash with the explicit setMGestureState
     * function above.
     */
    @set:JvmName("setMGestureStateProp")
    var mGestureState: OplusGestureState? = null
    var inCalling: Boolean = false

    private val telephonyCallback: TelephonyCallback = object : TelephonyCallback(), TelephonyCallback.CallStateListener {
        override fun onCallStateChanged(state: Int) {
            LogUtils.d("", TAG, "onCallStateChanged: state = $state")
            // Only RINGING sets mSystemWindowClosed to true; OFFHOOK still counts as in a call but
            // clears it. Any other state changes neither field, but listeners are still notified.
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> {
                    mGestureState?.mSystemWindowClosed = false
                    inCalling = false
                }
                TelephonyManager.CALL_STATE_RINGING -> {
                    mGestureState?.mSystemWindowClosed = true
                    inCalling = true
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    mGestureState?.mSystemWindowClosed = false
                    inCalling = true
                }
            }
            // Listeners run after the fields are updated, so they already see the new inCalling
            // value.
            listeners.forEach { callStateListener -> callStateListener.onCallStateChanged(state) }
        }
    }

    fun addListener(listener: TelephonyCallback.CallStateListener?) {
        if (listener != null) {
            // Null and duplicate listeners are ignored, so each listener receives a state change
            // at most once.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    fun registerTelephonyCallback() {
        try {
            // Call-state callbacks are delivered on the main thread's executor.
            telephonyManager?.registerTelephonyCallback(mContext.mainExecutor, telephonyCallback)
            LogUtils.d("", TAG, "registerTelephonyCallback()")
        } catch (t: Throwable) {
            LogUtils.e(TAG, "registerTelephonyCallback error, ", t)
        }
    }

    fun removeListener(listener: TelephonyCallback.CallStateListener?) {
        if (listener == null) {
            return
        }
        listeners.remove(listener)
    }

    fun unregisterTelephonyCallback() {
        try {
            telephonyManager?.unregisterTelephonyCallback(telephonyCallback)
            LogUtils.d("", TAG, "unregisterTelephonyCallback()")
        } catch (t: Throwable) {
            LogUtils.e(TAG, "unregisterTelephonyCallback error, ", t)
        }
    }
}
