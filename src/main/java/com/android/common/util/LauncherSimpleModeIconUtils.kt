/*
 * Keeps the system icon size and the launcher icon size in step when simple mode is entered or
 * left. On entry, the current size is saved under a theme-dependent key in a private
 * SharedPreferences file. The simple-mode size is then written and the changed Configuration is
 * pushed back through the activity manager service. On exit, the saved size is read back and
 * applied the same way. The default theme carries the size inside the merged UxIconConfig, while
 * other themes carry it in the upper 32 bits of the theme-changed flags, so every read and write
 * picks its path from isDefaultTheme.
 */
package com.android.common.util

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import com.android.launcher.theme.LauncherIconConfig
import com.oplus.basecommon.log.LogUtils
import com.oplus.uxicon.helper.IconConfig
import com.oplus.uxicon.helper.IconConfigParser
import com.oplus.uxicon.ui.util.UxIconPackHelper
import com.oplus.wrapper.app.WindowConfiguration
import kotlin.jvm.JvmStatic

/**
 * 负责 系统图标样式 & launcher图标样式 同步变更适配
 */
object LauncherSimpleModeIconUtils {
    private const val TAG = "LauncherSimpleModeIconUtils"

    /**
     * Fallback sizes when no backup exists (5400 for the default theme, 5600 otherwise) and the
     * sizes applied on entering simple mode (6000 into the icon config, 6600 into the theme
     * flags).
     */
    private const val DEFAULT_ICON_CONFIG_SIZE = 5400
    private const val DEFAULT_THEME_ICON_CONFIG_SIZE = 5600
    private const val SIMPLE_ICON_CONFIG_SIZE = 6000
    private const val SIMPLE_THEME_ICON_CONFIG_SIZE = 6600

    /**
     * Shift and mask that pull the stored size out of bits 32 to 47 of the theme-changed flags.
     */
    private const val SHR_BITS_COUNT = 32
    private const val GET_BITS_SIXTEEN = 0xFFFFL

    /**
     * Backup keys chosen by theme index, where theme t maps to entry t - 1 within the range
     * checked in getIconConfigSpKeyStr.
     */
    private val mDefaultIconConfigSizeSpKeys = arrayOf(
            "material_theme_icon_backup",
            "default_theme_icon_backup",
            "custom_theme_icon_backup",
            "pebble_theme_icon_backup"
    )
    /**
     * Suffix shared by every backup key, fixed or icon-pack based, so getIconConfigSizeSpKeyList
     * can find them all by name.
     */
    private const val ICON_CONFIG_SIZE_KEY_ENDS = "_icon_backup"
    private const val ICON_CONFIG_PREFERENCE = "ICON_CONFIG_PREFERENCE"

    @JvmStatic
    private fun getIconConfigSp(context: Context?): SharedPreferences? {
        // A null context gives null prefs, and the callers below then fall back to default sizes
        // or skip writes.
        return context?.getSharedPreferences(ICON_CONFIG_PREFERENCE, Context.MODE_PRIVATE)
    }

    @JvmStatic
    private fun getIconDefaultSize(isDefaultTheme: Boolean): Int {
        return if (isDefaultTheme) DEFAULT_ICON_CONFIG_SIZE else DEFAULT_THEME_ICON_CONFIG_SIZE
    }

    @JvmStatic
    private fun getBackupIconConfigSpSize(
            iconConfigSp: SharedPreferences?,
            iconConfigSpKeyStr: String?,
            isDefaultTheme: Boolean
    ): Int {
        // Falls back to the default when the key is null, the prefs are null or the key was never
        // stored; for example, a third-party theme with nothing saved yields 5600.
        return iconConfigSpKeyStr?.let { iconConfigSp?.getInt(it, getIconDefaultSize(isDefaultTheme)) }
                ?: getIconDefaultSize(isDefaultTheme)
    }

    /**
     * @param curIconSize 即当前进入简洁模式前uxicon图标配置size
     */
    @JvmStatic
    private fun backupCurrentIconConfigSpSize(
            iconConfigSp: SharedPreferences?, iconConfigSpKeyStr: String?, configuration: Configuration,
            curIconSize: Int, isDefaultTheme: Boolean
    ) {
        // The default theme stores the icon config size passed in, while other themes store the
        // size currently encoded in the theme flags, matching where each path reads the size on
        // exit. With a null key nothing is written.
        iconConfigSpKeyStr?.let {
            if (isDefaultTheme) {
                iconConfigSp?.edit()?.putInt(it, curIconSize)?.apply()
            } else {
                iconConfigSp?.edit()?.putInt(it, getThirdThemeIconConfigSize(configuration))?.apply()
            }
        }
    }

