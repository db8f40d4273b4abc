/*
 * Wraps an action in a systrace section whose name is prefixed with [PostEffect], but only when
 * debug logging is on.
 */
package com.oplus.posteffect.util

import android.os.Trace

const val TRACE_TAG_VIEW = Trace.TRACE_TAG_VIEW
const val TRACE_TAG_AIDL = 0x1000000L
const val TAG_POST_EFFECT = "PostEffect"

/**
 * The action still runs untraced when debugging is off or message is null; a null action does
 * nothing.
 */
fun addDebugTrace(traceTag: Long, message: String?, action: (() -> Unit)? = null) {
    if (Log.isDebug && message != null && action != null) {
        Trace.traceBegin(traceTag, "[$TAG_POST_EFFECT]$message")
        action()
        Trace.traceEnd(traceTag)
        return
    }
    action?.invoke()
}
