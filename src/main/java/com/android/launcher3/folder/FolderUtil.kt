/*
 * Reads the system wallpaper's colours to style a folder icon. A null folder info, or a wallpaper
 * that reports no colours, gives null; otherwise the style carries the wallpaper's primary colour,
 * which the folder info does not affect.
 */
package com.android.launcher3.folder

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Color
import com.android.launcher3.model.data.FolderInfo

/** The colours a folder icon takes from the wallpaper. */
object FolderUtil {

    /** The colours of the icon style: the wallpaper's primary colour. */
    class IconStyle(val wallpaperPrimaryColor: Color?)

    /** The style of the folder's icon, or null when the wallpaper reports no colours. */
    @JvmStatic
    fun getIconStyle(context: Context, info: FolderInfo?): IconStyle? {
        if (info == null) {
            return null
        }
        val colors = WallpaperManager.getInstance(context)
            .getWallpaperColors(WallpaperManager.FLAG_SYSTEM) ?: return null
        return IconStyle(colors.primaryColor)
    }
}