    @JvmStatic
    private fun resetBackupIconConfigSpSize(
            iconConfigSp: SharedPreferences?,
            iconConfigSpKeyStr: String?,
            isDefaultTheme: Boolean
    ) {
        // Writes the default size instead of the current one, so the next exit restores the
        // default rather than the user's previous size.
        iconConfigSpKeyStr?.let { iconConfigSp?.edit()?.putInt(it, getIconDefaultSize(isDefaultTheme))?.apply() }
    }

    @JvmStatic
    private fun getIconConfigSizeSpKeyList(iconConfigSp: SharedPreferences): List<String> {
        // Returns an empty list when the prefs file holds nothing, which
        // updateSysIconSizeWhenDefaultSimpleMode treats as no backup ever having been made.
        val spMap = iconConfigSp.all
        if (spMap.isNullOrEmpty()) {
            return emptyList()
        }

        val keyList = ArrayList<String>()
        spMap.entries.forEach { mapEntry ->
            val key = mapEntry.key
            if (key.endsWith(ICON_CONFIG_SIZE_KEY_ENDS)) {
                keyList.add(key)
            }
        }
        return keyList
    }

    /**
     * 系统 & launcher图标样式随简洁模式联动
     *
     * @param context 上下文
     * @param toSimpleMode true, 进入简洁模式；false, 标识退出简洁模式
     * @param changeCache 是否更新IconConfigCache
     * @param isBackUp 是否备份系统图标样式设置
     */
    @JvmStatic
    fun updateSysIconSizeWhenSimpleModeChange(context: Context?, toSimpleMode: Boolean,
                                              isBackUp: Boolean, changeCache: Boolean = false): Boolean {
        // The launcher-side cache is switched only on request and before the system config,
        // independently of whether the system update below succeeds.
        if (changeCache) {
            LauncherIconConfig.getInstance().updateLauncherIconSizeWhenSimpleModeChange(toSimpleMode)
        }
        // The result comes from updateCurUxIconConfigSize, where every path returns false.
        return updateCurUxIconConfigSize(context, toSimpleMode, isBackUp)
    }

