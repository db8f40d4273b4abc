/*
 * Keeps per-app lock state in memory, keyed by "package#userId" strings and held as AppLockInfo
 * entries in a concurrent map. initData loads that map once from whichever on-disk cache exists: a
 * single JSON file if present, or else five legacy XML lists read from local files or the settings
 * store, each cleared after reading, from which every entry's operate scene is derived. Each
 * mutating method changes entries through setOperateScenes or flag setters, drops entries that
 * become useless, then writes a JSON snapshot on an IO executor. Most of them also push the list
 * of locked, non-virtual keys in a config bundle. Until initData runs, the map is empty and the
 * limit on locks that are not allowed-default is the default 5; initData reads the limit from
 * shared preferences, and updateNoDefaultLockAppLimit saves it there.
 */
package com.oplus.quickstep.applock

import android.app.AppGlobals
import android.content.Context
import android.os.Bundle
import android.os.Process
import com.android.common.LauncherApplication
import com.android.common.multiapp.MultiAppManager
import com.android.common.observer.LowPowerObserver
import com.android.common.util.BrandComponentUtils
import com.android.common.util.PackageUtils
import com.android.launcher3.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.FileOperationUtils
import com.oplus.basecommon.util.IOUtils
import com.oplus.dispatch.OCDExecutorService
import com.oplus.dispatch.QueueAttr
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.quickstep.utils.GsonUtils
import com.oplus.quickstep.utils.OplusFileUtil
import com.oplus.quickstep.utils.SPUtils
import com.oplus.settings.OplusSettings
import com.oplus.util.OplusCommonConfig
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

