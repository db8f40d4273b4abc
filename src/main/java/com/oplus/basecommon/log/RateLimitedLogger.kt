/*
 * Throttles debug output per key: logDebug writes through Log.d only when a second has passed
 * since that key's last write, with the times kept in a shared concurrent map.
 */
package com.oplus.basecommon.log

import android.util.Log

import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * Logs a debug message at most once per second for each key
 **/
class RateLimitedLogger {
    private val lastLogTimeMap = ConcurrentHashMap<String, Long>()

    fun logDebug(key: String, tag: String, message: String) {
        val currentTime = System.currentTimeMillis()
        val lastLogTime = lastLogTimeMap[key]

        // With the last write at 5000 ms, a call at 5600 is skipped and one at 6000 logs; abs also
        // lets a backwards clock change log.
        if (null == lastLogTime || abs(currentTime - lastLogTime) >= TIME_LIMIT_MS) {
            Log.d(tag, message)
            lastLogTimeMap[key] = currentTime
        }
    }

    companion object {
        private const val TIME_LIMIT_MS = 1000L
        val INSTANCE: RateLimitedLogger by lazy { RateLimitedLogger() }
    }
}
