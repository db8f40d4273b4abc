/*
 * Decides whether the indicator entry menu is shown, using an integer flag kept in Settings.Global
 * and cached in a companion field. Reads fill the cache from Settings while it is 0. If the stored
 * value is neither 1 nor 2, the OTA update status picks one and writes it back. init registers a
 * main-looper observer that reloads the cache when the key changes. destroy unregisters that
 * observer and drops the context.
 */
package com.android.launcher3.search

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import com.android.common.LauncherApplication
import com.android.common.util.DisplayDensityLogger
import com.android.launcher.mode.LauncherModeManager
import com.oplus.basecommon.log.LogUtils

class IndicatorEntrySettingsManager private constructor() {
    private var mContext: Context? = LauncherApplication.getAppContext()
    private var mSettingsObserver: ContentObserver? = null

    fun destroy() {
        unregisterSettingsObserver()
        mContext = null
    }

    fun init() {
        mContext = LauncherApplication.getAppContext()
        registerSettingsObserver()
    }

    /**
     * Returns true only when the flag is 1. With the flag at 0 on an OTA-updated system, 1 is
     * saved and true is returned; without OTA, 2 is saved and false is returned. A flag of 2
     * returns false without writing to Settings.
     */
    fun isShowIndicatorEntryMenu(): Boolean {
        val num: Int
        val supportIndicatorEntryMenuFromSettings: Int = getSupportIndicatorEntryMenuFromSettings()
        if (supportIndicatorEntryMenuFromSettings != 1) {
            if (supportIndicatorEntryMenuFromSettings != 2) {
                // State still unknown: decide once from the OTA status and persist the result
                var isOtaUpdateSystem: Boolean = LauncherModeManager.getInstance().isOtaUpdateSystem()
                saveSupportIndicatorEntryMenuToSettings(if (isOtaUpdateSystem) 1 else 2)
                if (isOtaUpdateSystem) {
                    num = 1
                    return num ==  1
                }
            }
            num = 0
            return num ==  1
        } else {
            num = 1
            return num ==  1
        }


    }

    private fun getSupportIndicatorEntryMenuFromSettings(): Int {
        // A cached 0 means unknown, so Settings is queried again on each call until a nonzero
        // value is cached. After that, values 1 and 2 come from memory, which the observer keeps
        // current.
        if (sFlagSupportIndicatorEntryMenu == 0) {
            loadSupportIndicatorEntryMenuSetting()
        }
        return sFlagSupportIndicatorEntryMenu
    }

    private fun loadSupportIndicatorEntryMenuSetting() {
        // Falls back to 0 (unknown) when the key is absent.
        sFlagSupportIndicatorEntryMenu = Settings.Global.getInt(mContext?.getContentResolver(), KEY_SUPPORT_INDICATOR_ENTRY_MENU, 0)
    }

    private fun registerSettingsObserver() {
        // The observer is built at most once while a context exists.
        if (mSettingsObserver == null && this.mContext != null) {
            mSettingsObserver = object : ContentObserver(
                Handler(mContext!!.getMainLooper())) {
                override fun onChange(selfChange: Boolean, uri: Uri?) {
                    super.onChange(selfChange, uri)
                    // Only changes to this key's URI reload the cache, so writes made elsewhere
                    // reach isShowIndicatorEntryMenu.
                    if (uri == Settings.Global.getUriFor(KEY_SUPPORT_INDICATOR_ENTRY_MENU)) {
                        loadSupportIndicatorEntryMenuSetting()
                    }
                }
            }
        }
        if (mSettingsObserver != null) {
            LogUtils.d(TAG, "registerSettingsObserver")
            if (mContext != null) {
                val contentResolver: ContentResolver? = mContext!!.getContentResolver()
                if (contentResolver != null) {
                    contentResolver.registerContentObserver(Settings.Global.getUriFor(KEY_SUPPORT_INDICATOR_ENTRY_MENU), false, mSettingsObserver!!)
                }

            }

        }
    }

    private fun saveSupportIndicatorEntryMenuToSettings(supportShowIndicatorEntryMenu: Int) {
        // The cache is updated before the Settings write, so later calls read the new value from
        // memory.
        sFlagSupportIndicatorEntryMenu = supportShowIndicatorEntryMenu
        if (LogUtils.isLoggableInfo()) {
            DisplayDensityLogger.logFlag(supportShowIndicatorEntryMenu, "saveSupportIndicatorEntryMenuToSettings flag: ", TAG)
        }
        Settings.Global.putInt(mContext?.getContentResolver(), KEY_SUPPORT_INDICATOR_ENTRY_MENU, supportShowIndicatorEntryMenu)
    }

    fun unregisterSettingsObserver() {
        if (mSettingsObserver != null) {
            LogUtils.d(TAG, "unregisterSettingsObserver")
            if (mContext != null) {
                val contentResolver: ContentResolver? = mContext!!.getContentResolver()
                if (contentResolver != null) {
                    contentResolver.unregisterContentObserver(mSettingsObserver!!)
                }

            }
            // Clearing the field lets a later init build and register a new observer.
            mSettingsObserver = null
        }
    }

    companion object {
        private const val TAG = "IndicatorEntrySettingsManager"
        private const val FLAG_NOT_SUPPORT_INDICATOR_ENTRY_MENU = 2
        private const val FLAG_SUPPORT_INDICATOR_ENTRY_MENU: Int = 1
        private const val FLAG_SUPPORT_INDICATOR_ENTRY_MENU_UNKNOWN: Int = 0
        private const val KEY_SUPPORT_INDICATOR_ENTRY_MENU = "supportIndicatorEntryMenu"
        /**
         * Shared by every instance: 0 means unknown, 1 means show and 2 means hide, matching the
         * constants above.
         */
        private var sFlagSupportIndicatorEntryMenu: Int = 0

        @JvmStatic
        fun getInstance(): IndicatorEntrySettingsManager = SingletonHolder.mInstance
    }

     /**
      * The holder object is initialised on first access, so the single instance is created lazily.
      */
     object SingletonHolder {
         val mInstance: IndicatorEntrySettingsManager = IndicatorEntrySettingsManager()
    }
}
