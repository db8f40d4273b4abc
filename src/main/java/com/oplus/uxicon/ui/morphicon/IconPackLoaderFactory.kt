/*
 * Resolves a component's icon from an icon pack and returns it as an adaptive icon drawable, or
 * null when no icon is found. assembleDrawable takes the pack name from the runtime override, or
 * from the configuration when the override is empty. It gets the pack's key-item map through
 * getCachedLoadedIconPack, looks up the component, and builds a span-specific drawable name. It
 * then loads that drawable from the pack's resources, recolors it when the single-color theme is
 * on, and wraps it with MorphIconUtils. One parsed pack is held in loadedIconPack and reused while
 * the pack name and installed version code both stay the same.
 */
package com.oplus.uxicon.ui.morphicon

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.util.SizeF
import com.oplus.uxicon.helper.IconConfig
import com.oplus.uxicon.ui.util.IconPackDrawables
import com.oplus.uxicon.ui.util.IconPackDrawables.IconKey
import com.oplus.uxicon.ui.util.UxIconLoaderUtil
import com.oplus.uxicon.ui.util.UxIconPackHelper
import com.oplus.uxicon.ui.util.UxLogger.debug
import com.oplus.uxicon.ui.util.UxLogger.error
import com.oplus.uxicon.ui.util.UxLogger.info
import com.oplus.uxicon.ui.util.UxLogger.warn
import java.util.Locale
import java.util.function.Function

/**
 * Load morph icon -- entrance of loading drawable from iconPack.
 */
class IconPackLoaderFactory : LoaderFactory {

    companion object {
        private const val LOG_TAG = "MorphIcon_IconPack"
        private const val MORPH_NAME_FORMATTER = "%s_%dx%d"
        private const val INVALIDATED_VERSION_CODE = -1L
    }

    /**
     * Single-entry cache: it is replaced on every reload and cleared when the pack's package info
     * cannot be read.
     */
    private var loadedIconPack: LoadedIconPack? = null
    override fun getName(): String {
        return  "MorphIcon_IconPack"
    }

