package com.android.launcher.monitor.event.executor

import com.android.launcher.monitor.event.data.Event
import com.oplus.basecommon.thread.LooperExecutor
import com.oplus.basecommon.thread.OplusExecutors

/**
 * description: This executor is used for executing time-analyze tasks.
 * it will ensure thread-safe when time conflicts.
 */
class EventExecutor {
    companion object {
        private const val TAG = "${Event.TAG_}EventExecutor"
        /**
         * The executor is created on first access and shared by every caller.
         */
        val INSTANCE: EventExecutor by lazy { EventExecutor() }
        /**
         * An alias of INSTANCE, so both names refer to the same lazily created executor.
         */
        val instance: EventExecutor get() = INSTANCE
    }
    private val monitorExecutors: LooperExecutor by lazy {
        // All monitor tasks run in order on one dedicated looper thread. That thread is created
        // only on first use.
        LooperExecutor(OplusExecutors.createAndStartNewLooper(TAG, -2, -1))
    }
    fun execute(action: () -> Unit) {
        monitorExecutors.execute { action() }
    }
}
