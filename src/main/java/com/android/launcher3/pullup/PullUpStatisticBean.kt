/*
 * Holds a start result plus a start time and a trace id; equality and hashing use only
 * startResult, and toString serializes every field to JSON with Gson.
 */
package com.android.launcher3.pullup

import com.google.gson.Gson

import java.util.Locale
import java.util.UUID

data class PullUpStatisticBean(var startResult: Int) {

    var startTime: Long = -1L
    var traceId: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PullUpStatisticBean) return false
        return this.startResult == other.startResult
    }

    fun generateTraceId(startTime: Long): String {
        this.startTime = startTime
        // The trace id is a random UUID, a hyphen, then startTime: for example, startTime 1500
        // gives "<uuid>-1500".
        val formatStr = String.format(
                Locale.US,
                "%s-%s",
                UUID.randomUUID(),
                startTime
        )
        traceId = formatStr
        return formatStr
    }

    override fun hashCode(): Int {
        return startResult.hashCode()
    }

    override fun toString(): String = Gson().toJson(this)
}
