/*
 * Stream helpers: closeSilently accepts null and swallows any exception from close, and
 * toByteArray reads the input to its end without closing it.
 */
package com.oplus.basecommon.util

import java.io.ByteArrayOutputStream
import java.io.InputStream

object IOUtils {

    @JvmStatic
    fun closeSilently(c: AutoCloseable?) {
        try {
            c?.close()
        } catch (ignored: Exception) {
        }
    }

    @JvmStatic
    fun toByteArray(input: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        input.copyTo(out)
        return out.toByteArray()
    }
}
