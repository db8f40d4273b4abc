/*
 * Supplies the brand extension for a glass-style dock background behind the hotseat.
 * isSupportDockerBg gates the feature on a non-null context, the device type, a feature flag and a
 * stored switch. getDockerBgDrawable builds the glass drawable only when that gate passes.
 * drawDockerBack stretches a drawable obtained through OplusToolUtils across the hotseat's
 * measured area.
 */
package com.android.launcher.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable

import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.Launcher
import com.android.launcher3.OplusHotseat
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.folder.GlassDrawable
import com.android.launcher3.util.RGlassThemeHelper
import com.oplus.basecommon.log.LogUtils

object LiquidGlassImpl : IBrandExt {

    const val KEY_HAS_INIT_HOTSEAT_BG_SWITCH = "key_has_init_hotseat_bg_switch"
    const val MAX_HOTSEAT_COUNT = 5

    override fun isSupportDockerBg(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        // The stored switch defaults to false, so the background stays off until the preference
        // has been written as true.
        return FeatureOption.isRLMDevice() && AppFeatureUtils.getSupportDockerBg() && LauncherSharedPrefs.getBoolean(
            context,
            "key_docker_bg_switch",
            false
        )
    }

    override fun initSwithStatus(context: Context, isOTA: Boolean) {
    }

    override fun drawDockerBack(canvas: Canvas, hotseat: OplusHotseat, launcher: Launcher) {
        val measuredWidth = hotseat.measuredWidth
        // The smaller of the hotseat's own left padding and the device profile's hotseat padding
        // is inset on both sides. For example, a width of 1080 with padding 60 versus 40 gives
        // bounds from 40 to 1040.
        val leftPadding = hotseat.paddingLeft.coerceAtMost(launcher.deviceProfile.mHotseatParam.padding.left)
        val drawable = OplusToolUtils.getDockerBgDrawable(launcher) ?: return
        val backgroundBounds = Rect(
            leftPadding,
            0,
            measuredWidth - leftPadding,
            hotseat.measuredHeight
        )
        drawable.bounds = backgroundBounds
        drawable.draw(canvas)
    }

    override fun getDockerBgDrawable(context: Context): Drawable? {
        if (isSupportDockerBg(context)) {
            LogUtils.d("OplusToolUtils", "getDockerBgDrawable")
            // Theme and wallpaper brightness are read once here, so the returned drawable keeps
            // the colors of the moment it was built.
            val drawable = GlassDrawable(
                if (Utilities.isDarkTheme(context)) RGlassThemeHelper.mGradientDarkColorsSquare
                else RGlassThemeHelper.mGradientColorsSquare,
                RGlassThemeHelper.FOLDER_COLOR_POSITION_RECT,
                context.getColor(
                    if (WallpaperResolver.isWorkspaceWpBright()) R.color.rm_glass_folder_light_wallpaper_bg
                    else R.color.rm_glass_folder_dark_wallpaper_bg
                ),
                context.getResources().getDimension(R.dimen.glass_board_size),
                false
            )
            drawable.setCornerRadius(context.resources.getDimension(R.dimen.dp_20))
            return drawable
        }
        return null
    }

}
