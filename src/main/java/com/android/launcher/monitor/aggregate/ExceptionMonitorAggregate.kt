/*
 * Builds a sub-thread exception monitor and a main-thread exception monitor, each loaded with four
 * strategies, and switches every monitor in its list on or off as the aggregate starts and stops.
 * Monitors added or removed through register and unregister take part in the next start or stop.
 */
package com.android.launcher.monitor.aggregate

import android.content.Context
import com.android.launcher.monitor.IMonitor
import com.android.launcher.monitor.exception.AbsExceptionMonitor
import com.android.launcher.monitor.exception.MainThreadExceptionMonitor
import com.android.launcher.monitor.exception.SubThreadExceptionMonitor
import com.android.launcher.monitor.strategy.DeadObjectErrCaughtStrategy
import com.android.launcher.monitor.strategy.NotResponseException
import com.android.launcher.monitor.strategy.GarsatiaErrCaughtStrategy
import com.android.launcher.monitor.strategy.PrintAllThreadCallBackStrategy
import com.android.launcher.monitor.strategy.TimeoutExceptionStrategy
import com.oplus.basecommon.log.LogUtils

class ExceptionMonitorAggregate : BaseMonitorAggregate<AbsExceptionMonitor>() {

    /**
     * Filled when the aggregate is constructed, with the sub-thread monitor first, so start and
     * stop reach it before the main-thread one.
     */
    private val monitors :MutableList<AbsExceptionMonitor> = arrayListOf(buildSubThreadMonitorStrategy(),buildMainThreadMonitorStrategy())

    /**
     * Uses the same strategies as the sub-thread monitor, except that
     * PrintAllThreadCallBackStrategy takes the third slot in place of NotResponseException.
     */
    private fun buildMainThreadMonitorStrategy(): MainThreadExceptionMonitor {
        return MainThreadExceptionMonitor().apply {
            register(GarsatiaErrCaughtStrategy())
            register(DeadObjectErrCaughtStrategy())
            register(PrintAllThreadCallBackStrategy())
            register(TimeoutExceptionStrategy())
        }
    }

    private fun buildSubThreadMonitorStrategy(): SubThreadExceptionMonitor {
        return SubThreadExceptionMonitor().apply {
            register(GarsatiaErrCaughtStrategy())
            register(DeadObjectErrCaughtStrategy())
            register(NotResponseException())
            register(TimeoutExceptionStrategy())
        }
    }


    override fun onStart(context: Context) {
        LogUtils.d(TAG, "onStart...")
        monitors.forEach {
            it.switchWatching(true)
        }
    }

    override fun onStop(context: Context) {
        LogUtils.d(TAG, "onStop...")
        monitors.forEach {
            it.switchWatching(false)
        }
    }

    /**
     * Duplicates are not checked, so a monitor added twice is switched twice.
     */
    override fun register(monitor: AbsExceptionMonitor) {
        monitors.add(monitor)
    }

    /**
     * Removes only the first equal entry; a monitor that is not in the list is ignored.
     */
    override fun unregister(monitor: AbsExceptionMonitor) {
        monitors.remove(monitor)
    }

    companion object {
        private const val TAG = IMonitor.TAG_ + "ExceptionMonitorAggregate"
    }
}
