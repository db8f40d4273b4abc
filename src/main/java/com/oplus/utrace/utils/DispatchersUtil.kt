/*
 * Runs SDK initialization blocks on one lazily created dispatcher backed by a cached thread pool,
 * and shuts that dispatcher down on request. launchSdkInitThread starts each block in a new
 * CoroutineScope and discards the Job, so callers cannot await or cancel a block. The lazy
 * property is never reset, so launches after shutdown go to the already closed dispatcher.
 */
package com.oplus.utrace.utils

import android.util.Log
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

object DispatchersUtil {
    private const val TAG = "UTrace.Sdk.DispatchersUtil"
    private const val THREAD_SDK_INIT_NAME = "utrace_normal"

    private val utraceNormal by lazy {
        createCacheDispatcher(THREAD_SDK_INIT_NAME)
    }

    @JvmStatic
    fun shutdown() {
        shutdown(utraceNormal)
    }

    @JvmStatic
    private fun shutdown(dispatcher: CoroutineDispatcher) {
        // Each of the three steps has its own runCatching, so a failure is only logged and the
        // next step still runs.
        kotlin.runCatching {
            Log.i(TAG, "cancelChildren $dispatcher")
            dispatcher[Job]?.children?.forEach {
                it.cancel(null)
            }
        }.exceptionOrNull().also {
            if (it != null) {
                Log.i(TAG, "cancelChildren fail ${it.message}")
            }
        }
        kotlin.runCatching {
            Log.i(TAG, "cancel $dispatcher")
            dispatcher.cancel()
        }.exceptionOrNull().also {
            if (it != null) {
                Log.i(TAG, "cancel fail ${it.message}")
            }
        }
        kotlin.runCatching {
            Log.i(TAG, "close $dispatcher")
            (dispatcher as ExecutorCoroutineDispatcher).close()
        }.exceptionOrNull().also {
            if (it != null) {
                Log.i(TAG, "close fail ${it.message}")
            }
        }
    }

    @JvmStatic
    private fun createCacheDispatcher(threadName: String): ExecutorCoroutineDispatcher {
        // Threads are created on demand and idle ones are reused, and every thread gets the same
        // name.
        return Executors.newCachedThreadPool { Thread(it, threadName) }.asCoroutineDispatcher()
    }

    /**
     * 开启SDK初始化线程
     */
    @JvmStatic
    fun launchSdkInitThread(block: () -> Unit) {
        CoroutineScope(utraceNormal)
            .launch {
                block()
            }
    }
}
