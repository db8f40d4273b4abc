/*
 * Forwards injected touch and key events to SystemUiProxy and keeps copies of the motion events
 * forwarded since the last injected DOWN. A call with a non-null down clears that record and
 * stamps firstInjectTime, and later calls append to it. checkAndInjectMotionEvent then forwards
 * real UP and pointer events that happened before that first injection. It uses the record to skip
 * events already sent, and a CANCEL ends the session.
 */
package com.oplus.quickstep.utils

import android.annotation.SuppressLint
import android.os.Debug
import android.os.SystemClock
import android.view.MotionEvent
import com.android.common.LauncherApplication
import com.android.quickstep.SystemUiProxy
import com.oplus.basecommon.log.LogUtils

@SuppressLint("NewApi")
object OplusInputInjectorUtils {

    private const val TAG = "OplusInputInjectorUtils"
    /**
     * Copies made with MotionEvent.obtain of each event forwarded in the current session; after a
     * call with a non-null down, that down's copy is the first entry.
     */
    private val motionEventInjectRecord = ArrayList<MotionEvent>()
    /**
     * Uptime in milliseconds of the latest injection that carried a DOWN; -1 means no session, and
     * then checkAndInjectMotionEvent does nothing.
     */
    private var firstInjectTime: Long = -1
    private const val CALLER_DEPTH = 5

    /**无效事件 downtime 暂定记录第一个
     * */
    var mInvalidDownTime: Long = 0L

    /**
     * Re-sends a real UP, POINTER_DOWN or POINTER_UP that occurred at or before the session's
     * first injection and has not been forwarded yet; other actions are ignored.
     */
    @JvmStatic
    fun checkAndInjectMotionEvent(keyMotionEvent: MotionEvent) {
        if (firstInjectTime == -1L) {
            return
        }
        // CANCEL ends the session, so nothing more passes here until the next injected DOWN.
        if (keyMotionEvent.actionMasked == MotionEvent.ACTION_CANCEL) {
            resetInjectRecord()
            return
        }
        if (keyMotionEvent.actionMasked != MotionEvent.ACTION_UP
            && keyMotionEvent.actionMasked != MotionEvent.ACTION_POINTER_DOWN
            && keyMotionEvent.actionMasked != MotionEvent.ACTION_POINTER_UP
        ) {
            return
        }
        // 只处理首次注入之前发生的事件
        val isEventOccurBeforeFirstInject = keyMotionEvent.eventTime <= firstInjectTime
        // Example: with the session stamped at 1000 ms, an UP with eventTime 990 passes this check
        // and one at 1010 is dropped.
        if (!isEventOccurBeforeFirstInject ||
            hasRecord(keyMotionEvent) ||
            noNeedInjectUp(keyMotionEvent)
        ) {
            return
        }

        // Both paths pass a null down, so the session survives and the event is added to the
        // record, which makes hasRecord reject it on a second pass.
        if (keyMotionEvent.actionMasked == MotionEvent.ACTION_UP) {
            notifyInjectEvent(null, keyMotionEvent)
        } else {
            val list = arrayListOf(keyMotionEvent)
            notifyInjectAllEvent(null, null, list)
        }
    }

