package com.android.common.config

/**
 * Builds log messages of three texts with two values between them.
 */
object AnimDebugLogger {
    @JvmStatic fun buildMessage(s1: String?, s2: String?, s3: String?, v1: Any?, v2: Any?): StringBuilder =
        StringBuilder().append(s1).append(v1).append(s2).append(v2).append(s3)
}
