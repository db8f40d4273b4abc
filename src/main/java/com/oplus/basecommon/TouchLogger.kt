/*
 * Formats touch-event log text by appending the readable action name. Move events go through the
 * rate-limited logger and other actions go straight to Log.d; warnings always use Log.w. A lazily
 * created shared instance is exposed through the companion.
 */
package com.oplus.basecommon

import android.util.Log
import android.view.MotionEvent
import com.oplus.basecommon.log.RateLimitedLogger

/**
 * 触摸事件打印日志封装
 */
class TouchLogger {

    /**
     * 打印debug日志
     *
     * @param eventAction MotionEvent.ACTION_MOVE （2） 使用限频的 RateLimitedLogger 打印，其他使用Log.d打印
     */
    fun debug(
        eventAction: Int,
        tag: String,
        message: String
    ) {
        val text = "$message, action: ${MotionEvent.actionToString(eventAction)}"

        if (eventAction == MotionEvent.ACTION_MOVE) {
            // The key joins the tag and the numeric action, e.g. tag "Foo" gives "Foo2", so move
            // logs are throttled separately for each tag.
            RateLimitedLogger.INSTANCE.logDebug(tag + eventAction, tag, text)
        } else {
            Log.d(tag, text)
        }
    }

    /**
     * 打印warning日志
     *
     * @param eventAction 为空时 action 打印为 null
     */
    fun warn(
        eventAction: Int?,
        tag: String,
        message: String
    ) {
        // A null action prints as "null" through the string template, e.g. "msg, action: null".
        val text = message + ", action: ${eventAction?.let { MotionEvent.actionToString(it) }}"
        Log.w(tag, text)
    }

    companion object {
        val INSTANCE: TouchLogger by lazy {
            TouchLogger()
        }
    }
}