    /**
     * Events count as the same when eventTime, masked action and id all match.
     */
    @JvmStatic
    private fun hasRecord(ev: MotionEvent): Boolean {
        for (event in motionEventInjectRecord) {
            if (event.eventTime == ev.eventTime &&
                event.actionMasked == ev.actionMasked &&
                event.id == ev.id
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Only UPs are refused here. Example: the record starts with a DOWN whose downTime is 950, so
     * an UP with downTime 900 belongs to an earlier gesture and is skipped. An UP whose downTime
     * equals mInvalidDownTime is skipped as well.
     */
    @JvmStatic
    private fun noNeedInjectUp(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_UP) {
            val firstMotionEvent = motionEventInjectRecord.firstOrNull()
            // case 1: firstMotionEvent是ACTION_DOWN，且ev的downTime小于firstMotionEvent的downTime，则不注入
            if (firstMotionEvent?.actionMasked == MotionEvent.ACTION_DOWN &&
                ev.downTime < firstMotionEvent.downTime
            ) {
                return true
            }
            // case 2:  当前ev在无效事件集合中
            if (mInvalidDownTime == ev.downTime) {
                return true
            }
        }
        return false
    }

    /**
     * If down, up or any list entry is a simulated event, nothing is recorded or forwarded.
     * Otherwise copies of down, up and the non-null entries are appended, and the original objects
     * go to SystemUiProxy.
     */
    @JvmStatic
    fun notifyInjectAllEvent(down: MotionEvent?, up: MotionEvent?, events: MutableList<MotionEvent>?) {
        LogUtils.d(TAG, "notifyInjectAllEvent: down = $down, up = $up")
        // 当遇到模拟事件请直接不注入
        if (OplusSimulateEventUtil.isSimulateEvent(down) || OplusSimulateEventUtil.isSimulateEvent(up)) {
            LogUtils.i(TAG, "notifyInjectAllEvent, don't inject simulate event")
            return
        }

        // events 中存在模拟事件时同样不注入
        if (!events.isNullOrEmpty()) {
            for (event in events) {
                if (OplusSimulateEventUtil.isSimulateEvent(event)) {
                    LogUtils.i(TAG, "notifyInjectAllEvent, don't inject simulate event in events list")
                    return
                }
            }
        }

        // Resetting before the stamp and the copy makes the new DOWN the first record entry and
        // drops the previous session's events from hasRecord matching.
        if (down != null) {
            resetInjectRecord()
            firstInjectTime = SystemClock.uptimeMillis()
            // save down event
            motionEventInjectRecord.add(MotionEvent.obtain(down))
        }

        if (up != null) {
            motionEventInjectRecord.add(MotionEvent.obtain(up))
        }

        // save other events
        events?.filter { it != null }?.forEach { event ->
            motionEventInjectRecord.add(
                MotionEvent.obtain(event!!)
            )
        }
        val instance = SystemUiProxy.INSTANCE.get(LauncherApplication.getAppContext())
        instance.notifyInjectAllEvent(down, up, events)
    }

    /**
     * Uses the same session and record handling as notifyInjectAllEvent, but for a single down/up
     * pair; with debug logging on it also logs CALLER_DEPTH caller frames.
     */
    @JvmStatic
    fun notifyInjectEvent(down: MotionEvent?, up: MotionEvent?) {
        if (LogUtils.isLoggableDebug()) {
            val callers = Debug.getCallers(CALLER_DEPTH)

            LogUtils.d(TAG, "notifyInjectEvent: down = $down, up = $up ,callers = $callers ")
        }
        // 当遇到模拟事件请直接不注入
        if (OplusSimulateEventUtil.isSimulateEvent(down) || OplusSimulateEventUtil.isSimulateEvent(up)) {
            LogUtils.i(TAG, "notifyInjectEvent, don't inject simulate event")
            return
        }

        if (down != null) {
            resetInjectRecord()
            firstInjectTime = SystemClock.uptimeMillis()
            // save down event
            motionEventInjectRecord.add(MotionEvent.obtain(down))
        }

        if (up != null) {
            motionEventInjectRecord.add(MotionEvent.obtain(up))
        }

        val instance = SystemUiProxy.INSTANCE.get(LauncherApplication.getAppContext())
        instance.notifyInjectEvent(down, up)
    }

    /**
     * Key events are only forwarded and never affect the session or the record.
     */
    @JvmStatic
    fun notifyInjectKeyEvent(keycode: Int) {
        LogUtils.d(TAG, "notifyInjectKeyEvent keycode = $keycode")
        val instance = SystemUiProxy.INSTANCE.get(LauncherApplication.getAppContext())
        instance.notifyKeyEvent(keycode)
    }

    @JvmStatic
    private fun resetInjectRecord() {
        motionEventInjectRecord.clear()
        firstInjectTime = -1
    }
}