class AppLockModel : IAppLockDataHandler {
    companion object {
        val TAG = "Lock-AppLockModel"
        /**
         * Joins package name and user id into one key, so "com.example" for user 10 becomes
         * "com.example#10"; every map key and cache entry uses this form.
         */
        private const val SEPARATOR = "#"
        /**
         * Element tag passed to readDataByXML when parsing the legacy XML lists.
         */
        private const val READ_WRITE_LOCK_DATA_XML_TAG = "p"
        /**
         * Sent as the reason only with an empty lock list while power saving is on; every other
         * notification sends an empty reason.
         */
        private const val CAUSED_BY_POWER_SAVING_MODE = "caused_by_power_saving_mode"
        /**
         * Legacy per-category list names; each one is both a file name in the local cache folder
         * and a key suffix in the settings store.
         */
        private const val REAL_LOCKED_APPS_FILE_NAME = "locked_apps.xml"
        private const val VIRTUAL_LOCKED_APPS_FILE_NAME = "backup_locked_apps.xml"
        private const val FORBID_LOCK_APPS_FILE_NAME = "forbid_lock_apps.xml"
        private const val DEFAULT_LOCK_APPS_FILE_NAME = "default_locked_apps.xml"
        private const val USER_OPERATE_LOCK_APPS_FILE_NAME = "fixed_lock_apps.xml"
        private const val CONFIGURATION_SP_NAME = "Configuration"
        /**
         * Shared-preferences key for noDefaultLockedAppLimit; the value is read in initData and
         * written in updateNoDefaultLockAppLimit.
         */
        private const val NO_DEFAULT_LOCKED_APP_LIMIT_SP_KEY = "lock_app_limit"
        private const val NO_DEFAULT_LOCKED_APP_LIMIT_DEFAULT_VALUE = 5
        private const val NOTIFY_AMS_LOCKING_REASON_KEY = "recent_lock_reason_list"
        /**
         * Passed unchanged as the last argument of every putConfigInfo call.
         */
        private const val POWER_SAVING_MODE_ON = 1
        /**
         * JSON cache written by saveAppLockData; while it exists, readCacheData ignores every
         * legacy XML list.
         */
        private const val APP_LOCK_DATA_FILE_NAME = "app_lock_data_file_name"
        const val NOTIFY_AMS_LOCKING_UPDATE_KEY = "recent_lock_list"
        const val NO_DEFAULT_LOCKED_APP_LIMIT_DEFAULT_FEATURE = "16|10-12|5"
        /**
         * Local cache folder, a recenttask subfolder of the application's files directory; it is
         * computed when the companion is first initialized, so the initial application must
         * already exist by then.
         */
        private val LOCK_DATA_LOCAL_CACHE_PATH = AppGlobals.getInitialApplication().filesDir.toString() + File.separator + "oplus" + File.separator + "recenttask" + File.separator
        /**
         * Prefix for settings-store keys, giving for example "/recenttask/locked_apps.xml".
         */
        private val LOCK_DATA_SETTING_CACHE_PATH = File.separator + "recenttask" + File.separator
        /**
         * User id of the running process; bare package names in forbid and allow-default lists are
         * expanded to this user.
         */
        private val USER_OWNER = Process.myUserHandle().identifier

        @JvmStatic
        fun convertPackageNameUserIdToString(packageName: String?, userId: Int?): String {
            return convertPackageNameUserIdToString(packageName ?: "NULL", userId?.toString() ?: "0")
        }

        @JvmStatic
        fun convertPackageNameUserIdToArray(packageNameUserId: String?): Array<String>? {
            if (packageNameUserId == null) {
                return null
            }
            if (!packageNameUserId.contains(SEPARATOR)) {
                return null
            }
            return packageNameUserId.split(SEPARATOR)
                .takeIf { it.size == 2 && it[0].isNotEmpty() && it[1].toIntOrNull() != null }
                ?.toTypedArray()
        }

        /**
         * Concatenates without validating anything; callers that need a well-formed key pass the
         * result through convertPackageNameUserIdToArray.
         */
        fun convertPackageNameUserIdToString(packageName: String, userId: String): String {
            return packageName + SEPARATOR + userId
        }

        /**
         * True if any of the five legacy XML files is in the local folder;
         * readFirstOrSecondLocalCacheData then reads from that folder instead of the settings
         * store.
         */
        private fun isExistSecondLocalCacheData(): Boolean {
            return OplusFileUtil.isExist(LOCK_DATA_LOCAL_CACHE_PATH, DEFAULT_LOCK_APPS_FILE_NAME) ||
                    OplusFileUtil.isExist(LOCK_DATA_LOCAL_CACHE_PATH, FORBID_LOCK_APPS_FILE_NAME) ||
                    OplusFileUtil.isExist(LOCK_DATA_LOCAL_CACHE_PATH, USER_OPERATE_LOCK_APPS_FILE_NAME) ||
                    OplusFileUtil.isExist(LOCK_DATA_LOCAL_CACHE_PATH, REAL_LOCKED_APPS_FILE_NAME) ||
                    OplusFileUtil.isExist(LOCK_DATA_LOCAL_CACHE_PATH, VIRTUAL_LOCKED_APPS_FILE_NAME)
        }

        private fun isExistThirdLocalCacheData(): Boolean =
            OplusFileUtil.isExist(LOCK_DATA_LOCAL_CACHE_PATH, APP_LOCK_DATA_FILE_NAME)

        /**
         * Clears a settings-store list by writing an empty string under its key; failures are
         * logged and swallowed.
         */
        private fun clearFirstCacheLockData(fileName: String) {
            if (fileName.isEmpty()) {
                LogUtils.toFile(TAG, "clearSettingCacheLockData fail, fileName is empty")
                return
            }
            try {
                OplusSettings.writeConfigString(AppGlobals.getInitialApplication(), LOCK_DATA_SETTING_CACHE_PATH + fileName, 0, "")
            } catch (e: Throwable) {
                LogUtils.toFile(TAG, "clear $fileName in first cache data fail", e)
            }
        }

        /**
         * Deletes the local XML file; a false return from delete is ignored, and thrown errors are
         * only logged.
         */
        private fun clearSecondCacheLockData(fileName: String) {
            if (fileName.isEmpty()) {
                LogUtils.toFile(TAG, "clearSecondCacheLockData fail, fileName is empty")
                return
            }
            try {
                File(LOCK_DATA_LOCAL_CACHE_PATH, fileName).delete()
            } catch (e: Throwable) {
                LogUtils.toFile(TAG, "clear $fileName in second cache data fail", e)
            }
        }

        /**
         * A malformed key counts as not hidden.
         */
        private fun isHiddenApp(packageNameUserId: String): Boolean {
            val strArr = convertPackageNameUserIdToArray(packageNameUserId) ?: return false
            return OplusPrivacyManager.getInstance().isHiddenPkg(strArr[0], strArr[1].toInt())
        }

        /**
         * Matches the package name against the installed list; for a multi-app user id, the
         * multi-app instance for that user must also have been added. Example: "com.a#0" on a
         * non-multi-app user is installed whenever "com.a" is in the list. A malformed key is
         * never installed.
         */
        private fun isInstalledApp(packageNameUserId: String, installedAppList: Collection<String>): Boolean {
            val strArr = convertPackageNameUserIdToArray(packageNameUserId) ?: return false
            val appNameOfInstalled = installedAppList.contains(strArr[0])
            return if (!MultiAppManager.getInstance().isMultiAppUserId(strArr[1])) {
                appNameOfInstalled
            } else {
                appNameOfInstalled && MultiAppManager.getInstance().isMultiAppAdded(strArr[0], strArr[1])
            }
        }

        private fun isPowerSavingMode(): Boolean {
            return LowPowerObserver.instance.isOpen
        }

        /**
         * Copies the data into an ArrayList stored in a Bundle under the given key, next to a
         * reason string. An empty key is only logged and nothing is sent.
         */
        private fun notifyAMSDataUpdate(key: String, data: Collection<String>) {
            if (key.isEmpty()) {
                LogUtils.toFile(TAG, "notifyAMSDataUpdate fail, key is empty")
                return
            }
            LogUtils.toFile(TAG, "notifyAMSDataUpdate($key): ${ArrayList(data)}")
            val reason = if (data.isEmpty() && isPowerSavingMode()) CAUSED_BY_POWER_SAVING_MODE else ""
            val instance = OplusCommonConfig.getInstance()
            val bundle = Bundle().apply {
                putStringArrayList(key, ArrayList(data))
                putString(NOTIFY_AMS_LOCKING_REASON_KEY, reason)
            }
            instance.putConfigInfo(key, bundle, POWER_SAVING_MODE_ON)
        }

        /**
         * Rebuilds one entry from legacy list membership; the key is not validated here, and
         * initData later drops malformed keys.
         */
        private fun generateAppLockInfoByCacheData(
            packageNameUserId: String,
            cacheForbidLockData: Collection<String>,
            cacheAllowDefaultLockData: Collection<String>,
            cacheLockData: Collection<String>,
            cacheVirtualLockData: Collection<String>,
            cacheUserOperateLockData: Collection<String>
        ): AppLockInfo {
            return AppLockInfo(packageNameUserId).apply {
                // The flags are set first because the scene branches below read isForbidLock and
                // isAllowDefaultLock.
                setIsForbidLock(packageNameUserId in cacheForbidLockData)
                setIsAllowDefaultLock(packageNameUserId in cacheAllowDefaultLockData)
                // Locked in the real or backup list: the user-operate list wins, then
                // allow-default, else backup-restore. Example: a key in locked_apps.xml and the
                // default list but not the user list gets UNSPECIFIED.
                operateScenes = if (packageNameUserId in cacheLockData || packageNameUserId in cacheVirtualLockData) {
                    if (packageNameUserId in cacheUserOperateLockData) {
                        OperateScenes.LOCK_BECAUSE_USER_OPERATE
                    } else if (isAllowDefaultLock) {
                        OperateScenes.UNSPECIFIED
                    } else {
                        OperateScenes.LOCK_BECAUSE_BACKUP_RESTORE
                    }
                } else {
                    // Not in either locked list: user-operate, then forbid, then allow-default
                    // decide in that order. Example: a key in both the forbid and default lists
                    // gets UNLOCK_BECAUSE_FORBID.
                    if (packageNameUserId in cacheUserOperateLockData) {
                        OperateScenes.UNLOCK_BECAUSE_USER_OPERATE
                    } else if (isForbidLock) {
                        OperateScenes.UNLOCK_BECAUSE_FORBID
                    } else if (isAllowDefaultLock) {
                        OperateScenes.UNLOCK_BECAUSE_FORCE
                    } else {
                        OperateScenes.UNSPECIFIED
                    }
                }
            }
        }

        /**
         * Opens the stream through the callback inside runCatching, so a failure to open or to
         * parse yields an empty list plus a log entry instead of an exception.
         */
        private fun readCacheLockDataByAnalyzeXML(fileName: String, createInputStream: (String) -> InputStream): List<String> {
            if (fileName.isEmpty()) {
                LogUtils.toFile(TAG, "readCacheLockDataByAnalyzeXML fail, fileName is empty")
                return emptyList()
            }
            var inputStream: InputStream? = null
            val result = runCatching {
                inputStream = createInputStream(fileName)
                OplusFileUtil.readDataByXML(inputStream, READ_WRITE_LOCK_DATA_XML_TAG)
            }
            // Closed before the result is inspected, so the stream is released on both the success
            // and the failure path.
            IOUtils.closeSilently(inputStream)
            return result.getOrElse { error ->
                LogUtils.toFile(TAG, "readCacheLockDataByAnalyzeXML $fileName fail", error)
                emptyList()
            }
        }

        /**
         * The source is chosen on each call: local files if any legacy file is still present,
         * otherwise the settings store. The chosen source's entry is cleared after the read,
         * whatever its outcome. Because readCacheData deletes the local files one by one, once the
         * last present file is gone, later names in the sequence are looked up in the settings
         * store.
         */
        private fun readFirstOrSecondLocalCacheData(fileName: String): List<String> {
            val hasSecondCache = isExistSecondLocalCacheData()
            return readCacheLockDataByAnalyzeXML(fileName) {
                if (hasSecondCache) {
                    FileInputStream(File(LOCK_DATA_LOCAL_CACHE_PATH, it))
                } else {
                    OplusSettings.readConfig(AppGlobals.getInitialApplication(), LOCK_DATA_SETTING_CACHE_PATH + it, 0)
                }
            }.also {
                LogUtils.toFile(TAG, "readFirstOrSecondLocalCacheData($fileName-$hasSecondCache): $it")
                if (hasSecondCache) {
                    clearSecondCacheLockData(fileName)
                } else {
                    clearFirstCacheLockData(fileName)
                }
            }
        }

        /**
         * Parses the JSON list and stores a deepCopy of each non-null entry under its own
         * packageNameUserId; a later duplicate overwrites an earlier one. A parse failure is
         * logged and leaves the map empty.
         */
        private fun readThirdLocalCacheData(): MutableMap<String, AppLockInfo> {
            return HashMap<String, AppLockInfo>().apply {
                runCatching {
                    Gson().fromJson<List<AppLockInfo>>(
                        FileOperationUtils.getFileContent(File(LOCK_DATA_LOCAL_CACHE_PATH, APP_LOCK_DATA_FILE_NAME)),
                        object : TypeToken<List<AppLockInfo>>() {}.type
                    )
                }.getOrElse { error ->
                    LogUtils.toFile(TAG, "readThirdLocalCacheData fail", error)
                    emptyList()
                }.forEach {
                    if (it != null) {
                        put(it.packageNameUserId, it.deepCopy(it.packageNameUserId))
                    }
                }
            }
        }
    }

