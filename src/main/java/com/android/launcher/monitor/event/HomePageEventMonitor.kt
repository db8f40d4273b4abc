/*
 * Runs a two-stage timeout watchdog for home-page moves and clicks on its own looper thread.
 * onMove and onClick arm a message tagged with the event id that fires after the event's timeout,
 * and onFinish with the same id removes it. If the message fires first, a trace and the main
 * thread's stack are dumped. The not-response result then goes to the result handler once the rest
 * of the delay up to DELAY_EXCLUDE_ANR has passed.
 */
package com.android.launcher.monitor.event

import android.os.Looper
import android.os.Message
import android.os.Trace

import com.android.common.debug.LocalJankUtils
import com.android.launcher.monitor.event.data.Event
import com.android.launcher.monitor.event.result.Result
import com.android.launcher.monitor.event.result.handler.IEventResultHandler
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusLooperExecutor

class HomePageEventMonitor : IEventMonitor {

    companion object {

        private const val TAG = "EventMonitor::HomePageEventMonitor"

        /**
         * 该时间大于 ANR 定义的 5s 超时时间， 避免监控线程和 ANR 监控线程检查产生冲突
         */
        private const val DELAY_EXCLUDE_ANR = 5000L + 100L

        private inline fun invokeAction(actionCallback: () -> Unit) {
            actionCallback.invoke()
        }

    }

    /**
     * start Timer Thread
     */
    private val timer: OplusLooperExecutor

    init {
        val looper = Executors.createAndStartNewLooper(TAG)
        timer = OplusLooperExecutor(looper)
    }

    override fun onMove(event: Event) {
        LogUtils.debug(TAG) { "onMove, event is $event" }

        executeResultHandlerWhenTimeout(
            event.id,
            event.eventReactTimeout
        ) {
            IEventResultHandler.handler.handle(Result(event.id, "Slide Not Response!", 8)) }
    }

    override fun onClick(event: Event) {
        LogUtils.debug(TAG) { "onClick, event is $event" }

        executeResultHandlerWhenTimeout(
            event.id,
            event.eventReactTimeout
        ) {
            IEventResultHandler.handler.handle(Result(event.id, "Click Not Response!", 8)) }
    }

    override fun onFinish(event: Event) {
        LogUtils.debug(TAG) { "onFinish event state, event is $event" }

        timer.handler.removeMessages(event.id)
    }

    private fun executeResultHandlerWhenTimeout(
        eventId: Int,
        eventReactTimeout: Long,
        executeBlock: () -> Unit
    ) {
        // Clearing first means a repeated event with the same id restarts its timer instead of
        // queueing a second one.
        timer.handler.removeMessages(eventId)
        timer.handler.sendMessageDelayed(Message.obtain(timer.handler) {
            LogUtils.e(
                TAG,
                "event:$eventId's message execute timeout, so execute result handler delay!"
            )

            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "executeResultHandler")
            // Example: with a 1000 ms timeout the result runs 4100 ms later, 5100 ms after arming;
            // a timeout above 5100 ms gives a negative delay, which Handler treats as zero.
            timer.handler.postDelayed({
                invokeAction(executeBlock)
            }, DELAY_EXCLUDE_ANR - eventReactTimeout)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)

            printNecessaryLogs()
        }.apply { what = eventId }, eventReactTimeout)
    }

    private fun printNecessaryLogs() {
        LocalJankUtils.dumpTrace()
        // This runs on the timer thread, so it takes a snapshot of the main thread while that
        // thread may still be busy.
        val mainThread = Looper.getMainLooper().thread
        val stackTrace = mainThread.stackTrace

        LogUtils.e(TAG, "mainThread stackTrace is ")
        for (i in stackTrace.indices) {
            LogUtils.e(TAG, "\tat ${stackTrace[i]}")
        }
    }

}
