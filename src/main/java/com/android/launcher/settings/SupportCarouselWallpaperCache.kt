/*
 * Reads the cached carousel-wallpaper support flag on the main dispatcher, suspending the caller
 * until it returns.
 */
package com.android.launcher.settings

import com.android.common.util.CacheUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LauncherSettingsFragment.supportCarouselWallpaperCache(): Boolean = withContext(Dispatchers.Main) { CacheUtils.getSupportCarouselWallpaperCache(mContext) }
