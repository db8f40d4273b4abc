package com.oplus.basecommon.log

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.oplus.basecommon.log.config.FileLogConfig
import com.oplus.basecommon.log.config.LogUtilsConfig
import java.io.PrintWriter

/**
 * 开启，停止打印的控制
 *
 * @property fileDir   Log storage path
 * @property fileMaxSize Compressed log package quantity
 * @property fileMaxLength   Size that a single log file can reach
 *
 */
abstract class FileLogController(
    private val fileDir: String? = null,
    private val fileMaxSize: Int = 5, // The maximum number of compressed log packages
    private val fileMaxLength: Long? = null
) {

    companion object {
        const val TAG = "FileLogController"
    }

    private val mHandler: Handler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // Every controller's handler uses its own what value, 0 unless changed, so only
                // the matching message stops the log.
                if (msgDelayStopWhat == msg.what) {
                    stopPersistentLog()
                }
            }
        }
    }

    val mLogConfig: LogUtilsConfig by lazy { LogUtilsConfig.getInstance() }

    internal var msgDelayStopWhat: Int = 0

    private val mFileConfig: FileLogConfig by lazy { FileLogConfig.getInstance() }

    fun deleteLauncherDumps(maxSize: Int) {
        OplusFileLog.deleteLauncherDumps(maxSize)
    }

    /**
     * Output the content in the buffer to the log file.
     * Use [flushDump] method carefully, and only in **dump service** scenario.
     */
    fun flushDump() = OplusFileLog.flushDump()

    /**
     * PrintWriter through which to pass string data to dump service.
     * Use [getDumpPrinter] method carefully, and only in **dump service** scenario.
     */
    fun getDumpPrinter(): PrintWriter? = OplusFileLog.getDumpPrintWriter()

    fun postToFileLogHandler(runnable: Runnable) = OplusFileLog.postToLogFileHandler(runnable)

    /**
     * Delay stopping the persistent log started by this controller
     *
     * @param timeout delay in milliseconds
     */
    fun delayStopPersistentLog(timeout: Long) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "delayStopPersistentLog self: $fileDir FileLog-Temporary :${mFileConfig.fileDir}")
        }
        // Only the controller whose directory matches the current temporary file log may schedule
        // its stop; others return without touching it.
        if (fileDir != mFileConfig.fileDir) return
        // 如果队列中还有消息 msgDelayStopWhat 则删除
        mHandler.removeMessages(msgDelayStopWhat)
        // Removing first keeps a single pending stop, so a repeated call restarts the delay rather
        // than stacking stops.
        mHandler.sendEmptyMessageDelayed(msgDelayStopWhat, timeout)
    }

    fun startAndDelayStopPersistentLog(timeout: Long = 0L) {
        // With no directory nothing is started, but a positive timeout still schedules a stop,
        // which the directory check then ignores.
        if (fileDir != null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "startAndDelayStopPersistentLog self: $fileDir FileLog-Temporary :${mFileConfig.fileDir}")
            }
            mFileConfig.setTemporaryFileLogInfo(
                FileLogConfig.FileLogInfo(fileDir, null, false, fileMaxSize, fileMaxLength)
            )
        }
        // A timeout of zero or less leaves the log running until stopPersistentLog is called.
        if (timeout > 0) {
            delayStopPersistentLog(timeout)
        }
    }

    /**
     * 延时到达后由 mHandler 调用
     */
    open fun stopPersistentLog() {
        // Clears the temporary config only if it still belongs to this controller, so a newer
        // controller's log is left running.
        if (fileDir == mFileConfig.fileDir) {
            mFileConfig.setTemporaryFileLogInfo(null)
        }
    }
}
