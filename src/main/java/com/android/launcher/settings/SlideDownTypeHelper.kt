/*
 * Stores and reads the launcher's pull-down gesture target in launcher shared preferences, using a
 * separate key while simple mode is on. Legacy values 0 and 1 are mapped to the newer codes 4 to 7
 * both on write (setSlideDownTypeWithCheck) and on read (getSlideDownTypeWithCheck), while
 * getOldSlideDownTypeForBreeno maps newer codes back to the two legacy values. When nothing is
 * stored, the private getSlideDownType picks a default from feature flags and the global-search
 * setting. A separate boolean preference holds the first-show state of the slide-down dialog.
 */
package com.android.launcher.settings

import android.content.Context
import android.os.Debug

import com.android.common.config.ConfigLogUtils
import com.android.common.config.FeatureOption
import com.android.common.util.CallerLogger
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.CallerLog
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils

object SlideDownTypeHelper {
    private const val TAG: String = "SlideDownTypeHelper"
    private val DEBUG: Boolean = LogUtils.isLoggableDebug()
    /**
     * Boolean key that reads as true when it has never been written.
     */
    private const val FIRST_SLIDE_DOWN_DIALOG_SHOW: String = "first_slide_down_dialog_show"
    /**
     * Key used outside simple mode; a read of -1 means no value is stored.
     */
    const val KEY_SLIDE_DOWN_TYPE: String = "launcher_slide_down_type"
    /**
     * Key used while LauncherModeManager reports simple mode; when unset it reads as notification
     * center.
     */
    const val KEY_SLIDE_DOWN_TYPE_SIMPLE: String = "launcher_slide_down_type_simple"
    const val SLIDE_DOWN_TO_SHELF: Int = 4
    const val SLIDE_DOWN_TO_GLOBAL_SEARCH: Int = 5
    const val SLIDE_DOWN_TO_NOTIFICATION_CENTER: Int = 6
    const val SLIDE_DOWN_TO_HIASSISTANT: Int = 7

    @JvmStatic
    fun clearSlideDownShelfTypeKey(context: Context) {
        // Only the normal-mode key is checked and removed; once it is removed, reads fall through
        // to the default chain in the private getSlideDownType.
        val state = LauncherSharedPrefs.getInt(context, KEY_SLIDE_DOWN_TYPE, -1)
        if (state == SLIDE_DOWN_TO_SHELF) {
            LauncherSharedPrefs.getLauncherPrefs(context).edit().remove(KEY_SLIDE_DOWN_TYPE).apply()
        }
    }

    /**
     * Old values:
     * 0: 下拉进货架 (不支持货架时为全局搜索)
     * 1: 下拉进通知中心
     */
    @JvmStatic
    private fun convertToNewValue(oldValue: Int): Int {
        ConfigLogUtils.logValue(oldValue, "convertToNewValue, oldValue = ", TAG)
        return when (oldValue) {
            // Example: old 0 becomes 4 with shelf support and 5 without; any value other than 0 or
            // 1 passes through unchanged.
            0 -> if (FeatureOption.sIsShelfSupport) SLIDE_DOWN_TO_SHELF else SLIDE_DOWN_TO_GLOBAL_SEARCH
            1 -> SLIDE_DOWN_TO_NOTIFICATION_CENTER
            else -> oldValue
        }
    }

    @JvmStatic
    fun getOldSlideDownTypeForBreeno(context: Context): Int {
        //map the current type back to the old values: shelf and global search -> 0, others -> 1
        val type = getSlideDownType(context)
        // Values below 4 come back untouched, so a stored legacy 0 or 1 is returned as is; from 4
        // up, 4 and 5 give 0, and 6, 7 or higher give 1.
        if (type < SLIDE_DOWN_TO_SHELF) {
            return type
        }
        return when (type) {
            SLIDE_DOWN_TO_SHELF, SLIDE_DOWN_TO_GLOBAL_SEARCH -> 0
            else -> 1
        }
    }

    @JvmStatic
    fun getSlideDownType(context: Context, key: String): Int {
        val resources = context.resources
        val shelfResult = resources.getString(R.string.pull_down_dialog_shelf)
        val hiAssistantResult = resources.getString(R.string.pull_down_dialog_hiassistant)
        // Matches a localized display label against three string resources; any other string,
        // including an unrecognized label, yields global search.
        return when {
            key == context.resources.getString(R.string.notification_and_control_center) -> {
                SLIDE_DOWN_TO_NOTIFICATION_CENTER
            }
            key == shelfResult -> {
                SLIDE_DOWN_TO_SHELF
            }
            key == hiAssistantResult -> {
                SLIDE_DOWN_TO_HIASSISTANT
            }
            else -> {
                SLIDE_DOWN_TO_GLOBAL_SEARCH
            }
        }
    }

    /** Whether the simple mode's own slide-down key is in use (feature 13.1 and simple mode on). */
    @JvmStatic
    fun isSimpleModeFor131(): Boolean =
        com.android.common.util.AppFeatureUtils.support131() && LauncherModeManager.getInstance().isInSimpleMode()

