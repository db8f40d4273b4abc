package com.oplus.basecommon.util

/**
 * 数据单位，用于生成KB MB GB 单位的数值
 */
object DataUnit {
    const val UNIT_KB = 1024L
    const val UNIT_MB = 1024L * 1024L
    const val UNIT_GB = 1024L * 1024L * 1024L

    val Int.kb: Long
        get() = this * UNIT_KB

    val Int.mb: Long
        get() = this * UNIT_MB

    val Int.gb: Long
        get() = this * UNIT_GB

    // The getter form Kotlin callers use; another JVM name, as Int.mb's getter is getMb(int).
    @JvmName("mbOf")
    fun getMb(value: Int): Long = value.mb
}
