/*
 * Turns CacheUtils caching on for a short window. startConfigCache enables it and posts
 * stopConfigCache on MAIN_EXECUTOR's handler, so caching ends by itself after DEFAULT_DELAY (1000
 * ms) unless stopped earlier. While cacheStarted is true, repeated starts do nothing until a stop.
 */
package com.android.common.util

import com.android.common.config.DebugLog2
import com.oplus.basecommon.thread.Executors

import kotlin.jvm.JvmStatic

/**
 *  缓存统一控制管理
 */
object ConfigCacheWrapper {

    private const val TAG = "ConfigCacheWrapper"

    private var cacheStarted = false

    private const val DEFAULT_DELAY = 1000L

    private val stopCache = Runnable {
        stopConfigCache()
    }

    @JvmStatic
    fun startConfigCache() {
        DebugLog2.log("startConfigCache ", TAG, cacheStarted)
        if (!cacheStarted) {
            cacheStarted = true
            CacheUtils.setSupportCache(true)
            Executors.MAIN_EXECUTOR.apply {
                run {
                    // Drops any stop still pending, so only the newly posted one will fire.
                    handler.removeCallbacks(stopCache)
                    handler.postDelayed(stopCache, DEFAULT_DELAY)
                }
            }
        }
    }

    @JvmStatic
    fun stopConfigCache() {
        DebugLog2.log("stopConfigCache ", TAG, cacheStarted)
        // A second stop, such as the delayed one after a manual stop, does nothing.
        if (cacheStarted) {
            cacheStarted = false
            CacheUtils.setSupportCache(false)
        }
    }


}