    @JvmStatic
    fun getSlideDownTypeWithCheck(context: Context): Int {
        // Goes through the private overload, so the simple-mode key and the defaults apply; values
        // of 1 or below are converted, e.g. a stored 1 returns 6.
        val container = getSlideDownType(context)
        if (DEBUG) {
            ConfigLogUtils.logValue(container, "getSlideDownTypeWithCheck, value = ", TAG)
        }
        return if (isNewVersionValue(container)) container else convertToNewValue(container)
    }

    /**
     * Codes 2 and above count as new; 0, 1 and negative values go through convertToNewValue.
     */
    private fun isNewVersionValue(value: Int): Boolean {
        return value > 1
    }

    @JvmStatic
    fun resetSlideDownWithCheck(context: Context) {
        //global search disabled: pull down to control center, otherwise pull down to global search
        val disabled = LauncherSettingsUtils.isCustomSearchGlobalDisabled(context.applicationContext)
        // Writes through setSlideDownTypeWithCheck, so in simple mode only the simple-mode key is
        // reset.
        if (disabled) {
            setSlideDownTypeWithCheck(context, SLIDE_DOWN_TO_NOTIFICATION_CENTER)
        } else {
            setSlideDownTypeWithCheck(context, SLIDE_DOWN_TO_GLOBAL_SEARCH)
        }
        LogUtils.d(
            TAG, "resetSlideDownWithCheck, customSearchGlobalDisabled = $disabled " +
                    ",slideDownType = ${getSlideDownTypeWithCheck(context)}"
        )
    }

    @JvmStatic
    fun setSlideDownDialogHasShowed(context: Context, needShow: Boolean) {
        LauncherSharedPrefs.putBoolean(context, FIRST_SLIDE_DOWN_DIALOG_SHOW, needShow)
    }

    @JvmStatic
    fun setSlideDownTypeWithCheck(context: Context, value: Int): Boolean {
        // The key follows the current mode, so a value set in simple mode leaves the normal-mode
        // setting unchanged.
        val key = if (LauncherModeManager.getInstance().isInSimpleMode()) {
            KEY_SLIDE_DOWN_TYPE_SIMPLE
        } else {
            KEY_SLIDE_DOWN_TYPE
        }
        if (LogUtils.isLoggableDebug()) {
            CallerLogger.logWithCallers(
                Debug.getCallers(10),
                TAG,
                "setSlideDownTypeWithCheck," +
                    "key:$key, value = $value,cell:"
            )
        }
        // Legacy inputs are normalized before storing; the result is whatever putIntCommit
        // reports.
        val container = if (isNewVersionValue(value)) value else convertToNewValue(value)
        return LauncherSharedPrefs.putIntCommit(context, key, container)
    }

    @JvmStatic
    fun slideDownDialogHasShownForShelf(context: Context?): Boolean {
        return LauncherSharedPrefs.getBoolean(context!!, FIRST_SLIDE_DOWN_DIALOG_SHOW, true)
    }

    @JvmStatic
    private fun getSlideDownType(context: Context): Int {
        val isInSimpleMode = LauncherModeManager.getInstance().isInSimpleMode()
        return if (isInSimpleMode) {
            //default to notification center
            LauncherSharedPrefs.getInt(context, KEY_SLIDE_DOWN_TYPE_SIMPLE, SLIDE_DOWN_TO_NOTIFICATION_CENTER)
        } else {
            // -1 is the marker for no stored value under this key.
            val key = LauncherSharedPrefs.getInt(context, KEY_SLIDE_DOWN_TYPE, -1)
            if (LogUtils.isLoggableDebug()) {
                CallerLog.logValueWithCallers("res:", " , cell :", key, Debug.getCallers(5), TAG)
            }
            when {
                // Default chain, first match wins: a status-bar default or disabled global search
                // gives 6; shelf support on an OP device rereads the key, which is unset here,
                // giving 6 when the shelf assistant is enabled and 4 otherwise; everything else
                // gives 5.
                key != -1 -> key
                FeatureOption.isSlideStatusBarAsDefault() -> SLIDE_DOWN_TO_NOTIFICATION_CENTER
                LauncherSettingsUtils.isCustomSearchGlobalDisabled(context) -> SLIDE_DOWN_TO_NOTIFICATION_CENTER
                FeatureOption.sIsShelfSupport && FeatureOption.isOPDevice -> if (FeatureOption.sSupportAndEnableShelfAssistant) {
                    //default to notification center
                    LauncherSharedPrefs.getInt(context, KEY_SLIDE_DOWN_TYPE, SLIDE_DOWN_TO_NOTIFICATION_CENTER)
                } else {
                    //default to shelf
                    LauncherSharedPrefs.getInt(context, KEY_SLIDE_DOWN_TYPE, SLIDE_DOWN_TO_SHELF)
                }
                else -> SLIDE_DOWN_TO_GLOBAL_SEARCH
            }
        }
    }
}
