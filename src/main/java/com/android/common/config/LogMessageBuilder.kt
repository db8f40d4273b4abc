/*
 * Holds three groups of aliases, each forwarding to one core: a five-piece build that returns a
 * fresh StringBuilder and logs nothing, a four-argument build that does log under module and
 * caller tags, and a value-first debug log. The two builds differ only by arity, yet one returns
 * and the other logs.
 */
package com.android.common.config

import com.oplus.basecommon.log.LogUtils

/**
 * Builds log messages from alternating text and values, and debug logs of a message and a value.
 */
object LogMessageBuilder {
    /**
     * Starts from an empty builder, so a null s1 appends "null" instead of failing; build("w=", 3,
     * " h=", 4, ";") holds "w=3 h=4;".
     */
    @JvmStatic fun build(s1: String?, v1: Any?, s2: String?, v2: Any?, s3: String?): StringBuilder =
        StringBuilder().append(s1).append(v1).append(s2).append(v2).append(s3)
    @JvmStatic fun buildMessage(s1: String?, v1: Any?, s2: String?, v2: Any?, s3: String?) = build(s1, v1, s2, v2, s3)
    @JvmStatic fun create(s1: String?, v1: Any?, s2: String?, v2: Any?, s3: String?) = build(s1, v1, s2, v2, s3)
    @JvmStatic fun newBuilder(s1: String?, v1: Any?, s2: String?, v2: Any?, s3: String?) = build(s1, v1, s2, v2, s3)
    @JvmStatic fun appendFlags(s1: String?, v1: Any?, s2: String?, v2: Any?, s3: String?) = build(s1, v1, s2, v2, s3)
    @JvmStatic fun a(s1: String?, v1: Any?, s2: String?, v2: Any?, s3: String?) = build(s1, v1, s2, v2, s3)

    @JvmStatic fun build(msg: Any?, value: Any?, moduleTag: String?, tag: String?) =
        LogUtils.d(moduleTag, tag, msg.toString() + value)
    @JvmStatic fun appendAndLog(msg: Any?, value: Any?, moduleTag: String?, tag: String?) = build(msg, value, moduleTag, tag)
    @JvmStatic fun log(msg: Any?, value: Any?, moduleTag: String?, tag: String?) = build(msg, value, moduleTag, tag)
    @JvmStatic fun logDebugWithFlag(msg: Any?, value: Any?, moduleTag: String?, tag: String?) = build(msg, value, moduleTag, tag)

    /**
     * Value comes first in the parameters but last in the line: logValue(7, "n=", T) writes "n=7".
     */
    @JvmStatic fun logValue(value: Any?, msg: String?, tag: String?) = LogUtils.d(tag, msg + value)
    @JvmStatic fun b(value: Any?, msg: String?, tag: String?) = logValue(value, msg, tag)
    @JvmStatic fun debugWithValue(value: Any?, msg: String?, tag: String?) = logValue(value, msg, tag)
    @JvmStatic fun logTagged(value: Any?, msg: String?, tag: String?) = logValue(value, msg, tag)
}
