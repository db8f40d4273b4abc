/*
 * Picks background and drawable tint colors according to wallpaper brightness. When the new blur
 * is supported, the layer blur's default color is used instead.
 */
package com.android.launcher.views

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.R
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import kotlin.jvm.JvmStatic

object WallpaperBrightnessAdapt {
    @JvmStatic
    fun adaptBgColor(context: Context): Int {
        // With the new blur supported, the layer blur's default color is used. Otherwise a bright
        // workspace wallpaper gets the dark page indicator background, and a dark one gets the
        // regular background.
        if (OplusBlurProperties.isSupportNewBlur(context, true)) {
            return LayerBlurDrawable.getDefaultBgColor(context)
        } else {
            val workspaceBg = if (WallpaperResolver.isWorkspaceWpBright()) {
                R.color.page_indicator_bg_dark
            } else {
                R.color.page_indicator_bg
            }
            return context.resources.getColor(workspaceBg)
        }
    }

    @JvmStatic
    fun adaptDrawable(drawable: Drawable?, isBright: Boolean) {
        drawable ?: return

        // Tinting happens only under the default icon theme. mutate keeps the filter off other
        // drawables that share the same state. A bright wallpaper gets the dark color; otherwise
        // the tint is white.
        if (LauncherIconConfig.getInstance().isDefaultTheme) {
            drawable.mutate().setColorFilter(
                if (isBright) {
                    Color.parseColor("#141415")
                } else {
                    Color.parseColor("#ffffff")
                }, PorterDuff.Mode.SRC_IN
            )
        }
    }

    @JvmStatic
    fun autoAdaptDrawable(drawable: Drawable?) {
        if (drawable != null) {
            // Brightness here comes from the edit-mode wallpaper check, not from the workspace
            // check used by adaptBgColor.
            adaptDrawable(drawable, WallpaperResolver.isWorkspaceEditModeBright())
        }
    }
}
