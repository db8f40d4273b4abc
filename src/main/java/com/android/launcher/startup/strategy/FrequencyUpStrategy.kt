/*
 * Startup strategy that requests a CPU launch boost only once the device has been up for more than
 * 30 seconds.
 */
package com.android.launcher.startup.strategy

import android.content.Context
import android.os.SystemClock

import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster

class FrequencyUpStrategy: IStartUpStrategy {

    companion object {
        private const val TAG = "FrequencyUpStrategy"
        private const val TIME_MILLI_NEED_SPEED = 30 * 1000
        private const val TIME_FREQUENCY_UP = 1200
    }

    override fun action(context: Context): Boolean {
        val bootTime = SystemClock.elapsedRealtime()
        // Returns whether the boost was requested: at 45,000 ms since boot it boosts and returns
        // true; at 10,000 ms it returns false.
        return (bootTime > TIME_MILLI_NEED_SPEED.toLong()).apply {
            if (this) {
                LogUtils.debug(TAG) { "current phone had started:$bootTime millisecond" }
                LauncherBooster.cpu.launchBoost(TIME_FREQUENCY_UP)
            }
        }
    }
}
