/*
 * Builds the blur parameters for the page indicator background. The wallpaper brightness flag from
 * WallpaperResolver and the dark-mode state pick a Blur preset, whose value is scaled to a radius,
 * and the theme sets a blend mode. Any exception yields a shared invalid parameter instead. A
 * private reader can also build parameters from global settings keys for debugging.
 */
package com.android.launcher.pageindicators

import android.content.Context
import android.graphics.Color
import android.provider.Settings

import com.android.common.util.ThemeUtils
import com.android.launcher.pageindicators.decorate.DebugApi
import com.android.launcher.wallpaper.WallpaperResolver
import com.oplus.basecommon.log.LogUtils

class PageIndicatorBlurHelper : DebugApi {

    companion object {
        const val INVALID_BLUR_PARAM = -1
        /**
         * Returned on any failure; its radius of -1 makes isValid false.
         */
        private val INVALID_BLUR_BACKGROUND_PARAM =
            BlurBackgroundParam(
                INVALID_BLUR_PARAM,
                INVALID_BLUR_PARAM,
                INVALID_BLUR_PARAM,
            )
        private const val BLUR_TO_RADIUS_RATIO = 8
    }

    override fun getTag(): String = "PageIndicatorBlurHelper"

    private fun getBlurParamByWallpaperBrightness(isBright: Boolean, isDarkMode: Boolean): BlurBackgroundParam {
        val blur = if (!isDarkMode) {
            if (!isBright) Blur.LIGHT_NORMAL else Blur.LIGHT_BRIGHT
        } else {
            if (!isBright) Blur.DARK_NORMAL else Blur.DARK_BRIGHT
        }
        // For example, LIGHT_NORMAL holds 30, giving a radius of 240.
        val radius = blur.radius * BLUR_TO_RADIUS_RATIO
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                module, tag, "getBlurBackgroundParam: the wallpaper brightness->"
                    + "$isBright, blendColor->${blur.blendColor}, mixColor->${blur.mixColor}",
            )
        }
        // Colors are passed blend first, then mix, matching the parameter's order, although Blur
        // declares mix first.
        return BlurBackgroundParam(
            radius,
            blur.blendColor,
            blur.mixColor,
        )
    }

    private fun getDebugBlurParam(context: Context): BlurBackgroundParam {
        return runCatching {
            // Debug values apply only when this key equals 1; otherwise every field stays -1, so
            // the result is invalid.
            val enableDebugResult =
                Settings.Global.getInt(context.applicationContext.contentResolver, "indicator.enableDebug", 0)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(module, tag, "getDebugBlurParam: read blur param from settings, enableDebug->$enableDebugResult")
            }
            var radiusResult = -1
            var blendColorResult = -1
            var mixColorResult = -1
            if (enableDebugResult == 1) {
                // Defaults to 800 when debugging is on but no radius is stored.
                radiusResult = Settings.Global.getInt(
                    context.applicationContext.contentResolver,
                    "indicator.radius",
                    800,
                )
                val blendColor: String? =
                    Settings.Global.getString(context.applicationContext.contentResolver, "indicator.blendColor")
                val mixColor: String? =
                    Settings.Global.getString(context.applicationContext.contentResolver, "indicator.mixColor")
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        module,
                        tag,
                        "getDebugBlurParam: read blur param from settings, radius->" +
                            "$radiusResult, blendColor->$blendColor, mixColor->$mixColor",
                    )
                }
                // An empty or missing color leaves -1. A malformed one makes parseColor throw,
                // which turns the whole result into the invalid parameter.
                blendColorResult = if (blendColor.isNullOrEmpty()) -1 else Color.parseColor(blendColor)
                mixColorResult = if (mixColor.isNullOrEmpty()) -1 else Color.parseColor(mixColor)
            }
            BlurBackgroundParam(radiusResult, blendColorResult, mixColorResult)
        }.onFailure {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(module, tag, "getDebugBlurParam: read blur param from settings error->$it")
            }
        }.getOrElse {
            INVALID_BLUR_BACKGROUND_PARAM
        }
    }

    fun getBlurBackgroundParam(context: Context): BlurBackgroundParam {
        return runCatching {
            val isDarkMode: Boolean = ThemeUtils.isDarkMode(context)
            // Dark mode uses blend mode 4, the class default, and light mode uses 3.
            val blendMode = if (isDarkMode) 4 else 3
            val blurParam =
                getBlurParamByWallpaperBrightness(WallpaperResolver.mIsPageIndicatorBright, isDarkMode)
                    .apply {
                        this.blendMode = blendMode
                    }
            blurParam
        }.onFailure {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(module, tag, "getBlurBackgroundParam: error->$it")
            }
        }.getOrElse {
            INVALID_BLUR_BACKGROUND_PARAM
        }
    }
}