    /**
     * Every save runs on this IO queue, off the caller's thread.
     */
    private val ioExecutor: ExecutorService by lazy { OCDExecutorService("ioExecutor", QueueAttr.QUEUE_IO, null) }

    /**
     * Keyed by packageNameUserId; the AppLockInfo values are mutable and are changed in place by
     * the methods below.
     */
    private val appLockInfoMap by lazy { ConcurrentHashMap<String, AppLockInfo>() }
    /**
     * Keys accepted as non-default restore locks by the latest restoreBackupLockApps, which clears
     * the set first; markLockUpgrade reads it for DATA_RESTORE_UPGRADE.
     */
    private val mayLockAppsByBackupRestore by lazy { HashSet<String>() }

    /**
     * Upper bound on locked entries that are not allowed-default, checked by lockApps,
     * isExceededLockLimit and restoreBackupLockApps.
     */
    private var noDefaultLockedAppLimit = NO_DEFAULT_LOCKED_APP_LIMIT_DEFAULT_VALUE
    /**
     * Virtual flag given to entries created later and applied to all entries by initData and
     * setIsVirtualizeLockData; isLocking and getLockingApps skip virtual entries.
     */
    private var isVirtual: Boolean = false

    /**
     * Returns a mutable map so initData can remove and rekey entries in place.
     */
    private fun readCacheData(): MutableMap<String, AppLockInfo> {
        if (isExistThirdLocalCacheData()) {
            return readThirdLocalCacheData().also {
                LogUtils.toFile(TAG, "readCacheData(third): $it")
            }
        }
        // Legacy per-category XML caches; each one is cleared after it has been read.
        return HashMap<String, AppLockInfo>().apply {
            val remoteOperateCache =
                readFirstOrSecondLocalCacheData(USER_OPERATE_LOCK_APPS_FILE_NAME)
            val backupCache =
                readFirstOrSecondLocalCacheData(REAL_LOCKED_APPS_FILE_NAME)
            val restoreCache =
                readFirstOrSecondLocalCacheData(VIRTUAL_LOCKED_APPS_FILE_NAME)
            val allowDefaultCache =
                readFirstOrSecondLocalCacheData(DEFAULT_LOCK_APPS_FILE_NAME)
            // Forbid entries that already hold a separator are kept as they are. A bare package is
            // expanded to the owner user and to every added multi-app user: "com.a" with owner 0
            // and one added user 999 gives "com.a#0" and "com.a#999".
            val forbidCache = ArrayList<String>()
            readFirstOrSecondLocalCacheData(FORBID_LOCK_APPS_FILE_NAME).forEach {
                if (it.contains(SEPARATOR)) {
                    forbidCache.add(it)
                    return@forEach
                }
                forbidCache.add(convertPackageNameUserIdToString(it, USER_OWNER))
                MultiAppManager.getInstance()?.addedMultiAppMap?.keys?.forEach { userId ->
                    forbidCache.add(convertPackageNameUserIdToString(it, userId))
                }
            }
            // The union holds each key once, and its AppLockInfo is derived from its membership in
            // every list.
            HashSet<String>().apply {
                addAll(remoteOperateCache)
                addAll(backupCache)
                addAll(restoreCache)
                addAll(allowDefaultCache)
                addAll(forbidCache)
                forEach {
                    put(it, generateAppLockInfoByCacheData(it, forbidCache, allowDefaultCache, backupCache, restoreCache, remoteOperateCache))
                }
            }
            LogUtils.toFile(TAG, "readCacheData(first-second): $this")
        }
    }

