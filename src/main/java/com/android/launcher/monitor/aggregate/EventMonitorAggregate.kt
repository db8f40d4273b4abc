/*
 * On start, turns on the event observer switch and gives GlobalDI.single a lambda that picks the
 * event monitor handler, and another that picks the event result handler.
 */
package com.android.launcher.monitor.aggregate

import android.content.Context
import com.android.launcher.monitor.event.EventReactMonitorProxy
import com.android.launcher.monitor.event.EventReactMonitorProxyRelease
import com.android.launcher.monitor.event.EventReactObserver
import com.android.launcher.monitor.event.IEventMonitorHandler
import com.android.launcher.monitor.event.result.handler.IEventResultHandler
import com.android.launcher.monitor.event.result.handler.ReportResultHandler
import com.android.launcher.monitor.event.result.handler.ThrowExceptionHandler
import com.oplus.card.di.GlobalDI

class EventMonitorAggregate :  IMonitorAggregateState {



    override fun onStart(context: Context) {
        EventReactObserver.getInstance().observerSwitch = true
        val isDebugVersion = false
        // With isDebugVersion fixed at false, this lambda yields EventReactMonitorProxy.
        GlobalDI.single<IEventMonitorHandler> {
            if (isDebugVersion) EventReactMonitorProxyRelease() else EventReactMonitorProxy()
        }
        val isOapmVersion = false
        // With isOapmVersion fixed at false, this lambda yields ReportResultHandler.
        GlobalDI.single<IEventResultHandler> {
            if (isOapmVersion) ThrowExceptionHandler() else ReportResultHandler()
        }
    }

    /**
     * Does nothing, so the observer switch and the handlers given to GlobalDI in onStart stay in
     * place.
     */
    override fun onStop(context: Context) {
    }

    companion object {
        private const val VERSION_OAPM = "oapm"
        private const val VERSION_DEBUG = "debug"
    }
}
