/*
 * Log levels as ascending integers from ALL to NONE, with a one-letter tag for each printable
 * level.
 */
package com.oplus.garsatia.log.common

object OLogLevel {
    const val ALL = 1
    const val VERBOSE = 2
    const val DEBUG = 3
    const val INFO = 4
    const val WARNING = 5
    const val ERROR = 6
    const val NONE = 7

    /**
     * ALL, NONE and unknown values get an empty tag.
     */
    fun getShortLevelName(logLevel: Int): String {
        return when (logLevel) {
            VERBOSE -> "V"
            DEBUG -> "D"
            INFO -> "I"
            WARNING -> "W"
            ERROR -> "E"
            else -> ""
        }
    }
}
