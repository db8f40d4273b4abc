/*
 * Wraps a Runnable with a name and priority, logs both at debug level, then runs it on the
 * caller's thread; here priority is only logged.
 */
package com.oplus.basecommon.thread

import com.oplus.basecommon.log.LogUtils

class NamedPriorityRunnable @JvmOverloads constructor(
    val name: String,
    val runnable: Runnable,
    val priority: Int = 0
) : Runnable {

    override fun run() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(RUNNABLE_LOG_TAG, "run $name with priority: $priority")
        }
        runnable.run()
    }
}
