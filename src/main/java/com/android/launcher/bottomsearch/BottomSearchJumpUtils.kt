/*
 * Builds the intents used by the bottom dock search box and schedules the browser's OTA guide
 * page. getClickBottomSearchIntent reads a JSON string from system settings. A first pass through
 * parseMainParam sets the action, data, class, flags and one string extra, and stores any nested
 * bundle JSON in sBottomDockJumpBundleParameters. A second pass then copies that bundle's
 * Serializable values as extras. The fixed settings intents always target the same browser
 * activity, while launchBottomSearchBoxOTAActivity posts a delayed launch. That launch is limited
 * by a persisted open count and by sIsBottomSearchBoxNotOperated.
 */
package com.android.launcher.bottomsearch

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.search.IndicatorEntry
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.providers.AppSettings

import d1.DebugLogHelper

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

object BottomSearchJumpUtils : BottomSearchLogger {
    private const val JUMP_INTENT_PARAMS_MAIN_KEY = "bottomDockJumpIntentParameters"
    private const val JUMP_INTENT_PARAMS_KEY = "intentBundleParams"
    private const val INTENT_ACTIVITY_NAME_KEY = "activityName"
    private const val INTENT_ACTION_KEY = "intentAction"
    private const val INTENT_DATA_KEY = "intentData"
    private const val INTENT_FLAG_KEY = "intentFlag"
    const val OP_DOCK_RIGHT_FUNCTION = "op_dock_right_function"
    const val OPLUS_BOTTOM_BROWSER_SETTING_ACTION = "com.heytap.browser.action.BOTTOM_DOCK_WIDGET_SETTING"
    const val OPLUS_BOTTOM_BROWSER_SETTING_DATA = "heytapbrowser://settings/bottomDockWidgetSetting"
    const val OPLUS_BOTTOM_BROWSER_OTA_SETTING_ACTION = "com.heytap.browser.action.BOTTOM_DOCK_OTA_SETTING"
    const val OPLUS_BOTTOM_BROWSER_SETTING_CLASS_NAME = "com.heytap.browser.settings.component.BottomDockSettingActivity"
    const val OPLUS_BOTTOM_BROWSER_OTA_SETTING_CLASS_NAME = "com.heytap.browser.settings.component.DockOTAGuideWindowActivity"
    const val OPLUS_BOTTOM_BROWSER_OTA_SETTING_DATA = "heytapbrowser:///dockWidgetOTAGuide/window"
    const val OPLUS_BOTTOM_BROWSER_PREFERENCE_SETTING_ACTION = "com.heytap.browser.action.BOTTOM_DOCK_WIDGET_SETTING_CUSTOMIZE"
    const val OPLUS_BOTTOM_BROWSER_SETTING_PREFERENCE_DATA = "heytapbrowser://settings/bottomDockWidgetCustomizeSetting"
    private const val SEARCH_ENTRY_VALUE = "search_entry_value"
    /**
     * Milliseconds the OTA page launch waits after launchBottomSearchBoxOTAActivity posts it.
     */
    private const val OPEN_BOTTOM_SEARCH_BOX_OTA_ACTIVITY_DELAY = 2000L

    // 限制跳转新的Activity次数
    private const val OPEN_BOTTOM_SEARCH_BOX_OTA_ACTIVITY_MAX_NUM = 2

    // 表示用户没有添加过底部搜索条
    private var sIsBottomSearchBoxNotOperated = true

    /**
     * Shared between the two parsing passes: parseMainParam writes it during the first pass and
     * getClickBottomSearchIntent reads it for the second pass and then sets it to null.
     */
    private var sBottomDockJumpBundleParameters: String? = null

