/*
 * Static helpers for morph icons: matching a few fixed component names, building a
 * UxMorphAdaptiveIconDrawable from foreground, background and optional monochrome layers, choosing
 * mask paths, and composing icon file paths. Mask paths are returned as MorphIconPath, a Path copy
 * that carries the base size its coordinates were drawn in, so getPathBaseSize(Path) can read that
 * size back later. buildAdaptiveIconDrawable calls getUxForegroundSize, which reads pixel sizes
 * from UxIconLoaderUtil and UxScreenUtil and quietly returns null if any of them is missing. The
 * object holds only constants and a map of span masks that is parsed once when the object is
 * initialized.
 */
package com.oplus.uxicon.ui.morphicon

import android.content.ComponentName
import android.content.Context
import android.content.res.Resources
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.SizeF

import com.oplus.uxicon.helper.IconConfig
import com.oplus.uxicon.helper.IconConfigParser
import com.oplus.uxicon.ui.util.UxIconLoaderUtil
import com.oplus.uxicon.ui.util.UxIconResPathUtil
import com.oplus.uxicon.ui.util.UxScreenUtil
import com.oplus.uxicon.ui.util.UxLogger
import com.oplus.uxicon.ui.util.RoundRectPathUtil
import com.oplus.wrapper.util.PathParser

import java.io.File
import java.util.Locale
import java.util.function.Function

import kotlin.jvm.JvmStatic

object MorphIconUtils {

    private const val LOG_TAG = "MorphIcon_Utils"

    const val DIALER_PREFIX: String = "dialer_"

    const val ENABLE_FOREGROUND_SCALE_BY_UX: Boolean = false

    /**
     * Edge lengths, in path units, of the span mask outlines below: a 1x2 mask is short by long,
     * 2x1 is long by short, and 2x2 is long by long.
     */
    private const val OPLUS_MORPH_ICON_MASK_SIZE_SHORT_EDGE = 108.0f
    private const val OPLUS_MORPH_ICON_MASK_SIZE_LONG_EDGE = 288.0f
    /**
     * Base edge of the loader-supplied mask, used when no span mode applies; getMorphIconPath
     * gives it a 150 by 150 base size.
     */
    private const val OPLUS_ADAPTIVE_MASK_SIZE = 150

    private const val SPAN_1X2_MASK_PATH =
        "M32,0L76,0A32,32 0,0 1,108 32L108,256A32,32 0,0 1,76 288L32,288A32,32 0,0 1,0 256L0,32A32,32 0,0 1,32 0z"
    private const val SPAN_2X1_MASK_PATH =
        "M32,0L256,0A32,32 0,0 1,288 32L288,76A32,32 0,0 1,256 108L32,108A32,32 0,0 1,0 76L0,32A32,32 0,0 1,32 0z"
    private const val SPAN_2X2_MASK_PATH =
        "M40,0L248,0A40,40 0,0 1,288 40L288,248A40,40 0,0 1,248 288L40,288A40,40 0,0 1,0 248L0,40A40,40 0,0 1,40 0z"

    private val SPAN_1X2_MAK_PATH_BASE_SIZE = SizeF(
        OPLUS_MORPH_ICON_MASK_SIZE_SHORT_EDGE, OPLUS_MORPH_ICON_MASK_SIZE_LONG_EDGE
    )
    private val SPAN_2X1_MAK_PATH_BASE_SIZE = SizeF(
        OPLUS_MORPH_ICON_MASK_SIZE_LONG_EDGE, OPLUS_MORPH_ICON_MASK_SIZE_SHORT_EDGE
    )
    private val SPAN_2X2_MASK_PATH_BASE_SIZE = SizeF(
        OPLUS_MORPH_ICON_MASK_SIZE_LONG_EDGE, OPLUS_MORPH_ICON_MASK_SIZE_LONG_EDGE
    )

    /**
     * Keys 0, 1 and 2 are span modes, numbered the same way as in getPathBaseSize(Int), so a path
     * and its base size must change together. These parsed Paths are shared, which is why
     * getMorphIconPath wraps each one in a copy.
     */
    private val SPAN_MODE_MASK_PATH_MAP = hashMapOf(
        0 to PathParser.createPathFromPathData(SPAN_1X2_MASK_PATH),
        1 to PathParser.createPathFromPathData(SPAN_2X1_MASK_PATH),
        2 to PathParser.createPathFromPathData(SPAN_2X2_MASK_PATH)
    )