    /**
     * The live values view is passed in and serialized only when the task runs, so the file holds
     * the map's state at that moment, not at call time. The result of the write is only logged.
     */
    private fun saveAppLockData(data: Collection<AppLockInfo>) {
        ioExecutor.execute {
            try {
                // If initFile returns null, nothing is written and only a log line remains.
                val file = OplusFileUtil.initFile(LOCK_DATA_LOCAL_CACHE_PATH, APP_LOCK_DATA_FILE_NAME)
                if (file != null) {
                    val result =
                        FileOperationUtils.writeStringToFile(file.absolutePath, Gson().toJson(data), true)
                    LogUtils.toFile(
                        TAG,
                        "saveAppLockData, data size: ${data.size}, file path: ${file.absolutePath}, result: $result"
                    )
                } else {
                    LogUtils.toFile(TAG, "initFile fail, no file")
                }
            } catch (e: Throwable) {
                LogUtils.toFile(TAG, "saveAppLockData fail", e)
            }
        }
    }

    /**
     * Locked and not virtual; this is the list pushed through notifyAMSDataUpdate.
     */
    private fun getLockingApps(): List<String> {
        return appLockInfoMap.values.mapNotNull {
            it.packageNameUserId.takeIf { _ -> it.isLock && !it.isVirtualLock }
        }
    }

