/*
 * Finds activities that answer a settings action and declare a shortcut category in their manifest
 * metadata, then turns them into launcher shortcut keys. loadShortcutForAction builds an Intent
 * from the action. loadActivityShortcuts queries the matching activities and drops non-system apps
 * that lack the settings permission. loadShortcut keeps activities whose category metadata equals
 * the requested category and wraps each one as a RestoreActivityShortcut; the survivors become
 * ShortcutKey entries for the current user. loadShortcutFromMetaData takes a separate path and
 * hands restore pinning to ShortcutRestoreHelper.
 */
package com.android.launcher.backup.backrestore.restore

import android.content.Context
import android.content.Intent
import android.content.pm.ComponentInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.UserHandle
import android.text.TextUtils
import android.util.Pair

import com.android.common.config.DebugLog2
import com.android.common.config.FeatureOption
import com.android.launcher.backup.mode.RestoreActivityShortcut
import com.android.launcher.backup.mode.RestoreBaseShortcut
import com.android.launcher3.shortcuts.ShortcutKey
import com.oplus.basecommon.log.LogUtils
import logging.DebugLogHelper
import logformat.DebugLog3

import kotlin.jvm.JvmStatic

object StaticShortcutAddManager {
    private const val PERMISSION_SAFE_SETTINGS = "com.oplus.permission.safe.SETTINGS"
    private const val TAG = "StaticShortcutAddManager"
    const val EXTRA_CATEGORY_KEY = "com.android.settings.category"
    const val EXTRA_CATEGORY_EXPORT_KEY = "com.android.settings.category.export"

    const val META_DATA_PREFERENCE_TITLE_URI = "com.android.settings.title_uri"
    const val META_DATA_PREFERENCE_TITLE = "com.android.settings.title"
    const val META_DATA_PREFERENCE_ICON = "com.android.settings.icon"

    const val META_DATA_SHORTCUT_ID = "com.android.app.shortcuts_id"

    /**
     * getShortcutFromMetaData queries with this action and category. An activity is picked up only
     * if it declares this category under EXTRA_CATEGORY_KEY or EXTRA_CATEGORY_EXPORT_KEY.
     */
    val MANUFACTURER_SETTINGS = "com.android.settings.MANUFACTURER_APPLICATION_SETTING"
    val SHORTCUT_DEFAULT_CATEGORY = "com.oplus.settings" + ".category.ia.shortcut"

    @JvmStatic
    fun getShortcutFromMetaData(context: Context): List<ShortcutKey> {
        LogUtils.d(TAG, "getShortcutFromMetaData called")
        return loadShortcutForAction(context, MANUFACTURER_SETTINGS, SHORTCUT_DEFAULT_CATEGORY)
    }

    /**
     * Returns true when PERMISSION_SAFE_SETTINGS is held by the resolving package, or by the
     * package of the resolved activity (the provider is used when there is no activity). A null
     * ResolveInfo, or one with neither activity nor provider info, yields false. A grant on the
     * resolving package returns at once, before the component check runs.
     */
    @JvmStatic
    fun isPermissionGranted(pm: PackageManager, resolved: ResolveInfo?): Boolean {
        var activityInfoPkgName: String?
        var permissionGranted = false
        var permissionActivityGranted = false
        var ret = false
        if (resolved == null) {
            return ret
        }

        activityInfoPkgName = resolved.resolvePackageName
        if (!TextUtils.isEmpty(activityInfoPkgName)) {
            if (pm.checkPermission(PERMISSION_SAFE_SETTINGS, activityInfoPkgName) == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true
            }

            LogUtils.d(TAG, "isPermissionGranted: packageName: " + activityInfoPkgName + ", permissionGranted: " + permissionGranted)
        }

        if (permissionGranted) {
            return true
        }

        val activityInfo = resolved.activityInfo;
        if (activityInfo == null && resolved.providerInfo == null) {
            return ret
        }

        if (activityInfo == null) {
            activityInfoPkgName = resolved.providerInfo.packageName
        } else {
            activityInfoPkgName = activityInfo.packageName
        }

        var isPermissionGranted = false;
        if (!TextUtils.isEmpty(activityInfoPkgName)) {
            if (pm.checkPermission(PERMISSION_SAFE_SETTINGS, activityInfoPkgName) == PackageManager.PERMISSION_GRANTED) {
                permissionActivityGranted = true;
            }

            LogUtils.d(TAG, "isPermissionGranted: activityInfoPkgName: " + activityInfoPkgName + ", permissionActivityGranted: " + permissionActivityGranted)
        }

        // Any grant on the resolving package returned earlier, so here permissionGranted is false
        // and the result rests on the component package alone.
        isPermissionGranted = permissionGranted || permissionActivityGranted
        DebugLog2.log("isPermissionGranted: granted: ", TAG, isPermissionGranted)
        return isPermissionGranted
    }

