package com.oplus.systemui.util

import com.oplus.systemui.log.SystemUiClientLog

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * The executor is able to expand the number of thread and collapse the number of thread
 * when the thread has been idled for a specific time.
 *
 * AdaptiveSmallExecutor引用了LinkedBlockingQueue，默认长度128
 * Reference: ThreadPoolExecutor.execute.
 * Algorithm when a task is added:
 * If fewer than CORE (corePoolSize) threads are running,
 * try to start a new thread with the given command as its first task.
 * If a task can be queued successfully, then we still need to double-check whether we
 * should have added a thread (because existing ones died since last checking)
 * or that the pool is shut down or that we're active but have a prestart.
 * If we are not in any of those states, then we start a new thread (can be idle).
 * If a task cannot be queued, then we try to add a new thread.
 * If it cannot be queued, then the task is rejected
 */

object AdaptiveSmallExecutor {
    private const val TAG = "launcher_sa_client.AdaptiveSmallExecutor"
    private const val CORE_POOL_SIZE = 1
    private const val MAXIMUM_POOL_SIZE = 3
    private const val KEEP_ALIVE_SECONDS = 60L
    private const val QUEUE_CAPACITY = 128
    /**
     * Only names threads, so numbers keep rising as threads time out and are recreated.
     */
    private val threadCount = AtomicInteger(0)
    private val rejectedCount = AtomicInteger(0)
    /**
     * The queue refuses tasks until the pool has grown to its maximum size,
     * so new threads are started before tasks are queued.
     */
    private val scalingQueue = object : LinkedBlockingQueue<Runnable>(QUEUE_CAPACITY) {
        @Volatile
        var executorRef: ThreadPoolExecutor? = null

        override fun contains(element: Runnable?): Boolean {
            return super.contains(element)
        }

        override fun remove(element: Runnable?): Boolean {
            return super.remove(element)
        }

        // Returning false while the pool is below MAXIMUM_POOL_SIZE makes ThreadPoolExecutor start
        // a new thread instead of queueing; tasks are queued only once 3 threads exist.
        override fun offer(e: Runnable): Boolean {
            // executorRef is null only during construction, so a null ref counts as an empty pool
            // and the task is refused by the queue.
            val poolSize = executorRef?.poolSize ?: 0
            return if (poolSize < MAXIMUM_POOL_SIZE) {
                false
            } else {
                super.offer(e)
            }
        }

        override val size: Int
            get() = super.size
    }

    /**
     * With allowCoreThreadTimeOut, every thread, including the single core one, exits after 60
     * seconds idle.
     */
    private val executor = ThreadPoolExecutor(
        CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
        KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
        scalingQueue,
        ThreadFactory { runnable ->
            Thread(runnable, "SystemUiShortLived-${threadCount.incrementAndGet()}")
        },
        RejectedExecutionHandler { _, _ ->
            SystemUiClientLog.e(
                TAG, "task.rejected count=${rejectedCount.incrementAndGet()} " +
                        "queueSize=${scalingQueue.size}"
            )
            // With 3 threads busy and 128 queued tasks, execute() throws to the caller after the
            // rejection is logged.
            throw RejectedExecutionException("AdaptiveSmallExecutor rejected task")
        }
    ).apply {
        // Threads are added to max first, when pool size is bigger than core pool size
        // the idle thread time out will take effect when it is beyond the keep alive time.
        allowCoreThreadTimeOut(true)
        // Offer of queue will see pool size
        scalingQueue.executorRef = this
    }

    /**
     * Coroutine dispatcher backed by the executor.
     */
    @JvmStatic
    val dispatcher: CoroutineDispatcher by lazy { executor.asCoroutineDispatcher() }

    /**
     * Can throw RejectedExecutionException when the pool and queue are both full.
     */
    @JvmStatic
    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }

}
