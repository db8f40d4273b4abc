/*
 * Routes runnables to either the shared animation executor or the main executor, so callers can
 * switch between these threads.
 */
package com.android.launcher3.anim

import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors

open class AsyncAnimWrapper {
    fun runOnAnimThread(task: Runnable) =
        OplusExecutors.ANIM_EXECUTOR.execute(task)

    fun runOnMainThread(task: Runnable) =
        Executors.MAIN_EXECUTOR.execute(task)
}