    /**
     * 切换 进/退 简洁模式更新系统原生 图标尺寸
     * 默认主题下进行切换前会备份当前的尺寸，在退出简洁模式时恢复
     *
     * @param toSimpleMode true 表示 进入简洁模式，false 表示 退出简洁模式
     * @param isBackup true 表示 需要进行当前尺寸的备份，false 表示 不需要进行当前尺寸的备份，直接恢复默认尺寸
     */
    @JvmStatic
    private fun updateCurUxIconConfigSize(context: Context?, toSimpleMode: Boolean, isBackup: Boolean): Boolean {
        if (context == null) {
            LogUtils.i(TAG, "updateCurUxIconConfigSize failed, context is null!")
            return false
        }

        LogUtils.d(TAG, "updateCurUxIconConfigSize toSimpleMode:$toSimpleMode")
        try {
            // Refreshes the cached config first, so the backup and the same-size checks see the
            // live system size.
            LauncherIconConfig.getInstance().update()
            val iconConfig = LauncherIconConfig.getInstance().iconConfig
            if (iconConfig == null) {
                LogUtils.e(TAG, "updateCurUxIconConfigSize failed, iconConfig is null!")
                return false
            }

            // The configuration fetched here is modified in place and sent back by
            // updateConfiguration at the end.
            val activityManager = ActivityManager.getService()
            val configuration = activityManager.configuration
            val isDefaultTheme = isDefaultTheme(configuration)
            val iconConfigSp = getIconConfigSp(context)
            val iconConfigSpKeyStr = getIconConfigSpKeyStr(configuration, iconConfig)
            val iconSize = iconConfig.iconSize
            // 第三方主题下写入配置的图标尺寸
            val targetIconSize: Int

            if (toSimpleMode) {
                // Font settings are written before the same-size check, so they are applied even
                // when no size change follows.
                updateSimpleModeIconStyleFontSize(context);

                // 进入简洁模式先备份当前的系统图标尺寸
                if (isBackup) {
                    // Runs before the same-size check, so entering when the default-theme size is
                    // already 6000 records 6000 as the size to restore on exit.
                    backupCurrentIconConfigSpSize(
                            iconConfigSp, iconConfigSpKeyStr, configuration!!, iconSize, isDefaultTheme
                    )
                } else {
                    resetBackupIconConfigSpSize(iconConfigSp, iconConfigSpKeyStr, isDefaultTheme)
                }
                // 默认主题下，若iconSize一致则不需要进入退出简洁模式不必要的应用更新动作
                if (isDefaultTheme && iconSize == SIMPLE_ICON_CONFIG_SIZE) {
                    LogUtils.d(TAG, "enter simpleMode no need update iconConfig, because iconSize same!")
                    return false
                }

                // The icon config is changed for every theme, but only the default-theme branch
                // below merges it; third-party themes instead receive targetIconSize (6600) in
                // their flags.
                iconConfig.iconSize = SIMPLE_ICON_CONFIG_SIZE
                targetIconSize = SIMPLE_THEME_ICON_CONFIG_SIZE
            } else {
                //若选择备份当前UxIconConfig Size，退出简洁模式则恢复原生系统图标尺寸；
                //若选择恢复默认UxIconConfig Size，退出简洁模式则恢复默认UxIconConfig Size；
                targetIconSize = getBackupIconConfigSpSize(iconConfigSp, iconConfigSpKeyStr, isDefaultTheme)
                // 默认主题下，若iconSize一致则不需要进入退出简洁模式不必要的应用更新动作
                if (isDefaultTheme && iconSize == targetIconSize) {
                    LogUtils.d(TAG, "exit simpleMode no need update iconConfig, because iconSize same!")
                    return false
                }
                // update system icon config size
                iconConfig.iconSize = targetIconSize
            }

            LogUtils.d(TAG, "----applyIconConfig start! change iconSize from: $iconSize to: ${iconConfig.iconSize}, isDefaultTheme: $isDefaultTheme")
            if (isDefaultTheme) {
                // The whole icon config is merged and attached to the configuration, not just the
                // size.
                ConfigurationWrapper.setUxIconConfig(configuration, IconConfigParser.mergeConfig(iconConfig))
            } else {
                // Third-party themes get the size packed into the theme flags rather than the
                // UxIconConfig.
                updateThirdThemeIconConfigSize(configuration!!, targetIconSize)
            }

            // 退出简洁模式时，分屏次屏的窗口模式重置为 1
            if (!toSimpleMode && configuration.windowConfiguration.windowingMode == WindowConfiguration.WINDOWING_MODE_SPLIT_SCREEN_SECONDARY) {
                configuration.windowConfiguration.windowingMode = 1
            }
            // The update result is only logged and does not affect the return value.
            val configUpdated = activityManager.updateConfiguration(configuration)
            LogUtils.d(TAG, "----applyIconConfig end! configUpdated: $configUpdated")
        } catch (e: Exception) {
            // Any exception, including a missing configuration, is logged and swallowed, and the
            // method falls through to return false.
            LogUtils.e(TAG, "updateCurUxIconConfigSize e:$e")
        }
        return false
    }

    @JvmStatic
    private fun getIconConfigSpKeyStr(configuration: Configuration?, iconConfig: IconConfig?): String? {
        var keyStr: String? = null
        val theme = iconConfig?.theme
        if (theme != null) {
            // Theme 2, for example, selects index 1, "default_theme_icon_backup". Any other theme
            // value uses the icon pack name plus the suffix, and a null configuration then leaves
            // the key null. A null theme also gives a null key.
            keyStr = if (theme > 0 && theme < mDefaultIconConfigSizeSpKeys.size) {
                mDefaultIconConfigSizeSpKeys[theme - 1]
            } else {
                configuration?.let { UxIconPackHelper.getIconPackName(it) + ICON_CONFIG_SIZE_KEY_ENDS }
            }
        }
        LogUtils.d(TAG, "getIconConfigSpKeyStr keyStr:$keyStr")
        return keyStr
    }

    @JvmStatic
    private fun isDefaultTheme(configuration: Configuration?): Boolean {
        try {
            // Bit 0x10 of the theme-changed flags decides the result: flags 0x10 means not
            // default, while flags 0 means default.
            val flag = configuration?.let { ConfigurationWrapper.getThemeChangedFlags(it) }
            val isDefaultThemeCheck = flag?.and(0x10)
            if (isDefaultThemeCheck != null) {
                return isDefaultThemeCheck == 0L
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "isDefaultTheme e:$e")
        }
        // A null configuration, null flags or a thrown exception all count as the default theme.
        return true
    }

