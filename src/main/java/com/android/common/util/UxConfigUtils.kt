/*
 * Reacts to configuration changes that affect launcher icons and theme, and reads icon version
 * numbers. onAppConfigurationChanged compares the stored dark-icon flag with the one the new
 * configuration implies. When they differ and no user switch blocks it, it calls onSwitchDarkIcon.
 * onConfigurationChanged decodes a configuration diff mask through the is-changed bit tests, then
 * rebuilds the launcher, reapplies the theme or recreates the selection icon. The user-switch
 * callbacks set two volatile fields that gate the dark-icon path, and mIsIconThemeChanged keeps
 * the last icon-database clearing result for isIconThemeChanged.
 */
package com.android.common.util

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.UserHandle
import android.text.TextUtils
import com.android.common.debug.DebugLog2
import com.android.launcher.Launcher
import com.android.launcher.backup.util.LayoutXMLUtils
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.allapps.colorfilter.DrawerIconPalette
import com.android.launcher3.model.OplusBaseLoaderTask
import com.android.launcher3.util.Themes
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.basecommon.log.LogUtils
import com.oplus.launcher.overlay.RROverlayManager
import java.io.File
import java.io.StringReader
import kotlin.jvm.JvmStatic
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object UxConfigUtils {

    private const val TAG = "UxConfigUtils"
    private const val UX_VERSION_PATH = "/my_product/media/theme/icon_version.xml"
    private const val UX_VERSION_TAG = "version"
    const val ERROR_UX_VERSION = -1
    /**
     * These are bits of a configuration diff mask; the theme and icon tests below also require the
     * UI mode bit to be clear.
     */
    private const val UX_THEME_CONFIG_CHANGED = 0x08000000
    private const val UX_ICON_CONFIG_CHANGED = 0x00800000
    private const val WALLPAPER_COLOR_CHANGED = 0x80000000L

    /**
     * 临时的判断标志位
     */
    const val NOT_RELAUNCH_CONFIG_ICON_CHANGE = false
    private const val NOT_RELAUNCH_CONFIG_THEME_CHANGE = false
    const val ENABLE_ONLY_LOAD_ALL_ICON = false

    /**
     * Holds the last result of OplusBaseLoaderTask.clearIconDbIfThemeChanged, written by
     * onSwitchDarkIcon or refreshViewWhenIconStyleOrThemeChanged and read only by
     * isIconThemeChanged.
     */
    private var mIsIconThemeChanged = false
    /**
     * Both user-switch fields are volatile, so a write on one thread is seen by reads on any
     * other.
     */
    @Volatile
    private var userSwitchInProgress = false
    /**
     * USER_NULL means no target is recorded yet, and shouldHandleDarkIconChangeEvent then adopts
     * the current user.
     */
    @Volatile
    private var userSwitchTargetUserId = UserHandle.USER_NULL

    @JvmStatic
    fun onAppConfigurationChanged(newConfig: Configuration, context: Context) {
        val lpc = LauncherIconConfig.getInstance()
        if (!lpc.isIconConfigLoaded()) {
            LogUtils.i(TAG, "onAppConfigurationChanged," +
                    "isDarkIconChanged false: Icon config don`t loaded")
            return
        }
        // With no icon config both night-mode values stay -1, so the comparison below is equal and
        // nothing changes.
        val iconConfig = LauncherIconConfig.getInstance().iconConfig
        var lastNightMode = -1
        var newNightMode = -1
        var isDarkModeIconEnable = false
        if (iconConfig != null) {
            lastNightMode = LauncherSharedPrefs.getInt(context, "icon_dark_flag", 0)
            isDarkModeIconEnable = LauncherIconConfig.isDarkModeIcon()
            // The value is 1 only when night mode is active and dark icons are enabled; for
            // example, a stored 0 with both true gives 1, which differs and switches to dark
            // icons.
            newNightMode = if (newConfig.isNightModeActive && isDarkModeIconEnable) 1 else 0
        }
        if (newNightMode != lastNightMode && shouldHandleDarkIconChangeEvent()) {
            // Devices below level B+ switch icons before persisting the new flag and the others
            // switch after it. Anything reading icon_dark_flag during the switch therefore sees
            // the old value on the former and the new value on the latter.
            val isBLevelDevice = !LauncherAnimConfig.isLevelBPlusOrHigher()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onAppConfigurationChanged, " +
                        "isNightModeActive=${newConfig.isNightModeActive}, " +
                        "isDarkModeIconEnable=$isDarkModeIconEnable, " +
                        "isBLevelDevice=$isBLevelDevice, " +
                        "isDarkIcon:$lastNightMode --> $newNightMode")
            }

            //切换Icon资源、使Icon缓存失效、重新加载Icon
            if (isBLevelDevice) {   //若是B级机，则直接调用onSwitchDarkIcon方法
                onSwitchDarkIcon(newNightMode == 1, false)
            }
            //持久化暗黑模式的状态
            LauncherSharedPrefs.putInt(context, "icon_dark_flag", newNightMode)
            if (!isBLevelDevice) { //若是A级机，则在持久化状态之后调用onSwitchDarkIcon方法
                onSwitchDarkIcon(newNightMode == 1, false)
            }
        }
    }

    /**
     * 切换暗黑模式Icon，并取消或强制重新加载
     */
    @JvmStatic
    fun onSwitchDarkIcon(darkIconActive: Boolean, forceReload: Boolean) {
        // Does nothing when LauncherAppState has not been created yet.
        LauncherAppState.INSTANCE.noCreate?.let {
            it.setDarkIconActive(darkIconActive)
            val isLevelBPlusOrHigher = LauncherAnimConfig.isLevelBPlusOrHigher()
            // The switching-icon state is set only on B+ devices; lower devices instead clear the
            // icon database below when not forcing a reload.
            it.setIsInSwitchingIcon(isLevelBPlusOrHigher)
            if (forceReload) {
                // A forced reload replaces the cancel-and-clear path entirely.
                it.model.forceReload()
            } else {
                it.model.cancelLastLoader()
                if (!isLevelBPlusOrHigher) {
                    mIsIconThemeChanged = OplusBaseLoaderTask.clearIconDbIfThemeChanged(it.context,
                        it.iconCache, true, null)
                }
            }
        }
    }

    @JvmStatic
    private fun shouldHandleDarkIconChangeEvent(): Boolean {
        // No dark-icon change is handled during a user switch, until onLauncherUserSwitchComplete
        // clears the flag.
        if (userSwitchInProgress) {
            return false
        }
        val userId = UserHandle.myUserId()
        // The first call with no recorded target stores the current user. Afterwards events pass
        // only while the running user equals the target; for example, a target of 10 with running
        // user 0 returns false.
        if (UserHandle.USER_NULL == userSwitchTargetUserId) {
            userSwitchTargetUserId = userId
        }
        val supportIconSwitch = userSwitchTargetUserId == userId
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "shouldHandleDarkIconChangeEvent=$supportIconSwitch, user:$userId-->$userSwitchTargetUserId")
        }
        return supportIconSwitch
    }

    @JvmStatic
    fun onLauncherUserSwitchComplete() {
        userSwitchInProgress = false
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onLauncherUserSwitchComplete")
        }
    }

    @JvmStatic
    fun onLauncherUserSwitching(targetUserId: Int) {
        // The in-progress flag is raised before the target changes, and the log prints the
        // previous target before it is overwritten.
        userSwitchInProgress = true
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onLauncherUserSwitching:$userSwitchTargetUserId-->$targetUserId")
        }
        userSwitchTargetUserId = targetUserId
    }

    /**
     * 判断是否是主题或者ICON类型Config更新
     */
    @JvmStatic
    fun onConfigurationChanged(diff: Int, launcher: Launcher) {
        val isIconTypeChanged = isIconStyleChanged(diff)
        val isThemeChanged = isThemeChanged(diff)
        //force update
        if ((isIconTypeChanged || isThemeChanged) || isColorModeChanged(diff)) {
            refreshViewWhenIconStyleOrThemeChanged(isIconTypeChanged, isThemeChanged, launcher)
            DrawerIconPalette.setLoadFinished(false)
        }

        val stylesChanged = isOverlayChanged(diff)
        // An overlay change starts the overlay availability check before the theme is reapplied to
        // the launcher.
        if (stylesChanged) {
            RROverlayManager.startCheckAvailable()
        }

        if (stylesChanged) {
            reapplyTheme(launcher)
        }

        // Colour mode or overlay changes recreate the selection icon, but only when the device
        // profile, its icon and the switch-state renderer all exist.
        if (isNeedReloadColor(diff)) {
            launcher.deviceProfile?.let {
                it.icon()?.let {
                    it.mSwitchStateRenderer?.recreateSelectIcon(launcher, true)
                }
            }
        }
    }

    /**
     * 图标样式或主题变化时取消加载、清理图标数据库并重建Launcher
     */
    @JvmStatic
    private fun refreshViewWhenIconStyleOrThemeChanged(isIconTypeChanged: Boolean, isThemeChanged: Boolean, launcher: Launcher) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onConfigurationChanged IconStyle or Theme changed!")
        }
        // The last loader is cancelled before the icon database is cleared and the activity is
        // recreated.
        LauncherAppState.INSTANCE.noCreate?.let {
            //destroy loader
            it.model?.cancelLastLoader()
        }
        mIsIconThemeChanged = OplusBaseLoaderTask.clearIconDbIfThemeChanged(launcher,
            LauncherAppState.getInstanceNoCreate().iconCache, true, null)

        launcher.recreate()
    }

    /**
     * 检查IconSize是否变化，变化则更新DeviceProfile
     */
    @JvmStatic
    private fun updateDeviceProfileIfIconSizeChanged(launcher: Launcher) {
        val iconConfig = LauncherIconConfig.getInstance()
        iconConfig.update()
        if (launcher.deviceProfile != null && iconConfig.isIconSizeChange(launcher.deviceProfile)) {
            if (iconConfig.isIconSizeChange(launcher.deviceProfile.config().inv.getDeviceProfile(launcher))) {
                LogUtils.d(TAG, "inv's deviceProfiles need reInit for icon size change!")
                DisplayUtils.initTargetIdpGrid(false)
            }
            LogUtils.d(TAG, "launcher's deviceProfile need update for icon size change!")
            launcher.initDeviceProfile(launcher.deviceProfile.config().inv)
        }
    }

    @JvmStatic
    fun getUxIconVersion(): Int {
        // Stays ERROR_UX_VERSION if the file is missing, its content is empty, no version tag is
        // found or the tag is empty. It also stays there if parsing throws; for example, text that
        // is not an Int throws in toInt and leaves -1.
        var mVersion = ERROR_UX_VERSION
        val file = File(UX_VERSION_PATH)
        if (!file.exists()) {
            LogUtils.i(TAG, "getUxIconVersion file is null or file not exist")
            return mVersion
        }
        val xmlContent = LayoutXMLUtils.getXmlContent(file)
        try {
            if (!TextUtils.isEmpty(xmlContent)) {
                val factory = XmlPullParserFactory.newInstance()
                val parser = factory.newPullParser()
                parser.setInput(StringReader(xmlContent))
                var event = parser.eventType

                while (event != XmlPullParser.END_DOCUMENT) {
                    // The name is read before nextText moves the parser past the tag, so the break
                    // check below still matches the version start tag.
                    val name = parser.name
                    when (event) {
                        XmlPullParser.START_TAG -> if (UX_VERSION_TAG == name) {
                            val versionString = parser.nextText()
                            mVersion = if (!TextUtils.isEmpty(versionString)) {
                                versionString.toInt()
                            } else {
                                ERROR_UX_VERSION
                            }
                        }
                    }
                    // Only the first version tag counts; for example,
                    // <icon><version>12</version></icon> yields 12 and stops parsing there.
                    if (event == XmlPullParser.START_TAG && UX_VERSION_TAG == name) {
                        break
                    }
                    event = parser.next()
                }
            }
        } catch (e: Throwable) {
            DebugLog2.logException("getIconVersion-Exception:", TAG, e)
        }
        return mVersion
    }

    /**
     * LauncherIcon版本号
     */
    @JvmStatic
    fun getLauncherIconVersion(context: Context): Int {
        var version = -1
        try {
            // Falls back to -1 when the resource is missing or cannot be read as an integer.
            version = context.resources.getInteger(R.integer.launcher_icon_version)
        } catch (e: Throwable) {
            DebugLog2.logException("getLauncherIconVersion Exception:", TAG, e)
        }

        return version
    }

    @JvmStatic
    fun isOverlayChanged(diff: Int): Boolean {
        // 0x80000000 is a Long literal and toInt gives Int.MIN_VALUE, so this tests the sign bit
        // of diff.
        return diff and 0x80000000.toInt() != 0
    }

    @JvmStatic
    fun isWallpaperColorChanged(diff: Int): Boolean {
        // Tests the same sign bit as isOverlayChanged.
        return diff and 0x80000000.toInt() != 0
    }

    /**
     * IconStyle 是否更改
     */
    @JvmStatic
    fun isIconStyleChanged(diff: Int): Boolean {
        // Infix and binds tighter than != in Kotlin, so each side is (diff and bit) != 0. For
        // example, the icon bit alone yields true, but the same diff with CONFIG_UI_MODE also set
        // yields false.
        return (diff and UX_ICON_CONFIG_CHANGED != 0) and (diff and ActivityInfo.CONFIG_UI_MODE == 0)
    }

    /**
     * ColorMode 是否更改
     */
    @JvmStatic
    fun isColorModeChanged(diff: Int): Boolean {
        // Uses the same pattern with bit 0x04000000 and is likewise false whenever the UI mode bit
        // is set.
        return (diff and 0x04000000 != 0) and (diff and ActivityInfo.CONFIG_UI_MODE == 0)
    }

    /**
     * 主题是否更改
     */
    @JvmStatic
    fun isThemeChanged(diff: Int): Boolean {
        return (diff and UX_THEME_CONFIG_CHANGED != 0) and (diff and ActivityInfo.CONFIG_UI_MODE == 0)
    }

    /**
     * fontScale 是否更改
     */
    @JvmStatic
    fun isFontScaleChanged(diff: Int): Boolean {
        return diff and ActivityInfo.CONFIG_FONT_SCALE != 0
    }

    @JvmStatic
    fun isIconThemeChanged() : Boolean {
        return mIsIconThemeChanged
    }

    /**
     * 判断当前是否是暗黑模式Icon
     */
    @JvmStatic
    fun isDarkIconActive(context: Context): Boolean {
        // Reads the live configuration rather than the icon_dark_flag stored by
        // onAppConfigurationChanged.
        return context.resources.configuration.isNightModeActive &&
                LauncherIconConfig.isDarkModeIcon()
    }

    @JvmStatic
    fun isNeedReloadColor(diff : Int) : Boolean {
        // True for the sign bit even when the UI mode bit is set, because only the colour-mode
        // test excludes that bit.
        return isColorModeChanged(diff) || isOverlayChanged(diff)
    }

    /**
     * Updated theme/night mode for the activity. This sets up the dark mode and the attributes'
     * resolution for COUI
     */
    @JvmStatic
    fun reapplyTheme(context: Context?) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "reapplyTheme")
        }
        // The activity theme is set before the COUIThemeOverlay call, and a null context is only
        // logged.
        context?.let {
            it.setTheme(Themes.getActivityThemeRes(context))
            COUIThemeOverlay.d().a(context)
        } ?: kotlin.run  {
            LogUtils.e(TAG, "context is null")
        }
    }
}
