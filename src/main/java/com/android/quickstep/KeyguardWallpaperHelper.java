/*
 * Holds one static lookup of the wallpaper set for the lock screen. The private constructor keeps
 * the class from being instantiated.
 */
package com.android.quickstep;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import androidx.annotation.Nullable;

/**
 * Reads the lock screen wallpaper.
 */
public final class KeyguardWallpaperHelper {

    private KeyguardWallpaperHelper() { }

    /** The live wallpaper shown on the lock screen, or null when it is a still image. */
    @Nullable
    public static WallpaperInfo getKeyguardWallpaperInfo(WallpaperManager wallpaperManager) {
        return wallpaperManager.getWallpaperInfo(WallpaperManager.FLAG_LOCK);
    }
}
