/*
 * Order matters here: forgetting the cached copy first makes getDrawable load the current
 * wallpaper instead of returning the earlier load.
 */
package com.android.launcher.wallpaper;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

/** Reads the wallpaper afresh, dropping the copy the wallpaper manager keeps. */
final class ForcedWallpaperDrawableLoader {
    private ForcedWallpaperDrawableLoader() {
    }

    static Drawable loadDrawable(WallpaperManager wallpaperManager) {
        wallpaperManager.forgetLoadedWallpaper();
        return wallpaperManager.getDrawable();
    }
}
