package com.android.launcher3.stack.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

import androidx.fragment.app.ErrorAndDebugLog

import com.android.common.config.ConfigLogger
import com.android.launcher3.card.CommonCardView
import com.android.launcher3.model.data.ItemInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils

/**
 * A snapshot cache helper class.
 */
class StackSnapshotHelper {

    // 使用两个缓存区预留管理空间：A、B
    private val mSnapshotCacheA: HashMap<Int, Bitmap?> = HashMap()
    private val mSnapshotCacheB: HashMap<Int, Bitmap?> = HashMap()

    // 默认先使用A缓存
    private var mUsingSnapshotCacheA = true

    /**
     * Get the snapshot cache which is using currently.
     * @return the snapshot cache which is using currently.
     */
    private fun getSnapshotCache(): HashMap<Int, Bitmap?> {
        return if (mUsingSnapshotCacheA) mSnapshotCacheA else mSnapshotCacheB
    }

    /**
     * Clear snapshot cache.
     */
    fun clearSnapshotCache() {
        // Both caches are emptied regardless of which one is current.
        for ((_, value) in mSnapshotCacheA) {
            BitmapUtils.recycleBitmap(value)
        }
        mSnapshotCacheA.clear()
        for ((_, value) in mSnapshotCacheB) {
            BitmapUtils.recycleBitmap(value)
        }
        mSnapshotCacheB.clear()
    }

    /**
     * Get snapshot.
     * @param key the snapshot key.
     * @return the snapshot.
     */
    fun getSnapshot(key: Int): Bitmap? {
        return getSnapshotCache()[key]
    }

    /**
     * Remove a snapshot from cache.
     * @param key the snapshot key.
     */
    fun removeSnapshotCache(key: Int) {
        val bitmapA = mSnapshotCacheA[key]
        if (bitmapA != null) {
            BitmapUtils.recycleBitmap(bitmapA)
        }
        mSnapshotCacheA.remove(key)

        val bitmapB = mSnapshotCacheB[key]
        if (bitmapB != null) {
            BitmapUtils.recycleBitmap(bitmapB)
        }
        mSnapshotCacheB.remove(key)
    }

    /**
     * Save snapshot.
     * @param key the snapshot key.
     * @param view the target view for save snapshot.
     * @return the snapshot.
     */
    fun saveSnapshot(key: Int, view: View): Bitmap? {
        // A cached bitmap for this key is reused as the drawing target, so its size stays what the
        // view had when it was first created even if the view has since been resized.
        var bitmap = getSnapshotCache()[key]
        return try {
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            }
            if (view is CommonCardView) {
                view.getViewScreenshot(false, true, bitmap)
            } else {
                val canvas = Canvas()
                canvas.setBitmap(bitmap)
                view.draw(canvas)
            }
            // The bitmap is stored only after drawing succeeds; on an exception null is returned
            // and a newly created bitmap is not cached.
            getSnapshotCache()[key] = bitmap
            bitmap
        } catch (e: Exception) {
            ErrorAndDebugLog.logError("ERROR saving snapshot: ", TAG, e)
            null
        }
    }

    /**
     * Switch snapshot cache.
     * Put target snapshot from current using cache into next cache.
     * @param keyList the snapshots need to put into next cache.
     */
    fun switchSnapshotCache(keyList: List<Int>) {
        val snapshotCountBeforeClear = getSnapshotCache().size
        // Resolved once before the flag flips, so the maps stay fixed for the rest of this call.
        val currCacheSet = if (mUsingSnapshotCacheA) mSnapshotCacheA else mSnapshotCacheB
        val nextCacheSet = if (mUsingSnapshotCacheA) mSnapshotCacheB else mSnapshotCacheA

        keyList.forEach { key ->
            // Only keys present in the current cache are carried over.
            val snapshot = currCacheSet[key]
            if (null != snapshot) {
                nextCacheSet[key] = snapshot
            }
        }
        // Clearing drops the references without recycling, because carried-over bitmaps are shared
        // with the next cache; bitmaps not carried over are left to garbage collection.
        currCacheSet.clear()
        // After the flip the next cache becomes current, so the "after size" logged below counts
        // only carried-over entries plus anything already in that cache.
        mUsingSnapshotCacheA = !mUsingSnapshotCacheA

        val snapshotCountAfterClear = getSnapshotCache().size
        if (LogUtils.isLoggableDebug()) {
            ConfigLogger.logIntPair(
                snapshotCountBeforeClear,
                snapshotCountAfterClear,
                "switch snapshot cache, before size:",
                " after size:",
                TAG
            )
        }
    }

    companion object {
        private const val TAG = "StackSnapshotHelper"

        /**
         * Generates snapshot identifier.
         */
        @JvmStatic
        fun generateSnapshotKey(itemInfo: ItemInfo): Int {
            // Keys depend on ItemInfo.hashCode(), so two items with equal hash codes share one
            // snapshot slot.
            return itemInfo.hashCode()
        }
    }
}
