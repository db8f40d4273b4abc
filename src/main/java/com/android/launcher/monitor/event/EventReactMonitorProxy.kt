/*
 * Records each incoming event id, gives the event a react timeout and routes it by origin id to a
 * lazily created HomePageEventMonitor as a move (origins 2, 4, 8, 16) or a click (origin 1). Other
 * origins are recorded but not routed. A reset for any recorded id drains the whole list and sends
 * onFinish for every entry. The list is a copy-on-write list shared by onEvent and onReset.
 */
package com.android.launcher.monitor.event

import com.android.common.util.LauncherAnimationLevelUtils
import com.android.launcher.monitor.event.data.Event
import com.android.launcher.monitor.event.data.EventIdHelper
import com.android.launcher.monitor.event.executor.EventExecutor
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.CopyOnWriteArrayList

class EventReactMonitorProxy : IEventMonitorHandler {

    private val homePageMonitor by lazy { HomePageEventMonitor() }
    private val eventIds = CopyOnWriteArrayList<Int>()

    override fun onEvent(event: Event) {
        // Ids are appended even when the origin matches no branch below, so such events still get
        // onFinish at the next reset.
        eventIds.add(event.id)
        val originId = EventIdHelper.getOriginEventId(event.id)
        configTimeoutPeriod(event, originId)
        LogUtils.debug(TAG) {
            "onEvent, eventId: ${event.id} originId: $originId eventReactTimeout: ${event.eventReactTimeout}"
        }
        when (originId) {
            2 -> homePageMonitor.onMove(event)
            4 -> homePageMonitor.onMove(event)
            8 -> homePageMonitor.onMove(event)
            16 -> homePageMonitor.onMove(event)
            1 -> homePageMonitor.onClick(event)
        }
    }

    private fun configTimeoutPeriod(event: Event, originId: Int) {
        // Default is 3800; only origin 8 outside pressure mode drops to 2200, while origin 2, for
        // example, keeps 3800 in any mode.
        event.eventReactTimeout = PERIOD_TIMEOUT
        if (8 == originId) {
            if (!LauncherAnimationLevelUtils.getInstance().isPressure) {
                event.eventReactTimeout = PERIOD_TIMEOUT_BRIEF
            }
        }
    }

    override fun onReset(eventId: Int) {
        LogUtils.debug(TAG) { "reset, eventIds size is ${eventIds.size}, event id is $eventId" }
        if (eventIds.contains(eventId)) {
            // The iterator walks a snapshot, so removing inside the loop does not throw, and each
            // duplicate entry is removed and finished once.
            val iterator = eventIds.iterator()
            while (iterator.hasNext()) {
                val id = iterator.next()
                eventIds.remove(id)
                executeAsyncIfNeed(id)
            }
        }
    }

    private fun executeAsyncIfNeed(eventId: Int) {
        val originId = EventIdHelper.getOriginEventId(eventId)
        // Finishes for origin 1 (clicks) are posted to EventExecutor; all other origins finish on
        // the calling thread.
        if (originId == 1) {
            EventExecutor.INSTANCE.execute {
                homePageMonitor.onFinish(Event(eventId))
            }
        } else {
            homePageMonitor.onFinish(Event(eventId))
        }
    }

    companion object {
        private const val TAG = "EventMonitor::EventReactMonitorProxy"

        private const val PERIOD_TIMEOUT = 3800L

        private const val PERIOD_TIMEOUT_BRIEF = 2200L
    }
}
