/*
 * Turns on caching in CacheUtils and PackageCacheUtils for a short window, then turns it off again
 * after a delay posted on the main thread.
 */
package com.android.common.util

import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.util.PackageCacheUtils

object TemporaryCacheHelper {

    private const val TAG: String = "TemporaryCacheHelper"
    /**
     * Delay in milliseconds before the posted stop runs.
     */
    private const val DEFAULT_DELAY: Long = 8000

    /**
     * Guards both methods, so repeated starts do nothing and stop acts only once.
     */
    private var cacheStarted = false

    private val stopCache: Runnable = StopCacheRunnable()

    private class StopCacheRunnable : Runnable {
        override fun run() {
            stopTemporaryCache()
        }
    }

    fun startTemporaryCache() {
        LogUtils.d(TAG, "startTemporaryCache $cacheStarted")
        // A start while already active neither resets the cache nor moves the timer, so the window
        // ends 8000 ms after the first start, or earlier if stopTemporaryCache is called directly.
        if (!cacheStarted) {
            cacheStarted = true
            CacheUtils.setSupportCache(true)
            CacheUtils.resetCache()
            PackageCacheUtils.setSupportCache(true)
            val mainExecutor = Executors.MAIN_EXECUTOR
            // Removing any earlier posting first keeps at most one pending stop.
            mainExecutor.handler.removeCallbacks(stopCache)
            mainExecutor.handler.postDelayed(stopCache, DEFAULT_DELAY)
        }
    }

    fun stopTemporaryCache() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "stopTemporaryCache $cacheStarted")
        }
        if (cacheStarted) {
            cacheStarted = false
            CacheUtils.setSupportCache(false)
            PackageCacheUtils.setSupportCache(false)
        }
    }
}
