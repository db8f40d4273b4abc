/*
 * Builds a themed monochrome morph icon for a component by finding a single-color foreground
 * drawable, passing it through the theme foreground handler, and wrapping it in an adaptive icon
 * over a solid background in the custom theme color. getAvailableMonoDrawable searches its sources
 * in a fixed order and stops at the first hit: the built-in theme resource with a span suffix,
 * then the plain built-in resource, then files under /data/oplus/uxicons/ with and then without
 * the format, and last the monochrome layer of the app's own AdaptiveIconDrawable.
 * assembleDrawable returns null when no source yields a drawable or when the theme color array
 * does not hold exactly two colors.
 */
package com.oplus.uxicon.ui.morphicon

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageItemInfo
import android.content.pm.PackageManager
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import com.oplus.uxicon.helper.IconConfig
import com.oplus.uxicon.ui.util.UxIconLoaderHelper
import com.oplus.uxicon.ui.util.UxIconLoaderUtil
import com.oplus.uxicon.ui.util.UxLogger

import java.util.Locale

internal class MonoChromeIconLoaderFactory : LoaderFactory {
    override fun getName(): String {
        return LOG_TAG
    }

    override fun assembleDrawable(
        context: Context,
        cn: ComponentName,
        iconFormat: IconFormat,
        iconConfig: IconConfig,
        uxIconLoaderUtil: UxIconLoaderUtil
    ): Drawable? {
        // Null here means the whole lookup chain came up empty; no placeholder drawable is built,
        // so the caller decides what to do next.
        val drawable = getAvailableMonoDrawable(context, cn, iconConfig, iconFormat)
        if (drawable == null) {
            UxLogger.i(LOG_TAG, "$cn has no monochrome drawable.")
            return null
        }

        val customColor = UxIconLoaderUtil.getInstance().getCustomThemeColor(context, iconConfig)
        // Only index 0 is read below, but the array must hold exactly two entries or the icon is
        // rejected; a null array logs a size of null.
        if (customColor == null || customColor.size != 2) {
            UxLogger.w(LOG_TAG, "Invalidated themed color[${customColor?.size}]!")
            return null
        }

        val bgDrawable = ColorDrawable(customColor[0])

        // The game flag depends only on whether the package has a special file named game_app.png,
        // and it is handed to the foreground handler.
        val isGameAppIcon = uxIconLoaderUtil.hasSpecialFIle(cn.packageName, "game_app.png")
        val fgDrawable = UxIconLoaderUtil.getInstance().handleIconThemeFgDrawable(
            context, drawable, iconConfig, isGameAppIcon)
        // The processed foreground is passed in two argument positions, and the lambda resolves a
        // morph icon path for this format through getMorphIconPath.
        return MorphIconUtils.buildAdaptiveIconDrawable(
            context,
            fgDrawable,
            bgDrawable,
            fgDrawable,
            iconFormat,
            iconConfig
        ) {
            MorphIconUtils.getMorphIconPath(iconFormat, uxIconLoaderUtil, it)
        }
    }

    private fun getAvailableMonoDrawable(
        context: Context,
        cn: ComponentName,
        iconConfig: IconConfig,
        iconFormat: IconFormat
    ): Drawable? {
        val pm = context.packageManager
        if (pm == null) {
            UxLogger.e(LOG_TAG, "PackageManager is NULL! Failed to load $cn")
            return null
        }

        // 0. look-up build-in variants of monochrome file
        val variantFileName = String.format(Locale.US,
            MORPH_NAME_SUFFIX_FORMATTER, iconFormat.spanX, iconFormat.spanY)
        var drawable = UxIconLoaderHelper.getIconThemeDrawableWithComponent(context, cn, variantFileName)
        if (drawable != null) {
            UxLogger.i(LOG_TAG, "Load build-in mono drawable:$drawable")
        } else {
            // A null file name asks for the plain built-in resource, which the log below calls the
            // 1x1 variant.
            drawable = UxIconLoaderHelper.getIconThemeDrawableWithComponent(context, cn, null)
            UxLogger.i(LOG_TAG, "Ux monochrome$variantFileName drawable not found@[build-in " +
                "resource], try load [1x1] from build-in resource. Result:$drawable")
        }

        // 1. load from the data ux resource dir
        if (drawable == null) {
            // Components matched by isDialtacts look for files with a "dialer_" prefix; all others
            // pass no prefix.
            val prefix = if (MorphIconUtils.isDialtacts(cn)) "dialer_" else null
            val fileName = MorphIconUtils.getMorphIconPathFromRootDir("/data/oplus/uxicons/", iconFormat,
                    cn.packageName, MORPH_FILE_NAME, prefix, null)
            drawable = UxIconLoaderUtil.getInstance().loadUxIconByPath(fileName, context.resources)
            UxLogger.i(LOG_TAG, "monochrome build-in not found, try load from data ux " +
                "resource@$fileName Result:$drawable")

            if (drawable != null) {
                UxLogger.i(LOG_TAG, "Load uxMono drawable:$drawable from: $fileName")
            } else {
                // The retry uses the same root and prefix but a null format, so the path is not
                // tied to the requested span.
                val uxrFileName = MorphIconUtils.getMorphIconPathFromRootDir("/data/oplus/uxicons/", null,
                    cn.packageName, MORPH_FILE_NAME, prefix, null)
                drawable = UxIconLoaderUtil.getInstance().loadUxIconByPath(uxrFileName, context.resources)
                UxLogger.i(LOG_TAG, "Ux monochrome drawable not found@$fileName, try " +
                    "load from $uxrFileName. Result:$drawable")
            }
        }

        // 2. load the monochrome layer of the APK's adaptive icon
        if (drawable == null) {
            // If the ActivityInfo cannot be fetched, the search ends with null instead of
            // throwing.
            val activityInfo: PackageItemInfo? = try {
                pm.getActivityInfo(cn, PackageManager.GET_META_DATA)
            } catch (e: Throwable) {
                UxLogger.w(LOG_TAG, "Failed to load ActivityInfo of [$cn] from PM. err: $e")
                return null
            }
            if (activityInfo == null) return null

            try {
                // Icons that are not AdaptiveIconDrawable give null, and monochrome is null when
                // the adaptive icon has no monochrome layer; an exception here is logged and
                // leaves drawable null.
                drawable = (activityInfo.loadIcon(pm).takeIf { it is AdaptiveIconDrawable } as? AdaptiveIconDrawable)?.monochrome
            } catch (e: Throwable) {
                UxLogger.w(LOG_TAG, "Failed to load mono icon of [$cn] from PM. err: $e")
            }
            UxLogger.i(LOG_TAG, "Ux monochrome drawable not found@[build-in " +
                "resource], try load from APK resource. Result:$drawable")
        }

        return drawable
    }

    companion object {
        private const val LOG_TAG = "MorphIcon_Mono"
        private const val MORPH_FILE_NAME = "monochrome"
        private const val MORPH_NAME_SUFFIX_FORMATTER = "_%dx%d"
    }
}
