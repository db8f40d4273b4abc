/*
 * Process-wide holder of the latest thermal level taken from broadcasts, with a check for level 10
 * or higher and listeners for every change. Registration uses the application context and an
 * isRegistered flag, so repeated register or unregister calls only log. Broadcasts are received on
 * the UI helper executor's handler. The level is then stored and listeners are called on the main
 * executor, so currentLevel is written only on the main thread.
 */
package com.oplus.quickstep.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.asyncRegisterReceiverPurely
import com.oplus.basecommon.util.asyncUnregisterReceiverPurely

object OplusHoraeThermalHelper {
    private const val TAG = "OplusHoraeThermalHelper"
    private const val ACTION_THERMAL_LEVEL_CHANGE = "oplus.intent.action.THERMAL_LEVEL_CHANGE"
    private const val KEY_THERMAL_LEVEL = "thermallevel"
    private const val KEY_CURRENT_TEMPERATURE = "currenttemperature"
    private const val LEVEL_10 = 10

    private var isRegistered = false
    private var currentLevel = 0
    /**
     * Example: level 9 returns false and 10 returns true. Before any broadcast the level is 0, so
     * it returns false.
     */
    fun isThermalLevelReached10(): Boolean {
        return currentLevel >= LEVEL_10
    }
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent ?: return
            // A missing extra reads as 0, which resets the stored level.
            val current = intent.getIntExtra(KEY_THERMAL_LEVEL, 0)
            val temperature = intent.getIntExtra(KEY_CURRENT_TEMPERATURE, 0)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("", TAG,
                    "onReceive: current temperature is $temperature, current level is $current")
            }
            Executors.MAIN_EXECUTOR.execute {
                currentLevel = current
                listeners.forEach { it.onlevelChanged(current) }
            }
        }
    }
    /**
     * Built on the first registerReceiver call.
     */
    private val filter: IntentFilter by lazy {
        IntentFilter().also {
            it.addAction(ACTION_THERMAL_LEVEL_CHANGE)
        }
    }

    fun registerReceiver(context: Context) {
        LogUtils.d("", TAG, "registerReceiver()")
        if (!isRegistered) {
            // The flag is set before the asynchronous registration starts, so a second call made
            // right away is still rejected.
            isRegistered = true
            context.applicationContext.asyncRegisterReceiverPurely(
                receiver,
                filter,
                "oplus.permission.OPLUS_COMPONENT_SAFE",
                OplusExecutors.UI_HELPER_EXECUTOR.handler,
                Context.RECEIVER_EXPORTED
            )
        } else {
            LogUtils.d("", TAG, "registerReceiver(), This receiver is registered !")
        }
    }

    fun unregisterReceiver(context: Context) {
        if (isRegistered) {
            LogUtils.d("", TAG, "unregisterReceiver()")
            isRegistered = false
            // Uses the application context to match registerReceiver, so the same receiver
            // instance is removed.
            context.applicationContext.asyncUnregisterReceiverPurely(receiver)
        } else {
            LogUtils.d("", TAG, "unregisterReceiver(), This receiver is not registered !")
        }
    }

    /** Told on the main thread of every thermal level broadcast, reached or not. */
    interface OnThermalLevelChangedListener {
        fun onlevelChanged(level: Int)
    }

    /**
     * Copy-on-write lets listeners be added or removed from any thread while main-thread iteration
     * walks a stable snapshot.
     */
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<OnThermalLevelChangedListener>()

    fun addListener(listener: OnThermalLevelChangedListener) {
        // A listener already present is not added again, so it is told only once per change.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: OnThermalLevelChangedListener) {
        listeners.remove(listener)
    }
}