    /**
     * Resolves every activity for the intent, keeps those that pass the permission filter and
     * carry metadata, and passes category matches to loadShortcut, which appends to outShortcuts.
     */
    @JvmStatic
    private fun loadActivityShortcuts(context: Context, shortcutCategory: String?, outShortcuts: MutableList<RestoreBaseShortcut>, intent: Intent) {
        val pm = context.packageManager
        // GET_META_DATA | MATCH_DIRECT_BOOT_UNAWARE | MATCH_DIRECT_BOOT_AWARE
        val activities = pm.queryIntentActivities(intent, 786560)
        for (activityInfo in activities) {
            // System apps skip the permission check. Any other app must pass isPermissionGranted
            // or its entry is skipped.
            if (!activityInfo.system) {
                if (isPermissionGranted(pm, activityInfo)) {
                } else {
                    LogUtils.d(TAG, activityInfo.resolvePackageName + " not has permission or not a system app")
                    continue
                }
            }
            val activity = activityInfo.activityInfo
            val metaData = activity.metaData ?: continue

            val categoryKey = metaData.getString(EXTRA_CATEGORY_KEY)
            val categoryExportKey = metaData.getString(EXTRA_CATEGORY_EXPORT_KEY)

            // Either key may match here, but loadShortcut re-checks only the key chosen by
            // FeatureOption.isExp. For example, when isExp is false, an activity that matches only
            // through EXTRA_CATEGORY_EXPORT_KEY passes this test and is then rejected.
            if (shortcutCategory == categoryKey || shortcutCategory == categoryExportKey) {
                loadShortcut(context, shortcutCategory, outShortcuts, metaData, activity)
            }
        }
    }

    @JvmStatic
    private fun loadShortcut(context: Context, requiredCategory: String?, outShortcuts: MutableList<RestoreBaseShortcut>, metaData: Bundle?, componentInfo: ComponentInfo) {
        var _data = metaData
        val map: HashMap<Pair<String, String>, RestoreBaseShortcut>
        val manifestCategory: String
        var categoryKey: String?
        var key: Pair<String, String>?
        var tempShortcut: RestoreBaseShortcut? = null

        // Export builds read the export category key and the other builds read the plain one.
        // Metadata without the chosen key is logged and skipped.
        manifestCategory = if (!FeatureOption.isExp) EXTRA_CATEGORY_KEY else EXTRA_CATEGORY_EXPORT_KEY
        if (_data == null || !_data.containsKey(manifestCategory)) {
            DebugLog3.log("loadShortcut, Found ", componentInfo.name, " missing metadata ", TAG)
            return
        }

        categoryKey = _data.getString(manifestCategory)
        if (!TextUtils.equals(requiredCategory, categoryKey)) {
            DebugLog3.log("loadShortcut, categoryKey ", categoryKey, " not equals requiredCategory", TAG)
            return
        }

        val packageName = componentInfo.packageName
        val className = componentInfo.name
        key = Pair(packageName, className)
        // The map is local to this call, so the lookup finds nothing and a new
        // RestoreActivityShortcut is built every time.
        map = HashMap<Pair<String, String>, RestoreBaseShortcut>()
        tempShortcut = map.get(key)
        if (tempShortcut == null) {
            tempShortcut = RestoreActivityShortcut(context, componentInfo, categoryKey)
            map[key] = tempShortcut
        } else {
            tempShortcut.metaData = _data
        }

        // An entry is appended only if outShortcuts does not already contain an equal one.
        if (!outShortcuts.contains(tempShortcut)) {
            outShortcuts.add(tempShortcut)
        }
    }

    /**
     * Collects shortcuts for activities that handle the action and declare defaultCategory, and
     * maps each one to a ShortcutKey for UserHandle.CURRENT, keyed by package name and shortcut
     * id.
     */
    @JvmStatic
    fun loadShortcutForAction(context: Context, action: String?, defaultCategory: String): List<ShortcutKey> {
        var shortcuts: ArrayList<ShortcutKey> = ArrayList<ShortcutKey>()
        try {
            var shortcutsInfo: MutableList<RestoreBaseShortcut>  = ArrayList<RestoreBaseShortcut>()
            loadActivityShortcuts(context, defaultCategory, shortcutsInfo, Intent(action))
            LogUtils.d(TAG, " loadActivityShortcuts done: " + shortcutsInfo.size)
            for (shortcut in shortcutsInfo) {
                // An entry with an empty package name or shortcut id cannot form a ShortcutKey, so
                // it is logged and skipped.
                if (!TextUtils.isEmpty(shortcut.mPackageName) && !TextUtils.isEmpty(shortcut.getShortcutId(context))) {
                    shortcuts.add(ShortcutKey(shortcut.mPackageName, UserHandle.CURRENT, shortcut.getShortcutId(context)))
                } else {
                    LogUtils.d(TAG, " invalid app shortcut !")
                }
            }
        } catch (e: Exception) {
            // Any exception ends the scan. Keys added before it are still returned, so the list
            // may be partial or empty.
            DebugLogHelper.log(" loadShortcutForAction e: ", e.message, TAG)
        }

        return shortcuts
    }

    /**
     * This does not use the query path above. It only asks ShortcutRestoreHelper to pin restored
     * shortcuts.
     */
    @JvmStatic
    fun loadShortcutFromMetaData(context: Context) {
        LogUtils.d(TAG, "loadShortcutFromMetaData called")
        ShortcutRestoreHelper.tryPinRestoreShortcutInNewPhone(context)
    }
}
