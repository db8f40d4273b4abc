/*
 * Drives the backup-restore persistent file log through two restore phases, layout and app, and
 * marks each phase's start in BRShortStatistics. Each start hook begins logging with a long
 * automatic stop, and the matching later hooks reschedule that stop with a shorter delay. The
 * single instance comes from the instance property, which is backed by a holder object created on
 * first access.
 */
package com.android.common.logcontroller

import com.android.launcher.backup.statistics.BRShortStatistics
import com.oplus.basecommon.log.FileLogController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.DataUnit

class RestoreLogController private constructor() :
    FileLogController("BackupRestore", 2, DataUnit.getMb(5)) {

    companion object {
        private const val TAG = "BR-Launcher_RestoreLogController"

        /**
         * Counted in milliseconds, these are ten minutes, ten seconds, one minute, two hours and
         * thirty minutes, in that order.
         */
        private const val LOG_TIMEOUT_FOR_LAYOUT_RESTORE = 600000L
        private const val LOG_TIMEOUT_FOR_LAYOUT_FINISH_BIND = 10000L
        private const val LOG_TIMEOUT_FOR_LAYOUT_RESTORE_END = 60000L
        private const val LOG_TIMEOUT_FOR_APP_RESTORE = 7200000L
        private const val LOG_TIMEOUT_FOR_APP_RESTORE_END = 1800000L

        @JvmStatic
        val instance: RestoreLogController
            get() = SingleTonHolder.mInstance
    }

    fun onLayoutRestoreStart() {
        startAndDelayStopPersistentLog(LOG_TIMEOUT_FOR_LAYOUT_RESTORE)
        BRShortStatistics.startLayoutRestore()
        LogUtils.d("FileLogController", TAG, "onLayoutRestoreStart")
    }

    fun onWorkspaceFinishBinding() {
        LogUtils.d("FileLogController", TAG, "onWorkspaceFinishBinding")
        delayStopPersistentLog(LOG_TIMEOUT_FOR_LAYOUT_FINISH_BIND)
    }

    fun onLayoutRestoreEnd() {
        LogUtils.d("FileLogController", TAG, "onLayoutRestoreEnd")
        delayStopPersistentLog(LOG_TIMEOUT_FOR_LAYOUT_RESTORE_END)
    }

    fun onAppRestoreStart() {
        // Stopping first ends any log still running from the layout phase before the app-restore
        // window starts.
        stopPersistentLog()
        startAndDelayStopPersistentLog(LOG_TIMEOUT_FOR_APP_RESTORE)
        BRShortStatistics.startAppRestore()
        LogUtils.d("FileLogController", TAG, "onAppRestoreStart")
    }

    fun onAppRestoreEnd() {
        LogUtils.d("FileLogController", TAG, "onAppRestoreEnd")
        delayStopPersistentLog(LOG_TIMEOUT_FOR_APP_RESTORE_END)
    }

    fun filterRestoreLog(tag: String?, eventId: String?, message: String?) {
        BRShortStatistics.filterRestoreLog(tag, eventId, message)
    }

    object SingleTonHolder {
        val mInstance = RestoreLogController()
    }
}