    @JvmStatic
    fun getClickBottomSearchIntent(launcher: Launcher?): Intent? {
        launcher ?: return null
        // Intent parameters stored in system settings
        val paramsJson = AppSettings.System.getString(launcher.contentResolver, JUMP_INTENT_PARAMS_MAIN_KEY) ?: return null
        val clickBottomSearchIntent = Intent()
        // traverseParamsJSON returns true on failure, so true here means the JSON could not be
        // parsed.
        if (traverseParamsJSON(paramsJson, clickBottomSearchIntent, true)) {
            // error, return
            return null
        }

        // Traverse the secondary parameter Bundle parameters
        sBottomDockJumpBundleParameters?.let {
            // The bundle JSON is parsed only after the whole main object has been read, because
            // the bundle key may come at any point in the main object.
            if (traverseParamsJSON(it, clickBottomSearchIntent, false)) {
                // error
                sBottomDockJumpBundleParameters = null
                return null
            }
            sBottomDockJumpBundleParameters = null
        }
        return clickBottomSearchIntent
    }

    @JvmStatic
    private fun traverseParamsJSON(jsonStr: String, clickBottomSearchIntent: Intent, isCheckPut: Boolean): Boolean {
        if (LogUtils.isLoggableDebug()) {
            DebugLogHelper.log("traverseParamsJSON: jsonString->", jsonStr, getUnifiedTag())
        }
        try {
            val paramsJSONObject = JSONObject(jsonStr)
            val iterator = paramsJSONObject.keys()
            var key: String
            var value: Any?
            while (iterator.hasNext()) {
                key = iterator.next()
                value = paramsJSONObject[key]
                if (isCheckPut) {
                    parseMainParam(clickBottomSearchIntent, key, value)
                } else {
                    if (value is Serializable) {
                        clickBottomSearchIntent.putExtra(key, value)
                    }
                }
            }
        } catch (e: JSONException) {
            logE { "traverseParamsJSON: error->$e" }
            return true
        }
        return false
    }

    @JvmStatic
    private fun parseMainParam(
        clickBottomSearchIntent: Intent,
        key: String,
        value: Any?
    ) {
        when (key) {
            INTENT_ACTION_KEY -> {
                value?.let {
                    // Action and data are taken from the value's text form, so a number given in
                    // the JSON is used as a string.
                    clickBottomSearchIntent.action = (it as Serializable).toString()
                }
            }

            INTENT_DATA_KEY -> {
                value?.let {
                    clickBottomSearchIntent.data = Uri.parse((it as Serializable).toString())
                }
            }

            JUMP_INTENT_PARAMS_KEY -> {
                value?.let {
                    // Bundle parameters, applied in a second pass
                    sBottomDockJumpBundleParameters = it.toString()
                }
            }

            INTENT_ACTIVITY_NAME_KEY -> {
                value?.let {
                    // The target class from the JSON is always paired with the fixed browser
                    // package.
                    clickBottomSearchIntent.setClassName("com.heytap.browser", it.toString())
                }
            }

            INTENT_FLAG_KEY -> {
                // Flags are added only when JSON parsed the value as an Int; a fractional number
                // or one too large for Int is ignored.
                if (value is Int) {
                    clickBottomSearchIntent.addFlags(value)
                }
            }

            OP_DOCK_RIGHT_FUNCTION -> {
                if (value is String) {
                    clickBottomSearchIntent.putExtra(OP_DOCK_RIGHT_FUNCTION, value)
                }
            }
        }
    }

    @JvmStatic
    fun getOplusBrowserSettingIntent(): Intent {
        return Intent().apply {
            component = ComponentName.createRelative("com.heytap.browser", OPLUS_BOTTOM_BROWSER_SETTING_CLASS_NAME)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            action = OPLUS_BOTTOM_BROWSER_SETTING_ACTION
            data = Uri.parse(OPLUS_BOTTOM_BROWSER_SETTING_DATA)
        }
    }

    @JvmStatic
    fun getOplusBrowserSettingPreferenceIntent(): Intent {
        return Intent().apply {
            component = ComponentName.createRelative("com.heytap.browser", OPLUS_BOTTOM_BROWSER_SETTING_CLASS_NAME)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            action = OPLUS_BOTTOM_BROWSER_PREFERENCE_SETTING_ACTION
            data = Uri.parse(OPLUS_BOTTOM_BROWSER_SETTING_PREFERENCE_DATA)
        }
    }

