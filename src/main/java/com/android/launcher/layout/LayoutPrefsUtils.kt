/*
 * Reads and writes launcher layout state kept in the launcher's shared preferences. This state
 * covers the extra layout path, the parsed flag and the loading flag for each launcher mode, plus
 * the OTA and COTA layout versions, the OTA boot flag and the COTA reload flag. Per-mode keys are
 * built from a prefix followed by the mode's string form. Every setter uses apply, so the write is
 * saved to disk in the background.
 */
package com.android.launcher.layout

import android.content.Context
import android.content.SharedPreferences
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.mode.LauncherMode

class LayoutPrefsUtils {
    companion object{
        /**
         * Public constants can be passed to removeKey. Private ones are reached only through the
         * accessors below.
         */
        const val PREF_KEY_DEFAULT_WORKSPACE_LOADED = "default_workspace_by_sim"
        private const val PREF_KEY_COTA_LAYOUT_VERSION = "cota_layout_version"
        const val PREF_KEY_COTA_APP_ADD_TO_WORKSPACE_VERSION = "cota_app_to_workspace_version"
        private const val PREF_KEY_OTA_DESKTOP_UPDATE_VERSION = "desktop_update_version"
        private const val PREF_KEY_OTA_DESKTOP_UPDATE_VERSION_NAME = "desktop_update_version_name"
        private const val PREF_KEY_OTA_BOOT_STATUS = "after_ota_boot"
        private const val PREF_KEY_COTA_NEED_RELOAD = "cota_need_reload"

        /**
         * These three are prefixes: a mode whose string form is "M" is stored under
         * "loaded_extra_layout_M", so each mode keeps its own value.
         */
        const val PREF_KEY_LOADED_EXTRA_LAYOUT = "loaded_extra_layout_"
        const val PREF_KEY_PARSE_EXTRA_LAYOUT = "parse_extra_layout_"
        const val PREF_KEY_LOADING_EXTRA_LAYOUT = "extra_layout_loading_"
        /**
         * Full key names with no mode suffix.
         */
        const val PREF_KEY_NON_REBOOT_COTA_LAYOUT_RELOADED = "non_reboot_cota_layout_reloaded"
        const val PREF_KEY_NON_REBOOT_COTA_WIDGET_LOADED = "non_reboot_cota_widget_loaded"
        const val PREF_KEY_NON_REBOOT_COTA_EXTRA_WORKSPACE_LOADED =
            "non_reboot_cota_extra_workspace_loaded"

        /**
         * Returns "" both when nothing is stored and when the preferences lookup yields null.
         */
        @JvmStatic
        fun getLoadedExtraLayoutPath(context: Context?, mode: LauncherMode): String {
            return LauncherSharedPrefs.getLauncherPrefs(context)?.getString(
                "$PREF_KEY_LOADED_EXTRA_LAYOUT$mode", ""
            ) ?: ""
        }

        /**
         * Overwrites only this mode's entry; entries for other modes are left as they are.
         */
        @JvmStatic
        fun setLoadedExtraLayoutPath(context: Context?, mode: LauncherMode, path: String) {
            val editor = LauncherSharedPrefs.getLauncherPrefs(context).edit()
            editor.putString("$PREF_KEY_LOADED_EXTRA_LAYOUT$mode", path)
            editor.apply()
        }

        /**
         * Reads the key that setExtraLayoutLoadedFlag writes and returns false until it has been
         * set for this mode.
         */
        @JvmStatic
        fun getExtraLayoutFlag(context: Context?, mode: LauncherMode): Boolean {
            return LauncherSharedPrefs.getLauncherPrefs(context)
                .getBoolean("$PREF_KEY_PARSE_EXTRA_LAYOUT$mode", false)
        }

        @JvmStatic
        fun setExtraLayoutLoadedFlag(context: Context?, mode: LauncherMode, flag: Boolean) {
            val editor = LauncherSharedPrefs.getLauncherPrefs(context).edit()
            editor.putBoolean("$PREF_KEY_PARSE_EXTRA_LAYOUT$mode", flag)
            editor.apply()
        }

        /**
         * This is a separate key from the parsed flag, so loading and parsed can be tracked on
         * their own for each mode.
         */
        @JvmStatic
        fun getExtraLayoutLoading(context: Context?, mode: LauncherMode): Boolean {
            return LauncherSharedPrefs.getLauncherPrefs(context)
                .getBoolean("$PREF_KEY_LOADING_EXTRA_LAYOUT$mode", false)
        }

        @JvmStatic
        fun setExtraLayoutLoading(context: Context?, mode: LauncherMode, loading: Boolean) {
            val editor = LauncherSharedPrefs.getLauncherPrefs(context).edit()
            editor.putBoolean("$PREF_KEY_LOADING_EXTRA_LAYOUT$mode", loading)
            editor.apply()
        }

        /**
         * Read back by getLauncherLayoutVersion under the same key.
         */
        @JvmStatic
        fun setLauncherLayoutVersion(context: Context?, value: Int) {
            val editor = LauncherSharedPrefs.getLauncherPrefs(context).edit()
            editor.putInt(PREF_KEY_OTA_DESKTOP_UPDATE_VERSION, value)
            editor.apply()
        }

        /**
         * With SharedPreferences, passing null removes the key, so the getter then returns its
         * null default.
         */
        @JvmStatic
        fun setLauncherLayoutVersionName(context: Context?, value: String?) {
            val editor = LauncherSharedPrefs.getLauncherPrefs(context).edit()
            editor.putString(PREF_KEY_OTA_DESKTOP_UPDATE_VERSION_NAME, value)
            editor.apply()
        }

        @JvmStatic
        fun setLauncherCotaLayoutVersion(context: Context?, value: Int) {
            val editor = LauncherSharedPrefs.getLauncherPrefs(context).edit()
            editor.putInt(PREF_KEY_COTA_LAYOUT_VERSION, value)
            editor.apply()
        }

        /**
         * -0x1 is -1, the value returned when no version has been stored.
         */
        @JvmStatic
        fun getLauncherLayoutVersion(context: Context?): Int {
            return LauncherSharedPrefs.getLauncherPrefs(context)
                .getInt(PREF_KEY_OTA_DESKTOP_UPDATE_VERSION, -0x1)
        }

        @JvmStatic
        fun getLauncherLayoutVersionName(context: Context?): String? {
            return LauncherSharedPrefs.getLauncherPrefs(context)
                .getString(PREF_KEY_OTA_DESKTOP_UPDATE_VERSION_NAME, null)
        }

        /**
         * Returns -1 until setLauncherCotaLayoutVersion has stored a value.
         */
        @JvmStatic
        fun getLauncherCotaLayoutVersion(context: Context?): Int {
            return LauncherSharedPrefs.getLauncherPrefs(context)
                .getInt(PREF_KEY_COTA_LAYOUT_VERSION, -0x1)
        }

        @JvmStatic
        fun setOtaBootStatus(context: Context?, status: Boolean) {
            val editor = LauncherSharedPrefs.getLauncherPrefs(context).edit()
            editor.putBoolean(PREF_KEY_OTA_BOOT_STATUS, status)
            editor.apply()
        }

        /**
         * Returns false until setOtaBootStatus has stored a value.
         */
        @JvmStatic
        fun getOtaBootStatus(context: Context?): Boolean {
            return LauncherSharedPrefs.getLauncherPrefs(context)
                .getBoolean(PREF_KEY_OTA_BOOT_STATUS, false)
        }

        /**
         * Defaults to true, so with no stored value a COTA reload is treated as needed.
         */
        @JvmStatic
        fun isCotaNeedReload(context: Context?): Boolean {
            return LauncherSharedPrefs.getLauncherPrefs(context)
                .getBoolean(PREF_KEY_COTA_NEED_RELOAD, true)
        }

        @JvmStatic
        fun setCotaNeedReload(context: Context?, value: Boolean) {
            val editor = LauncherSharedPrefs.getLauncherPrefs(context).edit()
            editor.putBoolean(PREF_KEY_COTA_NEED_RELOAD, value)
            editor.apply()
        }

        /**
         * Removes only the exact key given; a per-mode entry needs its prefix plus the mode's
         * string form.
         */
        @JvmStatic
        fun removeKey(context: Context?, key: String) {
            LauncherSharedPrefs.getLauncherPrefs(context).edit().remove(key).apply()
        }
    }
}
