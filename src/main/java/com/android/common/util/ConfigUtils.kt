package com.android.common.util

import android.content.res.Configuration

import com.android.common.LauncherApplication
import com.oplus.basecommon.log.LogUtils

import kotlin.jvm.JvmStatic

object ConfigUtils {

    const val TAG = "LogUtils"

    /** The system feature of regions whose rules keep deep-shortcut folders from opening. */
    private const val FEATURE_DEEP_SHORTCUT_TO_FOLDER_REGULATION =
        "oplus.software.launcher.deepshortcut_folder_regulation"

    /** Whether a folder of deep shortcuts may not be opened here. */
    @JvmStatic
    fun getDeepShortcutToFolderRegulation(): Boolean {
        val context = LauncherApplication.getAppContext() ?: return false
        return context.packageManager.hasSystemFeature(FEATURE_DEEP_SHORTCUT_TO_FOLDER_REGULATION)
    }

    @JvmStatic
    fun isAppConfigChange(config: Int?): Boolean {
        val context = LauncherApplication.getAppContext()
        // Both configs come from LauncherApplication; if the app context is some other type both
        // are null and the result is false.
        return isAppConfigChange(
            (context as? LauncherApplication)?.getOldConfig(),
            (context as? LauncherApplication)?.resources?.configuration, config
        )
    }

    /**
     * @param config mask of configuration change flags to check against {@link Configuration#diff}
     */
    @JvmStatic
    fun isAppConfigChange(
        oldConfig: Configuration?,
        newConfig: Configuration?,
        config: Int?
    ): Boolean {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "isAppConfigChange old local language: " + LogUtils.getLocalLanguage(oldConfig) +
                        ", new local language: " + LogUtils.getLocalLanguage(newConfig)
            )
        }
        // False when any input is null; otherwise true only if a changed field matches the mask,
        // e.g. a locale change with a mask of CONFIG_LOCALE or CONFIG_ORIENTATION.
        return oldConfig != null && newConfig != null && config != null
                && (oldConfig.diff(newConfig) and config) != 0
    }

}
