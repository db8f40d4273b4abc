/*
 * Gives the card SDK one place to get its executors and coroutine dispatchers; each member returns
 * a standard Dispatchers value or a new cached pool from Executors.
 */
package com.garsatia.fundation.internal.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The card SDK's thread pools and coroutine dispatchers. */
object DispatchersUtil {
    /** A pool whose threads the factory makes; threads idle for a while end. */
    fun createThreadPool(factory: ThreadFactory): ExecutorService = Executors.newCachedThreadPool(factory)

    /**
     * Dispatchers.IO is meant for blocking work such as file or provider reads.
     */
    fun getIO(): CoroutineDispatcher = Dispatchers.IO

    /**
     * Dispatchers.Default is sized for CPU-bound work.
     */
    fun getBackgroundDispatcher(): CoroutineDispatcher = Dispatchers.Default

    /** The dispatcher the card config provider is queried on. */
    val lazyDispatcher: Lazy<CoroutineDispatcher> = lazy { Dispatchers.IO }
}
