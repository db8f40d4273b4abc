/*
 * Filters raw touch input and forwards home-screen clicks and moves to the global monitor handler.
 * onEventNotify must run for each incoming event before onClickNotify or onMoveNotify, because it
 * sets the two ignore flags that those methods read. A click passes only when a handler chosen by
 * launcher state says an icon was hit. A move passes when a strategy chosen by launcher state
 * accepts the direction and delta; that strategy also supplies the event id and gives feedback
 * after dispatch.
 */
package com.android.launcher.monitor.event

import android.view.MotionEvent

import com.android.launcher.monitor.event.click.state.LauncherStateHandlerFactory
import com.android.launcher.monitor.event.data.Event
import com.android.launcher.monitor.event.data.EventIdHelper
import com.android.launcher.monitor.event.move.strategy.MonitorStrategyFactory
import com.android.launcher3.Launcher
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.oplus.basecommon.log.LogUtils

class EventReactObserverProxy {

    companion object {
        private const val TAG = "EventMonitor::EventReactObserverProxy"

        private const val THRESHOLD_FREQUENCY_LIMIT = 500

        val INSTANCE: EventReactObserverProxy by lazy {
            EventReactObserverProxy()
        }

        @JvmStatic
        fun getInstance(): EventReactObserverProxy {
            return INSTANCE
        }
    }

    /**
     * Time of the previous onEventNotify call; it is updated even when that event is ignored.
     */
    private var currentTimeMils: Long = 0

    private var ignoreClickEvent: Boolean = false

    private var ignoreMoveEvent: Boolean = false

    fun onClickNotify(launcher: Launcher, event: MotionEvent) {
        if (ignoreClickEvent) {
            LogUtils.w(TAG, "ignore observer current click event!")
            return
        }
        val state = launcher.stateManager.state
        val handler = LauncherStateHandlerFactory.createStateHandler(state)
        val isClickIcon = handler.isClickIcon(launcher, event)

        LogUtils.debug(TAG) { "onEvent observer, launcher state is $state isClickIcon: $isClickIcon" }

        if (!isClickIcon) {
            return
        }

        // Every accepted click is reported with the fixed id 1, whatever the launcher state.
        IEventMonitorHandler.getHandler().onEvent(Event(1))
    }

    fun onEventNotify(event: MotionEvent) {
        val isCancelEvent = event.action > MotionEvent.ACTION_CANCEL
        // Example: events 300 ms apart are ignored and events 600 ms apart are not; because the
        // timestamp moves on every call, a steady stream every 300 ms keeps every event after the
        // first ignored.
        var ignoreCurrentEvent = Math.abs(
            System.currentTimeMillis() - currentTimeMils
        ) < THRESHOLD_FREQUENCY_LIMIT

        // Clicks are also dropped while a popup container is still showing, but moves are not.
        ignoreClickEvent = isCancelEvent || ignoreCurrentEvent || !OplusPopupContainerWithArrow.isPopupDismissed()
        ignoreMoveEvent = isCancelEvent || ignoreCurrentEvent
        currentTimeMils = System.currentTimeMillis()
    }

    fun onMoveNotify(launcher: Launcher, vertical: Boolean, deltaY: Float) {
        if (ignoreMoveEvent) {
            LogUtils.w(TAG, "ignore observer current move event!")
            return
        }
        LogUtils.debug(TAG) { "startMonitorIfNeed, vertical: $vertical delta: $deltaY" }

        val state = launcher.stateManager.state
        val monitorStrategy = MonitorStrategyFactory.createStrategy(state)
        val strategyName = monitorStrategy::class.simpleName

        if (!monitorStrategy.shouldMonitor(vertical, deltaY)) {
            LogUtils.debug(TAG) { "ignore event based on current mode, and strategy is $strategyName" }
            return
        }
        // The strategy's raw id is wrapped before use, so the dispatched event and the feedback
        // share the same wrapped id.
        val eventId = monitorStrategy.getEventId(state, vertical).let {
            EventIdHelper.generateWrapperEventId(it)
        }

        IEventMonitorHandler.getHandler().onEvent(Event(eventId))

        monitorStrategy.provideFeedback(launcher, eventId)
        LogUtils.debug(TAG) { "monitorFeedback, and state is $state, strategy is $strategyName eventId:$eventId" }
    }

}
