/*
 * Holds monitor aggregates and passes each start and stop call to every one of them, in the order
 * they were added.
 */
package com.android.launcher.monitor

import android.content.Context
import com.android.launcher.monitor.aggregate.EventMonitorAggregate
import com.android.launcher.monitor.aggregate.ExceptionMonitorAggregate
import com.android.launcher.monitor.aggregate.IMonitorAggregateState

/**
 * 稳定性监控处理器
 */
class StabilityMonitorHandler {


    private val aggregators: MutableList<IMonitorAggregateState> = mutableListOf()


    /**
     * Appends one exception aggregate and one event aggregate, then returns this for chaining;
     * each further call appends another pair.
     */
    fun builds(): StabilityMonitorHandler {
        aggregators.add(ExceptionMonitorAggregate())
        aggregators.add(EventMonitorAggregate())
        return this
    }

    fun onStart(context: Context) {
        aggregators.forEach {
            it.onStart(context)
        }
    }

    fun onStop(context: Context) {
        aggregators.forEach {
            it.onStop(context)
        }
    }

    companion object {

        /**
         * Created lazily and holds no aggregates until builds is called.
         */
        val INSTANCE: StabilityMonitorHandler by lazy {
            StabilityMonitorHandler()
        }
    }
}
