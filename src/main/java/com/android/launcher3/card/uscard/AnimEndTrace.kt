/*
 * Provides small helpers for the card container: an iterable over a group's children, a check that
 * a traced animation has stayed idle for half a second, a timer for named segments that logs
 * elapsed milliseconds, and a live debug-log switch. The objects keep their state in process-wide
 * maps keyed by trace type or segment name.
 */
package com.android.launcher3.card.uscard

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil

/** The child views of the group, for checks that walk them. */
internal fun ViewGroup.asIterable(): Iterable<View> = children.asIterable()

/**
 * Decides when the end of a traced animation has really settled on the recommendation container:
 * the trace of the type is closed, no child has a view animation running, and that has held for
 * 500 ms.
 */
internal object TraceTestCase {
    private const val SETTLE_TIME = 500L
    // Maps each trace type to the uptime at which its idle state was first seen.
    private val idleSince = HashMap<TracePrintUtil.Type, Long>()

    fun isIdleAfter500ms(type: TracePrintUtil.Type, views: Iterable<View>): Boolean {
        // A child counts as busy only while its view Animation has started and not ended; only
        // view.animation is read.
        val busy = TracePrintUtil.isTagAnimating(type) ||
            views.any { it.animation?.let { anim -> anim.hasStarted() && !anim.hasEnded() } == true }
        val now = SystemClock.uptimeMillis()
        if (busy) {
            idleSince.remove(type)
            return false
        }
        // For example, if idle is first seen at 1000 ms, calls at 1300 return false and a call at
        // 1500 returns true and clears the entry, so the next check starts a new 500 ms wait. Any
        // busy call also restarts the wait.
        val since = idleSince.getOrPut(type) { now }
        if (now - since < SETTLE_TIME) {
            return false
        }
        idleSince.remove(type)
        return true
    }
}

/** Times named segments for performance runs; collection is off unless a run switches it on. */
internal object DataCollector {
    @Volatile
    var isDataCollectOpen = false
    private val startTimes = HashMap<String, Long>()

    fun beginPoint(name: String) {
        // Starting the same name again overwrites its start time.
        startTimes[name] = SystemClock.uptimeMillis()
    }

    fun endPoint(name: String, key: String, value: String) {
        // An end without a matching begin logs nothing, and the start is removed so each begin
        // pairs with at most one end.
        val start = startTimes.remove(name) ?: return
        LogUtils.d("DataCollector", "$name $key=$value in ${SystemClock.uptimeMillis() - start} ms")
    }
}

/** Whether verbose logcat output of the card container is wanted. */
internal object LogCatUtil {
    /**
     * Read on every access, so changes to the log level take effect at once.
     */
    val sDebug: Boolean
        get() = LogUtils.isLoggableDebug()
}
