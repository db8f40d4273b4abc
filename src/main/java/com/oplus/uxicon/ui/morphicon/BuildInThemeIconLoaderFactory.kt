/*
 * Builds an app icon Drawable for a component by finding foreground and background image files for
 * the configured style, loading them, and joining them through
 * MorphIconUtils.buildAdaptiveIconDrawable. Path lookup tries the download root first, then the
 * common root, where the common root also falls back across several densities; an empty string
 * means no readable file was found. assembleDrawable takes style names from StylePrefixAdapter,
 * uses the night style and generated backgrounds for dark modes, and retries with the classic
 * style when both layers are missing. When themed icons are enabled it builds a single-color icon
 * instead.
 */
package com.oplus.uxicon.ui.morphicon

import android.content.ComponentName
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.SizeF

import com.oplus.uxicon.helper.IconConfig
import com.oplus.uxicon.ui.util.IconThemedUtil
import com.oplus.uxicon.ui.util.UxIconLoaderUtil
import com.oplus.uxicon.ui.util.UxIconResPathUtil
import com.oplus.uxicon.ui.util.UxLogger

import java.io.File
import java.util.function.Function
import java.util.concurrent.TimeoutException

/**
 * Open so subclasses can override getAvailableMorphIconPath to change where icon files come from;
 * getName returns the log tag as this factory's name.
 */
open class BuildInThemeIconLoaderFactory : LoaderFactory {
    companion object {
        private const val LOG_TAG = "MorphIcon_BuildIn"
        private const val MORPH_ICON_ROOT_PATH_DOWNLOAD = "/data/oplus/uxicons/"
        private val MORPH_ICON_ROOT_PATH_COMMON = UxIconResPathUtil.MY_COMMON_ICON_THEME_FILE_PATH
        /**
         * Theme values for which the mask path provider built in assembleDrawable returns a clip
         * path; for any other theme it returns null.
         */
        private val SUPPORT_CLIP_PATH_THEMES = listOf(2, 6, 7, 3)
    }

    override fun getName() = LOG_TAG

    /**
     * Returns the download-root path only when that file exists and is readable, otherwise logs
     * and returns null; no density is passed, unlike the common-root lookup.
     */
    private fun getDownloadMorphIconPathChecked(
        iconFormat: IconFormat, pkgName: String, fileName: String,
        extraFilenamePrefix: String?
    ): String? {
        val morphIconPath = MorphIconUtils.getMorphIconPathFromRootDir(
            MORPH_ICON_ROOT_PATH_DOWNLOAD, iconFormat, pkgName, fileName,
            extraFilenamePrefix, null
        )
        val iconPathFile = File(morphIconPath)
        if (iconPathFile.exists() && iconPathFile.canRead()) {
            return morphIconPath
        }
        if (!iconPathFile.canRead() || !iconPathFile.exists()) {
            UxLogger.warn(
                LOG_TAG,
                "Cannot access to $iconPathFile. canRead:" + iconPathFile.canRead() + ", exist:" + iconPathFile.exists() + "!"
            )
        }
        return null
    }

