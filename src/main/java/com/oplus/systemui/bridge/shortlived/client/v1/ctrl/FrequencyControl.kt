/*
 * Limits how often each protocol method may run, using per-method settings from
 * ClientBusinessConfig: a minimum gap in minutes between calls, and a cap on calls within a window
 * of freqHour hours. checkAndExecute keeps one Record per method in a concurrent map and locks on
 * it. Under that lock it runs checkInterval, then checkFrequency, then the block, and commits the
 * call time and count only when commitRecordIf accepts the result. A rejection is a
 * FrequencyControlException, which is logged and then either rethrown or turned into a null
 * result.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.ctrl

import com.oplus.systemui.bridge.shortlived.client.v1.exception.FrequencyControlException
import com.oplus.systemui.connection.protocol.business.v1.BusinessProtocolV1
import com.oplus.systemui.connection.protocol.business.v1.Frequency
import com.oplus.systemui.log.SystemUiClientLog
import java.util.concurrent.ConcurrentHashMap

object FrequencyControl {

    private const val TAG = "launcher_sa_client.FrequencyControl"

    private const val MINUTE_TO_MILLIS = 60 * 1000L
    private const val HOUR_TO_MILLIS = 60 * 60 * 1000L // 1小时对应的毫秒数

    /**
     * One Record per method; an entry is dropped when its method loses its frequency config, so
     * limits start fresh if config returns.
     */
    private val methodRecord = ConcurrentHashMap<BusinessProtocolV1.Method, Record>()

    /**
     * Runs block only when both limits allow it; the default commitRecordIf counts every call that
     * completes.
     */
    fun <T> checkAndExecute(
        method: BusinessProtocolV1.Method,
        throwFreqException: Boolean = false,
        commitRecordIf: T.() -> Boolean = { true },
        block: () -> T
    ): T {
        val frequency = ClientBusinessConfig.config?.methodFrequency?.get(method)
        if (frequency == null) {
            // 未配置限频信息，不再追踪该方法的调用记录
            methodRecord.remove(method)
            return block()
        }
        // ConcurrentMap.getOrPut keeps the first stored Record, so concurrent callers all lock the
        // same instance.
        val record = methodRecord.getOrPut(method) { Record(0, 0, 0) }
        // Check, run and commit happen under one lock, so calls to the same method run one at a
        // time and cannot both pass a limit.
        synchronized(record) {
            try {
                return checkAndExecuteWithRecord(
                    frequency,
                    record,
                    commitRecordIf,
                    block,
                ) {
                    val currentTime = System.currentTimeMillis()
                    // 产生一次调用，提交调用时间
                    if (frequency.interval > 0) {
                        // With no interval, lastCallTime is reset to 0, so a later interval limit
                        // starts with no pending wait.
                        record.lastCallTime = currentTime
                    } else {
                        record.lastCallTime = 0
                    }
                    // 产生一次调用，更新调用次数相关的值
                    if (frequency.freqHour > 0) {
                        // 频率控制在几个小时范围内调用的次数不能超过某值。
                        val period = frequency.freqHour * HOUR_TO_MILLIS // 频控周期
                        // Example: freqHour=2 gives period 7,200,000; with freqTimestamp=1,000,000
                        // a call at 5,000,000 increments times, while one at 9,000,000 opens a new
                        // window with times=1.
                        if (currentTime in record.freqTimestamp..<(record.freqTimestamp + period)) {
                            // 处于频控周期内，调用次数加1
                            record.times++
                        } else {
                            // 不处于频控周期内，开始一个新频控周期，并将调用次数设为1
                            record.freqTimestamp = currentTime
                            record.times = 1
                        }
                    } else {
                        record.freqTimestamp = 0
                        record.times = 0
                    }
                }
            } catch (e: FrequencyControlException) {
                val reason = e.message
                // Only FrequencyControlException is caught here; exceptions thrown by block pass
                // straight to the caller.
                SystemUiClientLog.d(TAG, "checkAndExecute.reject method=$method, reason=$reason")
                if (throwFreqException) {
                    // 上抛限频异常
                    throw e
                }
            }
            // 被限频拒绝且不上抛时，不执行调用，返回 null
            @Suppress("UNCHECKED_CAST")
            return null as T
        }
    }

    /**
     * Both checks run before block, so a rejected call never executes; if block throws, the record
     * is left unchanged.
     */
    private fun <T> checkAndExecuteWithRecord(
        config: Frequency,
        record: Record,
        commitRecordIf: T.() -> Boolean,
        block: () -> T,
        updateRecord: (Record) -> Unit,
    ): T {
        // 检查间隔控制是否允许调用
        checkInterval(config, record)

        // 检查频次控制是否允许调用
        checkFrequency(config, record)

        // 执行调用
        val result = block()

        // 根据提交条件，更新调用历史相关的值
        if (commitRecordIf(result)) {
            updateRecord(record)
        }

        return result
    }

    private fun checkInterval(config: Frequency, record: Record) {
        // 时间间隔，某个方法两次被调用之间需要相隔的最小时间，单位为分钟。0：无间隔时间。
        val mills = intervalMillisMinutes(config.interval)
        if (mills <= 0) {
            // 未配置/无间隔限制，无需进行间隔检查
            return
        }

        val currentTime = System.currentTimeMillis()
        val lastCall = record.lastCallTime
        // If the clock is earlier than lastCall, the check is skipped. Example: interval=5 gives
        // 300,000 ms, and last=1,000,000 with now=1,200,000 is rejected.
        if (currentTime >= lastCall && currentTime - lastCall < mills) {
            // 距上一次调用不满足间隔控制的要求，不允许再次调用。
            val interval = config.interval
            val elapsedMills = currentTime - lastCall

            val message =
                buildString {
                    append("Reject by interval control")
                    append(",lastCallTime:")
                    append(lastCall)
                    append(",intervalMinutes:")
                    append(interval)
                    append(",intervalMs:")
                    append(mills)
                    append(",elapsedMs:")
                    append(elapsedMills)
                }
            throw FrequencyControlException(message)
        }
    }

    private fun intervalMillisMinutes(intervalMinutes: Long): Long {
        // A zero or negative interval maps to 0, which checkInterval treats as no limit.
        if (intervalMinutes <= 0) return 0
        // Clamping before multiplying keeps the minutes-to-millis product within Long range.
        return intervalMinutes.coerceAtMost(Long.MAX_VALUE / MINUTE_TO_MILLIS) * MINUTE_TO_MILLIS
    }

    private fun checkFrequency(config: Frequency, record: Record) {
        // 频率控制，频率控制在几个小时范围内调用的次数不能超过某值。0：无次数限制。
        val freqHour = config.freqHour
        // 频率次数，单位时间内被调用的最大次数。
        val freqTimes = config.freqTimes
        if (freqHour > 0) {
            // A window with no allowed count rejects every call.
            if (freqTimes <= 0) {
                throw FrequencyControlException("Reject by frequency control,freqHour:$freqHour,freqTimes:$freqTimes")
            }
            val period = freqHour * HOUR_TO_MILLIS // 频控周期
            val currentTimestamp = System.currentTimeMillis()
            val freqTimestamp: Long = record.freqTimestamp
            val times = record.times
            // A fresh Record has freqTimestamp 0, so the current time lies outside its window and
            // the call passes.
            if (currentTimestamp in (freqTimestamp)..<(freqTimestamp + period)
                && times >= freqTimes
            ) {
                // 当前时间位于频控周期内，且调用次数达到限制值，拒绝此次调用
                throw FrequencyControlException("Reject by frequency control,freqTimes:$freqTimes,times:$times")
            }
        }
    }

    /**
     * Fields are mutable and are read and written only while checkAndExecute holds this instance's
     * lock.
     */
    data class Record(
        var lastCallTime: Long,
        var freqTimestamp: Long,
        var times: Int,
    )
}