    @JvmStatic
    fun launchBottomSearchBoxOTAActivity(launcher: Launcher, mIsUserUnlocked: Boolean) {
        if (BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(launcher)) {
            return
        }
        if (!LauncherModeManager.isOtaVersionUpdate()) {
            return
        }
        if (isShouldShowOtaVersionUpdate(launcher)) {
            Executors.MAIN_EXECUTOR.handler.postDelayed({
                if (!mIsUserUnlocked) {
                    return@postDelayed
                }
                // The page opens only if, two seconds later, the launcher is in NORMAL state and
                // resumed; otherwise this launch is dropped and nothing is counted.
                if (!launcher.isInState(LauncherState.NORMAL) || !launcher.isResumed) {
                    return@postDelayed
                }

                try {
                    val otaIntent = getOplusBrowserOTASettingIntent(launcher)
                    launcher.startActivity(otaIntent)
                    // count how many times the OTA page was opened
                    val num = BottomSearchUtils.getBottomSearchBoxOTAActivityNum(launcher) + 1
                    BottomSearchUtils.saveBottomSearchBoxOTAActivityNum(launcher, num)
                    logD { "startActivity intent: $otaIntent, num:$num" }
                } catch (e: Throwable) {
                    logE { "launchBottomSearchBoxOTAActivity error: $e" }
                }
            }, OPEN_BOTTOM_SEARCH_BOX_OTA_ACTIVITY_DELAY)
        }
    }

    @JvmStatic
    private fun getOplusBrowserOTASettingIntent(context: Launcher): Intent {
        return Intent().apply {
            component = ComponentName.createRelative(
                "com.heytap.browser",
                OPLUS_BOTTOM_BROWSER_OTA_SETTING_CLASS_NAME
            )
            putExtra(SEARCH_ENTRY_VALUE, IndicatorEntry.isSearchSwitchEnable(context))
            action = OPLUS_BOTTOM_BROWSER_OTA_SETTING_ACTION
            data = Uri.parse(OPLUS_BOTTOM_BROWSER_OTA_SETTING_DATA)
        }
    }

    /**
     * 用户没有添加过底部搜索、非外销版本、功能支持且弹出次数未达上限时返回true
     */
    @JvmStatic
    private fun isShouldShowOtaVersionUpdate(context: Launcher): Boolean {
        // Once this flag becomes false it stays false for the life of the process. The only place
        // that sets it, isShouldLauncherOTAActivity, is never reached after this early return.
        if (sIsBottomSearchBoxNotOperated.not()) {
            return false
        }
        if (FeatureOption.isExp) {
            return false
        }
        // The checks short-circuit in order, so isShouldLauncherOTAActivity, and its update of the
        // flag, runs only when feature support and the OTA activity switch both hold.
        return BottomSearchManager.oplusFeatureSupport(context.applicationContext)
                && AppFeatureUtils.isBottomSearchBoxOTAActivity()
                && isShouldLauncherOTAActivity(context)
                && !BottomSearchManager.isHasBottomSearchBox(context)
                && BottomSearchUtils.getBottomSearchBoxOTAActivityNum(context) < OPEN_BOTTOM_SEARCH_BOX_OTA_ACTIVITY_MAX_NUM
    }

    /**
     * 底部搜索插件来源为空时为true，并更新sIsBottomSearchBoxNotOperated
     */
    @JvmStatic
    private fun isShouldLauncherOTAActivity(context: Launcher): Boolean {
        // A null or empty widget source counts as "not operated" and keeps the OTA guide eligible.
        sIsBottomSearchBoxNotOperated = TextUtils.isEmpty(DomesticBottomSearch.getBottomSearchWidgetSource(context))
        return sIsBottomSearchBoxNotOperated
    }

    override fun getLogTag(): String = "BottomSearchCommonUtils"
}
