/*
 * Holds a parsed configuration of packages whose icons may be added to the launcher, each paired
 * with its configured shortcut ids, and uses it to tidy the launcher favorites table.
 * updateCustomConfigData rebuilds the package list, the package-to-shortcut-id map and the disable
 * flag, and the query methods read that shared state. removeDuplicateShortcutsPreferringApps reads
 * the favorites rows for the configured packages and decides which rows to delete and which type-1
 * rows to turn into type-0 rows. It applies those changes as one batch and records the outcome
 * only if the batch succeeds. An empty package list or a set disable flag makes the cleanup return
 * without touching the database, so the configuration has to be loaded first.
 */
package com.android.common.rus

import android.content.ContentProviderOperation
import android.content.Context
import android.content.Intent
import com.android.common.config.FeatureOption
import com.android.common.debug.DebugLog2
import com.android.common.util.IconUtils
import com.android.common.util.OplusLauncherDbUtils
import com.android.common.util.PackageUtils
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.model.data.ItemInfo
import com.android.rusconfig.RusBaseXmlType2ConfigManager
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class CanAddIconToLauncherManager : RusBaseXmlType2ConfigManager() {

    /**
     * Set from the config value "1". While true, package checks and the cleanup both report
     * nothing allowed. allListClear does not reset it.
     */
    private var mDisableAddIconToLauncher = false
    /**
     * Holds one entry per accepted config item, so a package with several shortcut ids appears
     * several times. Readers either copy it or only test membership.
     */
    private val mCanAddIconToLauncherPackageList = CopyOnWriteArrayList<String>()
    /**
     * Maps a package name to the set of shortcut ids configured for it. The sets come from
     * addValue, so a repeated id is stored once.
     */
    private val mCanAddIconToLauncherMultiMap = ConcurrentHashMap<String, MutableSet<String>>()

    private fun allListClear() {
        mCanAddIconToLauncherPackageList.clear()
        mCanAddIconToLauncherMultiMap.clear()
    }

    /**
     * Gets the set for the key, creating and storing an empty one on first use, then adds the
     * value. For example, adding ("p","a") and then ("p","b") leaves p -> {a, b}.
     */
    fun <K, V> addValue(map: MutableMap<K, MutableSet<V>>, key: K, value: V) {
        val values = map[key] ?: mutableSetOf<V>().also { map[key] = it }
        values.add(value)
    }

    /**
     * Returns a snapshot copy, so callers cannot change or iterate the live list.
     */
    val canAddList: List<String>
        get() = mCanAddIconToLauncherPackageList.toList()

    /**
     * A null or empty name, or an unknown package, yields an empty set. Otherwise it returns a
     * copy of the configured ids.
     */
    fun getConfiguredShortcutIdsForPackage(packageName: String?): Set<String> {
        if (packageName == null || packageName.isEmpty()) return emptySet()
        return mCanAddIconToLauncherMultiMap[packageName]?.toSet() ?: emptySet()
    }

    override fun supportRus(): Boolean { return true }

    override fun getRusRomConfigName(): String? { return RUS_ROM_NAME }

    override fun getLocalFileConfigName(): String { return LOCAL_FILE_NAME }

    /**
     * Rebuilds all state from a freshly parsed config. The lists are cleared first so that entries
     * dropped from the config do not linger.
     */
    override fun updateCustomConfigData(context: Context, currentVersion: Int?, parsedRusConfig: RusBaseXmlType2ConfigManager.RusXml2Config) {
        allListClear()

        parsedRusConfig.itemArrays.forEach {
            if (it.name == STRING_ARRAY_NAME_CAN_ADD_ICON_TO_LAUNCHER_PKG) {
                parseCanAddList(it, mCanAddIconToLauncherPackageList, mCanAddIconToLauncherMultiMap)
            }
        }

        parsedRusConfig.configList.forEach {
            if (it.tag == CONFIG_NAME_DISABLE_ADD_ICON_TO_LAUNCHER) {
                try {
                    // Any value other than 1 clears the flag. A value that is not a number is
                    // logged and leaves the previous flag in place.
                    mDisableAddIconToLauncher = it.value.toInt() == 1
                } catch (e: Throwable) {
                    DebugLog2.logError("updateCustomConfigData parse disable add icon to launcher e:",
                        TAG,
                        e
                    )
                }
            }
        }
        // Runs after parsing so the package it removes cannot come back from the config.
        applyExpPhoneManagerFilter()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "parseCanAddList,mDisableAddIconToLauncher=$mDisableAddIconToLauncher,mCanAddIconToLauncherPackageList:$mCanAddIconToLauncherPackageList,mCanAddIconToLauncherMultiMap=$mCanAddIconToLauncherMultiMap")
        }
        // The hide-in-drawer package set is refreshed only when a filter instance already exists;
        // otherwise the refresh is skipped and logged.
        if(OplusAppFilter.getInstanceNoCreate() != null) {
            OplusAppFilter.newInstance(context).initHideInDrawerOnlyPackages()
        } else {
            LogUtils.d(TAG, "parseCanAddList, getInstanceNoCreate is null")
        }
    }

    private fun parseCanAddList(stringArrayItem: RusBaseXmlType2ConfigManager.ItemArray, pList: MutableList<String>, multiMap: MutableMap<String, MutableSet<String>>) {
        stringArrayItem.list.forEach {
            try {
                // An item is accepted only when it has the expected tag and both names are
                // non-empty. name1 is the package and name2 is the shortcut id.
                if (it.tag == STRING_TAG_ITEM && it.name1.isNotEmpty() && it.name2.isNotEmpty()) {
                    pList.add(it.name1)
                    addValue(multiMap, it.name1, it.name2)
                }
            } catch (e: Throwable) {
                DebugLog2.logError("updateCustomConfigData parse List e:",
                    TAG,
                    e
                )
            }
        }
    }

    /**
     * Returns false for an empty list, a null name or a set disable flag; otherwise it does a
     * linear search for an exact match.
     */
    fun isCanAddIconToLauncherPkg(packageName: String?): Boolean {
        if (!mCanAddIconToLauncherPackageList.isEmpty() && packageName != null) {
            if (mDisableAddIconToLauncher) {
                return false
            }
            for (item in mCanAddIconToLauncherPackageList) {
                if (item == packageName) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Checks the id against the sets of every package, so it answers whether the id is configured
     * anywhere, not for one particular package.
     */
    fun isCanAddIconToLauncherShortcut(shortcutId: String?): Boolean {
        if (shortcutId == null || shortcutId.isEmpty() || mCanAddIconToLauncherMultiMap.isEmpty()) {
            return false
        }
        mCanAddIconToLauncherMultiMap.values.forEach {
            if (it.contains(shortcutId)) {
                return true
            }
        }
        return false
    }

    /**
     * Requires an allowed target package and an item type of 0 or 225.
     */
    fun isSystemCanAddIconApp(itemInfo: ItemInfo): Boolean {
        return isCanAddIconToLauncherPkg(itemInfo.targetPackage) &&
                (itemInfo.itemType == 0
                || itemInfo.itemType == 225)
    }

    /**
     * Returns null for an empty URI or one that cannot be parsed. The package comes from the
     * component if there is one, otherwise from the intent's package, and the shortcut id is the
     * "shortcut_id" string extra, which may be null.
     */
    private fun parseIntentInfo(intentUri: String?): Pair<String?,String?>? =
        if (intentUri.isNullOrEmpty()) {
            null
        } else {
            try {
                val intent = Intent.parseUri(intentUri, 0)
                val pkg = intent.component?.packageName ?: intent.`package`
                val shortcutId = intent.getStringExtra("shortcut_id")
                Pair(pkg, shortcutId)
            } catch (e: Throwable) {
                LogUtils.toFile(TAG, "parseIntentInfo", e, true)
                null
            }
        }

    /**
     * Builds a selection that limits rows to item types 0 and 1 and, for a non-empty set, to
     * intents naming an allowed package. For the set {a}, the args are "%component=a/%" and
     * "%package=a;%", and the selection has one bracketed OR pair per package.
     */
    private fun buildIntentFilterForAllowedPackages(
        allowedPkgSet: Set<String>,
    ): Pair<String, Array<String>> {
        return if (allowedPkgSet.isEmpty()) {
            "itemType IN (0, 1)" to emptyArray()
        } else {
            val conditionTemplate = "(intent LIKE ? OR intent LIKE ?)"
            val selection = "itemType IN (0, 1) AND (" +
                    allowedPkgSet.joinToString(" OR ") { conditionTemplate } + ")"

            val args = allowedPkgSet.flatMap { pkg ->
                listOf("%component=$pkg/%", "%package=$pkg;%")
            }

            selection to args.toTypedArray()
        }
    }

    private fun applyExpPhoneManagerFilter() {
        // Acts only on builds where FeatureOption.isExp is true.
        if (!FeatureOption.isExp) return
        mCanAddIconToLauncherPackageList.removeIf { it == "com.coloros.phonemanager" }
        mCanAddIconToLauncherMultiMap.remove("com.coloros.phonemanager")
    }

    /**
     * Identifies a kept app entry by profile and package, and serves as the key that groups
     * shortcuts.
     */
    data class AppItem(
        val profileId: Long, val pkg: String
    ) {
        override fun toString(): String = "pkg:$pkg, profileId:$profileId"
    }

    /**
     * Leaving the row id out of equality means two rows with the same profile, package and
     * shortcut id count as the same item in a set.
     */
    data class ShortcutItem(
        val id: Long, val profileId: Long, val pkg: String, val shortcutId: String?
    ) {
        // The row id is not part of equality.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as ShortcutItem
            if (profileId != other.profileId) return false
            if (pkg != other.pkg) return false
            if (shortcutId != other.shortcutId) return false
            return true
        }

        override fun hashCode(): Int {
            var result = profileId.hashCode()
            result = 31 * result + pkg.hashCode()
            result = 31 * result + (shortcutId?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "id:$id, pkg:$pkg, profileId:$profileId, shortcutId:$shortcutId"
    }

    fun removeDuplicateShortcutsPreferringApps(context: Context) {
        // This early return also means the empty-set branch of the filter builder is never reached
        // from here.
        if (mDisableAddIconToLauncher || mCanAddIconToLauncherPackageList.isEmpty()) {
            if(LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG,"removeDuplicateShortcutsPreferringApps,mDisableAddIconToLauncher = $mDisableAddIconToLauncher" +
                            ", mCanAddIconToLauncherPackageList.size = ${mCanAddIconToLauncherPackageList.size}")
            }
            return
        }

        // A set removes the repeated package names that the list can hold.
        val allowedPkgSet = mCanAddIconToLauncherPackageList.toSet()
        val resolver = context.contentResolver ?: return
        val idsToDelete = mutableListOf<Long>()
        val appItems = mutableSetOf<AppItem>()
        val shortcutsToConvert = mutableSetOf<ShortcutItem>()
        val shortcutsByApp = mutableMapOf<AppItem, MutableList<ShortcutItem>>()
        val (selection, selectionArgs) = buildIntentFilterForAllowedPackages(allowedPkgSet)
        try {
            val projection = arrayOf("_id", "itemType", "intent", "profileId",
                "screen", "container", "spanX", "spanY", "cellX", "cellY")
            // Type-0 rows come first, so every app key is already known by the time any shortcut
            // row is read. Within a type, the highest id comes first, so the newest app row is
            // kept and older duplicates are deleted.
            val sortOrder = "itemType ASC, _id DESC"

            resolver.query(LauncherSettings.Favorites.CONTENT_URI, projection, selection,
                selectionArgs, sortOrder)?.use { cursor ->
                val idIndex = cursor.getColumnIndexOrThrow("_id")
                val itemTypeIndex = cursor.getColumnIndexOrThrow("itemType")
                val intentIndex = cursor.getColumnIndexOrThrow("intent")
                // profileId is looked up without throwing, and a row reads 0 when the column is
                // missing.
                val profileIdIndex = cursor.getColumnIndex("profileId")
                val screenIndex = cursor.getColumnIndexOrThrow("screen")
                val containerIndex = cursor.getColumnIndexOrThrow("container")
                val spanXIndex = cursor.getColumnIndexOrThrow("spanX")
                val spanYIndex = cursor.getColumnIndexOrThrow("spanY")
                val cellXIndex = cursor.getColumnIndexOrThrow("cellX")
                val cellYIndex = cursor.getColumnIndexOrThrow("cellY")
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idIndex)
                    val itemType = cursor.getInt(itemTypeIndex)
                    val intentUri = cursor.getString(intentIndex)
                    val profileId = if (profileIdIndex >= 0) cursor.getLong(profileIdIndex) else 0L
                    val screen = cursor.getInt(screenIndex)
                    val container = cursor.getInt(containerIndex)
                    val spanX = cursor.getInt(spanXIndex)
                    val spanY = cursor.getInt(spanYIndex)
                    val cellX = cursor.getInt(cellXIndex)
                    val cellY = cursor.getInt(cellYIndex)
                    LogUtils.toFile(TAG, "removeDuplicateShortcutsPreferringApps, item, id: $id, " +
                            "itemType: $itemType, profile: $profileId, screen: $screen, container: $container, " +
                            "span: [$spanX, $spanY], cell: [$cellX, $cellY], intent: $intentUri")
                    // Rows with container 0 or a negative screen are deleted regardless of type,
                    // before their intent is parsed.
                    if (container == 0 || screen < 0) {
                        idsToDelete.add(id)
                        continue
                    }

                    // Rows whose intent cannot be parsed, or that carry no package, are skipped
                    // and kept.
                    val (pkg, shortcutId) = parseIntentInfo(intentUri) ?: continue
                    if (pkg.isNullOrEmpty()) continue
                    val appItemKey = AppItem(profileId, pkg)
                    if (itemType == 0) {
                        if (appItems.contains(appItemKey)) {
                            idsToDelete.add(id)
                            continue
                        }
                        appItems.add(appItemKey)
                    } else if (itemType == 1 && isCanAddIconToLauncherShortcut(shortcutId)) {
                        if (appItems.contains(appItemKey)) {
                            LogUtils.i(TAG, "removeDuplicateShortcutsPreferringApps, appItemKey: $appItemKey")
                            idsToDelete.add(id)
                        } else {
                            shortcutsByApp.getOrPut(appItemKey) { mutableListOf() }.add(ShortcutItem(id, profileId, pkg, shortcutId))
                        }
                    }
                }
            }

            // For each app key, one candidate survives and every other candidate is deleted. For
            // example, with ids 5 (a static id), 9 and 7, the keys are (1,5), (0,9) and (0,7), so
            // 9 is chosen and 5 and 7 are deleted.
            shortcutsByApp.values.forEach { list ->
                list.minWithOrNull(SHORTCUT_CONVERT_PRIORITY)?.let { chosen ->
                    list.forEach { if (it.id != chosen.id) idsToDelete.add(it.id) }
                    shortcutsToConvert.add(chosen)
                }
            }
        } catch (e: Throwable) {
            LogUtils.toFile(TAG, "removeDuplicateShortcutsPreferringApps", e, true)
            return
        }

        LogUtils.toFile(TAG, "removeDuplicateShortcutsPreferringApps, ids to delete: $idsToDelete")
        val operations = ArrayList<ContentProviderOperation>()
        // The itemType=1 guard makes the update change only rows that are still type 1.
        shortcutsToConvert.forEach { shortcut ->
            operations.add(
                ContentProviderOperation.newUpdate(LauncherSettings.Favorites.CONTENT_URI)
                    .withValue("itemType", 0)
                    .withSelection(
                        "_id=? AND itemType=?",
                        arrayOf(shortcut.id.toString(), "1")
                    )
                    .build()
            )
        }

        if (idsToDelete.isNotEmpty()) {
            // Uses one placeholder per id; for ids [3, 8] the selection is "_id IN (?,?)".
            val placeholders = idsToDelete.joinToString(",") { "?" }
            operations.add(
                ContentProviderOperation.newDelete(LauncherSettings.Favorites.CONTENT_URI)
                    .withSelection("_id IN ($placeholders)", idsToDelete.map { it.toString() }.toTypedArray())
                    .build()
            )
        }
        // With no operations there is nothing to fail, so the run counts as a success.
        val succeeded = if (operations.isNotEmpty()) OplusLauncherDbUtils.applyBatch(context, operations) else true
        // Shortcut records and hide-list removals happen only after the batch succeeds, so a
        // failed batch leaves them untouched.
        if (succeeded) {
            shortcutsToConvert.forEach { shortcut ->
                PackageUtils.getInstance().removePackageFromHideIconList(shortcut.pkg)
                IconUtils.recordAddIconShortcut(context, shortcut.pkg, shortcut.shortcutId)
            }
            LogUtils.toFile(TAG,
                "removeDuplicateShortcutsPreferringApps, convert shortcuts to apps: $shortcutsToConvert",
                true)

            // Runs for every app row kept, including apps with no shortcut candidates. A shortcut
            // is recorded only when exactly one non-static id is configured for the package.
            appItems.forEach { app ->
                val pkg = app.pkg
                PackageUtils.getInstance().removePackageFromHideIconList(pkg)
                mCanAddIconToLauncherMultiMap[pkg]?.let { shortcuts ->
                    val nonStaticShortcuts = shortcuts.filter { !isStaticCanAddShortcut(it) }
                    if (nonStaticShortcuts.size == 1) {
                        IconUtils.recordAddIconShortcut(context, pkg, nonStaticShortcuts.first())
                    } else {
                        LogUtils.toFile(TAG,
                            "removeDuplicateShortcutsPreferringApps, multiple shortcuts for $pkg: $nonStaticShortcuts",
                            true)
                    }
                }
            }
            LogUtils.toFile(TAG, "removeDuplicateShortcutsPreferringApps, sync apps to keep: $appItems", true)
        } else {
            LogUtils.toFile(TAG,
                "removeDuplicateShortcutsPreferringApps, failed to delete or update, ids: $idsToDelete, ${shortcutsToConvert.map { it.id }}",
                true)
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "removeDuplicateShortcutsPreferringApps removed=${if (succeeded) idsToDelete.size else 0} ids=$idsToDelete")
        }
    }

    companion object {
        private const val TAG = "CanAddIconToLauncherAppListManager"

        private const val RUS_ROM_NAME = "can_add_icon_to_launcher_app_list"

        private const val LOCAL_FILE_NAME = "can_add_icon_to_launcher_app_list"

        private const val STRING_TAG_ITEM = "ShortcutKey"

        private const val STRING_ARRAY_NAME_CAN_ADD_ICON_TO_LAUNCHER_PKG = "can_add_icon_to_launcher_pkg"

        private const val CONFIG_NAME_DISABLE_ADD_ICON_TO_LAUNCHER = "disable_add_icon_to_launcher"

        /**
         * Created on first use. Kotlin's default lazy mode synchronizes that first creation.
         */
        private val sInstance: CanAddIconToLauncherManager by lazy { CanAddIconToLauncherManager() }

        private val STATIC_CAN_ADD_SHORTCUT_IDS: Set<String> = setOf(
            "SHORTCUT_ID_BREENO",
            "com.oplus.aimemory",
        )

        // Non-static shortcuts come first, then the highest id.
        private val SHORTCUT_CONVERT_PRIORITY =
            compareBy<ShortcutItem> { if (isStaticCanAddShortcut(it.shortcutId)) 1 else 0 }
                .thenByDescending { it.id }

        /**
         * Returns the one shared instance whose state the config updates fill.
         */
        @JvmStatic
        fun getInstance(): CanAddIconToLauncherManager = sInstance

        /**
         * Null or empty ids never count as static.
         */
        @JvmStatic
        private fun isStaticCanAddShortcut(shortcutId: String?): Boolean =
            !shortcutId.isNullOrEmpty() && shortcutId in STATIC_CAN_ADD_SHORTCUT_IDS
    }
}
