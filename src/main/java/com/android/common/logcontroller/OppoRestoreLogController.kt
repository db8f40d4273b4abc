/*
 * Drives the backup-restore file log through the layout and app restore phases. Each start opens
 * logging with its own auto stop, and each end schedules a shorter stop. Both start methods clear
 * the Google restore flag so the Google timeout no longer governs the log, and they begin the
 * matching BRShortStatistics phase. onWorkspaceFinishBinding schedules its 10-second stop only
 * while that flag is false, leaving the stop to the Google restore end otherwise. filterRestoreLog
 * forwards log lines to the statistics.
 */
package com.android.common.logcontroller

import android.annotation.SuppressLint
import com.android.launcher.backup.statistics.BRShortStatistics
import com.oplus.basecommon.log.FileLogController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.DataUnit

/**
 * 桌面布局及应用恢复log控制器
 */
class OppoRestoreLogController private constructor() : FileLogController(
    "BackupRestore",
    2, DataUnit.getMb(5)
) {

    object SingleTonHolder {
        @SuppressLint("StaticFieldLeak")
        val mInstance = OppoRestoreLogController()
    }

    /**
     * 方法说明：onLayoutRestoreStart
     *
     * @return void
     */
    fun onLayoutRestoreStart() {
        // 都已经启动layout备份了，就不在处理google备份无响应强制暂停日志控制措施
        GoogleRestoreLogController.getInstance().setGoogleRestoreRunning(false)
        // Auto-stops after 10 minutes if the layout restore never reaches its later steps.
        startAndDelayStopPersistentLog(LOG_TIMEOUT_FOR_LAYOUT_RESTORE)
        BRShortStatistics.startLayoutRestore()
        LogUtils.d("FileLogController", TAG, "onLayoutRestoreStart")
    }

    /**
     * 方法说明：onWorkspaceFinishBinding, 延迟LOG_TIMEOUT_FOR_LAYOUT_FINISH_BIND后停止日志
     *
     * @return void
     */
    fun onWorkspaceFinishBinding() {
        // Reads the flag that GoogleRestoreLogController sets on start and that is cleared on its
        // stop or when a local restore starts.
        val isGoogleRestoreRunning =
            GoogleRestoreLogController.getInstance().getGoogleRestoreRunning()
        LogUtils.d("FileLogController", TAG, "onWorkspaceFinishBinding, googleRestoreRunning:$isGoogleRestoreRunning")
        if (!isGoogleRestoreRunning) { // google还原没运行的话，才会尝试关闭，否则google 还原结束后会统一关闭
            delayStopPersistentLog(LOG_TIMEOUT_FOR_LAYOUT_FINISH_BIND)
        }
    }

    /**
     * 方法说明：onLayoutRestoreEnd
     *
     * @return void
     */
    fun onLayoutRestoreEnd() {
        LogUtils.d("FileLogController", TAG, "onLayoutRestoreEnd")
        // Stops one minute after the layout restore ends.
        delayStopPersistentLog(LOG_TIMEOUT_FOR_LAYOUT_RESTORE_END)
    }

    /**
     * 方法说明：onAppRestoreStart
     *
     * @return void
     */
    fun onAppRestoreStart() {
        // 都已经启动app备份了，就不在处理google备份无响应强制暂停日志控制措施
        GoogleRestoreLogController.getInstance().setGoogleRestoreRunning(false)
        // Unlike layout restore, any running log is closed before the 120-minute session starts.
        stopPersistentLog() // 先停止
        startAndDelayStopPersistentLog(LOG_TIMEOUT_FOR_APP_RESTORE)
        BRShortStatistics.startAppRestore()
        LogUtils.d("FileLogController", TAG, "onAppRestoreStart")
    }

    /**
     * 方法说明：onAppRestoreEnd
     *
     * @return void
     */
    fun onAppRestoreEnd() {
        LogUtils.d("FileLogController", TAG, "onAppRestoreEnd")
        // Stops 30 minutes after the app restore ends.
        delayStopPersistentLog(LOG_TIMEOUT_FOR_APP_RESTORE_END)
    }

    /**
     * 方法说明：filterRestoreLog
     *
     * @return void
     */
    fun filterRestoreLog(tag: String?, msg: String?, out: String?) {
        // Only forwards to the statistics; this method writes nothing itself.
        BRShortStatistics.filterRestoreLog(tag, msg, out)
    }

    companion object {
        private const val TAG = "BR-Launcher_OppoRestoreLogController"

        //应用恢复结束30分钟后关闭日志
        private const val LOG_TIMEOUT_FOR_APP_RESTORE_END = 30 * 60 * 1000L

        //应用恢复开始120分钟后关闭日志
        private const val LOG_TIMEOUT_FOR_APP_RESTORE = 120 * 60 * 1000L

        //workspace绑定完成10秒后关闭日志
        private const val LOG_TIMEOUT_FOR_LAYOUT_FINISH_BIND = 10 * 1000L

        //恢复完桌面布局1分钟就关闭
        private const val LOG_TIMEOUT_FOR_LAYOUT_RESTORE_END = 60 * 1000L

        //恢复桌面布局10分钟后，如果还是没走完后续流程，就关闭日志
        private const val LOG_TIMEOUT_FOR_LAYOUT_RESTORE = 10 * 60 * 1000L

        @JvmStatic
        fun getInstance(): OppoRestoreLogController {
            return SingleTonHolder.mInstance
        }
    }
}
