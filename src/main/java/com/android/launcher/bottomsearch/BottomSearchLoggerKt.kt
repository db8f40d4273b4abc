/*
 * Adds logging helpers to any BottomSearchLogger, always tagged with its unified tag. The info and
 * debug helpers build their message only when that level is loggable, so costly strings are
 * skipped when logging is off. Warning, error and FileLog helpers always build and write. JvmName
 * lets Java call these as static methods of BottomSearchLoggerKt.
 */
@file:JvmName("BottomSearchLoggerKt")

package com.android.launcher.bottomsearch

import com.android.launcher3.logging.FileLog
import com.oplus.basecommon.log.LogUtils

const val MODULE = "BottomSearch"

fun BottomSearchLogger.logI(block: () -> String) {
    if (LogUtils.isLoggableInfo()) {
        LogUtils.i(getUnifiedTag(), block())
    }
}

/**
 * Writes at info level but only runs when debug logging is loggable; the lambda fills a fresh
 * StringBuilder whose text becomes the message.
 */
fun BottomSearchLogger.logI2(block: StringBuilder.() -> Any) {
    if (LogUtils.isLoggableDebug()) {
        val sb = StringBuilder()
        sb.block()
        LogUtils.i(getUnifiedTag(), sb.toString())
    }
}

fun BottomSearchLogger.logD(block: () -> String) {
    if (LogUtils.isLoggableDebug()) {
        LogUtils.d(getUnifiedTag(), block())
    }
}

fun BottomSearchLogger.logD2(block: StringBuilder.() -> Any) {
    if (LogUtils.isLoggableDebug()) {
        val sb = StringBuilder()
        sb.block()
        LogUtils.d(getUnifiedTag(), sb.toString())
    }
}

fun BottomSearchLogger.logW(block: () -> String) {
    // Not gated by any level check, so the lambda always runs.
    LogUtils.w(getUnifiedTag(), block())
}

fun BottomSearchLogger.logE(block: () -> String) {
    // The null Throwable is cast so the call resolves to the overload that takes a throwable.
    LogUtils.e(getUnifiedTag(), block(), null as Throwable?)
}

/**FileLog，需要结合日志工具统一管理
 */
fun BottomSearchLogger.fileLogI(block: () -> String) {
    FileLog.i(getUnifiedTag(), block())
}

/**
 * This overload differs from the one above only in the lambda's receiver, so a lambda that appends
 * to a StringBuilder picks this one.
 */
fun BottomSearchLogger.fileLogI(block: StringBuilder.() -> Any) {
    val sb = StringBuilder()
    sb.block()
    FileLog.i(getUnifiedTag(), sb.toString())
}

fun BottomSearchLogger.fileLogD(block: () -> String) {
    FileLog.d(getUnifiedTag(), block())
}

fun BottomSearchLogger.fileLogD2(block: StringBuilder.() -> Any) {
    val sb = StringBuilder()
    sb.block()
    FileLog.d(getUnifiedTag(), sb.toString())
}
