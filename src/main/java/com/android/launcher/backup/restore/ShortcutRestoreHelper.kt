/*
 * Keeps backed-up launcher shortcuts so they can be pinned again after a restore.
 * recordRestoreShortcuts collects backup items per launcher mode, and tryRePinRestoreShortcuts
 * later walks those lists through rePinShortcutsForRestore. That method skips shortcuts the system
 * already pins, then tries a direct pin, then falls back to a pin request through ShortcutManager.
 * clearRestoreShortcuts drops the collected state unless RestoreStateHelper reports loading from
 * restore. Separately, recordBROldPhoneDataList stores old-phone layout data that
 * tryPinRestoreShortcutInNewPhone uses once to add static shortcuts for packages in
 * PackageUtils.mHideIconList.
 */
package com.android.launcher.backup.restore

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.os.UserHandle
import android.text.TextUtils
import com.android.common.debug.LogUtils
import com.android.common.debug.OplusFileLog
import com.android.common.util.PackageUtils
import com.android.launcher.backup.mode.BackupDataModel
import com.android.launcher.backup.mode.BackupRestoreContract
import com.android.launcher.backup.util.RestoreStateHelper
import com.android.launcher.backup.util.ShortcutUtils
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.LauncherAppState
import com.android.launcher3.model.PendingStaticShortcutsManager
import com.android.launcher3.shortcuts.ShortcutKey
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object ShortcutRestoreHelper {

    private const val TAG = "ShortcutRestoreHelper"

    /**
     * Null until the first recordRestoreShortcuts call and again after clearRestoreShortcuts. Its
     * per-mode lists are plain ArrayLists, and rePinShortcutsForRestore removes entries from them.
     */
    @JvmStatic
    private var mModeShortcutInfosMap: ConcurrentHashMap<LauncherMode, MutableList<BackupRestoreContract.BackupItemInfo>>? = null

    /**
     * Created empty by recordRestoreShortcuts and handed to ShortcutUtils.requestPinShortcut;
     * nothing in this object puts entries into it.
     */
    private var mShortcutPkgContextMap: ConcurrentHashMap<String, Context>? = null

    /**
     * Filled by recordBROldPhoneDataList and emptied at the end of
     * tryPinRestoreShortcutInNewPhone.
     */
    @JvmStatic
    private var mBROldPhoneDataList = CopyOnWriteArrayList<BackupDataModel>()

    /**
     * The loop keeps scanning after a match, so the result is true when any item in the list has
     * the package name.
     */
    @JvmStatic
    private fun checkOldPhoneDataWhetherHasApp(data: BackupDataModel, pkgName: String): Boolean {
        var hasPackage = false
        // Key 1 holds the application items of the layout
        for (item in data.layoutMap.get(1)) {
            if (TextUtils.equals((item as BackupRestoreContract.BackupItemInfo).packageName, pkgName)) {
                hasPackage = true
            }
        }
        return hasPackage
    }

    /**
     * Setting both maps to null, not only clearing them, makes the next recordRestoreShortcuts
     * call build fresh maps.
     */
    @JvmStatic
    fun clearRestoreShortcuts() {
        OplusFileLog.d(TAG, "clearRestoreShortcuts!")
        mModeShortcutInfosMap?.clear()
        mModeShortcutInfosMap = null
        mShortcutPkgContextMap?.clear()
        mShortcutPkgContextMap = null
    }

    /**
     * Parses the stored intent URI and returns the package, the "shortcut_id" extra and the key
     * only when all three can be read. For example, an intent with a package but no shortcut_id
     * extra gives null. Parse errors are logged and also give null.
     */
    @JvmStatic
    private fun getShortcutDetail(
        launcherMode: LauncherMode,
        backupItemInfo: BackupRestoreContract.BackupItemInfo
    ): Triple<String, String, ShortcutKey>? {
        try {
            if (TextUtils.isEmpty(backupItemInfo.intent)) {
                OplusFileLog.d(TAG, "getShortcutDetail " + launcherMode + ", intentStr is null! " + backupItemInfo)
                return null
            }
            val intent = Intent.parseUri(backupItemInfo.intent, 0)
            if (intent == null) {
                OplusFileLog.d(TAG, "getShortcutDetail " + launcherMode + ", intent is null! " + backupItemInfo)
                return null
            }
            val pkgName = intent.`package`
            if (TextUtils.isEmpty(pkgName)) {
                OplusFileLog.d(TAG, "getShortcutDetail " + launcherMode + ", pkgName is null! " + backupItemInfo)
                return null
            }
            val shortcutId = intent.getStringExtra("shortcut_id")
            if (TextUtils.isEmpty(shortcutId)) {
                OplusFileLog.d(TAG, "getShortcutDetail " + launcherMode + ", shortcutId is null! " + backupItemInfo)
                return null
            }
            return Triple(pkgName, shortcutId, ShortcutKey.fromIntent(intent,
                    UserHandle(backupItemInfo.userId)))
        } catch (e: Throwable) {
            LogUtils.e(TAG, "getShortcutDetail " + launcherMode + ", e: " + e)
        }
        return null
    }

    /**
     * Unlike getShortcutDetail, this does not require a package or a shortcut_id extra. Only an
     * empty or unparsable intent gives null.
     */
    @JvmStatic
    fun getShortcutKey(backupItemInfo: BackupRestoreContract.BackupItemInfo): ShortcutKey? {
        try {
            if (TextUtils.isEmpty(backupItemInfo.intent)) {
                OplusFileLog.d(TAG, "getShortcutKey, intentStr is null! " + backupItemInfo)
                return null
            }
            val intent = Intent.parseUri(backupItemInfo.intent, 0)
            if (intent == null) {
                OplusFileLog.d(TAG, "getShortcutKey, intent is null! " + backupItemInfo)
                return null
            }
            return ShortcutKey.fromIntent(intent, UserHandle(backupItemInfo.userId))
        } catch (e: Throwable) {
            LogUtils.e(TAG, "getShortcutKey, e: " + e)
        }
        return null
    }

    /**
     * The last matching key wins. With keys for packages A, B and A, a query for A returns the
     * second A key. It returns null when nothing matches.
     */
    @JvmStatic
    private fun queryShortcutKeyByPackageName(shortcutKeys: List<ShortcutKey>, packageName: String): ShortcutKey? {
        var shortcutKey: ShortcutKey? = null
        for (sKey in shortcutKeys) {
            if (TextUtils.equals(sKey.packageName, packageName)) {
                LogUtils.d(TAG, "find the package name for which you need to create a shortcut -- packageName = " + packageName)
                shortcutKey = sKey
            }
        }
        return shortcutKey
    }

    /**
     * Tries to restore one backed-up shortcut. A null context or item, or an intent that
     * getShortcutDetail rejects, ends the call with only a log line. Any exception is caught and
     * logged.
     */
    @JvmStatic
    fun rePinShortcutsForRestore(
        context: Context?,
        launcherMode: LauncherMode,
        backupItemInfo: BackupRestoreContract.BackupItemInfo?,
        sysPinnedShortcutMap: Map<ShortcutKey, ShortcutInfo>,
        sm: ShortcutManager?
    ) {
        try {
            if (context == null || backupItemInfo == null) {
                OplusFileLog.d(TAG, "rePinShortcutsForRestore " + launcherMode +
                        ", context or backupItemInfo is null! " + backupItemInfo)
                return
            }
            val shortcutDetail = getShortcutDetail(launcherMode, backupItemInfo)
            if (shortcutDetail == null) {
                OplusFileLog.d(TAG, "rePinShortcutsForRestore " + launcherMode +
                        ", shortcutDetail is null! " + backupItemInfo)
                return
            }
            val shortcutKey = shortcutDetail.third
            val shortcutId = shortcutDetail.second
            val pkgName = shortcutDetail.first
            val userId = backupItemInfo.userId
            val dynamicState = backupItemInfo.dynamicShortcutSupportState
            val shortcutInfo = backupItemInfo.shortcutInfo
            val shortcutIcon = backupItemInfo.shortcutIcon

            // A key the system already pins needs no work, and the item stays in the recorded
            // list.
            if (sysPinnedShortcutMap.containsKey(shortcutKey)) {
                return
            }
            // A successful direct pin returns here, so the item is not removed from the recorded
            // list.
            val isPinnedShortcutInfo = ShortcutUtils.pinShortcut(
                    context, shortcutKey, shortcutId, pkgName, UserHandle(userId))
            if (isPinnedShortcutInfo) {
                return
            }
            // The fallback request needs a ShortcutManager that supports pin requests.
            if (sm == null || !sm.isRequestPinShortcutSupported) {
                OplusFileLog.d(TAG, "rePinShortcutsForRestore " + launcherMode +
                        ", sm is null or isRequestPinShortcutSupported false! $" + shortcutKey)
                return
            }
            val setResultInfo = ShortcutUtils.requestPinShortcut(context, shortcutKey, dynamicState,
                    shortcutInfo, shortcutIcon, mShortcutPkgContextMap, sm)
            // This is the only place an item leaves the recorded list: when the second component
            // of the request result is true, it is removed from its mode's list.
            if (setResultInfo.component2()) {
                val modeShortcutInfosMap = mModeShortcutInfosMap
                if (modeShortcutInfosMap != null) {
                    val backupList = modeShortcutInfosMap[launcherMode]
                    if (backupList != null) {
                        backupList.remove(backupItemInfo)
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "rePinShortcutsForRestore " + launcherMode + ", e:" + e
                    + " " + backupItemInfo)
        }
    }

    /**
     * Replaces the previous contents instead of appending.
     */
    @JvmStatic
    fun recordBROldPhoneDataList(oldPhoneDataModelList: List<BackupDataModel>) {
        mBROldPhoneDataList.clear()
        mBROldPhoneDataList.addAll(oldPhoneDataModelList)
    }

    /**
     * Appends the item to its mode's list, creating the map and the list on first use. The same
     * item can be added more than once.
     */
    @JvmStatic
    fun recordRestoreShortcuts(
        launcherMode: LauncherMode,
        shortcutInfo: BackupRestoreContract.BackupItemInfo
    ) {
        if (mModeShortcutInfosMap == null) {
            mModeShortcutInfosMap = ConcurrentHashMap()
        }
        val modeShortcutInfosMap = mModeShortcutInfosMap
        if (modeShortcutInfosMap != null) {
            if (modeShortcutInfosMap[launcherMode] == null) {
                modeShortcutInfosMap[launcherMode] = ArrayList()
            }
            val backupList = modeShortcutInfosMap[launcherMode]
            if (backupList != null) {
                backupList.add(shortcutInfo)
            }
        }
        // Ensures requestPinShortcut gets a non-null context map once any shortcut has been
        // recorded.
        if (mShortcutPkgContextMap == null) {
            mShortcutPkgContextMap = ConcurrentHashMap()
        }
    }

    /**
     * Uses only the stored old-phone entries whose mode equals the current launcher mode. For each
     * hidden-icon package found in that old layout, it looks up a key among the
     * manufacturer-settings static shortcuts. If the model does not already hold that key, it asks
     * PendingStaticShortcutsManager to create it.
     */
    @JvmStatic
    fun tryPinRestoreShortcutInNewPhone(context: Context) {
        val launcherMode = LauncherModeManager.getInstance().curLauncherMode
        val shortcutKeys = StaticShortcutAddManager.loadShortcutForAction(
                context, StaticShortcutAddManager.MANUFACTURER_SETTINGS,
                StaticShortcutAddManager.SHORTCUT_DEFAULT_CATEGORY)
        for (oldPhoneBackData in mBROldPhoneDataList) {
            if (oldPhoneBackData.mode == launcherMode) {
                LogUtils.d(TAG, "tryPinRestoreShortcutInNewPhone: find the data for the current schema")
                for (packageName in PackageUtils.mHideIconList) {
                    if (checkOldPhoneDataWhetherHasApp(oldPhoneBackData, packageName)) {
                        // Null when no loaded static shortcut belongs to this package.
                        val shortcutKey = queryShortcutKeyByPackageName(shortcutKeys, packageName)
                        val isExistShortcut = LauncherAppState.INSTANCE
                                .noCreate.model.isShortcutExistFromItemsIdMap(shortcutKey)
                        val launcher = LauncherAppState.INSTANCE.noCreate?.model?.launcher
                        LogUtils.d(TAG, "tryPinRestoreShortcutInNewPhone: Is there already shortcutKey = " + isExistShortcut)
                        if (!isExistShortcut) {
                            PendingStaticShortcutsManager.getInstance().createShortcutQuery(
                                    launcher, shortcutKey, true)
                        }
                    } else {
                        LogUtils.d(TAG, "tryPinRestoreShortcutInNewPhone: " + packageName + " not found, no need to add shortcut")
                    }
                }
            }
        }
        // Clearing makes this a one-time pass until recordBROldPhoneDataList is called again.
        mBROldPhoneDataList.clear()
    }

    /**
     * Re-pins every recorded shortcut, mode by mode, against the given map of system-pinned
     * shortcuts.
     */
    @JvmStatic
    fun tryRePinRestoreShortcuts(
        source: String,
        context: Context,
        sendToUser: UserHandle,
        sysPinnedShortcutMap: Map<ShortcutKey, ShortcutInfo>
    ) {
        val sm = context.getSystemService(ShortcutManager::class.java)
        val launcherModes = mModeShortcutInfosMap?.keys
        if (launcherModes != null) {
            for (launcherMode in launcherModes) {
                // Iterates over a copy because rePinShortcutsForRestore removes items from the
                // live list during the loop.
                val rePinShortcutList = ArrayList<BackupRestoreContract.BackupItemInfo>()
                val backupList = mModeShortcutInfosMap?.get(launcherMode)
                if (backupList != null) {
                    rePinShortcutList.addAll(backupList)
                }
                // Called once per mode, before that mode's items are checked against
                // sysPinnedShortcutMap.
                ShortcutUtils.requestPinnedShortcuts(source, context, sendToUser, sysPinnedShortcutMap)
                OplusFileLog.d(TAG,
                        "tryRePinRestoreShortcuts " + launcherMode + " rePinShortcut.size:" + rePinShortcutList.size
                                + ", sysPinnedShortcutSize:" + sysPinnedShortcutMap.size)
                for (shortcutInfo in rePinShortcutList) {
                    rePinShortcutsForRestore(context, launcherMode, shortcutInfo, sysPinnedShortcutMap, sm)
                }
            }
        }
        // While RestoreStateHelper reports that shortcuts are still loading from restore, the
        // recorded state is kept so a later call can try again. Otherwise it is cleared.
        if (!RestoreStateHelper.isLoadShortcutFromRestore()) {
            clearRestoreShortcuts()
        }
    }

}