    private fun getCommonMorphIconPathUnchecked(
        iconFormat: IconFormat, pkgName: String, fileName: String,
        extraFilenamePrefix: String?
    ): String {
        // Starts at the device's stable density; only if no readable file is there are the other
        // densities tried.
        val targetDensity = DisplayMetrics.DENSITY_DEVICE_STABLE
        val morphIconPath = MorphIconUtils.getMorphIconPathFromRootDir(
            MORPH_ICON_ROOT_PATH_COMMON, iconFormat, pkgName,
            fileName, extraFilenamePrefix, targetDensity
        )
        val iconPathFile = File(morphIconPath)
        if (iconPathFile.exists() && iconPathFile.canRead()) {
            return morphIconPath
        }
        // fallback to basic/backup size
        val tryDensityList = arrayListOf(640, 480, 320)
        tryDensityList.removeIf { it == targetDensity }
        var backupIconPath: File? = null
        var foundBackupIconPathStr = ""
        for (backupIconDensity in tryDensityList) {
            val backupIconPathStr = MorphIconUtils.getMorphIconPathFromRootDir(
                MORPH_ICON_ROOT_PATH_COMMON, iconFormat, pkgName,
                fileName, extraFilenamePrefix, backupIconDensity
            )
            val backupIconPathFile = File(backupIconPathStr)
            if (backupIconPathFile.exists() && backupIconPathFile.canRead()) {
                backupIconPath = backupIconPathFile
            }
            if (backupIconPath != null) {
                foundBackupIconPathStr = backupIconPath.absolutePath
                break
            }
        }
        // An empty result means no density had a readable file, and "" rather than null is
        // returned as the not-found value.
        if (TextUtils.isEmpty(foundBackupIconPathStr)) {
            UxLogger.warn(
                LOG_TAG,
                "Cannot access to $iconPathFile. canRead:" + iconPathFile.canRead() + ", exist:" + iconPathFile.exists() + "! TargetDensity:" + targetDensity + ", foundBackupIconPath:" + backupIconPath
            )
            return ""
        }
        return foundBackupIconPathStr
    }

    /**
     * Download files take priority over common files; when neither root has a readable file this
     * returns "", which callers pass on to loadUxIconByPath as is.
     */
    open fun getAvailableMorphIconPath(
        iconFormat: IconFormat,
        pkgName: String,
        fileName: String,
        extraFilenamePrefix: String?
    ): String {
        // priority 1 to load morph icon from DOWNLOAD version.
        val path = getDownloadMorphIconPathChecked(iconFormat, pkgName, fileName, extraFilenamePrefix)
        if (path != null) {
            UxLogger.debug(LOG_TAG, "Morph icon resource path (DOWNLOAD): $path")
            return path
        }
        // priority 2 to load morph icon from COMMON version.
        val pathUnchecked = getCommonMorphIconPathUnchecked(iconFormat, pkgName, fileName, extraFilenamePrefix)
        if (pathUnchecked.isNotEmpty()) {
            UxLogger.debug(LOG_TAG, "Morph icon resource path (COMMON): $pathUnchecked")
            return pathUnchecked
        }
        UxLogger.warn(
            LOG_TAG,
            "Morph icon resource path not found. pkgName:$pkgName, fileName:$fileName, extraPrefix:$extraFilenamePrefix"
        )
        return ""
    }

