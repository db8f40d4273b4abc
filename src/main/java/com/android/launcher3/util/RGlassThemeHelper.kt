/*
 * Builds glass-style GradientDrawable backgrounds for folder icons and forwards fold updates to
 * them. The gradient colours come from one of two lazily loaded resource arrays picked by dark
 * theme. The fill colour depends on wallpaper brightness, or is transparent when new blur is
 * supported. The first getGlassBgDrawable is gated by enableGlassTheme, which depends on
 * supportGlassTheme. The second overload always builds a drawable, picking stop positions, a
 * trailing integer and a corner radius from the folder icon's group size. updateFoldType accepts a
 * GlassDrawable directly or a LayerBlurDrawable that wraps one.
 */
package com.android.launcher3.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.android.common.LauncherApplication
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.folder.GlassDrawable
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable
import com.oplus.basecommon.log.LogUtils

public class RGlassThemeHelper private constructor() {

    companion object {
        private const val TAG = "RGlassThemeHelper"
        /**
         * Read once from the application context on first access; if that context or its resources
         * is null, the lazy delegate caches null and keeps returning it.
         */
        val mGradientColorsSquare: kotlin.IntArray? by lazy {
            LauncherApplication.getAppContext()?.resources?.getIntArray(R.array.glass_color_square_array)
        }

        val mGradientDarkColorsSquare: kotlin.IntArray? by lazy {
            LauncherApplication.getAppContext()?.resources?.getIntArray(R.array.glass_dark_color_square_array)
        }

        /**
         * Four-value arrays passed as the positions argument beside the colour arrays: SQUARE for
         * the default case and 2x2 groups, RECT for other big groups.
         */
        val FOLDER_COLOR_POSITION_SQUARE = floatArrayOf(0.2f, 0.495f, 0.505f, 0.8f)
        val FOLDER_COLOR_POSITION_RECT = floatArrayOf(0.35f, 0.495f, 0.505f, 0.65f)

        /**
         * 是否启用玻璃主题
         */
        public fun enableGlassTheme(context: Context?): Boolean {
            // Returns true only for a non-null context when supportGlassTheme is true; as written
            // supportGlassTheme returns false, so this returns false.
            if (context == null) {
                return false
            }

            if (!supportGlassTheme()) {
                return false
            }
            return true
        }

        /**
         * Returns null when the glass theme is off or type is anything but 1 or 2; type 3, for
         * example, is logged and yields null.
         */
        public fun getGlassBgDrawable(context: Context, type: Int, supportNewBlur: Boolean): GradientDrawable? {
            if (!enableGlassTheme(context)) {
                return null
            }
            if (type != 1) {
                if (type != 2) {
                    //不是文件夹类型
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "is not folder type")
                    }
                    return null
                }
            }

            val isDarkTheme = Utilities.isDarkTheme(context)
            val gradientColors = if (isDarkTheme) {
                mGradientDarkColorsSquare
            } else {
                mGradientColorsSquare
            }
            // With supportNewBlur the fill is transparent; otherwise it follows whether the
            // workspace wallpaper is bright.
            val colorResId = if (supportNewBlur) {
                android.R.color.transparent
            } else {
                if (WallpaperResolver.isWorkspaceWpBright()) {
                    R.color.rm_glass_folder_light_wallpaper_bg
                } else {
                    R.color.rm_glass_folder_dark_wallpaper_bg
                }
            }
            val glassDrawable = GlassDrawable(
                gradientColors,
                FOLDER_COLOR_POSITION_SQUARE, context.getColor(colorResId),
                context.resources.getDimension(R.dimen.glass_board_size)
            )
            glassDrawable.setCornerRadius(context.resources.getDimension(R.dimen.folder_bg_radius))
            return glassDrawable
        }

        /**
         * Unlike the other overload, it skips the enableGlassTheme check, never returns null and
         * always takes the fill from wallpaper brightness.
         */
        public fun getGlassBgDrawable(invalidateDelegate: View?, context: Context):
                GradientDrawable {
            val isDarkTheme = Utilities.isDarkTheme(context)
            val gradientColors = if (isDarkTheme) {
                mGradientDarkColorsSquare
            } else {
                mGradientColorsSquare
            }
            val colorResId = if (WallpaperResolver.isWorkspaceWpBright()) {
                R.color.rm_glass_folder_light_wallpaper_bg
            } else {
                R.color.rm_glass_folder_dark_wallpaper_bg
            }
            val glassDrawable: GlassDrawable
            // Big FolderIcon groups take their corner radius from the icon's item radius. 2x2
            // groups use SQUARE with trailing 1, other big groups RECT with 2. Anything else,
            // including a null or non-FolderIcon view, uses SQUARE with 4 and folder_bg_radius.
            if (invalidateDelegate is FolderIcon &&
                CommonUtils.isGroupBig(invalidateDelegate)
            ) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "item radius= " + (invalidateDelegate as FolderIcon).itemRadius)
                }
                if (CommonUtils.isGroup2x2(invalidateDelegate)) {
                    glassDrawable = GlassDrawable(
                        gradientColors, FOLDER_COLOR_POSITION_SQUARE,
                        context.getColor(colorResId),
                        context.resources.getDimension(R.dimen.glass_board_size),
                        false, 1
                    )
                    glassDrawable.setCornerRadius(invalidateDelegate.getItemRadius())
                } else {
                    glassDrawable = GlassDrawable(
                        gradientColors, FOLDER_COLOR_POSITION_RECT,
                        context.getColor(colorResId),
                        context.resources.getDimension(R.dimen.glass_board_size), false, 2
                    )
                    glassDrawable.setCornerRadius(invalidateDelegate.getItemRadius())
                }

            } else {
                glassDrawable = GlassDrawable(
                    gradientColors, FOLDER_COLOR_POSITION_SQUARE,
                    context.getColor(colorResId),
                    context.resources.getDimension(R.dimen.glass_board_size), false, 4
                )

                glassDrawable.setCornerRadius(context.resources.getDimension(R.dimen.folder_bg_radius))
            }

            return glassDrawable
        }

        /**
         * 是否支持Glass主题
         */
        public fun supportGlassTheme(): Boolean {
            return false
        }

        public fun updateFoldType(
            drawable: Drawable?, invalidateDelegate: View,
            scale: Float
        ) {
            // A null drawable matches neither branch, so nothing is updated.
            if (drawable is GlassDrawable) {
                val glassDrawable = drawable
                glassDrawable?.updateFoldType(invalidateDelegate, scale)
            } else if (drawable is LayerBlurDrawable) {
                // A LayerBlurDrawable forwards the update only when its inner glass drawable is
                // present.
                if ((drawable as LayerBlurDrawable).getGlassDrawable() != null) {
                    ((drawable as LayerBlurDrawable).getGlassDrawable() as GlassDrawable).updateFoldType(invalidateDelegate, scale)
                }
            }


        }
    }

}
