/*
 * Watches for NullPointerExceptions whose message names android.view.View.mViewFlags and, for
 * those, logs every live thread's stack. Since versionFilter() returns false, onHandle() returns
 * false for each exception, so nothing is intercepted. It calls isCrashFrequently() itself instead
 * of ignoreThisException(), and never calls updateCrashCount().
 */
package com.android.launcher.monitor.strategy

import com.oplus.basecommon.log.LogUtils

class PrintAllThreadCallBackStrategy : BaseCrashFilterStrategy() {

    companion object {
        private const val TAG = "LauncherMonitor::PrintAllThreadCallBackStrategy"

        private const val TARGET_VERSION_TYPE = "release"

        /** 空指针异常信息中需要匹配的控件属性 */
        private const val INTERRUPT_TARGET_MESSAGE = "android.view.View.mViewFlags"
    }

    private fun printAllThreadCallStack() {
        // A snapshot of each live thread mapped to its frames; each thread name is logged, then
        // its frames under a tab.
        val map = Thread.getAllStackTraces()
        for ((key, value) in map) {
            LogUtils.e(TAG, "Thread: ${key.name}")
            value.forEach {
                LogUtils.e(TAG, "\tat$it")
            }
        }
    }

    /** 异常筛选的版本范围 */
    override fun versionFilter() = false

    override fun onHandle(thread: Thread, exception: Throwable): Boolean {
        LogUtils.d(TAG, "onHandle...")
        // 同一场景下的crash过多，该拦截策略不进行相应的异常拦截
        if (isCrashFrequently()) {
            LogUtils.e(TAG, "target module crash too much, no intercept and throw to relaunch!")
            return false
        }
        var shouldIntercept = false
        if (exception is NullPointerException) {
            val message = exception.message
            LogUtils.d(TAG, "exception message:$message")
            // A null message skips the match and falls through to return false.
            if (message != null) {
                // android.view.View.mViewFlags空对象异常
                val containsTargetMsg = message.contains(INTERRUPT_TARGET_MESSAGE)
                if (containsTargetMsg) {
                    // Interception of a matching message rests wholly on versionFilter().
                    shouldIntercept = versionFilter()
                    if (!shouldIntercept) {
                        printAllThreadCallStack()
                    } else {
                        LogUtils.e(TAG, "intercept: ", exception)
                    }
                }
            }
        }
        return shouldIntercept
    }
}