    @Throws(TimeoutException::class)
    override fun assembleDrawable(
        context: Context, cn: ComponentName,
        iconFormat: IconFormat, iconConfig: IconConfig, uxIconLoaderUtil : UxIconLoaderUtil
    ): Drawable? {
        val logger = UxLogger
        val packageName = cn.packageName
        val iconNamePrefix: String
        // The dialer component uses a fixed prefix; other components use their class name plus an
        // underscore, so per-activity files can be chosen over package-wide ones, and an empty
        // class name gives no prefix.
        if (MorphIconUtils.isDialtacts(cn)) {
            iconNamePrefix = "dialer_"
        } else {
            iconNamePrefix = if (cn.className.isNotEmpty()) cn.className + "_" else ""
        }

        val adapter = StylePrefixAdapter()
        val styleName = adapter.getName(iconConfig)
        // Both names null means the config has no style mapping, so no file name can be built.
        if (styleName.foreground == null && styleName.background == null) {
            logger.error(LOG_TAG, "Style prefix not found! Unsupported config:$iconConfig")
            return null
        }

        val fg: Drawable?
        val bg: Drawable?
        val isDarkRedraw = uxIconLoaderUtil.isDarkRedraw(iconConfig, context)
        val isNightShadowBg = uxIconLoaderUtil.isNightShadowTheme(iconConfig, context)
        // In dark redraw the night style names replace the normal ones, and the background is
        // generated below instead of loaded.
        val curNameCp = if (isDarkRedraw) adapter.nightStyleName else styleName

        // Local helper that captures the package, prefix, format and loader; a null style name
        // gives null without touching the file system.
        fun loadIconFromStyleName(name: String?): Drawable? {
            if (name == null) return null
            var morphIconPath =
                getAvailableMorphIconPath(iconFormat, packageName, name, iconNamePrefix)
            // The prefixed path is only loaded when skipLP is true (a component file exists or the
            // component is the dialer); otherwise adaptiveIconDrawable stays null and the
            // unprefixed path is used directly.
            val skipLP = uxIconLoaderUtil.hasComponentFile(packageName)
                    || MorphIconUtils.isDialtacts(cn)
            var adaptiveIconDrawable = if (!skipLP) {
                null
            } else {
                UxIconLoaderUtil.getInstance()
                    .loadUxIconByPath(morphIconPath, context.resources)
            }
            if (adaptiveIconDrawable == null) {
                morphIconPath =
                    getAvailableMorphIconPath(iconFormat, packageName, name, "")
                adaptiveIconDrawable = UxIconLoaderUtil.getInstance()
                    .loadUxIconByPath(morphIconPath, context.resources)
                // Warns only when the unprefixed file worked after a prefixed attempt had been
                // made, not on the ordinary unprefixed route.
                if (adaptiveIconDrawable != null && skipLP) {
                    logger.warn(
                        LOG_TAG,
                        "Fallback to load icon without prefix. pkg:$packageName, className:${cn.className}, path:$morphIconPath"
                    )
                }
            }
            logger.debug(LOG_TAG, "Try load morph icon. path:$morphIconPath, d:$adaptiveIconDrawable, prefix:$iconNamePrefix")
            return adaptiveIconDrawable
        }

        fg = loadIconFromStyleName(curNameCp.foreground)
        // Both generated backgrounds are sized from the foreground bitmap, so they come out null
        // whenever fg is null.
        bg = if (isDarkRedraw) {
            createNightBg(fg, context, iconFormat)
        } else if (isNightShadowBg) {
            createNightShadowBg(fg, context, iconFormat)
        } else {
            loadIconFromStyleName(curNameCp.background)
        }
        // In dark or night-shadow mode two missing layers end the build here, so the classic-style
        // retry below is never reached for these modes.
        if (fg == null && bg == null && (isDarkRedraw || isNightShadowBg)) {
            logger.error(LOG_TAG, "fg and bg is null isDarkRedraw:${isDarkRedraw} isNightShadow:${isNightShadowBg}")
            return null
        }

        var targetStyle = curNameCp
        val fgTmp: Drawable?
        val bgTmp: Drawable?
        if (fg == null && bg == null && 2 != iconConfig.theme) {
            logger.warn(LOG_TAG, "bg and fg is null")
            val classicStyleName = adapter.classicStyleName
            targetStyle = classicStyleName
            fgTmp = loadIconFromStyleName(classicStyleName.foreground)
            bgTmp = loadIconFromStyleName(classicStyleName.background)
        } else {
            fgTmp = fg
            bgTmp = bg
        }

        var reportLog = "Finish loading morph icon."
        if (fgTmp is BitmapDrawable) {
            reportLog += " fgSize[${fgTmp.bitmap?.width}x${fgTmp.bitmap?.height}]"
        }
        if (bgTmp is BitmapDrawable) {
            reportLog += "\n, bgSize[${bgTmp.bitmap?.width}x${bgTmp.bitmap?.height}]"
        }
        logger.debug(LOG_TAG, reportLog)
        // A style whose foreground name ends in "recfg" needs both layers; other styles carry on
        // with just one of them.
        if (fgTmp == null || bgTmp == null) {
            if (targetStyle.foreground?.endsWith("recfg") == true) {
                logger.error(LOG_TAG, "THEME_RECTANGLE but fg or bg is null")
                return null
            }
        }
        // With neither layer there is nothing to draw.
        if (fgTmp == null && bgTmp == null) {
            return null
        }

        // Clip path is only provided for themes that support it
        val useStyleNameTemp = targetStyle
        val maskPathProvider = Function<SizeF, Path?> { size ->
            if (useStyleNameTemp.iconConfigTheme.let {
                    it in SUPPORT_CLIP_PATH_THEMES })
                        MorphIconUtils.getMorphIconPath(iconFormat, uxIconLoaderUtil, size)
                    else null
        }

        // The themed route ignores bgTmp and maskPathProvider: the background is a flat color, the
        // foreground is gray-scaled and then adjusted with a copy of the config set to theme 3,
        // and the clip path is always supplied.
        if (IconThemedUtil.isIconThemedEnable(context)) {
            val customIconConfig = iconConfig.copy()
            customIconConfig.theme = 3
            logger.warn(LOG_TAG, "isSingleColorTheme")
            val hexadecimalColor =
                UxIconLoaderUtil.getInstance().getCustomThemeColor(context, customIconConfig)
            // Exactly two colors are required; only the first is used here, as the background
            // color.
            if (hexadecimalColor == null || hexadecimalColor.size != 2) {
                logger.warn(
                    LOG_TAG,
                    "Invalidated themed color[${hexadecimalColor?.size}]!"
                )
                return null
            }
            val backgroundDrawable = ColorDrawable(hexadecimalColor[0])
            val grayScaleFg = UxIconLoaderUtil.getInstance().grayScaleFg(fgTmp)
            val logDrawable = UxIconLoaderUtil.getInstance()
                .handleIconThemeFgDrawable(context, grayScaleFg, customIconConfig, true)
            return MorphIconUtils.buildAdaptiveIconDrawable(context, logDrawable, backgroundDrawable,
                logDrawable, iconFormat, customIconConfig) { size ->
                MorphIconUtils.getMorphIconPath(iconFormat, uxIconLoaderUtil, size)
            }
        }

        // Normal route: the loaded or generated layers with the caller's config and the
        // theme-gated clip provider.
        val iconDrawable =
            MorphIconUtils.buildAdaptiveIconDrawable(
                context, fgTmp, bgTmp, iconFormat, iconConfig, maskPathProvider
            )
        return iconDrawable
    }

