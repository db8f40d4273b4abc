/*
 * Joins two labelled values into one log line; the second value is the last argument and comes
 * last, and a null value prints as null.
 */
package com.android.launcher.batchdrag

/**
 * Builds the batch drag log lines: the first label, the first value, the second label, the
 * second value.
 */
object BatchDragLogFormat {

    @JvmStatic
    fun buildMessage(first: Any?, firstLabel: String, secondLabel: String, second: Any?): String {
        return firstLabel + first + secondLabel + second
    }
}
