/*
 * Loads a preset list of shortcut ids per package from a RUS config and answers lookups by package
 * name. The single instance comes from the SingletonHolder companion. loadPresetAppList must run
 * first: it chooses between the update's JSON string and a bundled asset by version, and stores
 * the Gson result in presetShortcutsApps. Until a load succeeds, getDefaultShortCutList returns
 * null.
 */
package com.android.launcher3.viewcontainer

import android.content.Context
import android.text.TextUtils
import com.android.launcher3.logging.FileLog
import com.android.rusconfig.RusUtil
import com.google.gson.Gson
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.CharsetUtils
import com.oplus.basecommon.util.FileOperationUtils
import com.oplus.quickstep.utils.SingletonHolder

class PresetShortcutsInSCRusManager {

    companion object INSTANCE : SingletonHolder<PresetShortcutsInSCRusManager>({ PresetShortcutsInSCRusManager() }) {
        private const val TAG = "PresetShortcutsInSCRusManager"
        private const val RUS_CONFIG_NAME = "rus_multi_func_shortcut_config"
        private const val LOCAL_CONFIG_VERSION = 2025100100
    }

    /**
     * Replaced on each successful parse; an empty string or a missing asset keeps the previous
     * value.
     */
    private var presetShortcutsApps: PresetShortcutsApps? = null

    val rusRomConfigName: String
        get() = RUS_CONFIG_NAME

    fun loadPresetAppList(context: Context?) {
        if (context == null) {
            LogUtils.w(TAG, "loadAppList, context is null!")
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "load preset shortcut app list.")
        }
        val pair: Pair<String, String?> = RusUtil.loadXmlRusConfig(context, RUS_CONFIG_NAME)
        // The first element is read as a number, and toInt throws if it is not numeric; for
        // example "0" is below LOCAL_CONFIG_VERSION and loads the asset.
        val romUpdateVersion = pair.first
        FileLog.i(TAG, "romUpdateVersion: $romUpdateVersion")
        // An update older than the bundled config falls back to the asset copy
        if (romUpdateVersion.toInt() < LOCAL_CONFIG_VERSION) {
            loadAppListFromAsset(context)
        } else {
            val rusString = pair.second
            parseAppListFromRusString(rusString)
        }
    }

    /**
     * Returns the ids of the first entry whose packageName equals the argument; a null argument
     * matches only an entry with a null packageName.
     */
    fun getDefaultShortCutList(packageName: String?): List<String>? {
        if (presetShortcutsApps != null && presetShortcutsApps!!.defaultApps != null) {
            for (app in presetShortcutsApps!!.defaultApps!!) {
                if (app.packageName == packageName) {
                    return app.shortcutIds
                }
            }
        }
        return null
    }

    private fun parseAppListFromRusString(rusString: String?) {
        if (TextUtils.isEmpty(rusString)) {
            LogUtils.e(TAG, "Null rus string.")
            return
        }

        val gson = Gson()
        // Gson builds the object through its no-argument constructor, so keys missing from the
        // JSON keep version 0 and enabled true; malformed JSON makes fromJson throw.
        presetShortcutsApps = gson.fromJson<PresetShortcutsApps?>(
            rusString,
            PresetShortcutsApps::class.java
        )

        FileLog.d(TAG, "parseAppListFromRusString: $presetShortcutsApps")
    }

    private fun loadAppListFromAsset(context: Context) {
        val data = FileOperationUtils.getAssetBytes(context, RUS_CONFIG_NAME)
        if (data == null || data.isEmpty()) {
            return
        }
        val json = String(data, CharsetUtils.CHARSET_US_ASCII)
        val gson = Gson()
        presetShortcutsApps = gson.fromJson<PresetShortcutsApps?>(
            json,
            PresetShortcutsApps::class.java
        )

        FileLog.d(TAG, "loadAppListFromAsset: $presetShortcutsApps")
    }
}
