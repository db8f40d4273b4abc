/*
 * Finds activities that answer a settings action and declare a matching category in their
 * meta-data, then turns them into launcher shortcut keys for the current user.
 * getShortcutFromMetaData and loadShortcutForAction build the intent. loadActivityShortcuts
 * queries the package manager and keeps a match only if it is a system app or passes
 * isPermissionGranted. loadShortcut wraps each accepted component in a RestoreActivityShortcut and
 * appends it to a list passed in by the caller. loadShortcutForAction then drops entries with an
 * empty package or shortcut id. The object keeps no state between calls, and each call starts with
 * fresh lists.
 */
package com.android.launcher.backup.restore

import android.content.Context
import android.content.Intent
import android.content.pm.ComponentInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.UserHandle
import android.text.TextUtils
import android.util.Pair

import androidx.annotation.VisibleForTesting

import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.launcher.backup.mode.RestoreActivityShortcut
import com.android.launcher.backup.mode.RestoreBaseShortcut
import com.android.launcher3.shortcuts.ShortcutKey

import java.util.HashMap

import kotlin.jvm.JvmStatic

object StaticShortcutAddManager {

    private const val TAG = "StaticShortcutAddManager"

    /**
     * These are the category meta-data keys. loadActivityShortcuts accepts a match on either key,
     * but loadShortcut requires the one picked by FeatureOption.isExp.
     */
    const val EXTRA_CATEGORY_KEY = "com.android.settings.category"
    const val EXTRA_CATEGORY_EXPORT_KEY = "com.android.settings.category.export"
    const val META_DATA_PREFERENCE_TITLE = "com.android.settings.title"
    const val META_DATA_PREFERENCE_ICON = "com.android.settings.icon"
    const val META_DATA_PREFERENCE_TITLE_URI = "com.android.settings.title_uri"

    // add for static shortcut
    const val META_DATA_SHORTCUT_ID = "com.android.app.shortcuts_id"
    @VisibleForTesting
    val MANUFACTURER_SETTINGS = "com.android.settings.MANUFACTURER_APPLICATION_SETTING"
    /**
     * This permission is checked only for matches that are not system apps, first against the
     * resolving package and then against the activity or provider package.
     */
    private const val PERMISSION_SAFE_SETTINGS = "com.oplus.permission.safe.SETTINGS"
    @VisibleForTesting
    val SHORTCUT_DEFAULT_CATEGORY = "com.oplus.settings.category.ia.shortcut"

    @JvmStatic
    fun getShortcutFromMetaData(context: Context): List<ShortcutKey> {
        LogUtils.d(TAG, "getShortcutFromMetaData called")
        // The action and category are fixed here, while loadShortcutForAction takes them as
        // parameters.
        return loadShortcutForAction(context, MANUFACTURER_SETTINGS, SHORTCUT_DEFAULT_CATEGORY)
    }

    @JvmStatic
    fun isPermissionGranted(pm: PackageManager, info: ResolveInfo?): Boolean {
        // A null resolve result counts as not granted.
        if (info == null) {
            return false
        }
        val packageName = info.resolvePackageName
        var permissionGranted = false
        if (!TextUtils.isEmpty(packageName)) {
            permissionGranted = pm.checkPermission(PERMISSION_SAFE_SETTINGS, packageName) == PackageManager.PERMISSION_GRANTED
            LogUtils.d(TAG, "isPermissionGranted: packageName: $packageName, permissionGranted: $permissionGranted")
        }
        // The permission on the resolving package is enough. Otherwise the check falls back to the
        // package of the component itself.
        if (permissionGranted) {
            return true
        }
        val activityInfo = info.activityInfo
        if (activityInfo != null || info.providerInfo != null) {
            // When both activity and provider info are set, the activity's package is used.
            val packageNameOfComponent =
                if (activityInfo == null) info.providerInfo.packageName else activityInfo.packageName
            var activityPermission = false
            if (!TextUtils.isEmpty(packageNameOfComponent)) {
                activityPermission =
                    pm.checkPermission(PERMISSION_SAFE_SETTINGS, packageNameOfComponent) == PackageManager.PERMISSION_GRANTED
                LogUtils.d(TAG, "isPermissionGranted: activityInfoPkgName: $packageNameOfComponent, permissionActivityGranted: $activityPermission")
            }
            if (permissionGranted || activityPermission) {
                permissionGranted = true
            }
            LogUtils.d(TAG, "isPermissionGranted: granted: $permissionGranted")
        }
        // The result stays false when the resolving package lacks the permission and neither
        // activity nor provider info is present.
        return permissionGranted
    }

