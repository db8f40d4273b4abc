/*
 * Holds one parsed config object and answers lookups against it. loadAppList fills it from the rus
 * JSON or the bundled asset, chosen by comparing the rus version with LOCAL_CONFIG_VERSION. Three
 * lookups read it: containsApp matches whitelist entries by package name, blackListContains
 * matches a package and shortcut id pair, and containsNewTaskApp matches plain package strings.
 * Until a load succeeds, every lookup returns false, and each parse replaces the whole object at
 * once.
 */
package com.android.common.rus

import android.content.Context
import android.text.TextUtils
import com.android.launcher3.logging.FileLog
import com.android.rusconfig.RusUtil
import com.google.gson.Gson
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.CharsetUtils
import com.oplus.basecommon.util.FileOperationUtils
import com.oplus.quickstep.utils.SingletonHolder

/**
 * Loads the parallel anim shortcut config from rus or from the local asset.
 * Check whether target app contains parallel anim shortcut or not.
 */
class ParallelAnimShortcutRusManager private constructor() {

    /**
     * Null until a parse succeeds; lookups treat null the same as an empty list.
     */
    private var parallelAnimApps: ParallelAnimApps? = null

    /**
     * A null context returns early and leaves any previously loaded config in place.
     */
    fun loadAppList(context: Context?) {
        if (context == null) {
            LogUtils.w(TAG, "loadAppList, context is null!")
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "load parallel anim app list.")
        }
        // Yields the rus version and JSON string, read under the same config name that the asset
        // fallback uses.
        val (romUpdateVersion, romUpdateJson) = RusUtil.loadXmlRusConfig(
            context,
            getRusRomConfigName()
        )
        FileLog.i(TAG, "romUpdateVersion: $romUpdateVersion")
        // Fall back to the bundled asset when the rus config is older than the local one
        if (romUpdateVersion.toInt() < LOCAL_CONFIG_VERSION) {
            // A version exactly equal to LOCAL_CONFIG_VERSION takes the rus branch, not this one.
            loadAppListFromAsset(context)
        } else {
            parseAppListFromRusString(romUpdateJson)
        }
    }

    /**
     * A missing or empty asset leaves the config unchanged; the bytes are decoded as US-ASCII
     * before Gson maps them.
     */
    private fun loadAppListFromAsset(context: Context) {
        val assetBytes = FileOperationUtils.getAssetBytes(context, RUS_CONFIG_NAME)
        if (assetBytes != null && assetBytes.isNotEmpty()) {
            val jsonString = String(assetBytes, CharsetUtils.CHARSET_US_ASCII)
            val gson = Gson()
            parallelAnimApps = gson.fromJson(jsonString, ParallelAnimApps::class.java)
            FileLog.d(TAG, "loadAppListFromAsset: $parallelAnimApps")
        }
    }

    /**
     * An empty or null rus string keeps the previous config, so an empty rus payload with a new
     * version does not clear it.
     */
    private fun parseAppListFromRusString(rusString: String?) {
        if (TextUtils.isEmpty(rusString)) {
            LogUtils.e(TAG, "Null rus string.")
            return
        }
        val gson = Gson()
        parallelAnimApps = gson.fromJson(rusString, ParallelAnimApps::class.java)
        FileLog.d(TAG, "parseAppListFromRusString: $parallelAnimApps")
    }

    /**
     * Returns the name used both for the rus lookup and for the asset file.
     */
    fun getRusRomConfigName(): String {
        return RUS_CONFIG_NAME
    }

    /**
      * Checks whether the shortcut of the given app is in the black list.
     *
      * @param appPkgName 应用包名
      * @param shortcutId: shortcut 的 id
      * @return 是否在黑名单中
      */
    fun blackListContains(appPkgName: String?,shortcutId: String?): Boolean {
        if (TextUtils.isEmpty(appPkgName) || TextUtils.isEmpty(shortcutId)) {
            LogUtils.i(TAG, " backList Not contains as null pkg name or shortcut id.")
            return false
        }
        // Both must hold: an entry with package A and ids [s1, s2] matches (A, s2) but not (A, s3)
        // or (B, s1); the loop returns at the first match.
        parallelAnimApps?.blacklist?.let {
            for (blackListApp in it) {
                if (TextUtils.equals(blackListApp.packageName,appPkgName) && blackListApp.shortcutIds.let{ ids -> ids.contains(shortcutId) } ) {
                    LogUtils.i(TAG, "Found target app{$appPkgName}  shortcutId {$shortcutId} from black list.")
                    return true
                }
            }
        }
        LogUtils.i(TAG, "Fail to find target app{$appPkgName} from black list.")
        return false
    }

    fun containsApp(appPkgName: String?): Boolean {
        if (TextUtils.isEmpty(appPkgName)) {
            LogUtils.i(TAG, "Not contains as null pkg name.")
            return false
        }
        // Matches on package name alone, ignoring any shortcut data in the entry.
        parallelAnimApps?.whitelist?.let {
            for (whiteListApp in it) {
                if (TextUtils.equals(whiteListApp.packageName, appPkgName)) {
                    LogUtils.i(TAG, "Found target app{$appPkgName} from config list.")
                    return true
                }
            }
        }
        LogUtils.i(TAG, "Fail to find target app{$appPkgName} from config list.")
        return false
    }

    fun containsNewTaskApp(appPkgName: String?): Boolean {
        if (TextUtils.isEmpty(appPkgName)) {
            LogUtils.i(TAG, "Not contains as null pkg name.")
            return false
        }
        // Entries here are bare package strings, unlike the whitelist and blacklist entries.
        parallelAnimApps?.newtasklist?.let {
            for (pkgName in it) {
                if (TextUtils.equals(pkgName, appPkgName)) {
                    LogUtils.i(TAG, "Found target app{$appPkgName} from new task list.")
                    return true
                }
            }
        }
        LogUtils.i(TAG, "Fail to find target app{$appPkgName} from new task list.")
        return false
    }

    /**
     * Builds one shared manager from the private constructor, so all callers query the same loaded
     * config.
     */
    companion object INSTANCE : SingletonHolder<ParallelAnimShortcutRusManager>(::ParallelAnimShortcutRusManager) {
        private const val TAG = "ParallelAnimShortcutRusManager"
        private const val LOCAL_CONFIG_VERSION = 2025070500
        private const val RUS_CONFIG_NAME = "parallel_anim_shortcut_config"

        /** 这些包名不支持快应用多页面打开 */
        val DISALLOW_MULTI_OPEN_PARALLEL_ANIM_PACKAGES: Array<String> = arrayOf(
            "com.tencent.mm",
            "com.eg.android.AlipayGphone"
        )
    }
}
