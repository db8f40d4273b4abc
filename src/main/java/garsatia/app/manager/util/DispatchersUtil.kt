/*
 * Hands out the main dispatcher and three separate named single-thread dispatchers; work sent to
 * one of these runs one task at a time in submission order, apart from the other two.
 */
package garsatia.app.manager.util

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/** The card SDK's dispatchers: one ordered thread each for card server calls, config queries and card conversion. */
object DispatchersUtil {

    /**
     * Nothing is built until a dispatcher is first asked for, and lazy's default synchronized mode
     * makes concurrent first callers share one executor and its thread.
     */
    private fun singleThread(name: String): Lazy<ExecutorCoroutineDispatcher> = lazy {
        Executors.newSingleThreadExecutor { Thread(it, name) }.asCoroutineDispatcher()
    }

    private val cardServerDispatcher by singleThread("garsatia_card_server")
    private val queryInfoDispatcher by singleThread("garsatia_query_info")
    private val cardConvertDispatcher by singleThread("garsatia_card_convert")

    fun main(): CoroutineDispatcher = Dispatchers.Main

    fun cardServer(): CoroutineDispatcher = cardServerDispatcher

    fun queryInfo(): CoroutineDispatcher = queryInfoDispatcher

    fun cardConvert(): CoroutineDispatcher = cardConvertDispatcher
}
