/*
 * Builds or logs text from strings and values in fixed orders. Every alias forwards unchanged to
 * buildMessage or log, so each group gives identical output. log appends to the caller's builder
 * in place before writing it as a debug log.
 */
package com.android.common.config

/**
 * Builds log messages of three texts with two values between them.
 */
object AnimDebugLogger {
    /**
     * Example: s1 "a=", v1 1, s2 " b=", v2 2 and s3 ";" give "a=1 b=2;"; null pieces append as
     * "null".
     */
    @JvmStatic fun buildMessage(s1: String?, s2: String?, s3: String?, v1: Any?, v2: Any?): StringBuilder =
        StringBuilder().append(s1).append(v1).append(s2).append(v2).append(s3)
    @JvmStatic fun build(s1: String?, s2: String?, s3: String?, v1: Any?, v2: Any?): StringBuilder =
        buildMessage(s1, s2, s3, v1, v2)
    @JvmStatic fun buildVisibilityLog(s1: String?, s2: String?, s3: String?, v1: Any?, v2: Any?): StringBuilder =
        buildMessage(s1, s2, s3, v1, v2)

    /** Debug-logs [sb] followed by "v1 s v2" under [tag]. */
    @JvmStatic fun log(sb: StringBuilder, v1: Any?, s: String?, v2: Any?, tag: String?) {
        // The caller's builder keeps the appended text after this call.
        com.oplus.basecommon.log.LogUtils.d(tag, sb.append(v1).append(s).append(v2).toString())
    }
    @JvmStatic fun b(sb: StringBuilder, v1: Any?, s: String?, v2: Any?, tag: String?) = log(sb, v1, s, v2, tag)
    @JvmStatic fun appendAndLog(sb: StringBuilder, v1: Any?, s: String?, v2: Any?, tag: String?) = log(sb, v1, s, v2, tag)
    @JvmStatic fun appendFlagsAndLog(sb: StringBuilder, v1: Any?, s: String?, v2: Any?, tag: String?) = log(sb, v1, s, v2, tag)
    @JvmStatic fun logBooleanChange(sb: StringBuilder, v1: Any?, s: String?, v2: Any?, tag: String?) = log(sb, v1, s, v2, tag)
    @JvmStatic fun logCreateGestureState(sb: StringBuilder, v1: Any?, s: String?, v2: Any?, tag: String?) = log(sb, v1, s, v2, tag)

    /** Debug-logs "s1 v1 s2 v2" under [tag]. */
    @JvmStatic fun logFlags(s1: String?, v1: Any?, s2: String?, v2: Any?, tag: String?) {
        // Unlike log, this starts from an empty builder, so no state of the caller changes.
        com.oplus.basecommon.log.LogUtils.d(tag, StringBuilder().append(s1).append(v1).append(s2).append(v2).toString())
    }
}