    override fun assembleDrawable(
        context: Context,
        cn: ComponentName,
        iconFormat: IconFormat,
        iconConfig: IconConfig,
        uxIconLoaderUtil: UxIconLoaderUtil
    ): Drawable? {
        var iconPackName: String? = iconFormat.getRuntime().overrideIconPackName
        if (TextUtils.isEmpty(iconPackName)) {
            iconPackName = UxIconPackHelper.getIconPackName(context.resources.configuration)
        }

        val loadedIconPack =
            getCachedLoadedIconPack(context = context, iconPackName = iconPackName!!)
        if (loadedIconPack == null) {
            warn(LOG_TAG,"Parsing icon pack error! name:$iconPackName")
            return null
        }
        // Dialtacts components are looked up under a prefixed key, so package "p" becomes
        // "dialer_p" and can map to a different icon than the plain package entry.
        val componentNameString = if (MorphIconUtils.isDialtacts(cn)) "dialer_" + cn.packageName else cn.packageName
        // The exact component ("pkg/.Activity") wins over the package-level entry, which serves
        // only as a fallback.
        val keyItem: IconKey? =
            loadedIconPack.items?.get(cn.flattenToShortString()) ?: loadedIconPack.items?.get(componentNameString)

        // A missing entry (null keyItem) is treated the same as an entry with an empty drawable
        // name.
        if (keyItem?.drawableName.isNullOrEmpty()) {
            error(LOG_TAG, "Drawable not found for [$cn] in [$loadedIconPack]")
            return null
        }

        // Get the proper icon name.
        val drawableName = String.format(
            Locale.US,
            MORPH_NAME_FORMATTER,
            keyItem?.drawableName, iconFormat.spanX, iconFormat.spanY
        )
        try {
            val res = context.packageManager.getResourcesForApplication(iconPackName)
            var drawable: Drawable? = IconPackDrawables.loadDrawable(res, iconPackName, drawableName)

            // Only the safe center hidden-app launcher gets a mask path, computed lazily from the
            // requested size; every other component passes null.
            val maskPathProvider: Function<SizeF, Path>? = if (MorphIconUtils.isSafeCenterAppHideLauncher(cn)) {
                Function<SizeF, Path> { size -> MorphIconUtils.getMorphIconPath(iconFormat, uxIconLoaderUtil, size) }
            } else {
                null
            }

            var loadInfo = "Finish loading. dr:$drawableName[$drawable] from $iconPackName" +
                    ", maskPathProvider:$maskPathProvider."
            if (drawable is BitmapDrawable) {
                val width = drawable.bitmap.width
                val height = drawable.bitmap.height
                loadInfo += " size[${width}x${height}]"
            }

            info(LOG_TAG, loadInfo)
            // In single-color theme the foreground is grayscaled and then themed. When exactly two
            // custom colors are configured, the first is painted as a solid layer under the icon
            // and the stack is flattened into one bitmap. If flattening yields null, the themed
            // drawable is kept.
            if (uxIconLoaderUtil.isSingleColorTheme(iconConfig,context) && drawable != null){
                debug(LOG_TAG, "isSingleColorTheme")
                drawable = uxIconLoaderUtil.handleIconThemeFgDrawable(
                    context,
                    uxIconLoaderUtil.grayScaleFg(drawable),
                    iconConfig,
                    true
                )
                var cusColors: IntArray? = UxIconLoaderUtil.getInstance().getCustomThemeColor(context,iconConfig)
                if (cusColors != null && cusColors.size == 2 && drawable != null) {
                    val colorWhite: Int = cusColors[0]
                    val fgColorDrawable = ColorDrawable(colorWhite)
                    val mLayerDrawable = LayerDrawable(arrayOf(fgColorDrawable, drawable))
                    val layerBitmap = uxIconLoaderUtil.getBitmapFromDrawable(mLayerDrawable)
                    if (layerBitmap != null) {
                        drawable = BitmapDrawable(Resources.getSystem(), layerBitmap)
                    }
                }
            }
            // The drawable can still be null here if the pack has no resource under the formatted
            // name, and it is passed on as-is.
            return MorphIconUtils.buildAdaptiveIconDrawable(context, null, drawable, iconFormat, iconConfig, maskPathProvider)
        } catch (t: Throwable) {
            warn(LOG_TAG,
                "Failed loading morph icon:$drawableName from $loadedIconPack. err:$t"
            )
            return null
        }
    }

    /**
     * Reuses the cached pack only if both its name and its version code match the installed
     * package. For example, a pack cached at version 5 is re-parsed after the package updates to
     * 6. If the version cannot be read, it stays at -1, the cache is dropped and null is returned.
     */
    private fun getCachedLoadedIconPack(
        context: Context,
        iconPackName: String
    ): LoadedIconPack? {
        //step 1: read the current version code of the icon pack
        var versionCode = INVALIDATED_VERSION_CODE
        try {
            // A null package manager or null package info also leaves the version at -1.
            versionCode = context.packageManager?.getPackageInfo(iconPackName, PackageManager.GET_META_DATA)?.longVersionCode ?: versionCode
        } catch (t: Throwable) {
            //failed to get packageInfo, skip get versionCode
            loadedIconPack = null
        }


        // step 2: cached are not changed
        loadedIconPack?.let {
            if (it.iconPackName == iconPackName && it.versionCode == versionCode) {
                return it
            }
        }

        // step 3: reload icon pack
        return if (versionCode > INVALIDATED_VERSION_CODE) {
            // The item map may be null; it is cached anyway, and lookups on it then fall through
            // to the "Drawable not found" path.
            val items = UxIconPackHelper.getIconPackKeyItemMap(context, iconPackName)
            LoadedIconPack(iconPackName, versionCode, items).also { loadedIconPack = it }
        } else {
            null
        }
    }

    /**
     * Parsed pack state. toString prints only the item count, keeping logs short for large maps.
     */
    data class LoadedIconPack(
        val iconPackName: String,
        val versionCode: Long,
        val items: Map<String, IconKey>?
    ){
        override fun toString(): String {
            return "LoadedIconPack(iconPackName='$iconPackName', " +
                    "versionCode=$versionCode, " +
                    "items=${items?.size})"
        }
    }

}
