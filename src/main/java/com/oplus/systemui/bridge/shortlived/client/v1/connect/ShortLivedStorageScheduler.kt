/*
 * Runs storage work on one lazily created worker thread. call blocks until its block finishes and
 * returns the block's value, while post queues fire-and-forget work. With at most one thread and
 * an unbounded FIFO queue, tasks from both entry points run one at a time in submission order. The
 * idle thread exits after 60 seconds, and the next task starts a new one.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 短生命周期 connect 模块专用的存储调度器。
 *
 * 所有存储任务在单个工作线程上串行执行，线程空闲 60 秒后回收。
 */
object ShortLivedStorageScheduler {
    private const val THREAD_NAME = "SystemUiShortLived-Storage"

    /**
     * Set by the thread factory and replaced whenever a new worker starts; call compares against
     * it to detect re-entry from the worker itself.
     */
    @Volatile
    private var workerThread: Thread? = null

    private val executor: ThreadPoolExecutor = ThreadPoolExecutor(
        /* corePoolSize = */ 0,
        /* maximumPoolSize = */ 1,
        /* keepAliveTime = */ 60L,
        /* unit = */ TimeUnit.SECONDS,
        /* workQueue = */ LinkedBlockingQueue(),
        ThreadFactory { runnable: Runnable -> newWorkerThread(runnable) }
    ).apply {
        allowCoreThreadTimeOut(true)
    }

    private fun newWorkerThread(runnable: Runnable): Thread = Thread(runnable, THREAD_NAME).also { thread ->
        workerThread = thread
    }

    /**
     * 同步调用：在存储线程上执行并等待结果。
     */
    fun <T> call(block: () -> T): T {
        val myThread = workerThread
        // 已在专用存储线程上执行：直接运行传入 block，避免在单线程执行器上等待自身。
        if (myThread != null && Thread.currentThread() === myThread) {
            return block()
        }
        val task = FutureTask(Callable { block() })
        executor.execute(task)
        // get rethrows a failure in the block wrapped in ExecutionException.
        return task.get()
    }

    /**
     * 异步投递存储任务，不阻塞调用线程。
     */
    fun post(block: () -> Unit) {
        executor.execute { block() }
    }
}