    @JvmStatic
    private fun loadActivityShortcuts(
        context: Context, requiredCategory: String,
        target: MutableList<RestoreBaseShortcut>, intent: Intent
    ) {
        val pm = context.packageManager
        // GET_META_DATA is needed for the category check below. Passing both direct-boot flags
        // matches activities whatever their direct-boot awareness.
        val matches = pm.queryIntentActivities(
            intent,
            PackageManager.GET_META_DATA or PackageManager.MATCH_DIRECT_BOOT_AWARE or
                    PackageManager.MATCH_DIRECT_BOOT_UNAWARE
        )
        for (info in matches) {
            // exclude third-party apps
            if (info.system || isPermissionGranted(pm, info)) {
                val activityInfo = info.activityInfo
                val categoryExport: Boolean
                val metaData = activityInfo.metaData
                // Either key may carry the category value. A null meta-data bundle makes both
                // comparisons false, so the activity is skipped.
                categoryExport = (requiredCategory == metaData?.getString(EXTRA_CATEGORY_KEY)
                        || requiredCategory == metaData?.getString(EXTRA_CATEGORY_EXPORT_KEY))
                if (categoryExport) {
                    loadShortcut(
                        context, requiredCategory, target,
                        metaData, activityInfo
                    )
                }
            } else {
                LogUtils.d(TAG, info.resolvePackageName + " not has permission or not a system app")
            }
        }
    }

    @JvmStatic
    private fun loadShortcut(
        context: Context,
        requiredCategory: String,
        target: MutableList<RestoreBaseShortcut>,
        bundle: Bundle?,
        info: ComponentInfo
    ) {
        val biChecks = HashMap<Pair<String, String>, RestoreBaseShortcut>()
        // For example, with isExp false only EXTRA_CATEGORY_KEY is read here. An activity that
        // matched in loadActivityShortcuts through the export key alone therefore ends at the
        // missing-metadata log below.
        val categoryKey =
            if (!FeatureOption.isExp) EXTRA_CATEGORY_KEY else EXTRA_CATEGORY_EXPORT_KEY
        if (bundle != null && bundle.containsKey(categoryKey)) {
            val categoryValue = bundle.getString(categoryKey)

            if (!TextUtils.equals(requiredCategory, categoryValue)) {
                LogUtils.d(
                    TAG, "loadShortcut, categoryKey " + categoryValue +
                            " not equals requiredCategory"
                )
                return
            }
            val key = Pair(info.packageName, info.name)
            var tile: RestoreBaseShortcut? = biChecks[key]
            if (tile == null) {
                tile = RestoreActivityShortcut(context, info, categoryValue)
                biChecks[key] = tile
            } else {
                tile.metaData = bundle
            }
            // contains relies on RestoreBaseShortcut equality, so a shortcut already in target is
            // not added a second time.
            if (!target.contains(tile)) { // skip override the same tile
                target.add(tile)
            }
            return
        }
        LogUtils.d(TAG, "loadShortcut, Found " + info.name + " missing metadata ")
    }

    @VisibleForTesting
    @JvmStatic
    fun loadShortcutForAction(context: Context,
            action: String?,
            defaultCategory: String
    ): List<ShortcutKey> {
        // Entries added before an exception are kept. The returned list may therefore be partial
        // or empty, but it is never null.
        val res: MutableList<ShortcutKey> = mutableListOf()
        try {
            val shortcuts = mutableListOf<RestoreBaseShortcut>()
            loadActivityShortcuts(context, defaultCategory, shortcuts, Intent(action))
            LogUtils.d(TAG, " loadActivityShortcuts done: " + shortcuts.size)
            for (shortcut in shortcuts) {
                // A shortcut without a package name or shortcut id cannot form a ShortcutKey, so
                // it is skipped with a log line.
                if (TextUtils.isEmpty(shortcut.mPackageName) ||
                    TextUtils.isEmpty(shortcut.getShortcutId(context))) {
                    LogUtils.d(TAG, " invalid app shortcut !")
                    continue
                }
                // Each key is bound to UserHandle.CURRENT rather than to a specific user id.
                res.add(ShortcutKey(shortcut.mPackageName, UserHandle.CURRENT, shortcut.getShortcutId(context)))
            }
        }catch (e: Exception) {
            // Any exception, including one from the package manager query, is logged and swallowed
            // rather than passed to the caller.
            LogUtils.d(TAG, " loadShortcutForAction e: " + e.message)
        }
        return res
    }

    @JvmStatic
    fun loadShortcutFromMetaData(context: Context) {
        LogUtils.d(TAG, "loadShortcutFromMetaData called")
        // Pinning is delegated entirely to ShortcutRestoreHelper; this method adds only the log
        // line.
        ShortcutRestoreHelper.tryPinRestoreShortcutInNewPhone(context)
    }
}
