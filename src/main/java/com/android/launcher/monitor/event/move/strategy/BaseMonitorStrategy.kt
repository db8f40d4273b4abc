package com.android.launcher.monitor.event.move.strategy

import android.view.ViewTreeObserver
import android.animation.AnimationHandler
import com.android.launcher.monitor.event.IEventMonitorHandler
import com.android.launcher.monitor.event.data.Event
import com.android.launcher3.Launcher
import com.oplus.basecommon.log.LogUtils

/**
 * description: this is base class to abstraction feedback providing.
 * when time consumes task executing, [BaseMonitorStrategy] will determine whether
 * provide current time consume feedback to [LauncherMonitor] by some case:
 * 1. if workspace has animation executing.
 * 2. if workspace has been drawn [THRESHOLD_FRAME_RATE] times.
 */
abstract class BaseMonitorStrategy : MonitorStrategy {

    companion object {
        private const val THRESHOLD_FRAME_RATE = 3
    }

    /**
     * javaClass resolves to the subclass, so each strategy logs under its own name.
     */
    private val logTag = Event.TAG_ + javaClass.simpleName

    override fun provideFeedback(launcher: Launcher, eventId: Int) {
        launcher.workspace.viewTreeObserver.addOnDrawListener(object : ViewTreeObserver.OnDrawListener {
            var count = 0
            override fun onDraw() {
                val animationCount = AnimationHandler.getAnimationCount()
                LogUtils.debug(logTag) { "provideFeedback onDraw, draw count is $count, and animation count is $animationCount" }
                // A running animation ends the wait at once. In that case the count is not
                // incremented, because the left side short-circuits the increment.
                if (animationCount > 0 || ++count >= THRESHOLD_FRAME_RATE) {
                    // The reset and the listener removal are posted instead of run inside onDraw.
                    // The listener can fire again before the post runs, so onReset may be called
                    // more than once for one event.
                    launcher.workspace.post {
                        IEventMonitorHandler.getHandler().onReset(eventId)
                        launcher.workspace.viewTreeObserver.removeOnDrawListener(this)
                    }
                }
            }
        })
    }
}
