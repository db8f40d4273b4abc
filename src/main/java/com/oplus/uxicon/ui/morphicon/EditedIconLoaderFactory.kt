/*
 * Loads an icon-pack drawable that was chosen for an app and turns it into an adaptive morph icon.
 * The saved choice for the package is parsed to get an icon pack and a base drawable name. The
 * name gets the format's span suffix and is loaded from that pack's resources. The drawable is
 * then recolored for dark redraw or a single-color theme when either applies, and passed to
 * MorphIconUtils.buildAdaptiveIconDrawable. A missing or incomplete choice, or any error while
 * loading, yields null.
 */
package com.oplus.uxicon.ui.morphicon

import android.app.OplusUXIconLoadHelper
import android.content.ComponentName
import android.content.Context
import android.content.res.Resources
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.SizeF

import com.oplus.uxicon.helper.IconConfig
import com.oplus.uxicon.ui.util.IconPackDrawables
import com.oplus.uxicon.ui.util.UxFileUtils
import com.oplus.uxicon.ui.util.UxIconLoaderUtil
import com.oplus.uxicon.ui.util.UxLogger

import java.util.Locale
import java.util.function.Function

class EditedIconLoaderFactory : LoaderFactory {

    override fun getName() = LOG_TAG

    override fun assembleDrawable(
        context: Context,
        cn: ComponentName,
        iconFormat: IconFormat,
        iconConfig: IconConfig,
        uxIconLoaderUtil: UxIconLoaderUtil
    ): Drawable? {
        // Dialer components, as detected by isDialtacts, read their choice under a separate key,
        // so package "com.x" becomes "dialer_com.x" and can hold a different pick than the rest of
        // that package.
        val cnPackageName = if (MorphIconUtils.isDialtacts(cn)) {
            "dialer_${cn.packageName}"
        } else {
            cn.packageName
        }
        // A null result means no saved choice exists for this key, and the method then returns
        // null without touching any resources.
        val result = UxFileUtils.parseIconChooseResult(cnPackageName)

        if (result == null) {
            UxLogger.e(LOG_TAG, "Cfg file not found! [${cnPackageName}]")
            return null
        }

        val iconPack = result.getString("chosse_icon_pack_name")
        val drawableName = result.getString("choose_drawable_res_name")
        if (iconPack.isNullOrEmpty() || drawableName.isNullOrEmpty()) {
            UxLogger.e(LOG_TAG, "Parsing cfg error! iconPack:$iconPack, dr:$drawableName")
            return null
        }
        // For example, drawableName "clock" with spanX 2 and spanY 1 gives "clock_2x1"; Locale.US
        // keeps the digits ASCII whatever the device locale is.
        val drawableFullName =
            String.format(Locale.US, MORPH_NAME_SUFFIX_FORMATTER, drawableName, iconFormat.spanX, iconFormat.spanY)

        // Catching Throwable also covers an icon pack that is not installed, which
        // getResourcesForApplication reports by throwing; every such failure is logged and returns
        // null.
        try {
            val res = context.packageManager.getResourcesForApplication(iconPack)
            var morphIcon = IconPackDrawables.getDrawable(
                res,
                iconPack,
                drawableFullName
            )

            // The size text is used only in the debug log below and does not affect the result.
            val size = if (morphIcon is BitmapDrawable) {
                " size[${morphIcon.bitmap.width}x${morphIcon.bitmap.height}]"
            } else {
                ""
            }

            UxLogger.d(
                LOG_TAG,
                "Finish loading. dr:${drawableFullName}[$morphIcon] from $iconPack.$size"
            )

            // An outline function is passed on only for safe-center hidden-launcher components; it
            // maps a requested size to the path from getMorphIconPath, and every other component
            // passes null.
            val morphIconOutline = if (MorphIconUtils.isSafeCenterAppHideLauncher(cn)) {
                Function<SizeF, Path?> {
                    MorphIconUtils.getMorphIconPath(iconFormat, uxIconLoaderUtil, it)
                }
            } else null

            // Recolor the loaded icon for dark mode or a single-color theme
            if (uxIconLoaderUtil.isDarkRedraw(iconConfig, context)) {
                UxLogger.i(LOG_TAG, "isDarkRedraw setDarkFilterToDrawable")
                // The dark filter is baked in by rendering to a bitmap; if rendering gives null,
                // the filtered drawable is kept as it is.
                OplusUXIconLoadHelper.setDarkFilterToDrawable(morphIcon)
                val bitmap = uxIconLoaderUtil.getBitmapFromDrawable(morphIcon)
                if (bitmap != null) {
                    morphIcon = BitmapDrawable(Resources.getSystem(), bitmap)
                }
            } else if (uxIconLoaderUtil.isSingleColorTheme(iconConfig, context)) {
                UxLogger.i(LOG_TAG, "isSingleColorTheme")
                // The icon is grayscaled first, so the theme foreground handling starts from a
                // colorless image.
                morphIcon = uxIconLoaderUtil.handleIconThemeFgDrawable(
                    context,
                    uxIconLoaderUtil.grayScaleFg(morphIcon),
                    iconConfig,
                    true
                )
                val customThemeColor = UxIconLoaderUtil.getInstance().getCustomThemeColor(context, iconConfig)
                // Only a two-entry color array adds a solid background from its first color under
                // the icon, flattened into one bitmap.
                if (customThemeColor != null && customThemeColor.size == 2) {
                    val layers = arrayOf<Drawable?>(ColorDrawable(customThemeColor[0]), morphIcon)
                    val bitmap = uxIconLoaderUtil.getBitmapFromDrawable(LayerDrawable(layers))
                    if (bitmap != null) {
                        morphIcon = BitmapDrawable(Resources.getSystem(), bitmap)
                    }
                }
            }

            return MorphIconUtils.buildAdaptiveIconDrawable(
                context,
                null,
                morphIcon,
                iconFormat,
                iconConfig,
                morphIconOutline
            )
        } catch (err: Throwable) {
            UxLogger.e(LOG_TAG, "Failed loading morph icon:$drawableFullName from $iconPack. err:$err")
            return null
        }
    }

    companion object {
        private const val LOG_TAG = "MorphIcon_Edited"

        /**
         * Builds the "<name>_<spanX>x<spanY>" resource name used to look up the drawable.
         */
        private const val MORPH_NAME_SUFFIX_FORMATTER = "%s_%dx%d"

    }
}