    /*
 * 进入简洁模式时
 * 1、改launcher图标文字大小切；2、改气泡文案字体大小；
 */
    @JvmStatic
    private fun updateSimpleModeIconStyleFontSize(context: Context) {
        // 进入简洁模式后，改变图标文字大小
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateSimpleModeIconStyleFontSize when simple mode!")
        }
        // Fixed values are written on every entry, regardless of the user's current choices.
        LauncherSharedPrefs.putString(context, "launcher_simple_mode_bubbletext_font_size_key", "5")
        FontManager.get(context).setFontSizeToSettings(
                context.contentResolver, "customize_uxicon_font_simple", "1,4")
    }

    /**
     * 进入简洁模式方法执行之后，若出现是否存储缓存的IconConfig SP Size的key都不存在，则按简洁模式更新缓存 & 系统UxIconConfig
     */
    @JvmStatic
    fun updateSysIconSizeWhenDefaultSimpleMode(context: Context) {
        // 进入简洁模式方法执行之后，若出现是否存储缓存的IconConfig SP Size的key都不存在，则按简洁模式更新缓存 & 系统图标尺寸
        val iconConfigSp = getIconConfigSp(context)
        // Nothing happens when the prefs are null. Only a file with no backup keys at all triggers
        // a full entry with backup and a cache update.
        val iconConfigSpKeyList = iconConfigSp?.let { getIconConfigSizeSpKeyList(it) }
        if (iconConfigSpKeyList != null && iconConfigSpKeyList.isEmpty()) {
            LogUtils.d(TAG, "updateSysIconSizeAndNotify updateCurUxIconConfigSize!")
            updateSysIconSizeWhenSimpleModeChange(context, true, true, true)
        }
    }

    /**
     * 更新字号大小
     */
    @JvmStatic
    fun updateFontSizeWhenSimpleModeChange(context: Context, isSimpleModeEnable: Boolean) {
        // Only the enabled case is handled; disabling restores no font setting here.
        if (!isSimpleModeEnable) {
            LogUtils.w(TAG, "updateFontSizeWhenSimpleModeChange isSimpleModeEnable is false")
            return
        }
        updateSimpleModeIconStyleFontSize(context)
        // 进入简洁模式时 更新 LAST_LAUNCHER_SIMPLE_SYSTEM_FONT_SCALE
        val systemFontScale: Float = context.resources.configuration.fontScale;
        // Records the system font scale at the moment simple mode is applied, after the
        // simple-mode font settings are written.
        LauncherSharedPrefs.putFloat(
                context, "last_launcher_simple_system_font_scale",
                systemFontScale
        );
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateFontSizeWhenSimpleModeChange anchor last simple fontScale to real=$systemFontScale")
        }
    }

    @JvmStatic
    private fun updateThirdThemeIconConfigSize(configuration: Configuration, themedIconSize:Int) {
        try {
            // The current theme counter and flags are read before anything is overwritten, because
            // the new flags are built from the old ones.
            val theme = ConfigurationWrapper.getThemeChanged(configuration)
            val flags = ConfigurationWrapper.getThemeChangedFlags(configuration)
            ConfigurationWrapper.setThemeChanged(configuration, theme)
            // Keeps the low 31 bits of the old flags and places the size in bits 32 and up. For
            // example, size 6600 with flags 0x10 gives (6600 shl 32) or 0x10, which keeps the
            // non-default bit.
            val newFlag: Long = (themedIconSize.toLong() shl 32) or (flags and 0x7FFFFFFF).toLong()
            // The theme counter is raised by one alongside the new flags.
            ConfigurationWrapper.setThemeChanged(configuration, theme+1)
            ConfigurationWrapper.setThemeChangedFlags(configuration, newFlag)
            LogUtils.d(TAG, "updateThirdThemeIconConfigSize newFlag is $newFlag, themedIconSize is $themedIconSize")
        } catch (e: Exception) {
            LogUtils.e(TAG, "updateThirdThemeIconConfigSize e:$e")
        }
    }

    @JvmStatic
    private fun getThirdThemeIconConfigSize(configuration: Configuration): Int {
        try {
            // Reading bits 32 to 47 of the value built above returns 6600. A zero field or an
            // exception falls back to 5600.
            val sizeCheck = ((ConfigurationWrapper.getThemeChangedFlags(configuration)
                    shr SHR_BITS_COUNT) and GET_BITS_SIXTEEN).toInt()
            return if (sizeCheck > 0) sizeCheck else DEFAULT_THEME_ICON_CONFIG_SIZE
        } catch (e: Exception) {
            LogUtils.e(TAG, "getThirdThemeIconConfigSize e:$e")
        }
        return DEFAULT_THEME_ICON_CONFIG_SIZE
    }


}