    /**
     * Counts locked entries that are not allowed-default, skipping the hard-coded package; a
     * malformed key still counts. Example: five locked entries, one allowed-default and one for
     * the excluded package give 3.
     */
    private fun getNoDefaultNoPSCanvasLockAppCount(): Int {
        return appLockInfoMap.entries.count {
            val info = it.value
            val packageNameUserIdArray = convertPackageNameUserIdToArray(info.packageNameUserId)
            val pkgIsPSCanvas = "com.oplus.pscanvas" == packageNameUserIdArray?.get(0)
            info.isLock && !info.isAllowDefaultLock && !pkgIsPSCanvas
        }
    }

    /**
     * For an existing key, the scene is set in place and the entry is removed if isUseless then
     * reports true. For a new key, an entry is built with the current isVirtual and stored only if
     * it is not useless, so an UNSPECIFIED scene for an unknown key adds nothing.
     */
    private fun setOperateScenes(operateScenes: OperateScenes, targets: Collection<String>) {
        targets.forEach {
            if (appLockInfoMap.containsKey(it)) {
                appLockInfoMap[it]?.apply {
                    this.operateScenes = operateScenes
                    this.takeIf { _ -> isUseless }?.let { _ ->
                        appLockInfoMap.remove(it)
                    }
                }
                return@forEach
            }
            AppLockInfo(it).apply {
                setIsVirtualLock(isVirtual)
                this.operateScenes = operateScenes
            }.takeIf { info -> !info.isUseless }?.let { info ->
                appLockInfoMap[it] = info
            }
        }
    }

    /**
     * Order: limit, cache read, cleanup and migration, full replacement of the map, save, then
     * notify.
     */
    override fun initData() {
        val context = LauncherApplication.getAppContext()
        // Falls back to 5 if the preferences object is null.
        noDefaultLockedAppLimit = context.getSharedPreferences(CONFIGURATION_SP_NAME, Context.MODE_PRIVATE)
            ?.getInt(NO_DEFAULT_LOCKED_APP_LIMIT_SP_KEY, NO_DEFAULT_LOCKED_APP_LIMIT_DEFAULT_VALUE) ?: 5
        val oldLockApps = readCacheData()
        val installedApps = PackageUtils.getInstalledApp(context)
        // The old camera list holds a single element ("" if the lookup gives null), so only index
        // 0 can match a new package from the resource array.
        val oldCameraPackage =
            listOf(BrandComponentUtils.getString(BrandComponentUtils.PKG_OLD_CAMERA) ?: "")
        val newCameraApps = context.resources?.getStringArray(R.array.new_lock_apps)?.toList() ?: listOf()
        oldLockApps.entries.iterator().let {
            val cache = HashMap<String/*packageName-userId*/, AppLockInfo>()
            while (it.hasNext()) {
                val next = it.next()
                val lockInfo = next.value
                val oldPackage = next.key
                val oldPackageArray = convertPackageNameUserIdToArray(oldPackage)

                // Drops entries whose map key differs from their stored key or cannot be split.
                if (oldPackage != lockInfo.packageNameUserId || oldPackageArray == null) {
                    it.remove()
                    continue
                }
                // Unlocked or allowed-default entries lose their scene if the app is no longer
                // installed, are dropped if that leaves them useless, and are otherwise kept, for
                // example when they are still forbid-flagged.
                if (!lockInfo.isLock || lockInfo.isAllowDefaultLock) {
                    if (!isInstalledApp(oldPackage, installedApps)) {
                        lockInfo.operateScenes = OperateScenes.UNSPECIFIED
                    }
                    if (lockInfo.isUseless) {
                        it.remove()
                    }
                    continue
                }
                // A locked entry for an installed app is kept unchanged.
                if (isInstalledApp(oldPackage, installedApps)) {
                    continue
                }
                // A locked entry for an uninstalled app survives only if its package is the old
                // camera package and the new package is installed for the same user. Example:
                // "old#0" with new_lock_apps[0] = "new" becomes "new#0". indexOf -1 makes
                // getOrNull return null, so the entry is removed.
                val oldCameraIndex = oldCameraPackage.indexOf(oldPackageArray[0])
                val tempNewPackageNameUserId = newCameraApps.getOrNull(oldCameraIndex)
                    ?.let { newPackage ->
                        convertPackageNameUserIdToString(newPackage, oldPackageArray[1])
                            .takeIf { tempPackageUserId -> isInstalledApp(tempPackageUserId, installedApps) }
                    }
                if (tempNewPackageNameUserId == null) {
                    it.remove()
                    continue
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "newPackageNameUserId: $tempNewPackageNameUserId")
                }
                // Moved into a side map instead of inserted directly, because the map is being
                // walked by this iterator.
                it.remove()
                cache[tempNewPackageNameUserId] = lockInfo.deepCopy(tempNewPackageNameUserId)
            }
            // Migrated entries overwrite any existing entry under the same key.
            oldLockApps.putAll(cache)
        }
        // The shared map is replaced wholesale, and every loaded entry takes the current virtual
        // flag.
        appLockInfoMap.clear()
        oldLockApps.values.forEach {
            val finalPackageUserId = it.packageNameUserId
            it.setIsVirtualLock(isVirtual)
            appLockInfoMap[finalPackageUserId] = it
        }

