/*
 * Hands out coroutine dispatchers: the standard kotlinx ones plus two private executors. Each
 * executor is built lazily on first request and then reused for the life of the process.
 */
package com.oplus.card.util

import com.oplus.dispatch.OCDExecutorService
import com.oplus.dispatch.QueueAttr
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

object DispatchersUtil {

    private const val CARD_MODEL_THREAD_NAME = "card_model_thread"
    private const val CARD_SERVER_THREAD_NAME = "card_server_thread"

    fun main(): CoroutineDispatcher = Dispatchers.Main

    fun unconfined(): CoroutineDispatcher = Dispatchers.Unconfined

    fun default(): CoroutineDispatcher = Dispatchers.Default

    fun io(): CoroutineDispatcher = Dispatchers.IO

    /**
     * One thread named card_server_thread, so work sent through cardServer() runs one task at a
     * time in submission order.
     */
    private val cardServerDispatcher: ExecutorCoroutineDispatcher by lazy {
        Executors.newSingleThreadExecutor { runnable->
            return@newSingleThreadExecutor Thread(runnable,CARD_SERVER_THREAD_NAME)
        }.asCoroutineDispatcher()
    }

    fun cardServer(): CoroutineDispatcher = cardServerDispatcher
    /**
     * Built on the first model() call; passes the thread name and the IO queue attribute to
     * OCDExecutorService.
     */
    private val modelDispatcher: ExecutorCoroutineDispatcher by lazy {
        OCDExecutorService(
            CARD_MODEL_THREAD_NAME,
            QueueAttr.QUEUE_IO,
            null
        ).asCoroutineDispatcher()
    }

    fun model(): CoroutineDispatcher = modelDispatcher
}
