/*
 * Reacts to TimeoutException by calling LocalJankUtils.dumpTrace() and logging memory figures in
 * gigabytes, but never intercepts: onHandle() returns false on every path. The
 * ignoreThisException() gate only skips that diagnostic work. Since versionFilter() stays false,
 * the gate trips only once the crash window counts five, and this class never adds to that count.
 */
package com.android.launcher.monitor.strategy

import android.app.ActivityManager
import android.app.AppGlobals
import android.content.Context
import com.android.common.debug.LocalJankUtils
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.TimeoutException

class TimeoutExceptionStrategy : BaseCrashFilterStrategy() {
    companion object {
        private const val TAG = "LauncherMonitor::TimeoutExceptionStrategy"

        private const val UNIT_GB_CONVERSION = 1024 * 1024 * 1024
    }

    private fun bytesToGB(bytes: Long): Double {
        // Divides by 1024^3 (1073741824), so a 12884901888-byte total prints as 12.0.
        return bytes.toDouble() / UNIT_GB_CONVERSION
    }

    private fun printSystemMemoryUsage(context: Context) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)

        LogUtils.e(TAG,
            "Total Memory: ${bytesToGB(memoryInfo.totalMem)} GB, \n" +
                "Available Memory: ${bytesToGB(memoryInfo.availMem)} GB, \n" +
                "Low Memory: ${memoryInfo.lowMemory}, \n" +
                "Threshold of Low Memory: ${bytesToGB(memoryInfo.threshold)} GB"
        )
    }

    override fun onHandle(thread: Thread, exception: Throwable): Boolean {
        // 不拦截的类型有以下两种情况：1.无用的Exception 2.crash频繁
        if (ignoreThisException(TAG, exception)) {
            return false
        }
        LogUtils.d(TAG, "onHandle...")
        if (exception is TimeoutException) {
            LocalJankUtils.dumpTrace()
            val launcherContext = AppGlobals.getInitialApplication().applicationContext
            printSystemMemoryUsage(launcherContext)
        }
        return false
    }
}
