/*
 * Event-bus event carrying a method code and two pending lifecycle flags.
 */
package com.android.exceptionmonitor

import com.oplus.quickstep.events.EventBus

class LauncherExceptionEvent(
    var method: Int,
    val pendingOnResume: Boolean = false,
    val pendingOnStop: Boolean = false
) : EventBus.Event()