    private val CONTACTS_PEOPLE_COMPONENT: ComponentName =
        ComponentName.unflattenFromString("com.android.contacts/.PeopleActivityAlias")!!

    private val CONTACTS_DIALTACTS_COMPONENT: ComponentName =
        ComponentName.unflattenFromString("com.android.contacts/.DialtactsActivityAlias")!!

    private val SAFE_CENTER_APP_HIDE_LAUNCHER_COMPONENT: ComponentName =
        ComponentName.unflattenFromString("com.oplus.safecenter/com.oplus.safecenter.privacy.view.space.AppHideLauncherActivity")!!


    /**
     * Uses ComponentName equality, so a null or any other component gives false.
     */
    @JvmStatic
    fun isDialtacts(cn: ComponentName?): Boolean {
        return CONTACTS_DIALTACTS_COMPONENT == cn
    }

    @JvmStatic
    fun isSafeCenterAppHideLauncher(cn: ComponentName?): Boolean {
        return SAFE_CENTER_APP_HIDE_LAUNCHER_COMPONENT == cn
    }

    @JvmStatic
    fun getSafeCenterPkgName(): String {
        return SAFE_CENTER_APP_HIDE_LAUNCHER_COMPONENT.packageName
    }

    @JvmStatic
    fun buildAdaptiveIconDrawable(
        context: Context,
        fg: Drawable?,
        bg: Drawable?,
        iconFormat: IconFormat,
        iconConfig: IconConfig,
        maskPathProvider: Function<SizeF, Path?>?
    ): UxMorphAdaptiveIconDrawable? {
        return buildAdaptiveIconDrawable(
            context, fg, bg, null, iconFormat, iconConfig, maskPathProvider
        )
    }

    @JvmStatic
    fun buildAdaptiveIconDrawable(
        context: Context,
        fg: Drawable?,
        bg: Drawable?,
        mono: Drawable?,
        iconFormat: IconFormat,
        iconConfig: IconConfig,
        maskPathProvider: Function<SizeF, Path?>?
    ): UxMorphAdaptiveIconDrawable? {
        // With neither layer there is nothing to draw, so no drawable is built; a single missing
        // layer is allowed.
        if (fg == null && bg == null) {
            return null
        }

        // Only the foreground and background get the dark filter; the monochrome layer is passed
        // through unchanged.
        UxIconLoaderUtil.getInstance().setDarkFilterToDrawable(fg)
        UxIconLoaderUtil.getInstance().setDarkFilterToDrawable(bg)

        val res = context.resources
        val fgSize = getUxForegroundSize(res)
        val adaptiveConfig = UxMorphAdaptiveIconConfig.Builder()
            .setIconFormat(iconFormat)
            .setMaskPathProvider(maskPathProvider)
            .setIsPlatformDrawable(false)
            .setIsAdaptiveIconDrawable(true)
            .apply {
                // The foreground size is set only when all three pixel sizes resolved; otherwise
                // no foreground size is put on the config.
                if (fgSize != null){
                    setForegroundSize(fgSize.first, fgSize.second, fgSize.third)
                }
            }
            .create()
        UxLogger.d(LOG_TAG, "buildAdaptiveIconDrawable. fgSize:$fgSize, adaptiveConfig:$adaptiveConfig, iconFormat:$iconFormat")
        // The constructor takes the background before the foreground.
        return UxMorphAdaptiveIconDrawable(
            bg,
            fg,
            mono,
            adaptiveConfig
        )
    }

    @JvmStatic
    fun getPathBaseSize(spanMode: Int): SizeF {
        // Any mode other than 0 or 1, including -1, falls back to the 2x2 size.
        return when (spanMode) {
            0 -> SPAN_1X2_MAK_PATH_BASE_SIZE
            1 -> SPAN_2X1_MAK_PATH_BASE_SIZE
            else -> SPAN_2X2_MASK_PATH_BASE_SIZE
        }
    }

    @JvmStatic
    fun getPathBaseSize(path: Path?): SizeF? {
        // Only paths built by getMorphIconPath carry a size; a plain Path or null gives null.
        return (path as? MorphIconPath)?.baseSize
    }

