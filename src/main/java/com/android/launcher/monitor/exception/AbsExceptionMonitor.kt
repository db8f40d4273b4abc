/*
 * Base for monitors that share a started flag and a current-time getter; switchWatching routes a
 * boolean to the subclass's startWatching or stopWatching.
 */
package com.android.launcher.monitor.exception

import com.android.launcher.monitor.IMonitor
import java.util.concurrent.atomic.AtomicBoolean

abstract class AbsExceptionMonitor : IMonitor {

    val hadStartedWatching = AtomicBoolean(false)

    val genTime
        get() = System.currentTimeMillis()

    fun switchWatching(open: Boolean) {
        if (open) {
            startWatching()
        } else {
            stopWatching()
        }
    }
}
