/*
 * Release handler that ignores every onEvent and onReset call, so nothing is recorded, timed or
 * dispatched.
 */
package com.android.launcher.monitor.event

import com.android.launcher.monitor.event.data.Event

/**
 * 事件监听实现类[EventReactMonitorProxy]的发行版本，这里配置为空实现
 */
class EventReactMonitorProxyRelease : IEventMonitorHandler {

    override fun onEvent(event: Event) {
        // Not implement
    }

    override fun onReset(eventId: Int) {
        // Not implement
    }
}