    @JvmStatic
    fun getMorphIconPath(
        iconFormat: IconFormat,
        uxIconLoaderUtil:UxIconLoaderUtil,
        size: SizeF?
    ): Path? {
        // An explicit corner radius with a known size takes precedence over span masks, and the
        // outline is generated at that exact size. Example: size 120x240 with radius 24 gives a
        // 120x240 rounded rect whose baseSize is 120x240.
        return if (iconFormat.roundRectRadius != null && size != null) {
            // A smoothing weight switches to the smooth-corner variant; the ?: 0f fallbacks only
            // satisfy nullability, since both values were checked above.
            val path = if (iconFormat.smoothWeight != null) RoundRectPathUtil.getInstance().getSmoothRoundRectPath(
                0f,
                0f,
                size.width,
                size.height,
                iconFormat.roundRectRadius ?: 0f,
                iconFormat.smoothWeight ?: 0f
            ) else RoundRectPathUtil.getInstance().getRoundRectPath(
                0f,
                0f,
                size.width,
                size.height,
                iconFormat.roundRectRadius ?: 0f
            )
            // Path(Path) copies the outline, so setting baseSize never touches a shared path.
            MorphIconPath(path).apply {
                baseSize = SizeF(size.width, size.height)
            }
        } else {
            val spanMode = IconFormat.getSpanMode(iconFormat)
            // Span mode -1 uses the loader's current icon mask instead of a span mask. Any other
            // mode outside 0..2 has no map entry, so it returns null, as a missing loader mask
            // does.
            val path = if (spanMode != -1) {
                SPAN_MODE_MASK_PATH_MAP[spanMode]
            } else {
                uxIconLoaderUtil.getIconMask()
            } ?: return null

            MorphIconPath(path).apply {
                if (spanMode != -1) {
                    baseSize = getPathBaseSize(spanMode)
                } else {
                    // The loader mask is treated as drawn on a 150-unit square.
                    baseSize = SizeF(OPLUS_ADAPTIVE_MASK_SIZE.toFloat(), OPLUS_ADAPTIVE_MASK_SIZE.toFloat())
                }

            }
        }
    }

    @JvmStatic
    fun getUxForegroundSize(res: Resources): Triple<Int, Int, Int>? {
        // Vars are needed because the lambda assigns them; they are copied to vals below so the
        // null checks can smart-cast.
        var fgSize: Int? = null
        var minSize: Int? = null
        var maxSize: Int? = null
        // Failures are swallowed; any size left unset yields a null result.
        runCatching {
            // Converts the configured foreground size from dp to px using the display density.
            fgSize = IconConfigParser.getPxFromIconConfigDp(
                res.displayMetrics.density,
                UxIconLoaderUtil.getInstance().getForegroundSize(res)
            )

            minSize = UxScreenUtil.sMinIconSizeInCurrentStyle.withPx
            maxSize = UxScreenUtil.sMaxIconSizeInCurrentStyle.withPx
        }

        val fg = fgSize
        val min = minSize
        val max = maxSize
        return if (min != null && max != null && fg != null) {
            // The order is foreground, minimum, maximum, matching the setForegroundSize call in
            // buildAdaptiveIconDrawable.
            Triple(fg, min, max)
        } else {
            null
        }
    }

    /**
     * Path subclass that copies its source and adds the size of its coordinate space; baseSize
     * stays null unless the creator sets it.
     */
    class MorphIconPath(path: Path) : Path(path) {
        var baseSize: SizeF? = null
    }

    @JvmStatic
    fun getMorphIconPathFromRootDir(
        rootDir: String,
        iconFormat: IconFormat?,
        pkgName: String,
        fileName: String,
        extraFilenamePrefix: String?,
        targetDensity: Int?
    ): String {
        // Example: rootDir /icons with a density, pkgName com.a, prefix dialer_, fileName fg and a
        // 2x1 format gives /icons/<density name>/com.a/dialer_fg_2x1.png. Without a density, no
        // separator is added after rootDir.
        val iconPath = StringBuilder(rootDir)
        if (targetDensity != null) {
            iconPath.append(File.separator).append(UxIconResPathUtil.getDensityName(targetDensity))
                .append(File.separator)
        }
        iconPath.append(pkgName).append(File.separator)
        if (!TextUtils.isEmpty(extraFilenamePrefix)) {
            iconPath.append(extraFilenamePrefix)
        }
        iconPath.append(fileName)
        if (iconFormat != null) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            iconPath.append(
                String.format(
                    Locale.US,
                    "_%dx%d",
                    iconFormat.spanX,
                    iconFormat.spanY
                )
            )
        }
        iconPath.append(".png")
        return iconPath.toString()
    }

}
