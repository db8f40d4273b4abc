/*
 * Restores and re-pins app shortcuts after a launcher backup restore, and places shortcut pin
 * requests onto the desktop or the hotseat. Restore items are first recorded per launcher mode
 * through recordRestoreShortcuts. tryRePinRestoreShortcuts then walks each mode's list and hands
 * every item to rePinShortcutsForRestore, which skips keys the system already has pinned, tries a
 * direct pin, and otherwise falls back to a pin request through ShortcutManager. Ids collected
 * while parsing XML are held per package until rePinShortcutForXmlParse pins and drops them, and
 * the old phone's layouts recorded by recordBROldPhoneDataList are consumed by
 * tryPinRestoreShortcutInNewPhone. All state lives in this singleton's collections and is shared
 * by every caller, and hotseat placement moves from MODEL_EXECUTOR to the main executor so that
 * the database and model work comes before the view changes.
 */
package com.android.launcher.backup.backrestore.restore

import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.os.Process
import android.os.UserHandle
import android.text.TextUtils
import android.util.ArraySet
import android.util.Pair
import android.view.View
import com.android.common.util.PackageUtils
import com.android.launcher.Launcher
import com.android.launcher.backup.mode.BackupDataModel
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo
import com.android.launcher.backup.util.BackupRestoreUtils
import com.android.launcher.backup.util.RestoreStateHelper
import com.android.launcher.backup.util.ShortcutIconParseUtils
import com.android.launcher.backup.util.ShortcutUtils
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings.Favorites
import com.android.launcher3.dragndrop.PinShortcutRequestActivityInfo
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.HotseatSpringCenterLayoutViewModel
import com.android.launcher3.hotseat.subscribe.SubscribeSwitchHelper
import com.android.launcher3.model.ItemInstallQueue
import com.android.launcher3.model.PendingStaticShortcutsManager
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.shortcuts.ShortcutKey
import com.android.launcher3.util.PackageManagerHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object ShortcutRestoreHelper {

    private const val TAG = "ShortcutRestoreHelper"

    /**
     * Restore items keyed by launcher mode. It stays null until the first recordRestoreShortcuts
     * call creates it and is set back to null by clearRestoreShortcuts, so every reader goes
     * through ?. and treats null as nothing left to re-pin.
     */
    @JvmStatic
    private var mModeShortcutInfosMap: ConcurrentHashMap<LauncherMode, MutableList<BackupItemInfo>>? =
        null

    /**
     * Package-to-Context map passed into ShortcutUtils.requestPinShortcut. It is created alongside
     * the mode map in recordRestoreShortcuts and dropped in clearRestoreShortcuts, so a pin
     * request made before recording or after clearing passes null here.
     */
    private var mShortcutPkgContextMap: ConcurrentHashMap<String, Context>? = null

    /**
     * Backup layouts of the old phone. The list is replaced as a whole by recordBROldPhoneDataList
     * and emptied at the end of tryPinRestoreShortcutInNewPhone; being copy-on-write, an iteration
     * works on a snapshot and is not disturbed by a concurrent re-record.
     */
    @JvmStatic
    private var mBROldPhoneDataList = CopyOnWriteArrayList<BackupDataModel>()

    /**
     * Shortcut ids waiting to be pinned again, grouped per package. It is filled while parsing XML
     * and drained by rePinShortcutForXmlParse, and the ArraySet keeps a repeated id for the same
     * package only once.
     */
    @JvmStatic
    private var mRePinLater = ConcurrentHashMap<String, ArraySet<String>>()

    /**
     * Writes the item into the hotseat container first and then queues a check on MODEL_EXECUTOR,
     * and only from that check posts the view work to the main thread. Whether the item is found
     * in the model or the check throws, the UI step still runs, so the check itself only produces
     * log output.
     */
    private fun addHotseatItemToDatabaseAndUI(
        launcher: Launcher,
        workspaceItemInfo: WorkspaceItemInfo,
        targetCellX: Int,
        targetScreenId: Int
    ) {
        // cellY is always 0 for hotseat items placed by this helper, and the screen and cellX come
        // from calculateHotseatTargetPosition by way of rePinShortcutsToHotSeat.
        launcher.model.getWriter(false, false, null).addItemToDatabase(
            workspaceItemInfo,
            Favorites.CONTAINER_HOTSEAT,
            targetScreenId,
            targetCellX,
            0
        )

        OplusExecutors.MODEL_EXECUTOR.post {
            try {
                // itemsIdMap is read while holding the mBgDataModel lock, the same lock the UI
                // step takes later when it reads workspaceItems and rectifies cellX.
                val isItemInModel = synchronized(launcher.model.mBgDataModel) {
                    launcher.model.mBgDataModel.itemsIdMap.containsKey(workspaceItemInfo.id)
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "addHotseatItemToDatabaseAndUI: database write task completed, isItemInModel=$isItemInModel, itemId=${workspaceItemInfo.id}"
                    )
                }
                // A missing item is only logged. The view is still added below, so the hotseat can
                // show an icon that the model does not hold yet.
                if (!isItemInModel) {
                    LogUtils.w(
                        TAG,
                        "addHotseatItemToDatabaseAndUI: item not found in mBgDataModel after database write, itemId=${workspaceItemInfo.id}"
                    )
                }
                // View creation and the hotseat layout changes happen on the main thread, so the
                // UI step is posted there instead of running on the model thread.
                Executors.MAIN_EXECUTOR.post {
                    addHotseatItemToUI(launcher, workspaceItemInfo, targetCellX)
                }
            } catch (t: Throwable) {
                LogUtils.e(
                    TAG,
                    "addHotseatItemToDatabaseAndUI: exception in verification task",
                    t
                )
                // The UI is still updated when the verification fails
                Executors.MAIN_EXECUTOR.post {
                    addHotseatItemToUI(launcher, workspaceItemInfo, targetCellX)
                }
            }
        }
    }

    /**
     * Builds the icon view, places it in the hotseat, shifts the cellX state of the views that
     * were already there, then sends every model callback the current list of hotseat items and
     * rectifies the stored cellX values. If no view can be created it returns before touching the
     * hotseat, leaving only the database row written earlier.
     */
    private fun addHotseatItemToUI(
        launcher: Launcher,
        workspaceItemInfo: WorkspaceItemInfo,
        targetCellX: Int
    ) {
        val shortcutView = launcher.createShortcut(
            launcher.hotseat,
            workspaceItemInfo
        )
        if (shortcutView == null) {
            LogUtils.e(TAG, "addHotseatItemToUI: Failed to create shortcut view")
            return
        }

        val subscribeSwitchHelper = SubscribeSwitchHelper
        // The existing views are captured before addInScreen, so the cellX update below works on
        // the list from before the insert.
        val beforeList = subscribeSwitchHelper.getOriginalViews(launcher)
        val newList = ArrayList<View>(beforeList.size + 1)
        newList.addAll(beforeList)
        newList.add(shortcutView)

        // The hotseat count update runs before the view is placed, and the cellX shift runs after
        // it, with the pre-insert list, the insert position targetCellX and a count of 1.
        launcher.hotseat?.updateCountXForItemAdded()
        launcher.workspace?.addInScreen(shortcutView, workspaceItemInfo)

        subscribeSwitchHelper.updateCellXStateAfterInsert(
            launcher,
            beforeList,
            targetCellX,
            1
        )
        launcher.hotseat?.onDokcerItemChang(workspaceItemInfo)

        // Every workspace item whose container is the hotseat is gathered into a new list while
        // holding the model lock. Later changes to workspaceItems do not change the list handed to
        // the callbacks.
        val hotseatItems = mutableListOf<ItemInfo>()
        synchronized(launcher.model.mBgDataModel) {
            for (item in launcher.model.mBgDataModel.workspaceItems) {
                if (item.container == Favorites.CONTAINER_HOTSEAT) {
                    hotseatItems.add(item)
                }
            }
        }

        // Every registered callback gets the same list as the modified items of CONTAINER_HOTSEAT,
        // including the item that was just added if the model already holds it.
        for (callbacks in launcher.model.callbacks) {
            callbacks.bindItemsModified(Favorites.CONTAINER_HOTSEAT, hotseatItems)
        }

        // Runs after the bind and under the same lock as the list above, adjusting the cellX
        // values stored in the model after the insert.
        synchronized(launcher.model.mBgDataModel) {
            HotseatItemUtils.rectifyItemCellXIfNecessary(launcher.model.mBgDataModel)
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "addHotseatItemToUI: All UI steps completed successfully")
        }
    }

    /**
     * Stores shortcutId in the set for pkg and creates that set the first time the package is
     * seen. A repeated id for a package leaves one entry, and the set stays until
     * rePinShortcutForXmlParse pins it and clears the map.
     */
    @JvmStatic
    fun addRepinShortcutLaterWhenParseXml(
        pkg: String,
        shortcutId: String,
        context: Context
    ) {
        val shortcutIdSet = mRePinLater.getOrDefault(pkg, ArraySet())
        shortcutIdSet.add(shortcutId)
        mRePinLater[pkg] = shortcutIdSet
    }

    /**
     * Returns (cellX, screenId) for the new hotseat icon. When there are normal items it uses the
     * position of the first item in that list; otherwise it uses one past the subscribed-item
     * count for both values. For example, with 2 subscribed items and no normal items the result
     * is (3, 3).
     */
    private fun calculateHotseatTargetPosition(launcher: Launcher): Pair<Int, Int> {
        val validSortList = with(HotseatSpringCenterLayoutViewModel) {
            launcher.hotseat.mViewModel.getCopedCurrentBgHotseatIcon().getNormalItems()
        }
        return if (validSortList.isEmpty()) {
            val index = launcher.hotseat.getUISubscribeCount() + 1
            Pair(index, index)
        } else {
            Pair(validSortList[0].cellX, validSortList[0].screenId)
        }
    }

    /**
     * Returns true if any item in entry 1 of the old layoutMap has the given package name. The
     * loop goes on after the first match. A missing entry throws at the !! operator, and an item
     * that is not a BackupItemInfo fails the cast.
     */
    @JvmStatic
    private fun checkOldPhoneDataWhetherHasApp(
        oldPhoneDataList: BackupDataModel,
        packageName: String
    ): Boolean {
        var hasApp = false
        for (worksapceItemInfo in oldPhoneDataList.layoutMap[1]!!) {
            if (TextUtils.equals((worksapceItemInfo as BackupItemInfo).packageName, packageName)) {
                hasApp = true
            }
        }
        return hasApp
    }

    /**
     * Empties both restore maps and sets them to null. Later re-pin calls then see no pending
     * items, and the next recordRestoreShortcuts call starts with new maps.
     */
    @JvmStatic
    fun clearRestoreShortcuts() {
        LogUtils.toFile(TAG, "clearRestoreShortcuts!")
        mModeShortcutInfosMap?.clear()
        mModeShortcutInfosMap = null
        mShortcutPkgContextMap?.clear()
        mShortcutPkgContextMap = null
    }

    /**
     * Parses the stored intent URI and returns (package, shortcut id, key). It logs and returns
     * null when the intent string is empty, the intent has no package, or the shortcut_id extra is
     * missing or empty. Any exception is caught and also gives null. The key is built for the
     * backup item's own userId.
     */
    @JvmStatic
    private fun getShortcutDetail(
        launcherMode: LauncherMode,
        shortcutInfo: BackupItemInfo
    ): Triple<String, String, ShortcutKey>? {
        try {
            if (TextUtils.isEmpty(shortcutInfo.intent)) {
                LogUtils.toFile(
                    TAG,
                    "getShortcutDetail ${launcherMode}, intentStr is null! $shortcutInfo"
                )
                return null
            }
            // A malformed URI makes parseUri throw, which ends in the catch below and returns
            // null.
            val intent = Intent.parseUri(shortcutInfo.intent, 0)
            if (intent == null) {
                LogUtils.toFile(
                    TAG,
                    "getShortcutDetail ${launcherMode}, intent is null! $shortcutInfo"
                )
                return null
            }
            val pkgName = intent.`package`
            if (pkgName.isNullOrEmpty()) {
                LogUtils.toFile(
                    TAG,
                    "getShortcutDetail ${launcherMode}, pkgName is null! $shortcutInfo"
                )
                return null
            }
            val shortcutId = intent.getStringExtra("shortcut_id")
            if (shortcutId.isNullOrEmpty()) {
                LogUtils.toFile(
                    TAG,
                    "getShortcutDetail ${launcherMode}, shortcutId is null! $shortcutInfo"
                )
                return null
            }
            val shortcutKey = ShortcutKey.fromIntent(intent, UserHandle(shortcutInfo.userId))

            return Triple(pkgName, shortcutId, shortcutKey)
        } catch (t: Throwable) {
            LogUtils.e(TAG, "getShortcutDetail ${launcherMode}, e: $t")
            return null
        }
    }

    /**
     * Like getShortcutDetail, but it needs only a non-empty intent string, with no package or
     * shortcut_id checks. It returns the key for the item's userId, or null on empty input or any
     * thrown error.
     */
    @JvmStatic
    fun getShortcutKey(backupItemInfo: BackupItemInfo): ShortcutKey? {
        try {
            if (TextUtils.isEmpty(backupItemInfo.intent)) {
                LogUtils.toFile(TAG, "getShortcutKey, intentStr is null! $backupItemInfo")
                return null
            }
            val intent = Intent.parseUri(backupItemInfo.intent, 0)
            if (intent == null) {
                LogUtils.toFile(TAG, "getShortcutKey, intent is null! $backupItemInfo")
                return null
            }

            return ShortcutKey.fromIntent(intent, UserHandle(backupItemInfo.userId))
        } catch (t: Throwable) {
            LogUtils.e(TAG, "getShortcutKey, e: $t")
        }

        return null
    }

    /**
     * Pins the ids for packageName under the calling process's user, not the user of any backup
     * item. It returns without doing anything when LauncherApps is unavailable, and it only logs
     * when pinning throws. With the platform API, the list replaces the set this launcher has
     * pinned for that package; it does not add to it.
     */
    @JvmStatic
    private fun pinShortcuts(packageName: String, shortcutIds: List<String>, context: Context) {
        val launcherApps = context.getSystemService(LauncherApps::class.java) ?: return
        try {
            launcherApps.pinShortcuts(packageName, shortcutIds, Process.myUserHandle())
        } catch (t: Throwable) {
            LogUtils.e(
                TAG,
                "can not pin shortcut service for: pkg=$packageName, shortcutId=$shortcutIds"
            )
        }
    }

    /**
     * Returns the last key in the list whose package matches, or null if none match. The loop does
     * not stop at a match, so a later match overwrites an earlier one.
     */
    @JvmStatic
    private fun queryShortcutKeyByPackageName(
        shortcutKeyList: List<ShortcutKey>,
        packageName: String
    ): ShortcutKey? {
        var shortcutKey: ShortcutKey? = null
        for (tempShortcutKey in shortcutKeyList) {
            if (TextUtils.equals(tempShortcutKey.packageName, packageName)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "find the package name for which you need to create a shortcut -- packageName = $packageName"
                    )
                }
                shortcutKey = tempShortcutKey
            }
        }
        return shortcutKey
    }

    /**
     * Makes one pin call per package with all of its collected ids, then clears the whole map. A
     * second call with nothing added in between does nothing.
     */
    @JvmStatic
    fun rePinShortcutForXmlParse(context: Context) {
        if (!mRePinLater.isEmpty()) {
            for (entry in mRePinLater) {
                LogUtils.d(TAG, "pin shortcut again for $entry")
                pinShortcuts(entry.key, entry.value.toList(), context)
            }
            mRePinLater.clear()
        }
    }

    /**
     * Re-pins one restored item. It returns early if the system already has the item's key pinned.
     * Otherwise it tries ShortcutUtils.pinShortcut for the item's own user, and only if that fails
     * does it fall back to requestPinShortcut with the saved support state, ShortcutInfo and icon
     * bytes. Every failure path logs and returns without throwing.
     */
    @JvmStatic
    fun rePinShortcutsForRestore(
        context: Context?,
        mode: LauncherMode,
        backupItemInfo: BackupItemInfo?,
        sysPinnedShortcutMap: Map<ShortcutKey, ShortcutInfo>,
        sm: ShortcutManager?
    ) {
        try {
            if (context == null || backupItemInfo == null) {
                LogUtils.toFile(
                    TAG,
                    "rePinShortcutsForRestore ${mode}, context or backupItemInfo is null! $backupItemInfo"
                )
                return
            }

            val shortcutDetail = getShortcutDetail(mode, backupItemInfo)
            if (shortcutDetail == null) {
                LogUtils.toFile(
                    TAG,
                    "rePinShortcutsForRestore ${mode}, shortcutDetail is null! $backupItemInfo"
                )
                return
            }
            val shortcutKey = shortcutDetail.third
            val shortcutId = shortcutDetail.second
            val pkgName = shortcutDetail.first

            val userId = backupItemInfo.userId
            val dynamicShortcutSupportState = backupItemInfo.dynamicShortcutSupportState
            val shortcutInfo = backupItemInfo.shortcutInfo
            val shortcutIcon = backupItemInfo.shortcutIcon

            // Already pinned: nothing to do. The item stays in its mode list, and a successful
            // direct pin below leaves it there too. Only a successful fallback request removes it.
            if (sysPinnedShortcutMap.containsKey(shortcutKey)) {
                return
            }

            val pinShortcutSuccess = ShortcutUtils.pinShortcut(
                context, shortcutKey, shortcutId, pkgName, UserHandle(userId)
            )

            if (!pinShortcutSuccess) {
                // Without a ShortcutManager that accepts pin requests there is no fallback, so the
                // item stays recorded for a later pass.
                if (sm == null || sm.isRequestPinShortcutSupported == false) {
                    LogUtils.toFile(
                        TAG,
                        "rePinShortcutsForRestore ${mode}, sm is null or isRequestPinShortcutSupported false! \$$shortcutKey"
                    )
                    return
                }

                val requestPinShortcutRet = ShortcutUtils.requestPinShortcut(
                    context, shortcutKey, dynamicShortcutSupportState, shortcutInfo,
                    shortcutIcon, mShortcutPkgContextMap, sm
                )
                if (requestPinShortcutRet.second) {
                    // Removing the item while tryRePinRestoreShortcuts is looping is allowed
                    // because that loop walks a copy of the mode list.
                    mModeShortcutInfosMap?.get(mode)?.remove(backupItemInfo)
                }
            }
        } catch (t: Throwable) {
            LogUtils.e("ShortcutRestoreHelper", "rePinShortcutsForRestore ${mode}, e:$t $backupItemInfo")
        }
    }

    /**
     * Requests a pin for one live ShortcutInfo unless its key is already among the pinned
     * shortcuts of all users. Icon bytes are read from the shortcut's icon when it has one, and
     * the request's result is only logged. Any thrown error is caught and logged, including a null
     * ShortcutManager failing at !!.
     */
    @JvmStatic
    fun rePinShortcutsFormFileApp(
        context: Context?,
        packageName: String,
        mode: LauncherMode,
        shortcutInfo: ShortcutInfo
    ) {
        try {
            if (context == null) {
                LogUtils.toFile(TAG, "rePinShortcutsFormFileApp $mode, context is null! $shortcutInfo")
                return
            }
            val shortcutManager = context.getSystemService(ShortcutManager::class.java)
            val intent = ShortcutKey.makeIntent(shortcutInfo)
            // The key is built from makeIntent and the shortcut's own user handle, the same way as
            // in rePinShortcutsForOtherApp.
            val shortcutKey = ShortcutKey.fromIntent(intent, shortcutInfo.userHandle)
            val shortcutsMap = ShortcutUtils.initAllUserPinnedShortcuts(TAG, context)
            if (shortcutsMap.containsKey(shortcutKey)) {
                LogUtils.e(TAG, "Shortcut already pinned, skip")
                return
            }
            val icon = shortcutInfo.icon
            val shortcutIcon = if (icon != null) ShortcutIconParseUtils.getShortcutIconBytes(context, packageName, icon) else null
            val createResult = ShortcutUtils.requestPinShortcut(
                context, shortcutKey, 1, shortcutInfo, shortcutIcon, mShortcutPkgContextMap, shortcutManager!!
            )
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "createResult:${createResult.first}")
            }
        } catch (t: Throwable) {
            LogUtils.e(TAG, "rePinShortcutsFormFileApp $mode, e:${t.message} $shortcutInfo")
        }
    }

    /**
     * Turns a pin request into a desktop WorkspaceItemInfo. This needs the launcher and info to be
     * present, the package to be installed for the launcher's user, and makeIntent to return an
     * intent. The model insert and bind are queued on MODEL_EXECUTOR, so true only means the work
     * was queued, not that the item was added.
     */
    @JvmStatic
    fun rePinShortcutsToDesktop(launcher: Launcher?, packageName: String,
                                request: LauncherApps.PinItemRequest, shortcutInfo: ShortcutInfo?): Boolean {
        if (launcher == null || shortcutInfo == null) {
            LogUtils.e(TAG, "rePinShortcutsToDesktop launcher or shortcutInfo is null")
            return false
        }
        val packageManagerHelper = PackageManagerHelper(launcher)
        val userHandle = UserHandle(launcher.userId)
        val isInstalled = packageManagerHelper.isAppInstalled(shortcutInfo.getPackage(), userHandle)
        if (!isInstalled) {
            LogUtils.e(TAG, "rePinShortcutsToDesktop app is not installed: ${shortcutInfo.getPackage()}")
            return false
        }
        val shortcutIntent = ShortcutKey.makeIntent(shortcutInfo)
        if (shortcutIntent == null) {
            LogUtils.e(TAG,
                "rePinShortcutsToDesktop ShortcutKey.makeIntent returned null, shortcutInfo.getActivity()=${shortcutInfo.getActivity()}")
            return false
        }
        val pinRequest = PinShortcutRequestActivityInfo(request, launcher, null, true)
        val workspaceItemInfo = pinRequest.createWorkspaceItemInfo()
        // Only the container is set here. Screen and cell are not set before the item and its
        // ShortcutInfo are passed to addAndBindAddedWorkspaceItems.
        workspaceItemInfo.container = Favorites.CONTAINER_DESKTOP
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "rePinShortcutsToDesktop workspaceItemInfo:$workspaceItemInfo")
        }
        OplusExecutors.MODEL_EXECUTOR.execute {
            val result = ArrayList<Pair<ItemInfo, ShortcutInfo>>()
            result.add(Pair.create(workspaceItemInfo as ItemInfo, shortcutInfo))
            launcher.model.addAndBindAddedWorkspaceItems(result)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "rePinShortcutsToDesktop added to database and model successfully")
            }
        }
        return true
    }

    /**
     * Runs the same checks as rePinShortcutsToDesktop plus a null check on the created item. Then,
     * on MODEL_EXECUTOR, it computes the target slot from the current hotseat, sets container,
     * cellX, cellY 0 and screenId on the item, and passes it to addHotseatItemToDatabaseAndUI.
     * True only means the task was queued; failures inside it are logged.
     */
    @JvmStatic
    fun rePinShortcutsToHotSeat(launcher: Launcher?, packageName: String,
                                request: LauncherApps.PinItemRequest, shortcutInfo: ShortcutInfo?): Boolean {
        if (launcher == null || shortcutInfo == null) {
            LogUtils.e(TAG, "rePinShortcutsToHotSeat: launcher or shortcutInfo is null")
            return false
        }
        val packageManagerHelper = PackageManagerHelper(launcher)
        val userHandle = UserHandle(launcher.userId)
        val isInstalled = packageManagerHelper.isAppInstalled(shortcutInfo.getPackage(), userHandle)
        if (!isInstalled) {
            LogUtils.e(TAG, "rePinShortcutsToHotSeat: app is not installed: ${shortcutInfo.getPackage()}")
            return false
        }
        val shortcutIntent = ShortcutKey.makeIntent(shortcutInfo)
        if (shortcutIntent == null) {
            LogUtils.e(TAG,
                "rePinShortcutsToHotSeat: ShortcutKey.makeIntent returned null, shortcutInfo.getActivity()=${shortcutInfo.getActivity()}")
            return false
        }
        val pinRequest = PinShortcutRequestActivityInfo(request, launcher, null, true)
        val workspaceItemInfo = pinRequest.createWorkspaceItemInfo()
        if (workspaceItemInfo == null) {
            LogUtils.e(TAG, "rePinShortcutsToHotSeat: createWorkspaceItemInfo returned null")
            return false
        }
        OplusExecutors.MODEL_EXECUTOR.post {
            try {
                // The position is computed inside the model task, so it reflects the hotseat as it
                // is when the task runs, not when the request arrived.
                val targetPosition = calculateHotseatTargetPosition(launcher)
                val targetCellX = targetPosition.first
                val targetScreenId = targetPosition.second

                workspaceItemInfo.container = Favorites.CONTAINER_HOTSEAT
                workspaceItemInfo.setCellXY(targetCellX, 0)
                workspaceItemInfo.screenId = targetScreenId

                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "rePinShortcutsToHotSeat workspaceItemInfo:$workspaceItemInfo, targetCellX:$targetCellX, targetScreenId:$targetScreenId"
                    )
                }

                addHotseatItemToDatabaseAndUI(launcher, workspaceItemInfo, targetCellX, targetScreenId)
            } catch (t: Throwable) {
                LogUtils.e(TAG, "rePinShortcutsToHotSeat: exception in MODEL_EXECUTOR task", t)
            }
        }
        return true
    }

    /**
     * Replaces the recorded old-phone layouts with the given list instead of adding to them. An
     * empty list leaves tryPinRestoreShortcutInNewPhone with nothing to do.
     */
    @JvmStatic
    fun recordBROldPhoneDataList(oldPhoneDataList: List<BackupDataModel>) {
        mBROldPhoneDataList.clear()
        mBROldPhoneDataList.addAll(oldPhoneDataList)
    }

    /**
     * Creates the mode map and the list for this mode on first use, then appends the item.
     * Recording the same item twice stores it twice. The package-context map is created here too,
     * so it exists whenever items have been recorded.
     */
    @JvmStatic
    fun recordRestoreShortcuts(mode: LauncherMode, shortcutInfo: BackupItemInfo) {
        if (mModeShortcutInfosMap == null) {
            mModeShortcutInfosMap = ConcurrentHashMap()
        }
        mModeShortcutInfosMap?.let { map ->
            if (map[mode] == null) {
                map[mode] = ArrayList()
            }
            map[mode]?.add(shortcutInfo)
        }

        if (mShortcutPkgContextMap == null) {
            mShortcutPkgContextMap = ConcurrentHashMap()
        }
    }

    /**
     * Uses the old-phone layout of the current launcher mode. For each package in
     * PackageUtils.mHideIconList that the old layout held, it looks up a matching key among the
     * shortcuts loaded from StaticShortcutAddManager and asks PendingStaticShortcutsManager to
     * create the shortcut if it does not already exist. The recorded list is cleared at the end in
     * all cases, so a second call without a new recording does nothing.
     */
    @JvmStatic
    fun tryPinRestoreShortcutInNewPhone(context: Context) {
        val launcherMode = LauncherModeManager.getInstance().getCurLauncherMode()
        val pinedShortcutKey = StaticShortcutAddManager.loadShortcutForAction(
            context,
            StaticShortcutAddManager.MANUFACTURER_SETTINGS,
            StaticShortcutAddManager.SHORTCUT_DEFAULT_CATEGORY
        )
        for (oldPhoneBackupDataModel in mBROldPhoneDataList) {
            if (oldPhoneBackupDataModel.mode == launcherMode) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "tryPinRestoreShortcutInNewPhone: find the data for the current schema")
                }
                for (needPinedPkgName in PackageUtils.mHideIconList) {
                    if (checkOldPhoneDataWhetherHasApp(oldPhoneBackupDataModel, needPinedPkgName)) {
                        val shortcutKey = queryShortcutKeyByPackageName(pinedShortcutKey, needPinedPkgName)
                        val model = LauncherAppState.INSTANCE.noCreate?.getModel()
                        // Keys with either of the two listed ids are checked by a separate
                        // BackupRestoreUtils call. Every other key, including a null one, goes to
                        // the model's itemsIdMap lookup.
                        var isExist: Boolean? = null
                        if (shortcutKey != null &&
                            (shortcutKey.id == "SHORTCUT_ID_BREENO" || shortcutKey.id == "PIN_SHORTCUT_ID_BREENO")
                        ) {
                            isExist = BackupRestoreUtils.hasBreenoShortcut()
                        } else {
                            isExist = model?.isShortcutExistFromItemsIdMap(shortcutKey)
                        }
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "tryPinRestoreShortcutInNewPhone: shortcutKey:$shortcutKey is already exist:$isExist")
                        }
                        // isExist stays null when no LauncherAppState exists yet, and then nothing
                        // is created. Only an explicit false starts creation of the shortcut.
                        if (isExist != null && !isExist) {
                            PendingStaticShortcutsManager.getInstance()
                                .createShortcutQuery(
                                    LauncherAppState.INSTANCE.noCreate?.getModel()?.getLauncher(),
                                    shortcutKey,
                                    true
                                )
                        }
                    } else {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "tryPinRestoreShortcutInNewPhone: $needPinedPkgName not found, no need to add shortcut")
                        }
                    }
                }
            }
        }
        mBROldPhoneDataList.clear()
    }

    /**
     * For each recorded mode, copies that mode's list, calls ShortcutUtils.requestPinnedShortcuts
     * with the given map, then re-pins each copied item. The copy lets rePinShortcutsForRestore
     * remove entries without disturbing this loop. Afterwards both maps are cleared, unless
     * RestoreStateHelper.isLoadShortcutFromRestore() is true, in which case the items still
     * pending stay for a later call.
     */
    @JvmStatic
    fun tryRePinRestoreShortcuts(
        source: String,
        context: Context,
        user: UserHandle,
        sysPinnedShortcutMap: Map<ShortcutKey, ShortcutInfo>
    ) {
        val sm = context.getSystemService(ShortcutManager::class.java)
        mModeShortcutInfosMap?.keys?.forEach { mode ->
            val shortcuts = ArrayList<BackupItemInfo>()
            mModeShortcutInfosMap?.get(mode)?.let { shortcuts.addAll(it) }
            // Runs once per mode, before that mode's items, with the same map object each time.
            // The map size in the log below is read after this call.
            ShortcutUtils.requestPinnedShortcuts(
                source,
                context,
                user,
                sysPinnedShortcutMap
            )
            val rePinShortcutSize = shortcuts.size
            val sysPinnedShortcutSize = sysPinnedShortcutMap.size
            LogUtils.toFile(
                TAG,
                "tryRePinRestoreShortcuts ${mode} rePinShortcut.size:$rePinShortcutSize, sysPinnedShortcutSize:$sysPinnedShortcutSize"
            )
            for (shortcut in shortcuts) {
                rePinShortcutsForRestore(context, mode, shortcut, sysPinnedShortcutMap, sm)
            }
        }

        if (!RestoreStateHelper.isLoadShortcutFromRestore()) {
            clearRestoreShortcuts()
        }
    }

    /**
     * Keeps only the shortcuts whose package is installed for the context's user. For each one not
     * already pinned it requests a pin, and on success queues it in ItemInstallQueue. The return
     * value is the outcome of the last shortcut processed, not a combined result: for [request
     * succeeds, already pinned] it returns false. An empty or fully filtered list returns false,
     * as do a null context and any thrown error.
     */
    @JvmStatic
    fun rePinShortcutsForOtherApp(
        context: Context?,
        packageName: String,
        mode: LauncherMode,
        shortcutinfos: List<ShortcutInfo>
    ): Boolean {
        try {
            if (context == null) {
                LogUtils.toFile(TAG, "rePinShortcutsForOtherApp $mode, context is null! $shortcutinfos")
                return false
            }

            val sm = context.getSystemService(ShortcutManager::class.java)
            val sysPinnedShortcutMap =
                ShortcutUtils.initAllUserPinnedShortcuts(TAG, context)

            var pinShortcutsWorkspaceItemInfoList = ArrayList<ShortcutInfo>()

            val packageManagerHelper = PackageManagerHelper(context)
            val userHandle = UserHandle(context.userId)
            shortcutinfos.forEach { shortcut ->
                if (packageManagerHelper.isAppInstalled(shortcut.getPackage(), userHandle)) {
                    pinShortcutsWorkspaceItemInfoList.add(shortcut)
                }
            }

            var result = false
            pinShortcutsWorkspaceItemInfoList.forEach { shortcutInfo ->
                val shortcutIntent = ShortcutKey.makeIntent(shortcutInfo)
                val shortcutKey = ShortcutKey.fromIntent(shortcutIntent,
                    shortcutInfo.userHandle)
                // Icon bytes are fetched with the packageName argument, not the shortcut's own
                // package.
                val icon = shortcutInfo.icon
                val shortcutIcon = if (icon != null) {
                    ShortcutIconParseUtils.getShortcutIconBytes(context, packageName, icon)
                } else null

                // An already pinned shortcut sets result to false and moves on to the next one;
                // return@forEach only leaves this lambda.
                if (sysPinnedShortcutMap.containsKey(shortcutKey)) {
                    LogUtils.d(TAG, "rePinShortcutsForOtherApp $mode, shortcut already pinned! $shortcutKey")
                    result = false
                    return@forEach
                }

                // Without pin-request support, every remaining shortcut is skipped in the same way
                // and result stays false.
                if (sm == null || !sm.isRequestPinShortcutSupported()) {
                    LogUtils.toFile(TAG, "rePinShortcutsForOtherApp $mode, sm is null or isRequestPinShortcutSupported false! \$$shortcutKey")
                    result = false
                    return@forEach
                }

                val requestPinShortcutRet = ShortcutUtils.requestPinShortcut(
                    context, shortcutKey, 1, shortcutInfo,
                    shortcutIcon, mShortcutPkgContextMap, sm
                )
                result = requestPinShortcutRet.second
                if (result) {
                    // Queued only after a successful pin request, so a shortcut whose request
                    // fails is not added through the install queue.
                    ItemInstallQueue.INSTANCE.get(context).queueItem(shortcutInfo)
                }
            }
            return result
        } catch (t: Throwable) {
            LogUtils.e("ShortcutRestoreHelper",
                "rePinShortcutsForOtherApp $mode, e:${t.message} $shortcutinfos")
            return false
        }
    }
}
