/*
 * A singleton wrapper over a cached thread pool that runs blocks off the caller's thread and logs
 * any failure under the caller's tag.
 */
package com.oplus.channel.server.utils

import java.util.concurrent.Executors

/** Runs the channel's blocking calls (provider calls, observer registration) off the caller's thread. */
enum class AsyncCallExecutor {
    INSTANCE;

    /**
     * Reuses idle threads and creates new ones when all are busy.
     */
    private val executor = Executors.newCachedThreadPool()

    fun run(tag: String, block: () -> Unit) {
        executor.execute {
            // runCatching catches every Throwable from the block, so failures are only logged and
            // never reach the caller.
            runCatching(block).onFailure { LogUtil.e(tag, "run error: ${it.message}") }
        }
    }
}
