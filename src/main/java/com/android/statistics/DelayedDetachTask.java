/*
 * Holds one static helper that hands back whatever the given WallpaperManager reports; the private
 * constructor keeps the class from being instantiated.
 */
package com.android.statistics;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

/** Wallpaper reads of the statistics code. */
final class DelayedDetachTask {
    private DelayedDetachTask() {
    }

    /** The live wallpaper's info, or null for a still wallpaper. */
    static WallpaperInfo getWallpaperInfo(WallpaperManager wallpaperManager) {
        return wallpaperManager.getWallpaperInfo();
    }
}
