/*
 * Keeps a file log in the OTA subdirectory, holding a single file. onOtaReboot starts persistent
 * logging with the longest timeout, and it is stopped with shorter timeouts when the launcher
 * resumes or the log state turns enabled.
 */
package com.android.launcher3.ota

import androidx.lifecycle.LifecycleOwner

import com.android.common.debug.FileLogHelper
import com.android.common.debug.LogUtils
import com.android.common.debug.OplusFileLog
import com.android.launcher.ILauncherLifecycleObserver

import kotlin.jvm.JvmStatic

object OtaLogHelper : FileLogHelper(FileLogInfo(type = 2, subDirName = "OTA", maxFileCount = 1)), ILauncherLifecycleObserver, LogUtils.LogStateChangedListener {

    private const val LOG_TIMEOUT_FOR_OTA_REBOOT: Long = 3600000
    private const val LOG_TIMEOUT_FOR_LAUNCHER_RESUME: Long = 300000
    private const val LOG_TIMEOUT_FOR_LOG_KIT_OPEN: Long = 0
    private const val TAG = "OtaLogHelper"

    init {
        // This runs when the object is first accessed, so log-state changes reach it only after
        // that first use.
        LogUtils.registerLogStateChangedListener(this)
    }

    @JvmStatic
    fun onOtaReboot() {
        startPersistentLog(LOG_TIMEOUT_FOR_OTA_REBOOT)
        OplusFileLog.d(TAG, "onOtaReboot")
    }

    override fun onLogStateChanged(enabled: Boolean) {
        if (enabled) {
            OplusFileLog.d(TAG, "onLogKitOpen")
            stopPersistentLog(LOG_TIMEOUT_FOR_LOG_KIT_OPEN)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        stopPersistentLog(LOG_TIMEOUT_FOR_LAUNCHER_RESUME)
    }
}