        // Always saved, which creates the JSON file, so later starts read it and no longer touch
        // the legacy lists.
        saveAppLockData(appLockInfoMap.values)
        LogUtils.toFile(TAG, "initData: $appLockInfoMap; $noDefaultLockedAppLimit")
        notifyAMSDataUpdate(NOTIFY_AMS_LOCKING_UPDATE_KEY, getLockingApps())
    }

    /**
     * True only for an entry that exists, is locked and is not virtual.
     */
    override fun isLocking(packageName: String, userId: String): Boolean {
        val packageNameUserId = convertPackageNameUserIdToString(packageName, userId)
        val lockInfo = appLockInfoMap[packageNameUserId]
        return lockInfo != null && lockInfo.isLock && !lockInfo.isVirtualLock
    }

    /**
     * An allowed-default entry never exceeds the limit. Otherwise, for example, a limit of 5 with
     * 5 counted locks gives true, and an app already counted in those 5 is included.
     */
    override fun isExceededLockLimit(packageName: String, userId: String): Boolean {
        if (appLockInfoMap[convertPackageNameUserIdToString(packageName, userId)]?.isAllowDefaultLock == true) {
            return false
        }
        return getNoDefaultNoPSCanvasLockAppCount() >= noDefaultLockedAppLimit
    }

    /**
     * False when no entry exists.
     */
    override fun isForbidLock(packageName: String, userId: String): Boolean {
        return appLockInfoMap[convertPackageNameUserIdToString(packageName, userId)]?.isForbidLock == true
    }

    /**
     * Unlike getLockingApps, this also includes virtual locks.
     */
    override fun getLockApps(): List<String> {
        return appLockInfoMap.values.mapNotNull {
            it.packageNameUserId.takeIf { _ -> it.isLock }
        }
    }

    /**
     * A pair is applied if its key is valid and any one of these holds: the entry is
     * allowed-default, the package is the hard-coded one, the count is under the limit, or
     * isFromAppFeature is set. The count is recomputed per pair, after the earlier pairs of the
     * same call were applied. Rejected pairs are skipped silently, and the save and notification
     * happen regardless.
     */
    override fun lockApps(packageNameUserIds: Collection<Pair<String, String>>) {
        packageNameUserIds.forEach { (packageName, userId) ->
            val packageNameUserId = convertPackageNameUserIdToString(packageName, userId).let {
                val strArr = convertPackageNameUserIdToArray(it)
                if (strArr == null) {
                    null
                } else if (appLockInfoMap[it]?.isAllowDefaultLock == true ||
                    "com.oplus.pscanvas" == packageName ||
                    getNoDefaultNoPSCanvasLockAppCount() < noDefaultLockedAppLimit ||
                    OplusLockManager.isFromAppFeature
                ) {
                    it
                } else {
                    null
                }
            } ?: return@forEach
            setOperateScenes(OperateScenes.LOCK_BECAUSE_USER_OPERATE, listOf(packageNameUserId))
        }
        LogUtils.toFile(TAG, "lockApps packageNameUserIds=$packageNameUserIds")
        saveAppLockData(appLockInfoMap.values)
        notifyAMSDataUpdate(NOTIFY_AMS_LOCKING_UPDATE_KEY, getLockingApps())
    }

    /**
     * Exactly one of isForce and isUserOperate must be true; if both are true or both are false,
     * the call returns without changing, saving or notifying.
     */
    override fun unLockApps(
        isForce: Boolean,
        isUserOperate: Boolean,
        packageNameUserIds: Collection<Pair<String, String>>
    ) {
        if (isForce == isUserOperate) {
            return
        }
        packageNameUserIds.forEach { (packageName, userId) ->
            val packageNameUserId = convertPackageNameUserIdToString(packageName, userId).let {
                if (convertPackageNameUserIdToArray(it) == null) {
                    null
                } else {
                    it
                }
            } ?: return@forEach
            if (isForce) {
                setOperateScenes(OperateScenes.UNLOCK_BECAUSE_FORCE, listOf(packageNameUserId))
            } else {
                setOperateScenes(OperateScenes.UNLOCK_BECAUSE_USER_OPERATE, listOf(packageNameUserId))
            }
        }
        LogUtils.toFile(TAG, "unLockApps packageNameUserIds=$packageNameUserIds")
        saveAppLockData(appLockInfoMap.values)
        notifyAMSDataUpdate(NOTIFY_AMS_LOCKING_UPDATE_KEY, getLockingApps())
    }

    /**
     * OTA marks every locked entry. DATA_RESTORE marks only locked entries whose keys the latest
     * restore accepted as non-default. Other reasons change nothing but still save. No
     * notification is sent.
     */
    override fun markLockUpgrade(upgradeReason: LockUpgradeReason) {
        when (upgradeReason) {
            LockUpgradeReason.OTA_UPGRADE -> {
                appLockInfoMap.keys.forEach {
                    appLockInfoMap[it]?.let { info ->
                        if (info.isLock) {
                            info.setIsExperienceUpgradeLock(true)
                        }
                    }
                }
            }

            LockUpgradeReason.DATA_RESTORE_UPGRADE -> {
                mayLockAppsByBackupRestore.forEach {
                    convertPackageNameUserIdToArray(it)?.let { strArr ->
                        appLockInfoMap[convertPackageNameUserIdToString(strArr[0], strArr[1])]?.let { info ->
                            if (info.isLock) {
                                info.setIsExperienceUpgradeLock(true)
                            }
                        }
                    }
                }
            }

            else -> {}
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.toFile(TAG, "markLockUpgrade; $appLockInfoMap")
        }
        saveAppLockData(appLockInfoMap.values)
    }

    /**
     * Each backup key is dropped if malformed, uninstalled or hidden. Allowed-default keys are
     * always restored. Other keys are capped by the limit, counting only those already accepted in
     * this call, unless isFromAppFeature is set. Example: with a limit of 5, the first five
     * eligible keys in list order are accepted and the sixth is dropped.
     */
    override fun restoreBackupLockApps(backupLockAppsOfJson: String, oldPhoneInstalledAppsOfJson: String) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.toFile(
                TAG,
                "restoreBackupLockApps start; $appLockInfoMap, backupLockAppsOfJson=$backupLockAppsOfJson, oldPhoneInstalledAppsOfJson=$oldPhoneInstalledAppsOfJson"
            )
        }
        val installedApps = PackageUtils.getInstalledApp(LauncherApplication.getAppContext())
        val oldPhoneInstalledApps =
            GsonUtils.analyzeJsonOfArrayString(oldPhoneInstalledAppsOfJson)
        val backupLockApps = GsonUtils.analyzeJsonOfArrayString(backupLockAppsOfJson)
        mayLockAppsByBackupRestore.clear()
        val restoreLockApps = HashSet<String>()
        backupLockApps.forEach {
            val strArr = convertPackageNameUserIdToArray(it)
                ?.takeIf { _ -> isInstalledApp(it, installedApps) && !isHiddenApp(it) }
            if (strArr == null) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.toFile(TAG, "restoreBackupLockApps--abandon：$it")
                }
                return@forEach
            }
            if (appLockInfoMap[it]?.isAllowDefaultLock == true) {
                restoreLockApps.add(convertPackageNameUserIdToString(strArr[0], strArr[1]))
                return@forEach
            }
            if (mayLockAppsByBackupRestore.size >= noDefaultLockedAppLimit && !OplusLockManager.isFromAppFeature) {
                LogUtils.d(TAG, "The restore lock apps exceed limit")
                return@forEach
            }
            mayLockAppsByBackupRestore.add(convertPackageNameUserIdToString(strArr[0], strArr[1]))
            restoreLockApps.add(convertPackageNameUserIdToString(strArr[0], strArr[1]))
        }

        // A currently locked allowed-default entry is kept locked unless its package is installed
        // now, was installed on the old phone, and its full key is absent from the backup.
        // Example: "com.a#0" installed on both phones but not backed up is abandoned and so ends
        // up force-unlocked below.
        appLockInfoMap.values.mapNotNull {
            it.packageNameUserId.takeIf { _ -> it.isLock && it.isAllowDefaultLock }
        }.forEach {
            convertPackageNameUserIdToArray(it)?.takeIf { strArr ->
                !(installedApps.contains(strArr[0]) &&
                        oldPhoneInstalledApps.contains(strArr[0]) &&
                        !backupLockApps.contains(it))
            }?.let { strArr ->
                restoreLockApps.add(convertPackageNameUserIdToString(strArr[0], strArr[1]))
                return@forEach
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.toFile(TAG, "restoreBackupLockApps-abandoned：$it")
            }
        }
        // Order matters: every locked entry is force-unlocked first, then the restore set is
        // locked. Entries made useless by the first step are removed and re-created by the second;
        // the reverse order would unlock the restored keys.
        setOperateScenes(OperateScenes.UNLOCK_BECAUSE_FORCE, getLockApps())
        setOperateScenes(OperateScenes.LOCK_BECAUSE_BACKUP_RESTORE, restoreLockApps)
        saveAppLockData(appLockInfoMap.values)

        if (LogUtils.isLoggableInfo()) {
            LogUtils.toFile(TAG, "restoreBackupLockApps end; $appLockInfoMap")
        }
        notifyAMSDataUpdate(NOTIFY_AMS_LOCKING_UPDATE_KEY, getLockingApps())
    }

    /**
     * Returns early when the flag does not change. Otherwise every entry takes the new flag, and
     * so do entries created later. When virtual, every entry is skipped by getLockingApps, so the
     * notification carries an empty list.
     */
    override fun setIsVirtualizeLockData(isVirtualize: Boolean) {
        if (isVirtual == isVirtualize) {
            return
        }
        isVirtual = isVirtualize
        appLockInfoMap.values.forEach {
            it.setIsVirtualLock(isVirtualize)
        }
        saveAppLockData(appLockInfoMap.values)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.toFile(TAG, "setIsVirtualizeLockData $appLockInfoMap; $isVirtualize")
        }
        notifyAMSDataUpdate(NOTIFY_AMS_LOCKING_UPDATE_KEY, getLockingApps())
    }

    /**
     * Resetting to UNSPECIFIED removes the entry if it becomes useless. Unlike the other mutators,
     * this method neither saves nor notifies; the change reaches the file with the next save.
     */
    override fun clearAppLockScenesInfo(packageName: String, userId: String) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.toFile(TAG, "clearAppLockScenesInfo $packageName-$userId; $appLockInfoMap")
        }
        convertPackageNameUserIdToString(packageName, userId).let {
            if (convertPackageNameUserIdToArray(it) == null) {
                null
            } else {
                it
            }
        }?.let {
            setOperateScenes(OperateScenes.UNSPECIFIED, listOf(it))
        }
    }

    /**
     * Replaces the forbid set as a whole: every flag is cleared first and entries left useless are
     * dropped, then the given list is applied. Bare names are expanded to the owner user and the
     * added multi-app users, like the legacy forbid list.
     */
    override fun updateForbidLockApps(forbidLockApps: List<String>) {
        appLockInfoMap.entries.iterator().let {
            while (it.hasNext()) {
                it.next().value.let { info ->
                    info.setIsForbidLock(false)
                    if (info.isUseless) {
                        it.remove()
                    }
                }
            }
        }
        // Flags an existing entry, or creates one with the current virtual flag.
        fun addForbidLockApp(packageNameUserId: String) {
            appLockInfoMap[packageNameUserId]?.apply {
                setIsForbidLock(true)
            } ?: run {
                appLockInfoMap[packageNameUserId] = AppLockInfo(packageNameUserId).apply {
                    setIsVirtualLock(isVirtual)
                    setIsForbidLock(true)
                }
            }
        }
        forbidLockApps.forEach {
            if (it.contains(SEPARATOR)) {
                if (convertPackageNameUserIdToArray(it) != null) {
                    addForbidLockApp(it)
                }
            } else {
                val mainUserPackageNameUserId = convertPackageNameUserIdToString(it, USER_OWNER)
                if (convertPackageNameUserIdToArray(mainUserPackageNameUserId) != null) {
                    addForbidLockApp(mainUserPackageNameUserId)
                }
                MultiAppManager.getInstance()?.addedMultiAppMap?.keys?.forEach { userId ->
                    val multiAppPackageNameUserId = convertPackageNameUserIdToString(it, userId)
                    if (convertPackageNameUserIdToArray(multiAppPackageNameUserId) != null) {
                        addForbidLockApp(multiAppPackageNameUserId)
                    }
                }
            }
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.toFile(TAG, "updateForbidLockApps; $appLockInfoMap")
        }
        saveAppLockData(appLockInfoMap.values)
        notifyAMSDataUpdate(NOTIFY_AMS_LOCKING_UPDATE_KEY, getLockingApps())
    }

    /**
     * Same replacement as for forbid, but a bare name expands only to the owner user: with owner
     * 0, "com.a" gives "com.a#0". Invalid keys are skipped.
     */
    override fun updateAllowDefaultLockApps(allowDefaultLockApps: List<String>) {
        appLockInfoMap.entries.iterator().let {
            while (it.hasNext()) {
                it.next().value.let { info ->
                    info.setIsAllowDefaultLock(false)
                    if (info.isUseless) {
                        it.remove()
                    }
                }
            }
        }
        allowDefaultLockApps.forEach {
            (if (it.contains(SEPARATOR)) it else convertPackageNameUserIdToString(it, USER_OWNER))
                .let {
                    if (convertPackageNameUserIdToArray(it) == null) {
                        null
                    } else {
                        it
                    }
                }
                ?.let { packageNameUserId ->
                    appLockInfoMap[packageNameUserId]?.apply {
                        setIsAllowDefaultLock(true)
                    } ?: run {
                        appLockInfoMap[packageNameUserId] = AppLockInfo(packageNameUserId).apply {
                            setIsVirtualLock(isVirtual)
                            setIsAllowDefaultLock(true)
                        }
                    }
                }
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.toFile(TAG, "updateAllowDefaultLockApps; $appLockInfoMap")
        }
        saveAppLockData(appLockInfoMap.values)
        notifyAMSDataUpdate(NOTIFY_AMS_LOCKING_UPDATE_KEY, getLockingApps())
    }

    /**
     * Stores the new limit and persists it for the next initData. Locks that are already set stay
     * even if they now exceed it, and nothing is saved or notified.
     */
    override fun updateNoDefaultLockAppLimit(noDefaultLockAppLimit: Int) {
        if (noDefaultLockedAppLimit == noDefaultLockAppLimit) {
            return
        }
        noDefaultLockedAppLimit = noDefaultLockAppLimit
        LogUtils.toFile(TAG, "updateNoDefaultLockAppLimit; $noDefaultLockAppLimit")
        SPUtils.saveValue(
            LauncherApplication.getAppContext()?.getSharedPreferences(CONFIGURATION_SP_NAME, Context.MODE_PRIVATE),
            NO_DEFAULT_LOCKED_APP_LIMIT_SP_KEY,
            noDefaultLockedAppLimit
        )
    }
}
