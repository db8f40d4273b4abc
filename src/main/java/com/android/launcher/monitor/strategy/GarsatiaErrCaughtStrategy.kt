/*
 * Intercepts crashes whose stack has a frame from a class whose name contains garsatia., unless
 * the crash came from touch handling or crashes have become frequent. onHandle() scans the frames.
 * On a match it counts the crash and hands it to reportThisException(), which logs the trace and
 * sends a stats map through OplusExecutors' UI helper executor, while onHandle() returns true
 * without waiting. After five intercepts in one 10 s window, the next call returns false and the
 * crash propagates.
 */
package com.android.launcher.monitor.strategy

import android.app.AppGlobals
import android.util.Log
import com.android.common.config.VersionInfo
import com.android.launcher.monitor.exception.data.CardCrashInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import crashstats.CardCrashStatistics
import java.text.SimpleDateFormat
import java.util.Date

/**
 *@Description: 拦截卡片（堆栈中含有pantanal.）引起的Launcher崩溃，并上报崩溃信息
 */
class GarsatiaErrCaughtStrategy : BaseCrashFilterStrategy() {
    companion object {
        private const val TAG = "LauncherMonitor::GarsatiaErrCaughtStrategy"
        private const val TARGET_VERSION_TYPE = "release"
        private const val INTERRUPT_KEY_WORD = "garsatia."
    }

    override fun versionFilter() = false

    private fun printCrashInfoLocally(traces: String) {
        // When debug logging is off, the trace is also written at error level; dForever runs
        // either way.
        if (!LogUtils.isLoggableDebug()) {
            LogUtils.e(TAG, traces)
        }
        LogUtils.dForever(TAG, traces)
    }

    /** 统计卡片crash信息 */
    private fun statsCardCrashInfo(exception: Throwable) {
        val map = HashMap<String, String>()
        val applicationContext = AppGlobals.getInitialApplication().applicationContext
        map[CardCrashInfo.KEY_HAPPEN_TIME] = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(Date())
        map[CardCrashInfo.KEY_APP_VERSION] = VersionInfo.getLauncherVersionString(applicationContext)
        CardCrashStatistics.statsCardCrash(exception, map)
    }

    /** 上报当前异常，最终调给statsCardCrashInfo() */
    private fun reportThisException(exception: Throwable) {
        OplusExecutors.getUI_HELPER_EXECUTOR().execute {
            kotlin.runCatching {
                val info = Log.getStackTraceString(exception)
                if (info.isEmpty()) {
                    LogUtils.w(TAG, "exception trace is empty!")
                    // Leaves the executor task; runCatching is inline, so this return skips both
                    // the local print and the stats report.
                    return@execute
                }
                printCrashInfoLocally(info)
                statsCardCrashInfo(exception)
            }.onFailure {
                LogUtils.e(TAG, it.message)
            }
        }
    }

    override fun onHandle(thread: Thread, exception: Throwable): Boolean {
        if (ignoreThisException(TAG, exception)) return false
        LogUtils.d(TAG, "onHandle...")
        var shouldIgnore = false
        for (element in exception.stackTrace) {
            // 点击事件中的异常，不拦截
            val methodName = element.methodName
            if (ignoreWhenInput(methodName)) {
                LogUtils.w(TAG, "no intercept this exception because input event")
                // Returns at the first touch frame, even if a garsatia. frame was already found.
                return false
            }

            // 是否包含相关关键字
            if (!shouldIgnore) {
                // Matches class names containing "garsatia." anywhere, including package prefixes.
                shouldIgnore = element.className.contains(INTERRUPT_KEY_WORD)
            }

        }
        // 只有包含相关关键字，才拦截异常
        if (shouldIgnore) {
            // Only intercepted crashes are counted; the fifth count within a window makes the next
            // call pass the crash on.
            LogUtils.e(TAG, "it had crash: ${updateCrashCount()} times")
            reportThisException(exception)
        }
        return shouldIgnore
    }
}
