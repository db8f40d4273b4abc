/*
 * Decides once per trace ID whether its logs are reported, and keeps the answer in an LRU cache of
 * 600 entries so that repeated calls for an ID agree until it is evicted.
 */
package com.oplus.utrace.utils

import android.util.LruCache

class LogSamplingUtil {
    private val lruCache = LruCache<String, Boolean>(600)

    /**
     * 判断是否上报
     * @param traceID 链路ID
     */
    fun isSampling(traceID: String): Boolean {
        val result = lruCache[traceID]
        if (result != null) {
            return result
        } else {
            // 随机返回0~100
            val random = (0..100).random()
            // A new ID is reported when the draw is 0 through 29.
            val isSampling = random < SAMPLING_DIVIDING_LINE
            lruCache.put(traceID, isSampling)
            return isSampling
        }
    }

    companion object {
        // 采样分割线：小于30上报
        private const val SAMPLING_DIVIDING_LINE = 30

        // 最大缓存个数
        private const val MAX_CACHE_NUM = 600

        // 100常量
        private const val ONE_HUNDRED = 100
    }
}
