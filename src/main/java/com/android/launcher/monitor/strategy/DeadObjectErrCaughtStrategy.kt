/*
 * Every call to onHandle() returns false here. Because versionFilter() is true,
 * ignoreThisException() returns true before the exception is examined, so the crash count is never
 * read or reset.
 */
package com.android.launcher.monitor.strategy

import android.os.DeadObjectException
import com.oplus.basecommon.log.LogUtils

class DeadObjectErrCaughtStrategy : BaseCrashFilterStrategy() {
    /**
     * Forces the first branch of ignoreThisException().
     */
    override fun versionFilter() = true

    override fun onHandle(thread: Thread, exception: Throwable): Boolean {
        if (ignoreThisException(TAG, exception)) return false
        LogUtils.d(TAG, "onHandle...")
        var shouldIntercept = false
        if (exception is DeadObjectException) {
            LogUtils.e(TAG, exception.message)
            LogUtils.e(TAG, "it had crash: ${updateCrashCount()} times")
            shouldIntercept = true
        }
        return shouldIntercept
    }

    companion object {
        private const val TAG = "LauncherMonitor::DeadObjectErrCaughtStrategy"

        private const val TARGET_VERSION_TYPE = "oapm"
    }
}