    /**
     * Two-color background, passed as varargs to createColorfulBg.
     */
    private fun createNightBg(
        fg: Drawable?, context: Context, iconFormat: IconFormat
    ): Drawable? {
        return createColorfulBg(
            fg, context, iconFormat, Color.parseColor("#383838"),
            Color.parseColor("#151515")
        )
    }

    /**
     * Single-color variant of the generated background.
     */
    private fun createNightShadowBg(
        fg: Drawable?, context: Context, iconFormat: IconFormat
    ): Drawable? {
        return createColorfulBg(
            fg, context, iconFormat, Color.parseColor("#0F0F0F")
        )
    }

    /**
     * Draws the background created by createBg into a bitmap the same pixel size as the
     * foreground, e.g. a 192x192 foreground gives a 192x192 background, and returns null when the
     * foreground has no bitmap.
     */
    private fun createColorfulBg(
        fg: Drawable?,
        context: Context,
        iconFormat: IconFormat,
        vararg colorArgs: Int
    ): Drawable? {
        val fgBitmao =
            UxIconLoaderUtil.getInstance().getBitmapFromDrawable(fg)
        if (fgBitmao == null) {
            UxLogger.error(LOG_TAG, "createColorfulBg fg is null")
            return null
        }

        val bgDrawable =
            UxIconLoaderUtil.getInstance().createBg(context, iconFormat, *colorArgs)
        // The as cast throws if createBg returns something other than a GradientDrawable; a zero
        // corner radius makes the drawn shape fill the bitmap's square corners.
        val bgGradient = bgDrawable as GradientDrawable
        bgGradient.cornerRadius = 0F

        val bgBitmap: Bitmap =
            Bitmap.createBitmap(fgBitmao.width, fgBitmao.height, Bitmap.Config.ARGB_8888)
        val bgCanvas = Canvas(bgBitmap)
        // Bounds must be set before draw, or the drawable paints nothing into the canvas.
        bgDrawable.setBounds(0, 0, fgBitmao.width, fgBitmao.height)
        bgDrawable.draw(bgCanvas)
        val res =
            BitmapDrawable(Resources.getSystem(), bgBitmap)
        return res
    }
}
