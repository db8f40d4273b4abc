/*
 * Reads, writes and watches the taskbar's on/off switches kept in Settings.System, and also
 * publishes a few Settings.Global values such as taskbar heights and the touch-down flag. Reads
 * and listener registration go through the shared SettingsCache, keyed by URIs built once in the
 * companion. Writes go through enableSetting, which drops a stale cache entry before putInt. The
 * main switch and the expand-area switch each run a one-time first-read step under a lock on the
 * class object, seeding Settings from feature defaults or a legacy preference. The single instance
 * comes from get(context); calling setTaskbarTransientStateForBackupRestore before
 * setTaskbarSettingEnableForBackupRestore changes how the latter treats the transient switch.
 */
package com.android.launcher3.taskbar

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.LauncherUtil
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.taskbar.guide.TaskbarGuideHelper
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.SettingsCache
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy

import browser.BrowserFeatureFlags

import java.io.PrintWriter

import kotlin.jvm.JvmStatic

/**
 * 任务栏相关 settings 开关的读写、监听与备份恢复
 */
class TaskbarSettingsConfig private constructor(
    context: Context
) : TaskbarControllers.LoggableTaskbarController {
    /**
     * The application context is kept so that the process-wide instance does not hold on to an
     * Activity.
     */
    private val mContext =
        context.applicationContext

    /**
     * A single cache instance shared by every getter here and by every register/unregister pair.
     */
    private val mSettingsCache = SettingsCache.INSTANCE.get(mContext)
    private val mContentResolver: ContentResolver = mContext.contentResolver
    /**
     * Only setTaskbarTransientStateForBackupRestore sets this to true, and nothing here sets it
     * back; once set, setTaskbarSettingEnableForBackupRestore stops deriving the transient switch
     * from the taskbar switch.
     */
    private var isPreHasTransientFeature = false

    /**
     * 把变量设置成通用方法,处理是否需要清除uri下面的cache
     * @param key 字段key
     * @param enable 开关值
     */
    private fun enableSetting(key: String, enable: Boolean) {
        // Only keys that getKeyUri maps to a URI get the cache check; any other key is only
        // written to Settings.
        val uri = getKeyUri(key)
        if (uri != null) {
            // A cache entry that already equals the new value is kept. For example, a cached true
            // with enable=true is left alone, while a cached true with enable=false is removed so
            // that later reads do not return the old value.
            val cache = mSettingsCache.getCache(uri)
            if (cache != null) {
                // cache与新值不同时才删除cache
                if (cache != enable) {
                    mSettingsCache.removeCache(uri)
                }
            }
        }
        // The write happens on every call, whichever cache branch ran, and stores STATE_ENABLE (1)
        // or STATE_DISABLE (0).
        Settings.System.putInt(mContentResolver, key, if (enable) STATE_ENABLE else STATE_DISABLE)
    }

    /**
     * 根据key获取到路径
     */
    private fun getKeyUri(key: String) =
        when (key) {
            // Keys not listed here, such as KEY_ENABLE_TASKBAR_TRANSIENT and
            // KEY_SUPPORT_TASKBAR_DEBUG, map to null, so enableSetting skips cache removal for
            // them.
            KEY_ENABLE_TASKBAR -> URI_ENABLE_TASKBAR
            KEY_ENABLE_TASKBAR_ALL_APPS -> URI_ENABLE_TASKBAR_ALL_APPS
            KEY_ENABLE_TASKBAR_FILE_MANAGER -> URI_ENABLE_TASKBAR_FILE_MANAGER
            KEY_ENABLE_TASKBAR_GLOBAL_SEARCH -> URI_ENABLE_TASKBAR_GLOBAL_SEARCH
            KEY_ENABLE_TASKBAR_BREENO -> URI_ENABLE_TASKBAR_BREENO
            KEY_ENABLE_TASKBAR_LONG_PRESS -> URI_ENABLE_TASKBAR_LONG_PRESS
            KEY_ENABLE_TASKBAR_EXPAND_AREA -> URI_ENABLE_TASKBAR_EXPAND_AREA
            else -> null
        }

    /**
     * 把当前任务栏开关状态备份到SP（已有备份时不覆盖）
     */
    fun backupTaskbarSettingEnable() {
        // Backs up the current value with force=false, so an earlier backup is never replaced by
        // this overload.
        backupTaskbarSettingEnable(isTaskbarSettingEnable(), false)
    }

    /**
     * 把任务栏开关状态备份到SP
     * @param enable 开关值
     * @param force 是否覆盖已有备份
     */
    fun backupTaskbarSettingEnable(enable: Boolean, force: Boolean) {
        // Uses the context from LauncherApplication rather than mContext;
        // restoreTaskbarSettingEnable reads the same preferences the same way.
        val preferences = LauncherSharedPrefs.getLauncherPrefs(
            LauncherApplication.getAppContext()
        )
        // For example, a stored backup of false with force=false stays false; with force=true it
        // is overwritten by enable. With no backup present, both calls write.
        if (force || !preferences.contains(PREF_KEY_TASKBAR_SWITCH)) {
            LauncherSharedPrefs.putBoolean(
                LauncherApplication.getAppContext(),
                PREF_KEY_TASKBAR_SWITCH,
                enable
            )
        }
    }

    /**
     * 输出 TaskbarSettingsConfig 相关信息
     */
    override fun dumpLogs(prefix: String?, pw: PrintWriter?) {
        // Calling the getters here can trigger the first-read steps of isTaskbarSettingEnable and
        // isTaskbarExpandAreaSettingEnable, so the first dump in a process may write Settings
        // values.
        pw?.println(prefix + "TaskbarSettingsConfig:")
        pw?.println(String.format("%s\t taskBar_switch_state=%b", prefix, isTaskbarSettingEnable()))
        pw?.println(
            String.format(
                "%s\t taskBar_allapps_switch_state=%b",
                prefix,
                isTaskbarAllAppsSettingEnable()
            )
        )
        pw?.println(
            String.format(
                "%s\t taskBar_file_switch_state=%b",
                prefix,
                isTaskbarFileManagerSettingEnable()
            )
        )
        pw?.println(
            String.format(
                "%s\t taskBar_longpress_swtch_state=%b",
                prefix,
                isTaskbarLongPressSettingEnable()
            )
        )
        pw?.println(
            String.format(
                "%s\t taskBar_expand_area_swtch_state=%b",
                prefix,
                isTaskbarExpandAreaSettingEnable()
            )
        )
        pw?.println(
            String.format(
                "%s\t taskbar_search_switch_state=%b",
                prefix,
                isTaskbarGlobalSearchSettingEnable()
            )
        )
    }

    /**
     * 是否支持任务栏Debug
     */
    fun isSupportTaskbarDebug() =
        mSettingsCache.getValue(URI_SUPPORT_TASKBAR_DEBUG, 0)

    /**
     * 获取任务栏allApps是否开启
     */
    fun isTaskbarAllAppsSettingEnable() =
        mSettingsCache.getValue(URI_ENABLE_TASKBAR_ALL_APPS, STATE_ENABLE)

    /**
     * 获取任务栏小欧图标是否开启
     */
    fun isTaskbarBreenoSettingEnable() =
        mSettingsCache.getValue(URI_ENABLE_TASKBAR_BREENO, STATE_ENABLE)

    /**
     * 获取任务栏拓展区域是否开启
     */
    fun isTaskbarExpandAreaSettingEnable(): Boolean {
        // This default applies only when the cache has no value for the URI; the legacy migration
        // below can lower it to STATE_DISABLE.
        var defaultState = STATE_ENABLE
        // The check is made twice, once outside and once inside the lock, so the lock is taken
        // only until the first read finishes. The flag is cleared before the work starts, so the
        // step runs once per instance, and an exception later in the block is not retried.
        if (mIsFirstReadExpandEnableState) {
            synchronized(TaskbarSettingsConfig::class.java) {
                if (mIsFirstReadExpandEnableState) {
                    mIsFirstReadExpandEnableState = false
                    val settingsValue =
                        Settings.System.getInt(
                            mContentResolver,
                            KEY_ENABLE_TASKBAR_EXPAND_AREA,
                            -1
                        )
                    // -1 is the fallback getInt returns when the key is missing, so the legacy
                    // preference is consulted only when Settings has never stored this switch.
                    if (settingsValue == -1) {
                        val sharedPrefs = LauncherSharedPrefs.getLauncherPrefs(
                            LauncherApplication.getAppContext()
                        )
                        // Moves the old preference into Settings. For example, a stored false
                        // gives defaultState=0, writes 0 through enableSetting, then deletes the
                        // preference so that the migration cannot apply twice.
                        if (sharedPrefs.contains(PREF_KEY_DOCK_EXPAND_SWITCH)) {
                            val isExpandAreaEnable = sharedPrefs.getBoolean(
                                PREF_KEY_DOCK_EXPAND_SWITCH, true
                            )
                            defaultState = if (isExpandAreaEnable) STATE_ENABLE else STATE_DISABLE
                            LogUtils.i(
                                "Taskbar",
                                TAG,
                                "update $KEY_ENABLE_TASKBAR_EXPAND_AREA with old state: $isExpandAreaEnable"
                            )
                            enableSetting(
                                KEY_ENABLE_TASKBAR_EXPAND_AREA,
                                isExpandAreaEnable
                            )
                            // apply() commits asynchronously; the Settings value has already been
                            // written by this point, so the removal's timing does not affect the
                            // value returned below.
                            sharedPrefs.edit().remove(PREF_KEY_DOCK_EXPAND_SWITCH).apply()
                        }
                    }
                }
            }
        }

        // Returns the cached value, or defaultState if the cache has none.
        return mSettingsCache.getValue(
            URI_ENABLE_TASKBAR_EXPAND_AREA,
            defaultState
        )
    }

    /**
     * 获取任务栏文件管理是否开启
     */
    fun isTaskbarFileManagerSettingEnable() =
        mSettingsCache.getValue(URI_ENABLE_TASKBAR_FILE_MANAGER, STATE_ENABLE)

    /**
     * 取消搜索任务栏功能
     */
    fun isTaskbarGlobalSearchSettingEnable() =
        false

    /**
     * 获取任务栏长按是否开启
     */
    fun isTaskbarLongPressSettingEnable() =
        mSettingsCache.getValue(URI_ENABLE_TASKBAR_LONG_PRESS, STATE_ENABLE)

    /**
     * 获取任务栏 settings 开关是否打开
     * @return true，打开；
     *          false,关闭
     */
    fun isTaskbarSettingEnable(): Boolean {
        // Same one-time pattern as the expand-area getter, sharing the same class-object lock.
        if (mIsFirstReadTaskbarEnableState) {
            synchronized(TaskbarSettingsConfig::class.java) {
                if (mIsFirstReadTaskbarEnableState) {
                    mIsFirstReadTaskbarEnableState = false
                    val settingsValue =
                        Settings.System.getInt(mContentResolver, KEY_ENABLE_TASKBAR, -1)
                    // When the switch has never been stored: on a customized default launcher the
                    // feature default goes to the preference backup without overwriting it, and
                    // Settings gets false. Otherwise Settings gets the feature default itself
                    // through setTaskbarSettingEnable, which may also move the nav buttons. For
                    // example, a default of true on a customized launcher backs up true and writes
                    // 0.
                    if (settingsValue == -1) {
                        LogUtils.i("Taskbar", TAG, "init taskbar enable state")
                        val enable = FeatureOption.getSTaskbarDefaultEnable()
                        val isCustomDefaultLauncher = LauncherUtil.isCustomizedDefaultLauncher()
                        if (isCustomDefaultLauncher) {
                            backupTaskbarSettingEnable(enable, false)
                        }
                        setTaskbarSettingEnable(enable && !isCustomDefaultLauncher)
                    }
                    // Runs on the first read even when the switch already existed. It writes the
                    // current taskbar view height, or 0 when there is no taskbar activity context,
                    // device profile or taskbar.
                    Settings.Global.putInt(
                        mContentResolver,
                        KEY_TASKBAR_HEIGHT,
                        TaskbarUtils.getTaskbarActivityContext()?.deviceProfile?.taskbar()?.taskbarViewHeight
                            ?: 0
                    )
                }
            }
        }

        // Falls back to STATE_ENABLE when the cache has no value.
        return mSettingsCache.getValue(URI_ENABLE_TASKBAR, STATE_ENABLE)
    }

    /**
     * 获取任务栏隐藏状态
     */
    fun isTaskbarTransientState(): Boolean {
        // Defaults to STATE_ENABLE when nothing is cached.
        val transientState =
            mSettingsCache.getValue(URI_ENABLE_TASKBAR_TRANSIENT, STATE_ENABLE)
        // Example: on a tablet with no navigation bar and a cached value of false, the method
        // writes the enabled state and returns true. In every other case it returns the cached
        // value unchanged.
        return if (AppFeatureUtils.isTablet() && !DisplayController.hasNavigationBar() && !transientState) {
            setTaskbarTransientState(STATE_ENABLE)
            true
        } else transientState
    }

    /**
     * 注册watch任务栏allApps开关是否打开
     * @param onChangeListener 监听事件
     */
    fun registerTaskbarAllAppsEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        // Each register here has a matching unregister on the same URI, and callers must pass the
        // same listener instance to remove it.
        mSettingsCache.register(URI_ENABLE_TASKBAR_ALL_APPS, onChangeListener)
    }

    /**
     * 注册watch任务栏小欧图标开关是否打开
     * @param onChangeListener 监听事件
     */
    fun registerTaskbarBreenoEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.register(URI_ENABLE_TASKBAR_BREENO, onChangeListener)
    }

    /**
     * 注册watch任务栏 settings 开关是否打开
     * @param onChangeListener 监听事件
     */
    fun registerTaskbarEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.register(URI_ENABLE_TASKBAR, onChangeListener)
    }

    /**
     * 注册watch任务栏拓展区域是否打开
     * @param onChangeListener 监听事件
     */
    fun registerTaskbarExpandAreaEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.register(URI_ENABLE_TASKBAR_EXPAND_AREA, onChangeListener)
    }

    /**
     * 注册watch任务栏文件管理开关是否打开
     * @param onChangeListener 监听事件
     */
    fun registerTaskbarFileManagerEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.register(URI_ENABLE_TASKBAR_FILE_MANAGER, onChangeListener)
    }

    /**
     * 注册watch任务栏搜索开关是否打开
     * @param onChangeListener OnChangeListener
     */
    fun registerTaskbarGlobalSearchEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.register(URI_ENABLE_TASKBAR_GLOBAL_SEARCH, onChangeListener)
    }

    /**
     * 注册watch任务栏长按开关是否打开
     * @param onChangeListener 监听事件
     */
    fun registerTaskbarLongPressEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.register(URI_ENABLE_TASKBAR_LONG_PRESS, onChangeListener)
    }

    /**
     * 注册watch任务栏隐藏开关是否打开
     * @param onChangeListener 监听事件
     */
    fun registerTaskbarTransientEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.register(URI_ENABLE_TASKBAR_TRANSIENT, onChangeListener)
    }

    /**
     * 恢复任务栏相关settings值
     */
    fun resetTaskbarSettings() {
        // 定制化默认桌面时不重置
        val supportTaskBar = FeatureOption.getSIsSupportTaskBar()
        // Resets only when the taskbar is supported and the launcher is not a customized default.
        // The main switch goes back to the feature default, and the remaining switches to fixed
        // values via their setters, which may apply their own rules (all-apps with
        // circle-to-search, long press by device type).
        if (supportTaskBar && !LauncherUtil.isCustomizedDefaultLauncher()) {
            setTaskbarSettingEnable(FeatureOption.getSTaskbarDefaultEnable())
            setTaskbarBreenoSettingEnable(true)
            setTaskbarAllAppsSettingEnable(true)
            setTaskbarGlobalSearchSettingEnable(false)
            setTaskbarFileManagerSettingEnable(true)
            setTaskbarExpandAreaSettingEnable(true)
            setTaskbarTransientState(STATE_ENABLE)
            setTaskbarLongPressSettingEnable(false)
        }
    }

    /**
     * 把SP中备份的任务栏开关状态写回settings，并删除备份
     */
    fun restoreTaskbarSettingEnable() {
        // Returns before touching the backup, so it stays in the preferences for a later call
        // outside super power mode.
        if (SuperPowerModeManager.getInstance(mContext).isInSuperPowerMode) { // 超级省电模式下不恢复
            return
        }
        val preferences = LauncherSharedPrefs.getLauncherPrefs(
            LauncherApplication.getAppContext()
        )
        // The false fallback is never used because contains was checked first. The value is
        // written through enableSetting directly, so the nav-button adjustment in
        // setTaskbarSettingEnable does not run. commit() removes the backup synchronously, so a
        // second restore finds nothing to apply.
        if (preferences.contains(PREF_KEY_TASKBAR_SWITCH)) {
            val boolean = preferences.getBoolean(PREF_KEY_TASKBAR_SWITCH, false)
            enableSetting(KEY_ENABLE_TASKBAR, boolean)
            preferences.edit().remove(PREF_KEY_TASKBAR_SWITCH).commit()
        }
    }

    /**
     * 设置浏览器资讯开关
     */
    fun setBrowserNewsSettingEnable(enable: Boolean) {
        // Converts the Boolean into the same 1/0 encoding used for the Settings switches.
        BrowserFeatureFlags.setNewsEnableState(if (enable) STATE_ENABLE else STATE_DISABLE)
    }

    /**
     * 设置任务栏allApps入口是否开启
     * @param enable 是否支持
     */
    fun setTaskbarAllAppsSettingEnable(enable: Boolean) {
        // With circle-to-search supported, the entry is written as enabled whatever enable holds.
        if (FeatureOption.isSupportCircleToSearch()) {
            // 支持圈选搜索时始终开启
            enableSetting(KEY_ENABLE_TASKBAR_ALL_APPS, true)
        } else {
            enableSetting(KEY_ENABLE_TASKBAR_ALL_APPS, enable)
        }
    }

    /**
     * 设置任务栏小欧图标是否开启
     * @param enable 是否开启
     */
    fun setTaskbarBreenoSettingEnable(enable: Boolean) {
        enableSetting(KEY_ENABLE_TASKBAR_BREENO, enable)
    }

    /**
     * 设置任务栏拓展区域是否开启
     * @param enable 是否开启
     */
    fun setTaskbarExpandAreaSettingEnable(enable: Boolean) {
        enableSetting(KEY_ENABLE_TASKBAR_EXPAND_AREA, enable)
    }

    /**
     * 设置任务栏文件管理是否开启
     * @param enable 是否开启
     */
    fun setTaskbarFileManagerSettingEnable(enable: Boolean) {
        enableSetting(KEY_ENABLE_TASKBAR_FILE_MANAGER, enable)
    }

    /**
     * 设置任务栏搜索是否开启
     */
    fun setTaskbarGlobalSearchSettingEnable(enable: Boolean) {
        enableSetting(KEY_ENABLE_TASKBAR_GLOBAL_SEARCH, enable)
    }

    /**
     * 设置任务栏长按是否开启
     * @param enable 是否开启
     */
    fun setTaskbarLongPressSettingEnable(enable: Boolean) {
        if (AppFeatureUtils.isTablet()) {
            // 平板始终打开
            enableSetting(KEY_ENABLE_TASKBAR_LONG_PRESS, true)
        } else {
            enableSetting(KEY_ENABLE_TASKBAR_LONG_PRESS, false)
        }
    }

    /**
     * 任务栏settings通用方法
     */
    fun setTaskbarSettingEnable(enable: Boolean) {
        // Turning the taskbar on also checks the nav-button position first: a stored 0 is changed
        // to 1 before the switch is written. Turning it off leaves the position untouched.
        if (enable) {
            // 开启任务栏时同步调整导航按键位置
            val mode =
                NavigationSettingsValueProxy.getNavButtonsPosition(
                    mContext
                )
            if (mode == 0) {
                NavigationSettingsValueProxy.setNavButtonsPosition(mContext, 1)
            }
        }
        enableSetting(KEY_ENABLE_TASKBAR, enable)
    }

    /**
     * 备份/恢复时设置任务栏开关，同时按需设置隐藏状态
     */
    fun setTaskbarSettingEnableForBackupRestore(enable: Boolean) {
        // Example with a customized default launcher and enable=true: the backup is force-set to
        // true, the transient switch becomes disabled on a phone or enabled on a tablet (if the
        // flag allows), and the Settings switch is written as false. On other launchers enable is
        // written as given.
        var needEnable = enable
        val isCustomDefaultLauncher = LauncherUtil.isCustomizedDefaultLauncher()
        if (isCustomDefaultLauncher) {
            backupTaskbarSettingEnable(enable, true)
        }
        // Skipped once setTaskbarTransientStateForBackupRestore has run on this instance, so a
        // transient value restored on its own is not replaced by one derived from enable.
        if (!isPreHasTransientFeature) {
            val transientState = if (enable && !AppFeatureUtils.isTablet()) STATE_DISABLE else STATE_ENABLE
            setTaskbarTransientState(transientState)
            TaskbarGuideHelper.setIsBackupRestore(mContext, enable)
        }
        if (enable && isCustomDefaultLauncher) {
            needEnable = false
        }
        setTaskbarSettingEnable(needEnable)
    }

    /**
     * 设置任务栏隐藏状态
     */
    fun setTaskbarTransientState(transientState: Int) {
        // Only STATE_ENABLE counts as on; any other integer, 0 or otherwise, is written as
        // STATE_DISABLE.
        enableSetting(KEY_ENABLE_TASKBAR_TRANSIENT, transientState == STATE_ENABLE)
    }

    /**
     * 备份/恢复时设置任务栏隐藏状态，并标记备份数据已包含隐藏状态
     */
    fun setTaskbarTransientStateForBackupRestore(transientState: Int) {
        // The flag is set before the write, so a later setTaskbarSettingEnableForBackupRestore on
        // this instance leaves the transient switch and the guide flag alone.
        isPreHasTransientFeature = true
        setTaskbarTransientState(transientState)
        TaskbarGuideHelper.setIsBackupRestore(mContext, false)
    }

    /**
     * 取消关注任务栏allApps开关事件
     * @param onChangeListener 监听事件
     */
    fun unregisterTaskbarAllAppsEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.unregister(URI_ENABLE_TASKBAR_ALL_APPS, onChangeListener)
    }

    /**
     * 取消关注任务栏小欧图标开关事件
     * @param onChangeListener 监听事件
     */
    fun unregisterTaskbarBreenoEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.unregister(URI_ENABLE_TASKBAR_BREENO, onChangeListener)
    }

    /**
     * 取消关注任务栏 settings 开关事件
     * @param onChangeListener 监听事件
     */
    fun unregisterTaskbarEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.unregister(URI_ENABLE_TASKBAR, onChangeListener)
    }

    /**
     * 取消watch任务栏拓展区域是否打开
     * @param onChangeListener 监听事件
     */
    fun unregisterTaskbarExpandAreaEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.unregister(URI_ENABLE_TASKBAR_EXPAND_AREA, onChangeListener)
    }

    /**
     * 取消watch任务栏文件管理是否打开
     * @param onChangeListener 监听事件
     */
    fun unregisterTaskbarFileManagerEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.unregister(URI_ENABLE_TASKBAR_FILE_MANAGER, onChangeListener)
    }

    /**
     * 取消watch任务栏搜索开关事件
     * @param onChangeListener OnChangeListener
     */
    fun unregisterTaskbarGlobalSearchEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.unregister(URI_ENABLE_TASKBAR_GLOBAL_SEARCH, onChangeListener)
    }

    /**
     * 取消关注任务栏长按开关事件
     * @param onChangeListener 监听事件
     */
    fun unregisterTaskbarLongPressEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.unregister(URI_ENABLE_TASKBAR_LONG_PRESS, onChangeListener)
    }

    /**
     * 取消关注任务栏隐藏开关事件
     * @param onChangeListener 监听事件
     */
    fun unregisterTaskbarTransientEnableSetting(onChangeListener: SettingsCache.OnChangeListener) {
        mSettingsCache.unregister(URI_ENABLE_TASKBAR_TRANSIENT, onChangeListener)
    }

    /**
     * 更新浮窗高度
     */
    fun updateFloatTaskbarHeight(floatTaskbarHeight: Int) {
        // Written to Settings.Global as given, without a range check and without going through the
        // cache.
        Settings.Global.putInt(
            mContentResolver,
            KEY_FLOAT_TASKBAR_HEIGHT,
            floatTaskbarHeight
        )
    }

    /**
     * 更新任务栏触摸状态
     *
     * @param isDown true 为点击 false 为取消点击
     */
    fun updateTaskbarTouchDownState(isDown: Boolean) {
        // Stores 1 while pressed and 0 otherwise under the same Global key.
        if (isDown) {
            Settings.Global.putInt(mContentResolver, KEY_LAUNCHER_TASKBAR_DOWN, 1)
        } else {
            Settings.Global.putInt(mContentResolver, KEY_LAUNCHER_TASKBAR_DOWN, 0)
        }
    }

    /**
     * 更新浮窗非固定状态高度
     */
    fun updateUnStashFloatTaskbarHeight(floatTaskbarHeight: Int) {
        // Same direct Global write as updateFloatTaskbarHeight, under a separate key.
        Settings.Global.putInt(
            mContentResolver,
            KEY_UNSTASH_FLOAT_TASKBAR_HEIGHT,
            floatTaskbarHeight
        )
    }

    /**
     * Holds the Settings keys, the preference keys, the URIs derived from the System keys, and the
     * lazily created single instance.
     */
    companion object {
        /**
         * settings 开关关闭
         */
        const val STATE_DISABLE = 0

        /**
         * settings 开关打开
         */
        const val STATE_ENABLE = 1

        /**
         * 数据库中保存的打开任务栏 settings 开关的 key
         */
        const val KEY_ENABLE_TASKBAR = "enable_launcher_taskbar"

        /**
         * 任务栏 allApps 入口的 settings 开关的 key
         */
        const val KEY_ENABLE_TASKBAR_ALL_APPS = "enable_launcher_tools_allapps_entry"

        /**
         * 打开任务更多功能: 小欧按钮的 settings 开关的 key
         */
        const val KEY_ENABLE_TASKBAR_BREENO: String = "enable_launcher_tools_breeno_entry"

        /**
         * 任务栏拓展区域开关key，控制拓展区域显示和隐藏
         */
        const val KEY_ENABLE_TASKBAR_EXPAND_AREA: String = "enable_launcher_expand_area"
        /**
         * Read and then deleted only by the migration in isTaskbarExpandAreaSettingEnable.
         */
        private const val PREF_KEY_DOCK_EXPAND_SWITCH = "sp_key_dock_expand_switch"

        /**
         * 任务栏文件管理入口的 settings 开关的 key
         */
        const val KEY_ENABLE_TASKBAR_FILE_MANAGER: String = "enable_launcher_tools_filemanager_entry"

        /**
         * 打开任务栏搜索: 搜索的 settings 开关的 key
         */
        const val KEY_ENABLE_TASKBAR_GLOBAL_SEARCH: String =
            "enable_launcher_tools_globalsearch_entry"

        /**
         * 任务栏长按开关key，控制任务栏长按交互
         */
        const val KEY_ENABLE_TASKBAR_LONG_PRESS: String = "enable_launcher_tools_longpress_entry"

        /**
         * 任务栏隐藏开关
         */
        const val KEY_ENABLE_TASKBAR_TRANSIENT: String = "enable_launcher_tools_transient_entry"

        /**
         * 浮窗任务栏高度的 key
         */
        const val KEY_FLOAT_TASKBAR_HEIGHT: String = "launcher_float_taskbar_height"

        /**
         * 任务栏按下状态的 key
         */
        const val KEY_LAUNCHER_TASKBAR_DOWN: String = "launcher_taskbar_down"

        /**
         * SP中备份任务栏开关状态的 key
         */
        private const val PREF_KEY_TASKBAR_SWITCH = "sp_key_taskbar_switch"
        /**
         * isSupportTaskbarDebug reads this key with a default of 0, unlike the other switches,
         * which fall back to STATE_ENABLE.
         */
        const val KEY_SUPPORT_TASKBAR_DEBUG = "support_launcher_taskbar_debug"

        // 任务栏高度的 key
        const val KEY_TASKBAR_HEIGHT = "launcher_taskbar_height"

        /**
         * 浮窗非固定状态高度的 key
         */
        const val KEY_UNSTASH_FLOAT_TASKBAR_HEIGHT: String =
            "launcher_unstash_float_taskbar_height"

        /**
         * Passed as the tag to LogUtils in the first-read migration logs.
         */
        private const val TAG = "TaskbarSettingsConfig"

        /**
         * Created only inside get.
         */
        private var sInstance: TaskbarSettingsConfig? = null

        /**
         * 监听Settings值的Uri
         */
        private val URI_ENABLE_TASKBAR =
            Settings.System.getUriFor(KEY_ENABLE_TASKBAR)

        /**
         * 监听Settings值的Uri
         */
        private val URI_ENABLE_TASKBAR_ALL_APPS =
            Settings.System.getUriFor(KEY_ENABLE_TASKBAR_ALL_APPS)

        /**
         * 监听Settings值的Uri
         */
        private val URI_ENABLE_TASKBAR_BREENO =
            Settings.System.getUriFor(KEY_ENABLE_TASKBAR_BREENO)

        /**
         * 监听Settings值的Uri
         */
        private val URI_ENABLE_TASKBAR_EXPAND_AREA =
            Settings.System.getUriFor(KEY_ENABLE_TASKBAR_EXPAND_AREA)

        /**
         * 监听Settings值的Uri
         */
        private val URI_ENABLE_TASKBAR_FILE_MANAGER =
            Settings.System.getUriFor(KEY_ENABLE_TASKBAR_FILE_MANAGER)

        /**
         * 监听Settings值的Uri
         */
        private val URI_ENABLE_TASKBAR_GLOBAL_SEARCH =
            Settings.System.getUriFor(KEY_ENABLE_TASKBAR_GLOBAL_SEARCH)

        /**
         * 监听Settings值的Uri
         */
        private val URI_ENABLE_TASKBAR_LONG_PRESS =
            Settings.System.getUriFor(KEY_ENABLE_TASKBAR_LONG_PRESS)

        /**
         * 监听Settings值的Uri
         */
        private val URI_ENABLE_TASKBAR_TRANSIENT =
            Settings.System.getUriFor(KEY_ENABLE_TASKBAR_TRANSIENT)

        /**
         * 监听Settings值是否支持taskbarDebug功能
         */
        private val URI_SUPPORT_TASKBAR_DEBUG =
            Settings.System.getUriFor(KEY_SUPPORT_TASKBAR_DEBUG)

        /**
         * Double-checked creation under the class-object lock. Only the first caller's context is
         * used; contexts passed on later calls are ignored.
         */
        @JvmStatic
        operator fun get(context: Context): TaskbarSettingsConfig {
            if (sInstance == null) {
                synchronized(TaskbarSettingsConfig::class.java) {
                    if (sInstance == null) {
                        sInstance = TaskbarSettingsConfig(context)
                    }
                }
            }
            // Non-null here, because the block above assigns it whenever it is still null.
            return sInstance!!
        }
    }

    // 首次读取时检查并初始化对应的settings值
    private var mIsFirstReadTaskbarEnableState = true
    /**
     * Cleared inside isTaskbarExpandAreaSettingEnable under the class lock. Like the flag above
     * it, it belongs to the instance, so with a single instance each first-read step runs once per
     * process.
     */
    private var mIsFirstReadExpandEnableState =
        true
}
