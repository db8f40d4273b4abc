/*
 * Keeps the 50 most recent timestamped events in memory and prints them oldest first. addLog
 * writes at nextIndex and moves it forward modulo 50, overwriting the oldest entry once the buffer
 * is full. dump reads from nextIndex, which holds the oldest slot. Both take the lock on
 * ringBuffer, so a write cannot interleave with a dump.
 */
package com.android.quickstep.util

import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 事件日志，仅保留最近 50 条，通过 dump 输出。
 */
object ZoomWindowLog {

    private const val MAX_LOGS = 50
    private val ringBuffer = arrayOfNulls<LogEntry>(MAX_LOGS)
    @Volatile
    private var nextIndex = 0

    data class LogEntry(
        val timeMillis: Long,
        val event: String,
        val detail: String?,
    )

    /** 记录一条日志，超过 50 条后自动覆盖最旧的。 */
    @JvmOverloads
    fun addLog(event: String, detail: String? = null) {
        val entry = LogEntry(
            timeMillis = System.currentTimeMillis(),
            event = event,
            detail = detail,
        )
        synchronized(ringBuffer) {
            ringBuffer[nextIndex] = entry
            // Wraps around, e.g. after slot 49 the next write goes to slot 0.
            nextIndex = (nextIndex + 1) % MAX_LOGS
        }
    }

    /** 按时间顺序输出最近 50 条日志。 */
    fun dump(prefix: String, writer: PrintWriter?) {
        writer ?: return
        // A new formatter on each call means no instance is shared between threads.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        writer.println("${prefix}ZoomWindowLog (recent $MAX_LOGS):")
        synchronized(ringBuffer) {
            for (i in 0 until MAX_LOGS) {
                // Before the buffer fills, e.g. with three entries, the loop skips the empty slots
                // 3 to 49 and then prints slots 0, 1 and 2.
                val index = (nextIndex + i) % MAX_LOGS
                val entry = ringBuffer[index] ?: continue
                val time = fmt.format(Date(entry.timeMillis))
                // An empty detail prints the same as null, with no trailing space.
                val line = if (entry.detail.isNullOrEmpty()) {
                    "$prefix  [$time] ${entry.event}"
                } else {
                    "$prefix  [$time] ${entry.event} ${entry.detail}"
                }
                writer.println(line)
            }
        }
    }
}
