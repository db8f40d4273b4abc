/*
 * Holds one package's cached icon and background file paths. The update methods append and skip
 * empty input, so replacing a list needs its clear method first.
 */
package com.oplus.uxicon.ui.morphicon

data class FuncLargerIconCache(
    var packageName: String,
    var iconFilePaths: MutableList<String> = mutableListOf(),
    var bgFilePaths: MutableList<String> = mutableListOf()
) {

    fun clearBgPathCache() {
        this.bgFilePaths.clear()
    }
    fun clearIconPathCache() {
        this.iconFilePaths.clear()
    }

    fun updateBgCache(bgPaths: List<String>) {
        if (bgPaths.isEmpty()) {
            return
        }
        bgFilePaths.addAll(bgPaths)
    }

    fun updateIconCache(iconPaths: List<String>) {
        if (iconPaths.isEmpty()) {
            return
        }
        iconFilePaths.addAll(iconPaths)
    }
}
