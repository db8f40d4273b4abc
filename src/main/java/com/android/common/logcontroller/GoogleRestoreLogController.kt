/*
 * Keeps a persistent backup-restore file log for a Google restore session and tracks it with a
 * volatile running flag. onGoogleRestoreStart stops any current log, sets the flag and starts
 * logging with a one-hour auto stop, and onGoogleRestoreEnd schedules a stop 30 minutes later.
 * Each stop clears the flag and the launcher model's dumped install reasons.
 * OppoRestoreLogController reads and clears the flag.
 */
package com.android.common.logcontroller

import android.annotation.SuppressLint
import com.android.launcher3.Launcher
import com.oplus.basecommon.log.FileLogController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.DataUnit

/**
 * 谷歌备份log控制器
 */
class GoogleRestoreLogController private constructor() : FileLogController(
    "BackupRestore",
    2, DataUnit.getMb(5)
) {

    @Volatile
    private var mIsGoogleRestoreRunning = false

    override fun stopPersistentLog() {
        mIsGoogleRestoreRunning = false
        // The nullable cast passes null through, and the cleanup is skipped when no launcher
        // activity has been created.
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher != null) {
            val model = launcher.model
            model?.clearDumpPackageUserInstallReason()
        }
        super.stopPersistentLog()
    }

    /**
     * 可能会出现，google备份无响应的情况，这时logController的日志一直开启日志存储，需要手动关闭
     */
    fun onGoogleRestoreEnd() {
        LogUtils.d("FileLogController", TAG, "onGoogleRestoreEnd")
        delayStopPersistentLog(LOG_TIMEOUT_FOR_GOOGLE_RESTORE_END)
    }

    fun onGoogleRestoreStart() {
        // Stops first because stopPersistentLog resets the flag to false; setting the flag before
        // this call would lose it.
        stopPersistentLog()
        mIsGoogleRestoreRunning = true
        startAndDelayStopPersistentLog(LOG_TIMEOUT_FOR_GOOGLE_RESTORE)
        LogUtils.d("FileLogController", TAG, "onGoogleRestoreStart")
    }

    fun setGoogleRestoreRunning(running: Boolean) {
        mIsGoogleRestoreRunning = running
    }

    fun getGoogleRestoreRunning(): Boolean {
        return mIsGoogleRestoreRunning
    }

    object SingleTonHolder {
        @SuppressLint("StaticFieldLeak")
        val mInstance = GoogleRestoreLogController()
    }

    companion object {
        private const val TAG = "BR-Launcher_GoogleRestoreLogController"

        //谷歌备份30分钟无反应，就强制关闭日志
        private const val LOG_TIMEOUT_FOR_GOOGLE_RESTORE_END = 30 * 60 * 1000L

        //谷歌备份1小时无反应，就强制关闭日志
        private const val LOG_TIMEOUT_FOR_GOOGLE_RESTORE = 60 * 60 * 1000L

        @JvmStatic
        fun getInstance(): GoogleRestoreLogController {
            return SingleTonHolder.mInstance
        }
    }
}
