/*
 * Logs system memory when a click or slide not-responding exception arrives, and never intercepts:
 * onHandle() returns false for every exception. Unlike most strategies here, it skips
 * ignoreThisException(), so neither the version filter nor the crash window applies.
 */
package com.android.launcher.monitor.strategy

import android.app.ActivityManager
import android.app.AppGlobals
import android.content.Context
import com.android.exceptionmonitor.ClickNotResponseException
import com.android.exceptionmonitor.SlideNotResponseException
import com.oplus.basecommon.log.LogUtils

class NotResponseException : BaseCrashFilterStrategy() {
    private fun bytesToGB(bytes: Long): Double {
        // Divides by 2^30, so 8589934592 bytes gives 8.0; the Int divisor is widened, so the
        // fraction is kept.
        return bytes.toDouble() / UNIT_GB_CONVERSION
    }

    private fun printSystemMemoryUsage(context: Context) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        // getMemoryInfo() fills the passed MemoryInfo in place; totalMem, availMem and threshold
        // are in bytes.
        activityManager.getMemoryInfo(memoryInfo)

        LogUtils.e(TAG,
            "Total Memory: ${bytesToGB(memoryInfo.totalMem)} GB, \n" +
                "Available Memory: ${bytesToGB(memoryInfo.availMem)} GB, \n" +
                "Low Memory: ${memoryInfo.lowMemory}, \n" +
                "Threshold of Low Memory: ${bytesToGB(memoryInfo.threshold)} GB"
        )
    }

    override fun onHandle(thread: Thread, exception: Throwable): Boolean {
        LogUtils.debug(TAG) {
            "onHandle..."
        }
        if (exception is ClickNotResponseException || exception is SlideNotResponseException) {
            val launcherContext = AppGlobals.getInitialApplication().applicationContext
            printSystemMemoryUsage(launcherContext)
        }
        return false
    }

    companion object {
        private const val TAG = "LauncherMonitor::NotResponseException"

        private const val UNIT_GB_CONVERSION = 1024 * 1024 * 1024
    }
}
