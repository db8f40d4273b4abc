/*
 * Builds a morph icon for a component from the installed third-party theme, trying two sources in
 * order. It first looks the package up in the theme's parsed icon list and, on a hit, loads a
 * span-sized background named after that entry. Otherwise it pairs a generic span-sized background
 * with the theme's icon for the component. Both paths pass their layers to
 * MorphIconUtils.buildAdaptiveIconDrawable, and the result and the path taken are logged.
 */
package com.oplus.uxicon.ui.morphicon

import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils

import com.oplus.theme.OplusAppIconInfo
import com.oplus.theme.OplusThirdPartUtil
import com.oplus.uxicon.helper.IconConfig
import com.oplus.uxicon.ui.util.UxIconLoaderUtil
import com.oplus.uxicon.ui.util.UxLogger
import com.oplus.uxicon.ui.util.UxThirdThemeIconHelper
import com.oplus.wrapper.os.UserHandle

import java.util.Locale

/**
 * 第三方主题
 */
class ThirdThemeIconLoaderFactory : LoaderFactory {
    override fun getName(): String = LOG_TAG

    override fun assembleDrawable(
        context: Context,
        cn: ComponentName,
        iconFormat: IconFormat,
        iconConfig: IconConfig,
        uxIconLoaderUtil: UxIconLoaderUtil
    ): Drawable? {
        // Dialtacts components are looked up under the package name with a "dialer_" prefix rather
        // than the bare package name.
        val pkgName = if (MorphIconUtils.isDialtacts(cn)) {
            "dialer_" + cn.packageName
        } else {
            cn.packageName
        }
        // The icon XML is parsed for the current user on each call, before the index lookup that
        // reads from it.
        OplusAppIconInfo.parseIconXmlForUser(UserHandle.myUserId())
        val indexOfPackageName = OplusAppIconInfo.indexOfPackageName(pkgName)

        // A negative index means the package has no entry in the theme list, so the override path
        // is skipped.
        var drawable = if (indexOfPackageName >= 0) {
            createFromOverrideDrawable(context, indexOfPackageName, iconFormat, iconConfig)
        } else null

        val createFrom: String
        // The generic template is tried only when the override path gave nothing, and createFrom
        // records which path produced the icon, or None.
        if (drawable == null) {
            drawable = createFromGenericTemplateDrawable(context, cn, iconFormat, iconConfig)
            createFrom = if (drawable == null) {
                CREATE_FROM_NONE
            } else {
                CREATE_FROM_GENERIC_TEMPLATE
            }
        } else {
            createFrom = CREATE_FROM_OVERRIDE_DRAWABLE
        }

        val logSB = StringBuilder().apply {
            append("Finish loading morph icon:${drawable} ")
            append("iconIndex:${indexOfPackageName}, ")
            append("createFrom:${createFrom}")
        }
        if (drawable is BitmapDrawable) {
            logSB.append("\n")
            logSB.append(
                ", bgSize[${drawable.bitmap?.width}x${drawable.bitmap?.height}]"
            )
        }
        UxLogger.instance.d(LOG_TAG, logSB.toString())
        return drawable
    }

    private fun createFromOverrideDrawable(
        context: Context,
        iconIndex: Int,
        iconFormat: IconFormat,
        iconConfig: IconConfig
    ): Drawable? {
        val drawableName: String? = OplusAppIconInfo.getIconName(iconIndex)
        if (TextUtils.isEmpty(drawableName)) {
            UxLogger.instance.e(LOG_TAG, "Drawable name is EMPTY at index[${iconIndex}]!")
            return null
        }

        // The icon name must split on dots into exactly two parts. For example, "clock.png" gives
        // the base "clock", while "a.b.png" or "clock" is rejected.
        val split = drawableName?.split(".")
        if (split?.size != 2) {
            UxLogger.instance.e(LOG_TAG, "Illegal drawable:${drawableName}!")
            return null
        }

        // With base "clock" and a 2x1 format, this yields "clock_2x1.png", which is looked up in
        // the theme's icons folder for the current user.
        val backName = java.lang.String.format(
            Locale.US,
            OVERRIDE_MORPH_NAME_SUFFIX_FORMATTER,
            split[0],
            iconFormat.spanX,
            iconFormat.spanY
        )
        val backDrawable =
            OplusThirdPartUtil.getDrawableByNameForUser(
                context.resources, backName, "icons", UserHandle.myUserId()
            )

        // Unlike the generic path, no foreground is passed here; the sized override image goes in
        // as the background.
        val drawable = MorphIconUtils.buildAdaptiveIconDrawable(
            context, null, backDrawable, iconFormat, iconConfig, null
        )
        return drawable
    }

    private fun createFromGenericTemplateDrawable(
        context: Context,
        cn: ComponentName,
        iconFormat: IconFormat,
        iconConfig: IconConfig
    ): Drawable? {
        // For a 4x2 format, the background looked up is "morph_bg_4x2.png". If it is missing,
        // there is no generic icon.
        val morphBgName = java.lang.String.format(
            Locale.US, GENERIC_MORPH_BG_FORMATTER, iconFormat.spanX, iconFormat.spanY
        )
        val bg = OplusThirdPartUtil.getDrawableByNameForUser(
            context.resources, morphBgName, "icons", UserHandle.myUserId()
        )
        if (bg == null) {
            UxLogger.instance.d(LOG_TAG, "Morph BG [${morphBgName}] NOT found!")
            return null
        }

        // A null themed icon is turned into an exception, so both that case and any thrown error
        // log once and return null.
        val themedIcon = runCatching {
            val fgDrawable = UxThirdThemeIconHelper.getInstalledThirdThemeIcon(context, cn)
                ?: throw IllegalStateException("Failed to get clipped themedIcon! fgDrawable is NULL")
            fgDrawable
        }.onFailure {
            UxLogger.instance.e(LOG_TAG, "Failed to load themed icon for:${cn}")
        }.getOrElse {
            return null
        }
        // Reached only after a themed icon was found; it marks the format's runtime state as
        // carrying a third-theme icon.
        iconFormat.runtime.setThirdThemeIcon(true)

        val morphIconDrawable = MorphIconUtils.buildAdaptiveIconDrawable(
            context, themedIcon, bg, iconFormat, iconConfig, null
        )
        return morphIconDrawable
    }

    companion object {

        private const val LOG_TAG = "MorphIcon_ThirdTheme"

        const val GENERIC_MORPH_BG_FORMATTER = "morph_bg_%dx%d.png"

        // ${OverrideDrawableName}_%dx%d.png
        const val OVERRIDE_MORPH_NAME_SUFFIX_FORMATTER = "%s_%dx%d.png"

        // 从 override 配置中选择 drawable
        private const val CREATE_FROM_OVERRIDE_DRAWABLE = "override_drawable"

        // 从第三方主题中选择 drawable 构建一个 morph icon
        private const val CREATE_FROM_GENERIC_TEMPLATE = "generic_template"

        private const val CREATE_FROM_NONE = "None"
    }
}
