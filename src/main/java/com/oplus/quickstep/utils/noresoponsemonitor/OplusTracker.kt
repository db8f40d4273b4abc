/*
 * Detects operations that fail to finish in time. When an event begins it arms a delayed message
 * on a lazily created handler, and when the event ends it cancels that message. If the end does
 * not arrive within the timeout (3000 ms by default), the callback writes the event's ids and the
 * current time to OplusFrameworkStatsLog. Synchronous events use the integer id as the message
 * token, while async ones add a caller cookie so several instances of one type can be pending at
 * once. Every public call first checks NoresponFeatureHelper's enable flag.
 */
package com.oplus.quickstep.utils.noresoponsemonitor

import android.os.Handler

import com.oplus.basecommon.log.LogUtils
import com.oplus.dispatch.OCDHandler
import com.oplus.ocenter.util.OplusFrameworkStatsLog

/**
 * 事件跟踪类
 */
object OplusTracker {

    private const val TAG = "OplusTracker"
    private val mResponseMonitor: Handler by lazy {
        OCDHandler("EventTrackerThread")
    }

    /**
     * E.g. type 101002 with cookie 7 yields "101002-7". Each call builds a new String, so removal
     * must match by equals, which is what removeCallbacksAndEqualMessages does.
     */
    private fun makeToken(type: EventType, cookie: Int): Any = type.eventID.toString() + "-" + cookie

    private fun trackBeginLog(type: EventType){

        OplusFrameworkStatsLog.write(type.eventID, type.obusType.appId,
            type.obusType.logTag, type.obusType.eventID,System.currentTimeMillis())
    }

    private fun asyncTrackBeginLog(type: EventType){

        OplusFrameworkStatsLog.write(type.eventID, type.obusType.appId,
            type.obusType.logTag, type.obusType.eventID,System.currentTimeMillis())
    }


    private fun trackLog(type: EventType, data: String) {
        LogUtils.i(TAG, type.desc, data)
    }

    private fun trackLog(
        type: EventType,
        cookie: Int,
        data: String,
    ) {
        if (!NoresponFeatureHelper.getInstance().getNoresponDetectEnable()) {
            return
        }
        LogUtils.i(TAG,type.desc + "@" + cookie, data)
    }

    /**
     * 异步事件跟踪开始
     * @param cookie message标识
     * @param timeout 超时时间
     */
    fun asyncTrackBegin(type: EventType, cookie: Int, timeout: Long = 3000) {
        if (!NoresponFeatureHelper.getInstance().getNoresponDetectEnable()) {
            return
        }
        val token = makeToken(type, cookie)
        // Cancelling first makes a repeated begin restart the timeout instead of leaving two
        // pending reports.
        mResponseMonitor.removeCallbacksAndEqualMessages(token)
        mResponseMonitor.postDelayed(
            { asyncTrackBeginLog(type) },
            token,
            timeout
        )
    }

    /**
     * 异步事件跟踪结束
     * @param cookie message标识
     */
    fun asyncTrackEnd(type: EventType, cookie: Int) {
        if (!NoresponFeatureHelper.getInstance().getNoresponDetectEnable()) {
            return
        }
        val token = makeToken(type, cookie)
        mResponseMonitor.removeCallbacksAndEqualMessages(token)
    }

    /**
     * 事件跟踪开始
     * @param timeout 超时时间
     */
    fun trackBegin(type: EventType, timeout: Long = 3000) {
        /* 点击图标启动应用事件不在此跟踪 */
        if (type == EventType.NORESOPONSE_CLICK_ICON_TO_START_APP) {
            // Both begin and end return here for the click-icon type, so it is never armed through
            // these two methods.
            return
        }
        if (!NoresponFeatureHelper.getInstance().getNoresponDetectEnable()) {
            return
        }
        // The Int id is boxed as the token, and matching by equals lets trackEnd cancel it with a
        // freshly boxed value.
        mResponseMonitor.removeCallbacksAndEqualMessages(type.eventID)
        mResponseMonitor.postDelayed(
            { trackBeginLog(type) },
            type.eventID,
            timeout
        )
    }

    /**
     * 事件跟踪结束
     */
    fun trackEnd(type: EventType, data: String) {
        /* 点击图标启动应用事件不在此跟踪 */
        if (type == EventType.NORESOPONSE_CLICK_ICON_TO_START_APP) {
            return
        }
        if (!NoresponFeatureHelper.getInstance().getNoresponDetectEnable()) {
            return
        }
        // Logs the data before cancelling, whether or not the timeout already fired.
        trackLog(type, data)
        trackEnd(type)
    }

    /**
     *
     * @param cookie message标识
     * @param data 需要打印的日志
     */
    fun asyncTrackEnd(type: EventType, cookie: Int, data: String) {
        if (!NoresponFeatureHelper.getInstance().getNoresponDetectEnable()) {
            return
        }
        trackLog(type, cookie, data)
        asyncTrackEnd(type,cookie)
    }

    /**
     * 事件跟踪结束
     */
    fun trackEnd(type: EventType) {
        if (!NoresponFeatureHelper.getInstance().getNoresponDetectEnable()) {
            return
        }
        mResponseMonitor.removeCallbacksAndEqualMessages(type.eventID)
    }
}
