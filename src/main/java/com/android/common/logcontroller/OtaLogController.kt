/*
 * Keeps a file-backed log channel named OTA for a bounded time around launcher start and OTA
 * reboots, passing the base class the name OTA, the value 2 and a 5 MB size. As a launcher
 * lifecycle observer it schedules a stop one minute after creation. onOtaReboot starts persistent
 * logging and schedules its stop five minutes later.
 */
package com.android.common.logcontroller

import androidx.lifecycle.LifecycleOwner
import com.android.launcher.ILauncherLifecycleObserver
import com.oplus.basecommon.log.FileLogController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.DataUnit

class OtaLogController private constructor() :
    FileLogController("OTA", 2, DataUnit.getMb(5)), ILauncherLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        LogUtils.d("FileLogController", TAG, "after 1min will StopPersistentLog")
        // Passes 60 * 1000 = 60 000 ms as the delay before persistent logging is stopped.
        delayStopPersistentLog(LOG_TIMEOUT_FOR_LAUNCHER_RESUME)
    }
    fun onOtaReboot() {
        // Passes 5 * 60 * 1000 = 300 000 ms, so logging started here outlasts the one-minute delay
        // used on create.
        startAndDelayStopPersistentLog(LOG_TIMEOUT_FOR_OTA_REBOOT)
        LogUtils.d("FileLogController", TAG, "onOtaReboot start")
    }

    object SingleTonHolder {
        /**
         * The holder object initialises on first access, so every getInstance call returns this
         * one instance.
         */
        val mInstance = OtaLogController()
    }

    companion object {
        private const val TAG: String = "OtaLogController"
        @JvmStatic
        fun getInstance(): OtaLogController {
            return SingleTonHolder.mInstance
        }

        private const val LOG_TIMEOUT_FOR_LAUNCHER_RESUME: Long = 60 * 1000
        private const val LOG_TIMEOUT_FOR_OTA_REBOOT: Long = 5 * 60 * 1000
    }
}
