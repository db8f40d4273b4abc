/*
 * Pools reusable bitmaps keyed by width, height and config. A lookup takes the bitmap out of the
 * pool, wipes it to transparent and hands it over, so it stays out until it is put again. The map
 * keeps access order and recycles its least recently used bitmap once it holds more than maxSize.
 * Every public method is synchronized on the instance.
 */
package com.oplus.uxicon.ui.morphicon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import java.util.function.Function

class BitmapCache(
    private val maxSize: Int,
) {
    /**
     * Simple key object for bitmap.
     */
    data class BitmapCacheKey(
        val width: Int,
        val height: Int,
        val config: Bitmap.Config,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as BitmapCacheKey
            if (width != other.width) return false
            if (height != other.height) return false
            if (config != other.config) return false
            return true
        }

        override fun hashCode(): Int {
            var result = width
            result = 31 * result + height
            result = 31 * result + config.hashCode()
            return result
        }

        override fun toString(): String {
            return "BitmapCacheKey(width=$width, height=$height, config=$config)"
        }
    }

    /**
     * The third argument, true, makes iteration follow access order. With maxSize 3, a fourth put
     * evicts and recycles the entry least recently read or written.
     */
    private val cache =
        object : LinkedHashMap<BitmapCacheKey, Bitmap>(maxSize, CACHE_LOAD_FACTOR, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<BitmapCacheKey, Bitmap>): Boolean {
                return if (size > this@BitmapCache.maxSize) {
                    // Make sure to manually recycle this removed entry
                    eldest.value.recycle()
                    true
                } else {
                    false
                }
            }
        }

    /**
     * Rejects null, recycled or zero-sized bitmaps. Otherwise it clears every pixel so the caller
     * gets a blank bitmap.
     */
    private fun ensureBitmapValidated(bitmap: Bitmap?): Boolean {
        if (bitmap == null) return false

        if (bitmap.isRecycled) {
            return false
        }

        if (bitmap.width == 0 || bitmap.height == 0) {
            return false
        }

        Canvas(bitmap).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return true
    }

    @Synchronized
    fun clear() {
        for (bitmap in cache.values) {
            bitmap.recycle()
        }
        cache.clear()
    }

    @Synchronized
    fun get(key: BitmapCacheKey): Bitmap? {
        return get(key, null)
    }

    @Synchronized
    fun put(key: BitmapCacheKey, bitmap: Bitmap) {
        cache[key] = bitmap
    }

    @Synchronized
    fun remove(key: BitmapCacheKey) {
        cache.remove(key)
    }

    /**
     * Get a bitmap from cache.
     *
     * If no valid bitmap is cached, specify [getOnFailed] to re-draw a valid Bitmap.
     */
    @Synchronized
    fun get(key: BitmapCacheKey, getOnFailed: Function<BitmapCacheKey, Bitmap>?): Bitmap? {
        val bitmap = cache[key]
        // Taking the entry out hands ownership to the caller, so a later eviction or clear cannot
        // recycle a bitmap that is in use. An invalid bitmap at this key is dropped as well.
        remove(key)
        if (!ensureBitmapValidated(bitmap)) {
            // The rebuilt bitmap is not cached, and without a function this returns null.
            return getOnFailed?.apply(key)
        }
        return bitmap
    }

    companion object {
        private const val CACHE_LOAD_FACTOR = 0.75f

        /**
         * Shared pool that holds up to three bitmaps.
         */
        val DEFAULT = BitmapCache(3)
    }
}
