/*
 * Adapts an OCDHandler created for the given queue name to the ExecutorService interface. execute
 * runs work inline when the caller is already on this handler's queue and posts it otherwise,
 * while post and postDelayed always enqueue. The lifecycle methods stop nothing: isShutdown and
 * isTerminated report false, and the rest throw.
 */
package com.oplus.basecommon.thread

import com.oplus.dispatch.OCDHandler
import com.oplus.dispatch.OCDMessageQueue
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit

class OCDHandlerExecutor(queueName: String): AbstractExecutorService() {

    val handler = OCDHandler(queueName)

    val messageQueue: OCDMessageQueue = handler.ocdMessageQueue

    fun post(runnable: Runnable) {
        handler.post(runnable)
    }

    fun postDelayed(runnable: Runnable, delayMillis : Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    override fun execute(runnable: Runnable) {
        // Identity check on queues: a task already running on this queue that calls execute runs
        // the new work immediately instead of queuing it behind pending messages.
        if (handler.getOcdMessageQueue() === OCDMessageQueue.getCurrentThreadOCDMessageQueue()) {
            runnable.run()
        } else {
            handler.post(runnable)
        }
    }

    override fun shutdown() {
        throw UnsupportedOperationException()
    }

    override fun shutdownNow(): MutableList<Runnable> {
        throw UnsupportedOperationException()
    }

    override fun isShutdown(): Boolean {
        return false
    }

    override fun isTerminated(): Boolean {
        return false
    }

    override fun awaitTermination(timeout: Long, timeUnit: TimeUnit): Boolean {
        throw UnsupportedOperationException()
    }
}
