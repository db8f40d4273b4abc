/*
 * Parses the carrier's empty-cell package list once, lazily, into a package set and a
 * package-to-screen map, and serves both from one process-wide instance. Every public read goes
 * through load(), which does nothing while the cached set exists. onFeatureChanged drops both
 * caches, so the next read parses the list again. Reads and resets of the caches are synchronized
 * on the instance.
 */
package com.android.launcher.operators

import com.android.common.util.AppFeatureUtils
import com.android.launcher3.model.data.ItemInfo

/**
 * The carrier's list of apps that go to empty cells of the home screen (instead of the end of
 * the last screen). An entry is a package name, optionally followed by ":" and the index of the
 * screen the app should go to.
 */
class PlacePackagesInEmptyGridHelper private constructor() {

    companion object {
        private const val SCREEN_SEPARATOR = ":"

        private val sInstance by lazy { PlacePackagesInEmptyGridHelper() }

        @JvmStatic
        fun getInstance(): PlacePackagesInEmptyGridHelper = sInstance
    }

    private var mPackages: Set<String>? = null
    private var mScreenConfig: Map<String, Int>? = null

    @Synchronized
    private fun load() {
        if (mPackages != null) return
        val packages = HashSet<String>()
        val screens = HashMap<String, Int>()
        for (entry in AppFeatureUtils.placePackagesInEmptyGrid) {
            // Example: "com.a:2" gives com.a with screen 2; "com.b" and "com.c:x" only join the
            // set; " :3" is skipped for its blank name. A repeated name keeps the last valid
            // screen index it was given.
            val parts = entry.split(SCREEN_SEPARATOR)
            val pkg = parts[0].trim()
            if (pkg.isEmpty()) continue
            packages.add(pkg)
            parts.getOrNull(1)?.trim()?.toIntOrNull()?.let { screens[pkg] = it }
        }
        mPackages = packages
        mScreenConfig = screens
    }

    /** The packages that go to empty cells, in the carrier list's order (a copy). */
    @Synchronized
    fun getShouldPlacePackages(): ArrayList<String> {
        load()
        // A fresh list is returned, so callers may change it without touching the cache.
        return ArrayList(mPackages ?: emptySet())
    }

    /** The screen index each listed package should go to, for the packages that name one. */
    @Synchronized
    fun getAppScreenConfig(): Map<String, Int> {
        load()
        return mScreenConfig ?: emptyMap()
    }

    /** Whether any of [items] (apps without a place) is one of the listed packages. */
    fun shouldPlacePackages(items: List<ItemInfo>?): Boolean {
        val packages = getShouldPlacePackages()
        if (items.isNullOrEmpty() || packages.isEmpty()) return false
        // Matching is on targetPackage, so an item whose target package is null never matches.
        return items.any { it.targetPackage in packages }
    }

    /** The carrier's list changed: it is read again on next use. */
    @Synchronized
    fun onFeatureChanged() {
        mPackages = null
        mScreenConfig = null
    }
}
