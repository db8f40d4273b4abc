/*
 * Chooses a LoaderFactory for a component from the theme state, asks it to assemble a morph icon,
 * and tries fallback factories when that yields null. loadMorphUxIcon runs under the class lock,
 * returns null for null arguments or a 1x1 format, and stores the context on the IconFormat before
 * choosing. The priority is edited icon, icon pack, third-party theme, monochrome, remote
 * built-in, then built-in. A failed third-party theme, or a component with an edit icon, ends with
 * null; other failures may retry with the remote built-in loader and then the built-in loader
 * under theme 2. Exceptions are logged and give null, except TimeoutException, which is rethrown.
 */
package com.oplus.uxicon.ui.morphicon

import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Trace

import com.oplus.uxicon.helper.IconConfig
import com.oplus.uxicon.ui.util.UxFileUtils
import com.oplus.uxicon.ui.util.UxIconLoaderUtil
import com.oplus.uxicon.ui.util.UxIconPackHelper
import com.oplus.uxicon.ui.util.UxLogger

import java.util.concurrent.TimeoutException

@Suppress("unused")
object MorphIconLoader {
    private const val LOG_TAG = "MorphIcon_Loader"
    private const val LOG_VERSION = "16.0.19"

    @Throws(TimeoutException::class)
    @JvmStatic
    fun loadMorphUxIcon(
        context: Context?,
        cn: ComponentName?,
        iconConfig: IconConfig?,
        iconFormat: IconFormat?
    ): Drawable? = synchronized(MorphIconLoader::class.java) {
        if(iconConfig == null || context == null || cn == null || iconFormat == null) return null
        if (!isValidateFormat(iconFormat)) return null
        // The caller's IconFormat is changed here and keeps this context after the call.
        iconFormat.context = context
        val startTime = System.currentTimeMillis()
        try {
            val uil = UxIconLoaderUtil.getInstance()
            // Validate the icon config and parameters
            uil.checkConfigAndParams(context, iconConfig)

            var isDefaultTheme = uil.isDefaultTheme(context.resources.configuration)
            // theme 5 is the icon pack theme
            var isIconPackTheme = iconConfig.theme == 5
            // This early return means the IconPackLoaderFactory branch below is reached only
            // through the safe center override, which sets both flags after this check.
            if (isDefaultTheme && isIconPackTheme) {
                // Morph icons are not supported for icon pack themes yet.
                UxLogger.d(LOG_TAG, "icon pack theme, but not support morph icon yet.")
                return null
            }
            // The pack name is only written to the final log line.
            val iconPackName =
                if (isIconPackTheme) UxIconPackHelper.getIconPackName(context.resources.configuration)
                else null

            // If the icon was edited, the edited icon loader factory is used.
            var iconEdited = UxFileUtils.iconEditedAndSupportMorph(cn.packageName)
            if (!iconEdited) {
                // Try to migrate the previous iconEdit resource.
                iconEdited = MigrateHelper().tryMigrateEditIcon(context, cn)
                if (!iconEdited) {
                    // Safe center apps hidden from the launcher always use the icon pack loader.
                    if(MorphIconUtils.isSafeCenterAppHideLauncher(cn)) {
                        // The old flag values are kept only for the log message.
                        val tmpIsIconPackTheme = isIconPackTheme
                        val tmpIsDefaultTheme = isDefaultTheme
                        isIconPackTheme = true
                        isDefaultTheme = true
                        UxLogger.i(LOG_TAG, "Force override SafeCenterAppHide icon priority!" +
                            "isIconPackTheme:[$tmpIsIconPackTheme]->[$isIconPackTheme], " +
                            "isDefaultTheme[$tmpIsDefaultTheme]->[$isDefaultTheme]")
                        // The override is written to the format's runtime state, which every
                        // factory receives through iconFormat.
                        iconFormat.runtime.overrideIconPackName = MorphIconUtils.getSafeCenterPkgName()
                    }
                }
            }

            val isRequestUpdateFromRemote = iconFormat.requestUpdateFromRemote
            // Order matters: an edited icon wins over any theme. For example, a default theme that
            // is not an icon pack, with a single-color config, picks MonoChromeIconLoaderFactory
            // even when a remote update is requested.
            var loaderFactory: LoaderFactory = if (iconEdited) EditedIconLoaderFactory()
            else if (isDefaultTheme && isIconPackTheme) IconPackLoaderFactory()
            else if (!isDefaultTheme) ThirdThemeIconLoaderFactory()
            else if (uil.isSingleColorTheme(iconConfig, context)) MonoChromeIconLoaderFactory()
            else if (isRequestUpdateFromRemote) RemoteBuildInThemeIconLoaderFactory()
            else BuildInThemeIconLoaderFactory()

            Trace.beginSection("Factory#${loaderFactory.getName()}")
            // 1. load icon from the expected LoaderFactory
            var result = loaderFactory.assembleDrawable(context, cn, iconFormat, iconConfig, uil)

            // 2. a third-party theme icon failed to load, no fallback
            if (result == null && !isDefaultTheme) {
                UxLogger.w(LOG_TAG, "loadMorphUxIcon[$LOG_VERSION]. Load from:" +
                    "${loaderFactory.getName()} third icon failed")
                return null
            }
            var createFromFallback = false

            // 3. build-in theme failed, fall back to the remote build-in theme
            if (result == null && loaderFactory is BuildInThemeIconLoaderFactory) {
                // Only a failed built-in factory is replaced by the remote one; createFromFallback
                // is reported only in the log.
                loaderFactory = RemoteBuildInThemeIconLoaderFactory()
                result = loaderFactory.assembleDrawable(context, cn, iconFormat, iconConfig, uil)
                createFromFallback = true
            }

            // 4. no further fallback for edited icons
            if (result == null && uil.hasEditIcon(cn)) return null

            // 5. fall back to the build-in factory with the classic theme (2)
            if (result == null && loaderFactory !is BuildInThemeIconLoaderFactory &&
                !uil.isSingleColorTheme(iconConfig, context)) {
                // Theme 2 is set on the object returned by copy(), not on iconConfig itself.
                val recursionConfig = iconConfig.copy()
                recursionConfig.theme = 2
                result = BuildInThemeIconLoaderFactory().assembleDrawable(context, cn, iconFormat, recursionConfig, uil)
                createFromFallback = true
            }

            UxLogger.i(LOG_TAG, "loadMorphUxIcon[$LOG_VERSION]. Load from:" +
                "${loaderFactory.getName()} result:$result cn:$cn, isDefaultTheme:$isDefaultTheme, " +
                "isIconPackTheme:$isIconPackTheme, iconPackName:$iconPackName, " +
                "hadIconEdited:$iconEdited, $iconFormat, createFromFallback:$createFromFallback, " +
                "requestRemote:$isRequestUpdateFromRemote, cost:${System.currentTimeMillis() - startTime} ms")
            return result
        } catch (e: Exception) {
            UxLogger.e(LOG_TAG, "loadMorphUxIcon[$LOG_VERSION]. FAIL: $e")
            // Only TimeoutException leaves the method; any other Exception falls through to return
            // null.
            if (e is TimeoutException) throw e
        } finally {
            Trace.endSection()
        }
        return null
    }

    private fun isValidateFormat(iconFormat: IconFormat): Boolean {
        // Only an exact 1x1 span is rejected; 2x1 or 1x2 pass.
        if(iconFormat.spanX == iconFormat.spanY && iconFormat.spanX == 1) {
            UxLogger.w(LOG_TAG, "Invalidated icon format: span size [1x1]!")
            return false
        }
        return true
    }
}
