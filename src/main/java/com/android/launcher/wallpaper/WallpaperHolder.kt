package com.android.launcher.wallpaper

/**
 * The holder to manage the specific wallpaper information follow up the current wallpaper
 */
interface WallpaperHolder {

    /**
     * Notify when the wallpaper changed.
     */
    fun onWallpaperChanged()

    /**
     * Notify when to destroy the wallpaper.
     */
    fun onDestroy()

    /**
     * Notify the state when the Fold Screen state is changed.
     */
    fun onFoldStateChanged() {}
}
