/*
 * A singleton factory; each invoke call builds a new LauncherBitmapManager.
 */
package com.android.launcher.wallpaper

internal object LauncherBitmapManagerFactory : () -> LauncherBitmapManager {
    override fun invoke(): LauncherBitmapManager {
        return LauncherBitmapManager()
    }
}
