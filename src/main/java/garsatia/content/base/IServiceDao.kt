/*
 * Abstract data source for a service list: a worker-thread snapshot read plus observer
 * registration keyed by entrance type, which list centers build on.
 */
package garsatia.content.base

import androidx.annotation.WorkerThread

import com.oplus.utrace.sdk.UTraceContext

internal abstract class IServiceDao<T> {
    abstract fun getLogTag(): String

    abstract fun getUtraceContext(): UTraceContext?

    @WorkerThread
    open fun getAllList(): List<T> = emptyList()

    @WorkerThread
    abstract fun getCurrentList(entranceType: Set<Int>, recmdType: Int = 3): List<T>

    abstract fun registerObserver(entranceType: Int, observer: (List<T>) -> Unit, recmdType: Int = 3)

    /**
     * Unlike registerObserver, the defaulted parameter here is entranceType, which also defaults
     * to 3.
     */
    abstract fun unregisterObserver(observer: (List<T>) -> Unit, entranceType: Int = 3)
}
