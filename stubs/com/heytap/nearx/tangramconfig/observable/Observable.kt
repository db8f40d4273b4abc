// Stands in for the cloud-config SDK's small observable and IO scheduler (outside code).
package com.heytap.nearx.tangramconfig.observable

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

fun interface Disposable {
    fun dispose()
}

/** Holds the last value set; a subscriber gets it at once, then each new one until disposed. */
class Observable<T> {
    private val subscribers = CopyOnWriteArrayList<(T) -> Unit>()
    @Volatile
    private var value: T? = null

    fun set(newValue: T) {
        value = newValue
        subscribers.forEach { it(newValue) }
    }

    fun subscribe(onNext: (T) -> Unit, onError: (Throwable) -> Unit): Disposable {
        subscribers.add(onNext)
        try {
            value?.let(onNext)
        } catch (t: Throwable) {
            onError(t)
        }
        return Disposable { subscribers.remove(onNext) }
    }
}

object Scheduler {
    private var io: ExecutorService = Executors.newCachedThreadPool()

    fun ioExecutor(executor: ExecutorService) {
        io = executor
    }

    fun executeIO(task: () -> Unit) {
        io.execute(task)
    }
}
