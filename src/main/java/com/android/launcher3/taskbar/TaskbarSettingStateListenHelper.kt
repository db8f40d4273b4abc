/*
 * Relays taskbar-related settings changes to registered listeners. A process-wide singleton
 * attaches one observer per settings key through TaskbarSettingsConfig. When a value changes, the
 * observer combines it, for three tool entries, with the matching subscribed-item state. It then
 * passes the key and the result to every listener in a shared static list. Subscription changes
 * reported through onSubscribePackageChange reach the same listeners unchanged.
 * registerSettingsObserver and unregisterSettingsObserver are used as a pair and apply the same
 * all-apps condition.
 */
package com.android.launcher3.taskbar

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.launcher3.hotseat.subscribe.SubscribeItemStateHelper
import com.android.launcher3.util.SettingsCache
import com.oplus.basecommon.log.LogUtils

class TaskbarSettingStateListenHelper {
    /**
     * This is resolved lazily, so the application context is first fetched when observers are
     * registered or unregistered, not at construction.
     */
    private val mSettingsConfig by lazy {
        val context = LauncherApplication.getAppContext()
        TaskbarSettingsConfig.get(context)
    }
    companion object {
        private const val TAG = "TaskbarSettingStateListenHelper"
        private var sInstance: TaskbarSettingStateListenHelper? = null
        /**
         * The listener list and observers live in the companion, so every instance shares them.
         */
        private val listeners = mutableListOf<TaskbarSettingsChangeListener>()
        /**
         * Each observer carries its own key, which is what listeners receive to tell the settings
         * apart.
         */
        private val taskbarObserver = TaskbarSettingsObserver("enable_launcher_taskbar")
        private val allAppObserver = TaskbarSettingsObserver("enable_launcher_tools_allapps_entry")
        private val globalSearchObserver = TaskbarSettingsObserver("enable_launcher_tools_globalsearch_entry")
        private val fileManagerObserver = TaskbarSettingsObserver("enable_launcher_tools_filemanager_entry")
        private val expandAreaObserver = TaskbarSettingsObserver("enable_launcher_expand_area")
        private val longPressObsever = TaskbarSettingsObserver("enable_launcher_tools_longpress_entry")
        private val transientObserver = TaskbarSettingsObserver("enable_launcher_tools_transient_entry")
        private val breenoObserver = TaskbarSettingsObserver("enable_launcher_tools_breeno_entry")

        @JvmStatic
        fun getInstance(): TaskbarSettingStateListenHelper {
            if (sInstance == null) {
                // The second check inside the lock skips creation when another thread built the
                // instance while this one waited.
                synchronized(TaskbarSettingStateListenHelper::class.java) {
                    if (sInstance == null) sInstance = TaskbarSettingStateListenHelper()
                }
            }
            return sInstance!!
        }

        fun notifySubscribeItemStateChange(key: String, enable: Boolean) {
            LogUtils.d("Taskbar", TAG, "onSubscribePackageChange,listeners.size:${listeners.size}")
            listeners.forEach {
                it.onSubscribeItemStateChange(key, enable)
            }
        }
    }

    fun onSubscribePackageChange(key: String, enable: Boolean) {
        LogUtils.d("Taskbar", TAG, "onSubscribePackageChange,key:$key,enable:$enable")
        notifySubscribeItemStateChange(key, enable)
    }

    fun registerListener(listener: TaskbarSettingsChangeListener) {
        // A listener already in the list (by equals) is not added again, so it hears each change
        // once.
        if (!listeners.contains(listener)) listeners.add(listener)
    }
    fun unregisterListener(listener: TaskbarSettingsChangeListener) {
        if (listeners.contains(listener)) listeners.remove(listener)
    }

    fun registerSettingsObserver() {
        mSettingsConfig.registerTaskbarEnableSetting(taskbarObserver)
        // The all-apps observer is attached only without circle-to-search support. The unregister
        // path repeats this check, so that flag must give the same answer at both times for the
        // observer to be detached.
        if (!FeatureOption.isSupportCircleToSearch()) mSettingsConfig.registerTaskbarAllAppsEnableSetting(allAppObserver)
        mSettingsConfig.registerTaskbarGlobalSearchEnableSetting(globalSearchObserver)
        mSettingsConfig.registerTaskbarFileManagerEnableSetting(fileManagerObserver)
        mSettingsConfig.registerTaskbarExpandAreaEnableSetting(expandAreaObserver)
        mSettingsConfig.registerTaskbarLongPressEnableSetting(longPressObsever)
        mSettingsConfig.registerTaskbarTransientEnableSetting(transientObserver)
        mSettingsConfig.registerTaskbarBreenoEnableSetting(breenoObserver)
    }

    fun unregisterSettingsObserver() {
        mSettingsConfig.unregisterTaskbarEnableSetting(taskbarObserver)
        if (!FeatureOption.isSupportCircleToSearch()) mSettingsConfig.unregisterTaskbarAllAppsEnableSetting(allAppObserver)
        mSettingsConfig.unregisterTaskbarGlobalSearchEnableSetting(globalSearchObserver)
        mSettingsConfig.unregisterTaskbarFileManagerEnableSetting(fileManagerObserver)
        mSettingsConfig.unregisterTaskbarExpandAreaEnableSetting(expandAreaObserver)
        mSettingsConfig.unregisterTaskbarLongPressEnableSetting(longPressObsever)
        mSettingsConfig.unregisterTaskbarTransientEnableSetting(transientObserver)
        mSettingsConfig.unregisterTaskbarBreenoEnableSetting(breenoObserver)
    }

    /**
     * Attached to one settings key, this forwards every change of that key to the shared
     * listeners.
     */
    class TaskbarSettingsObserver(val settingsKey: String) : SettingsCache.OnChangeListener {
        override fun onSettingsChanged(isEnabled: Boolean) {
            LogUtils.d("Taskbar", TAG, "on change settingsKey:$settingsKey,isEnabled:$isEnabled")
            // For example, turning on the breeno entry while isCUIEnable is false makes listeners
            // receive false. Keys not named below pass the raw value through.
            var enable = isEnabled
            // Tool entries are only enabled when their subscribed item is enabled too
            when(settingsKey) {
                "enable_launcher_tools_allapps_entry" -> enable = isEnabled && SubscribeItemStateHelper.getInstance().isAllAppsEnable
                "enable_launcher_tools_breeno_entry" -> enable = isEnabled && SubscribeItemStateHelper.getInstance().isCUIEnable
                "enable_launcher_tools_filemanager_entry" -> enable = isEnabled && SubscribeItemStateHelper.getInstance().isFileManagerEnable
                else -> {}
            }
            notifySubscribeItemStateChange(settingsKey, enable)
        }
    }

    /**
     * This is implemented by taskbar parts that react to a setting or subscription turning on or
     * off.
     */
    interface TaskbarSettingsChangeListener {
        fun onSubscribeItemStateChange(settingsKey: String, enable: Boolean)
    }
}
