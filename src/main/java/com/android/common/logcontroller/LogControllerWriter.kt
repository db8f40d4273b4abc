/*
 * Writes one boolean under a module and a tag through the two-tag LogUtils.d; every other entry
 * point forwards to write unchanged. All parameters are non-null Kotlin types, so a null from Java
 * fails before logging.
 */
package com.android.common.logcontroller

import com.oplus.basecommon.log.LogUtils

/**
 * Writes a label and a value to the log of a module, under the caller's tag.
 */
object LogControllerWriter {
    @JvmStatic
    fun write(label: String, module: String, tag: String, value: Boolean) {
        // Booleans join as "true" or "false": write("enabled=", M, T, true) logs "enabled=true"
        // under module M and tag T.
        LogUtils.d(module, tag, label + value)
    }

    @JvmStatic
    fun logBoolean(label: String, module: String, tag: String, value: Boolean) {
        write(label, module, tag, value)
    }

    // The other names its callers write the same record under.
    @JvmStatic
    fun log(label: String, module: String, tag: String, value: Boolean) = write(label, module, tag, value)

    @JvmStatic
    fun logFlag(label: String, module: String, tag: String, value: Boolean) = write(label, module, tag, value)

    @JvmStatic
    fun writeLog(label: String, module: String, tag: String, value: Boolean) = write(label, module, tag, value)

    @JvmStatic
    fun writeStateLog(label: String, module: String, tag: String, value: Boolean) = write(label, module, tag, value)

    @JvmStatic
    fun a(label: String, module: String, tag: String, value: Boolean) = write(label, module, tag, value)
}
