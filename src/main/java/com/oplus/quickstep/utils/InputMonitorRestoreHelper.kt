/*
 * Tracks two timestamps that callers refresh through refreshCurrentEventTime and
 * refreshLastEventTime. On fold-screen devices, it runs the runnable given to init when the gap
 * between them reaches the limit. init stores that runnable and zeroes both times, while reset
 * zeroes them and drops the runnable, after which checks do nothing. The check is deferred on the
 * main executor's handler, so it compares the timestamps as they stand when it runs, not when it
 * was requested.
 */
package com.oplus.quickstep.utils

import android.os.SystemClock
import com.android.common.util.AppFeatureUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import kotlin.jvm.JvmStatic

/**
 * 比较当前输入事件时间与最后输入事件时间，若差值不小于5s则重新初始化输入事件监听。
 */
object InputMonitorRestoreHelper {

    private const val TAG = "InputMonitorRestoreHelper"

    /**
     * Gap in milliseconds at which the monitor counts as unresponsive, measured in uptimeMillis
     * like both timestamps.
     */
    private const val INVALIDATE_TIME = 5000L

    /**
     * Volatile so the delayed main-thread check sees writes made on other threads.
     */
    @Volatile
    private var currentEventTime: Long = 0
    @Volatile
    private var lastEventTime: Long = 0

    private const val REINIT_DELAY = 100L

    private var reInitInputMonitor: Runnable? = null

    @JvmStatic
    fun init(runnable: Runnable) {
        currentEventTime = 0
        lastEventTime = 0
        reInitInputMonitor = runnable
    }

    @JvmStatic
    fun refreshCurrentEventTime() {
        currentEventTime = SystemClock.uptimeMillis()
    }

    @JvmStatic
    fun refreshLastEventTime() {
        lastEventTime = SystemClock.uptimeMillis()
    }

    @JvmStatic
    fun reset() {
        currentEventTime = 0
        lastEventTime = 0
        reInitInputMonitor = null
    }

    @JvmStatic
    fun maybeInputMonitorInvalidate() {
        if (!AppFeatureUtils.isFoldScreen()) {
            return
        }
        LogUtils.d(TAG, "maybeInputMonitorInvalidate: we will " +
                "check if input monitor unresponsive")
        Executors.MAIN_EXECUTOR.handler.postDelayed({
            val currentEventTime = currentEventTime
            val lastEventTime = lastEventTime
            LogUtils.d(
                TAG,
                "maybeInputMonitorInvalidate: " +
                        "currentEventTime = $currentEventTime, lastEventTime = $lastEventTime"
            )
            // Example: current 12000 and last 6500 give 5500, which is at least 5000, so the
            // runnable runs; a gap of 4999, or both times still zero, returns early.
            val isInputMonitorUnresponsive: Boolean =
                InputMonitorRestoreHelper.currentEventTime - InputMonitorRestoreHelper.lastEventTime >= INVALIDATE_TIME
            if (!isInputMonitorUnresponsive) {
                return@postDelayed
            }
            LogUtils.d(
                TAG, "input monitor maybe unresponsive, so we should try" +
                        " to reinit input monitor"
            )
            reInitInputMonitor?.run()
        }, REINIT_DELAY)
    }

}
