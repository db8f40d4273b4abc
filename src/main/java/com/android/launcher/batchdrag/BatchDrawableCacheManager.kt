/*
 * Caches one DragPreviewProvider per dragged item in a single process-wide map, keyed by the
 * item's id or, for an AppInfo without an id, by its component and user. setCache records the
 * view's orientation alongside the provider. getDrawableCache checks that orientation only for
 * items spanning more than one cell, and drops the entry when it no longer matches. clearAll
 * empties the whole map.
 */
package com.android.launcher.batchdrag

import android.content.res.Configuration
import android.view.View
import com.android.launcher3.graphics.DragPreviewProvider
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.ComponentKey

/**
 * singleton pattern
 */
object BatchDrawableCacheManager {
    data class CacheEntry(
        val provider: DragPreviewProvider,
        val orientation: Int
    )
    /**
     * Keys are either ids or ComponentKey objects, so the map is typed Any.
     */
    private val mPreviewProviders = HashMap<Any, CacheEntry>()

    /**
     * Gets the cache key from view
     * cache key
     */
    private fun getCacheKey(view: ISelectable<View>): Any? {
        /**
         * Views whose tag is not an ItemInfo, and AppInfo items with no id and no componentName,
         * have no key, so they are never cached and always miss.
         */
        val itemInfo = view.getOriginalView().tag as? ItemInfo ?: return null

        // prioritize item ID
        if (itemInfo.id != ItemInfo.NO_ID) {
            return itemInfo.id
        }

        // Handle other cases using the composite key
        var result: Any? = null
        if (itemInfo is AppInfo) {
            itemInfo.run {
                componentName?.also { result = ComponentKey(it, user) }
            }
        }
        return result
    }
    /**
     * Gets the orientation of the current view
     */
    private fun getCurrentOrientation(view: ISelectable<View>): Int {
        return view.getOriginalView().resources.configuration.orientation
    }

    /**
     * Checks to see if the orientation is valid
     */
    private fun isOrientationValid(orientation: Int): Boolean {
        return  orientation == Configuration.ORIENTATION_PORTRAIT ||
                orientation == Configuration.ORIENTATION_LANDSCAPE
    }
    /**
     * Check if a view needs to be verified for orientation
     */
    private fun needCheckOrientation(view: ISelectable<View>): Boolean {
        val itemInfo = view.getOriginalView().tag as? ItemInfo ?: return false
        // Single-cell items reuse their preview in any orientation; only items with a span above 1
        // are tied to the orientation they were cached in.
        return itemInfo.spanX > 1 || itemInfo.spanY > 1
    }
    /**
     * Clears all caches
     */
    fun clearAll() {
        if (mPreviewProviders.isNotEmpty()){
            mPreviewProviders.clear()
        }
    }

    fun getDrawableCache(view: ISelectable<View>): DragPreviewProvider? {
        val targetKey = getCacheKey(view) ?: return null

        val  cacheEntry = mPreviewProviders[targetKey] ?: return null

        if (!needCheckOrientation(view)) return cacheEntry.provider

        val currentOrientation = getCurrentOrientation(view)
        // Example: a 2x2 item cached in portrait and read in landscape fails here, and the stale
        // entry is removed so the next setCache stores a fresh one. An orientation that is neither
        // portrait nor landscape on either side also fails.
        if (isOrientationValid(cacheEntry.orientation) &&
            isOrientationValid(currentOrientation) &&
            cacheEntry.orientation == currentOrientation) {
            return cacheEntry.provider
        }
        mPreviewProviders.remove(targetKey)
        return null
    }

    fun setCache(view: ISelectable<View>, provider: DragPreviewProvider) {
        val orientation = getCurrentOrientation(view)
        val cacheKey = getCacheKey(view) ?: return
        // A second call for the same key replaces the earlier entry.
        mPreviewProviders[cacheKey] = CacheEntry(provider, orientation)
    }
}
