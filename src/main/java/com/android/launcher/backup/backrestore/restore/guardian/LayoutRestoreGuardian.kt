/*
 * Checks, after a launcher layout restore, which backed-up items never reached the launcher
 * database or never appeared on screen, and drives another pass to bring them back.
 * recoverLostDbLayout must run first. It stores the backup models, the current mode's grid layout
 * and the safe-mode flag in this object's shared fields, waits, and then runs stage one. Stage one
 * finds items missing from the database and re-runs a full LayoutRestoreHelper restore when any
 * are found. Between the two entry points, updateBackupDataAddedCard and
 * updateBackupDataReplacedClock edit the stored backup models, so a later pass sees the changed
 * layout. recoverLostViewLayout runs stage three, which asks ViewLostCheckHelper to reload apps
 * whose views are lost, and then clears the shared fields and the guarding flag. A separate path
 * puts lost items back at their old cell when that cell is still free, or at the last free cell of
 * a screen, and writes them in one batch.
 */
package com.android.launcher.backup.backrestore.restore.guardian

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.os.UserHandle
import android.util.LongSparseArray
import android.util.Pair
import android.util.SparseArray

import com.android.common.config.FeatureOption
import com.android.common.multiapp.MultiAppManager
import com.android.common.util.LauncherModeUtil
import com.android.common.util.OplusLauncherDbUtils
import com.android.common.util.PackageUtils
import com.android.exceptionmonitor.util.ViewLostCheckHelper
import com.android.exceptionmonitor.util.ViewLostCheckUtils
import com.android.launcher.LaunchComponentAliasVerifier
import com.android.launcher.OplusLauncherAppsCompat
import com.android.launcher.backup.backrestore.backup.LauncherDBParser
import com.android.launcher.backup.backrestore.restore.LauncherDBGenerator
import com.android.launcher.backup.backrestore.restore.LayoutRestoreHelper
import com.android.launcher.backup.mode.BackupDataModel
import com.android.launcher.backup.mode.BackupRestoreContract
import com.android.launcher.backup.mode.BackupRestoreContract.BackupItemInfo
import com.android.launcher.backup.util.BackupRestoreUtils
import com.android.launcher.backup.util.LauncherDBUtils
import com.android.launcher.backup.util.LayoutRestoreUtils
import com.android.launcher.backup.util.ShortcutUtils
import com.android.launcher.db.LayoutDataLoaderCursor
import com.android.launcher.download.DownloadAppsManager
import com.android.launcher.mode.AbsLauncherMode
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.icons.GraphicsUtils
import com.android.launcher3.model.WorkspaceItemProcessor
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.ota.AddCardUtils
import com.android.launcher3.pm.UserCache
import com.android.launcher3.shortcuts.ShortcutKey
import com.android.launcher3.stack.mode.StackInfo
import com.android.launcher3.util.ComponentKey
import com.android.launcher3.util.GridOccupancy
import com.android.launcher3.util.IntArray
import com.android.launcher3.util.LogableGridOccupancy
import com.android.launcher3.util.PackageManagerHelper
import com.android.launcher3.widget.WidgetManagerHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * Launcher restoration guardian.
 */

object LayoutRestoreGuardian {
    const val TAG = "LayoutRestoreGuardian"
    const val LOG_DEBUG = false
    /**
     * Five seconds in milliseconds. recoverLostDbLayout blocks its calling thread with runBlocking
     * for this long before detection starts.
     */
    private const val DELAY_DETACH_TIME = 5 * 1000L

    // Stage two of the restore is not used.
    private const val DO_NOT_USE_STAGE2 = true

    /**
     * Backup models for the current guard run. recoverLostDbLayout replaces it only with a
     * non-empty list, so an empty argument keeps whatever value the field already has.
     * recoverLostViewLayout sets it back to null. While it is null, detectLostItems returns null
     * and both update methods do nothing. The CopyOnWriteArrayList copies only references, so
     * edits made here to a model's layout map also show in the models the caller passed in.
     */
    private var mRestoreDataList: CopyOnWriteArrayList<BackupDataModel?>? = null
    /**
     * Created by stage one only when lost items exist. It holds the restore data handed to it
     * until recoverLostViewLayout drops the reference.
     */
    private var mLauncherRestoreHelper: LayoutRestoreHelper? = null
    /**
     * Layout setting of the current launcher mode, read at the start of recoverLostDbLayout. Its
     * first two entries size every new LogableGridOccupancy and are passed to widget and card row
     * generation. While it is null, no widget, card or stack rows are generated. Screens missing
     * from the occupancy map also get no grid, which sends their items to the fallback list or
     * leaves them unplaced.
     */
    private var mDatabaseModeLayout: kotlin.IntArray? = null
    /**
     * True from the start of recoverLostDbLayout until the end of recoverLostViewLayout. Both
     * methods catch their own errors, so a failure in either does not change when the flag flips.
     * isRestoreGuarding reads it.
     */
    private var mIsRestoreGuarding = false
    /**
     * Set only by testSimulateLoseWhenGuard and never reset in this object. While it is true, both
     * entry points first call the helper's test removal routines with a fixed package list.
     */
    private var SIMULATE_DB_OR_VIEW_LOSE = false
    /**
     * Read from the package manager in recoverLostDbLayout. When it is true, isWidgetShouldShow
     * keeps widgets whose provider is not valid. recoverLostViewLayout resets it to false.
     */
    private var mIsSafeMode = false

    /**
     * Turns each backup item into a ContentProviderOperation on the current mode's no-notify URI
     * and applies all of them in one batch. The map key chooses the generator: 1 for applications,
     * 2 for deep shortcuts (with the pinned-shortcut map and ShortcutManager), 3 for folders, 4
     * for widgets and 5 for cards (both with the layout's first two entries), 6 for URL shortcuts
     * and 7 for stacks. Keys 4, 5 and 7 are dropped while mDatabaseModeLayout is null, and unknown
     * keys add nothing. A generator that throws loses only its own item. A null array throws at
     * the loop, outside any catch.
     */
    private fun addLostDesktopItemsToDb(
            context: Context,
            canPlaceSamePositionItems: SparseArray<BackupRestoreContract.BackupItemInfo>?,
            sm: ShortcutManager
    ) {
        val operations = ArrayList<android.content.ContentProviderOperation>()
        // Pinned shortcuts are loaded once per call, so every deep shortcut item in the loop looks
        // up the same snapshot.
        val pinnedShortcutsMap: Map<ShortcutKey?, ShortcutInfo?> =
            ShortcutUtils.initAllUserPinnedShortcuts("AddCardManager", context)
        val targetMode = LauncherModeManager.getInstance().curLauncherMode
        // Rows target the database of the mode that is current when this runs.
        val noNotifyUri = LauncherDBUtils.getNoNotifyUri(context, targetMode)
        // SparseArray iteration follows ascending item ids, so the operations in the batch are in
        // id order.
        for (index in 0 until canPlaceSamePositionItems!!.size()) {
            val itemId = canPlaceSamePositionItems.keyAt(index)
            val itemInfo = canPlaceSamePositionItems.valueAt(index)
            try {
                // the map key tells the kind of the backup item
                when (itemInfo.mapKey) {
                    1 -> operations.add(
                        LauncherDBGenerator.generateApplicationInfo(
                            context,
                            itemInfo.mapKey,
                            itemInfo,
                            noNotifyUri
                        )
                    )
                    2 -> operations.add(
                        LauncherDBGenerator.generateDeepShortcutInfo(
                            context,
                            itemInfo.mapKey,
                            itemInfo,
                            noNotifyUri,
                            targetMode,
                            pinnedShortcutsMap,
                            sm
                        )
                    )
                    3 -> operations.add(
                        LauncherDBGenerator.generateFolderInfo(
                            itemInfo.mapKey,
                            itemInfo,
                            noNotifyUri,
                            targetMode
                        )
                    )
                    4 -> {
                        // Widget rows need the grid's two dimensions; without a layout the widget
                        // is skipped and no row is written for it.
                        if (mDatabaseModeLayout != null) {
                            operations.add(
                                LauncherDBGenerator.generateWidgetInfo(
                                    context,
                                    itemInfo.mapKey,
                                    itemInfo,
                                    noNotifyUri,
                                    targetMode,
                                    mDatabaseModeLayout!![0],
                                    mDatabaseModeLayout!![1]
                                )
                            )
                        }
                    }
                    5 -> {
                        if (mDatabaseModeLayout != null) {
                            operations.add(
                                LauncherDBGenerator.generateCardInfo(
                                    itemInfo.mapKey,
                                    itemInfo,
                                    noNotifyUri,
                                    mDatabaseModeLayout!![0],
                                    mDatabaseModeLayout!![1],
                                    targetMode
                                )
                            )
                        }
                    }
                    6 -> {
                        operations.add(
                            LauncherDBGenerator.generateUrlShortcutInfo(
                                itemInfo.mapKey,
                                itemInfo, noNotifyUri
                            )
                        )
                    }
                    7 -> {
                        if (mDatabaseModeLayout != null) {
                            operations.add(
                                LauncherDBGenerator.generateStackInfo(
                                    itemInfo.mapKey,
                                    itemInfo,
                                    noNotifyUri
                                )
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "addLostDesktopItemsToDb e: $e")
            }
        }
        // The batch runs on the model executor, and this call waits on it with a timeout argument
        // of 30. The result is only logged, so the caller carries on whatever the batch did.
        val executeResult = OplusExecutors.MODEL_EXECUTOR.executeBlockWait({
            OplusLauncherDbUtils.applyBatch(context, operations)
        }, 30L)
        LogUtils.d(TAG, "addLostDesktopItemsToDb: executeResult: $executeResult")
    }

    /**
     * The items in this array already had their cells marked in the shared occupancy map by
     * queryCanPlaceSamePositionItems, so they are written at their backed-up positions with no
     * further placement.
     */
    private fun addLostDesktopItemsToDbSamePlace(
            context: Context,
            canPlaceSamePositionItems: SparseArray<BackupRestoreContract.BackupItemInfo>,
            sm: ShortcutManager
    ) {
        addLostDesktopItemsToDb(context, canPlaceSamePositionItems, sm)
    }

    /**
     * Re-adds items that are still missing from the database. The screen list and per-screen
     * occupancy are read from the current database. The items are then split into those whose
     * backed-up cell is the cell the vacancy search reports, and the rest. Same-place items are
     * written first. The rest are placed against the same occupancy map, which already has the
     * same-place cells marked, so the fallback search does not hand those cells out again.
     */
    private fun addLostItemsToDb(
            context: Context,
            lostItemList: SparseArray<BackupRestoreContract.BackupItemInfo>
    ) {
        // 1.query db workspaceScreens
        val (workspaceScreens, allDesktopScreenOccupiedMap) =
            LauncherDBUtils.queryDbDesktopItemPositions(context, mDatabaseModeLayout)
        // 2.query can place samePosition items
        val allCanPlaceSamePositionItems =
            queryCanPlaceSamePositionItems(lostItemList, allDesktopScreenOccupiedMap)
        val sm = context.getSystemService(ShortcutManager::class.java)
        // addLostDesktopItemsToDb needs a ShortcutManager for deep shortcuts. When the service is
        // unavailable, every item is skipped, not only the deep shortcuts.
        if (allCanPlaceSamePositionItems.first.size() != 0 && sm != null) {
            // 3.add can place samePosition items
            addLostDesktopItemsToDbSamePlace(
                    context,
                    allCanPlaceSamePositionItems.first,
                    sm
            )
        }
        if (allCanPlaceSamePositionItems.second.size() != 0 && sm != null) {
            // 4.add not place samePosition items
            addLostOtherItemsToDbLastPosition(
                    context,
                    allCanPlaceSamePositionItems.second,
                    workspaceScreens,
                    allDesktopScreenOccupiedMap,
                    sm
            )
        }
    }

    /**
     * Builds a BackupItemInfo from a live ItemInfo, so an item added during a restore can be
     * stored in a backup model. Base fields are set first: id, type, cell, user identifier, rank,
     * screen, container and title. Then the type code together with the runtime class picks one
     * extra update: 0 with WorkspaceItemInfo as an application, 1 or 6 with WorkspaceItemInfo as a
     * shortcut, 3 with FolderInfo, 5 with LauncherAppWidgetInfo, 100 with LauncherCardInfo, 105
     * with StackInfo and 225 with ShortcutContainerInfo. Any other pair, such as type 99, gets
     * base fields only. A failed update is logged, and the partly filled item is still returned.
     */
    private fun generateBackupItemInfo(
            itemInfo: ItemInfo?,
            targetMode: LauncherMode,
            pinnedShortcutsMap: Map<ShortcutKey?, ShortcutInfo?>?
    ): BackupItemInfo {
        // base info
        val currentItem = BackupItemInfo()
        try {
            // The user identifier fills two slots and falls back to 0 when the item has no user. A
            // null itemInfo throws here and is caught, but the type check below then throws
            // outside any catch, so the caller's own catch has to handle it.
            LauncherDBParser.initBaseBackupItemInfo(
                    currentItem,
                    itemInfo!!.id.toLong(),
                    itemInfo.itemType,
                    itemInfo.getCellX(),
                    itemInfo.getCellY(),
                    -1,
                    -1,
                    itemInfo.user?.identifier ?: 0,
                    0,
                    itemInfo.user?.identifier ?: 0,
                    itemInfo.rank
            )
            LauncherDBParser.updateBaseBackupItemInfo(
                    currentItem,
                    itemInfo.screenId,
                    itemInfo.container,
                    itemInfo.title?.toString()
            )
        } catch (e: Throwable) {
            LogUtils.e(TAG, "generateBackupItemInfo e:$e, init: $itemInfo")
        }

        // update dynamic string item info
        if (itemInfo!!.itemType == 0
                && itemInfo is WorkspaceItemInfo
        ) {
            val wii = itemInfo as WorkspaceItemInfo
            // A target component is preferred over the intent's component. The pair is turned into
            // an intent description and parsed back, so the stored package and class are whatever
            // the parser reads from that description. A missing component leaves both null.
            val componentName = wii.targetComponent ?: wii.intent?.component
            val info = BackupRestoreUtils.makeIntentDescription(
                    componentName?.packageName,
                    componentName?.className
            )
            val item = BackupRestoreUtils.parseComponent(info)
            try {
                LauncherDBParser.updateApplicationBackupItemInfo(
                        currentItem,
                        itemInfo.rank,
                        item?.packageName,
                        item?.className,
                        info,
                        targetMode,
                        null
                )
            } catch (e: Throwable) {
                LogUtils.e(TAG, "generateBackupItemInfo e:$e, app: $itemInfo")
            }
        } else if ((itemInfo.itemType == 1
                || itemInfo.itemType == 6)
                && itemInfo is WorkspaceItemInfo
        ) {
            val shortcut = itemInfo as WorkspaceItemInfo
            val cn: ComponentName? = shortcut.targetComponent ?: shortcut.intent?.component
            // Shortcuts use the same description round trip as applications, but only the package
            // and the description string are stored. The icon resource and the flattened bitmap
            // come straight from the live item, and a missing bitmap passes null.
            val description = BackupRestoreUtils.makeIntentDescription(
                    cn?.packageName,
                    cn?.className
            )
            val item = BackupRestoreUtils.parseComponent(description)
            val packageName = item?.packageName
            try {
                // The pinned-shortcut map lets the parser fill shortcut fields from the system's
                // pinned shortcut when one matches.
                LauncherDBParser.updateShortcutBackupItemInfo(
                        currentItem,
                        itemInfo.rank,
                        packageName,
                        description,
                        0,
                        shortcut.iconResource?.packageName,
                        shortcut.iconResource?.resourceName,
                        GraphicsUtils.flattenBitmap(
                                shortcut.bitmap?.icon
                        ),
                        pinnedShortcutsMap,
                        targetMode
                )
            } catch (e: Throwable) {
                LogUtils.e(TAG, "generateBackupItemInfo e:$e, shortcut: $itemInfo")
            }
        } else if (itemInfo.itemType == 3
                && itemInfo is FolderInfo
        ) {
            try {
                LauncherDBParser.updateFolderBackupItemInfo(
                        currentItem,
                        targetMode,
                        itemInfo.getSpanX(),
                        itemInfo.getSpanY(),
                        itemInfo.mRecommendId,
                        itemInfo.options
                )
            } catch (e: Throwable) {
                LogUtils.e(TAG, "generateBackupItemInfo e:$e, folder: $itemInfo")
            }
        } else if (itemInfo.itemType == 5
                && itemInfo is LauncherAppWidgetInfo
        ) {
            try {
                LauncherDBParser.updateWidgetBackupItemInfo(
                        currentItem,
                        itemInfo.getSpanX(),
                        itemInfo.getSpanY(),
                        itemInfo.appWidgetId,
                        itemInfo.providerName?.flattenToString()
                )
            } catch (e: Throwable) {
                LogUtils.e(TAG, "generateBackupItemInfo e:$e, widget: $itemInfo")
            }
        } else if (itemInfo.itemType == 100
                && itemInfo is LauncherCardInfo
        ) {
            try {
                LauncherDBParser.updateCardBackupItemInfo(
                        currentItem,
                        itemInfo.getSpanX(),
                        itemInfo.getSpanY(),
                        itemInfo.mCardType,
                        itemInfo.mServiceId,
                        itemInfo.mCategory,
                        itemInfo.mCardId,
                        itemInfo.mProviderName?.flattenToString(),
                        itemInfo.isEditable,
                        itemInfo.isThemeCard
                )
            } catch (e: Throwable) {
                LogUtils.e(TAG, "generateBackupItemInfo e:$e, card: $itemInfo")
            }
        } else if (itemInfo.itemType == 105
                && itemInfo is StackInfo
        ) {
            try {
                LauncherDBParser.updateStackBackupItemInfo(
                        currentItem,
                        itemInfo.getSpanX(),
                        itemInfo.getSpanY(),
                        itemInfo.getOptions()
                )
            } catch (e: Throwable) {
                LogUtils.e(TAG, "generateBackupItemInfo e:$e, stack: $itemInfo")
            }
        } else if (itemInfo.itemType == 225
                && itemInfo is ShortcutContainerInfo
        ) {
            try {
                LauncherDBParser.updateShortcutContainerBackupItemInfo(
                        currentItem,
                        itemInfo.getSpanX(),
                        itemInfo.getSpanY(),
                        itemInfo.options
                )
            } catch (e: Throwable) {
                LogUtils.e(TAG, "generateBackupItemInfo e:$e, shortcutContainer: $itemInfo")
            }
        }
        return currentItem
    }

    /**
     * Builds a selection string that matches a backup item by type plus one identifying column:
     * title for keys 1, 2, 3, 6 and 7, appWidgetProvider for key 4, and card_type for key 5. Any
     * other key gives null. Values are joined as they are; for example, itemType 0 with title
     * Clock gives itemType=0 AND title=Clock.
     */
    private fun getQueryDbSelection(item: BackupItemInfo): String? {
        return when (item.mapKey) {
            1,
            2,
            6,
            3,
            7 ->
                // itemType title
                ("itemType=" + item.itemType
                        + " AND title=" + item.title)
            4 ->
                // itemType appWidgetProvider
                ("itemType=" + item.itemType
                        + " AND appWidgetProvider=" + item.appWidgetProvider)
            5 ->
                // itemType cardType
                ("itemType=" + item.itemType
                        + " AND card_type=" + item.cardType)
            else -> null
        }
    }

    private fun isAppShouldShow(context: Context, item: BackupItemInfo): Boolean {
        // The stored intent description is parsed to a component. The package check uses that
        // component with the item's user id. On failure, the filter's reason is logged and counted
        // before false is returned.
        val componentName = LayoutDataLoaderCursor
                .parseIntentDescription(item.intent)?.component
        // The package does not exist or is disabled, will dbRecovery
        val isPackageShouldShow = ViewLostCheckUtils.isPackageShouldShow(
                context, componentName,
                UserHandle.of(item.userId)
        )

        if (!isPackageShouldShow) {
            ViewLostCheckUtils.logAndStatist(
                    TAG,
                    "can not find system validApp: " + OplusAppFilter.newInstance(context).getNotShowReason(
                            componentName,
                            UserHandle.of(item.userId)
                    ) + ", item: " + item
            )
        }

        return isPackageShouldShow
    }

    /**
     * Returns true only for map key 1 when ViewLostCheckHelper.detectLostView returns null for the
     * item's component and user. Every other key gives false, so detectLostItems in view mode
     * picks only applications.
     */
    private fun isAppViewNotVisible(
            mapKey: Int,
            item: BackupItemInfo
    ): Boolean {
        var isVisible = false
        if (mapKey == 1) {
            val componentName = LayoutDataLoaderCursor
                    .parseIntentDescription(item.intent)?.component
            val detectLostView = ViewLostCheckHelper.detectLostView(
                    componentName,
                    UserHandle.of(item.userId),
                    TAG
            )
            isVisible = detectLostView == null
        }
        return isVisible
    }

    /**
     * Cards pass whenever the build supports cards. Otherwise every card is rejected and logged,
     * without looking at the card itself.
     */
    private fun isCardShouldShow(item: BackupItemInfo): Boolean {
        if (FeatureOption.isSupportCard()) {
            return true
        }
        ViewLostCheckUtils.logAndStatist(
                TAG,
                "can not find system validCard: not supportCard, item: $item"
        )
        return false
    }

    /**
     * Tells whether a database row's values match a backup item, using the same key-dependent
     * columns as getQueryDbSelection. Titles and widget providers are compared after trimming, so
     * " Mail " matches "Mail", and two nulls match each other. Card rows compare the card type
     * number. A null item or an unknown map key gives false.
     */
    @JvmStatic
    fun isDbHasTargetItem(
            item: BackupItemInfo?,
            id: Int?,
            title: String?,
            intent: String?,
            itemType: Int,
            appWidgetProvider: String?,
            cardType: Int
    ): Boolean {
        if (item == null) {
            return false
        }
        when (item.mapKey) {
            1,
            2,
            6,
            3,
            7 -> {
                if (itemType != item.itemType || title?.trim()?.toString() != item.title?.trim()?.toString()) {
                    return false
                }
            }
            4 -> {
                if (itemType != item.itemType || appWidgetProvider?.trim()?.toString() != item.appWidgetProvider?.trim()?.toString()) {
                    return false
                }
            }
            5 -> {
                if (itemType != item.itemType || cardType != item.cardType) {
                    return false
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * A deep shortcut passes only when four things hold: its package should show, its shortcut id
     * is legal, the pinned-shortcut map holds a key built from its intent and user, and the
     * unlocked-users map has true for its profile id. Each failing condition is logged with its
     * own reason. A shortcut on a locked or unknown profile fails even when it is pinned.
     */
    private fun isDeepShortcutShouldShow(
            context: Context,
            item: BackupItemInfo,
            pinnedShortcutsMap: Map<ShortcutKey?, ShortcutInfo?>?,
            unlockedUsersMap: LongSparseArray<Boolean>?
    ): Boolean {
        var isShouldShow = false
        val componentName = LayoutDataLoaderCursor
                .parseIntentDescription(item.intent)?.component
        // The package does not exist or is disabled, will dbRecovery
        val isPackageShouldShow = ViewLostCheckUtils.isPackageShouldShow(
                context,
                componentName,
                UserHandle.of(item.userId)
        )

        // The shortcut id is illegal
        val deepShortcutItemInfo = LaunchComponentAliasVerifier.toDeepShortcut(item)
        val isIllegalDeepShortcutItem = PackageUtils.isIllegalDeepShortcutItem(deepShortcutItemInfo)
        if (isPackageShouldShow && !isIllegalDeepShortcutItem) {
            // The key is built from the parsed intent and a user handle resolved with the current
            // profile id. The lookup below finds the shortcut only if this key equals one the
            // pinned map was built with.
            val shortcutKey = ShortcutKey.fromIntent(
                    LayoutDataLoaderCursor.parseIntentDescription(item.intent),
                    LayoutDataLoaderCursor.getUserHandle(
                            context,
                            LauncherDBUtils.getProfileId(context),
                            item.userId
                    )
            )
            val si = pinnedShortcutsMap?.get(shortcutKey)
            // A null unlocked-users map counts as not unlocked, so the shortcut fails here.
            if (si != null && unlockedUsersMap?.get(item.profileId) == true) {
                isShouldShow = true
            } else {
                ViewLostCheckUtils.logAndStatist(
                        TAG,
                        "can not find system pinnedShortcut: not pinned, item: $item"
                )
            }
        } else {
            if (!isPackageShouldShow) {
                ViewLostCheckUtils.logAndStatist(
                        TAG,
                        "can not find system pinnedShortcut: " + OplusAppFilter.newInstance(context).getNotShowReason(
                                componentName,
                                UserHandle.of(item.userId)
                        ) + ", item: " + item
                )
            } else {
                ViewLostCheckUtils.logAndStatist(
                        TAG,
                        "can not find system pinnedShortcut: isIllegalDeepShortcutItem, item: $item"
                )
            }
        }
        return isShouldShow
    }

    /**
     * Dispatches by map key. Keys 1 and 6 use the application package check, 2 the deep shortcut
     * check, and 3 and 7 always pass. Key 4 uses the widget check, which reads only the
     * unlocked-users half of the pair. Key 5 uses the card feature check. Any other key is logged
     * and fails.
     */
    private fun isItemShouldShow(
            context: Context,
            mapKey: Int,
            item: BackupItemInfo,
            pinnedShortcutsAndUnlockedUsers: kotlin.Pair<Map<ShortcutKey?, ShortcutInfo?>?,
                    LongSparseArray<Boolean>>?,
            widgetProvidersMap: Map<ComponentKey?, AppWidgetProviderInfo?>?
    ): Boolean {
        val isShouldShow = when (mapKey) {
            1,
            6 -> isAppShouldShow(context, item)
            2 -> {
                isDeepShortcutShouldShow(
                        context,
                        item,
                        pinnedShortcutsAndUnlockedUsers?.first,
                        pinnedShortcutsAndUnlockedUsers?.second
                )
            }
            3,
            7 -> true
            4 -> {
                isWidgetShouldShow(
                        item,
                        pinnedShortcutsAndUnlockedUsers?.second,
                        widgetProvidersMap
                )
            }
            5 -> isCardShouldShow(item)
            else -> {
                ViewLostCheckUtils.logAndStatist(
                        TAG, "can not find unknown type"
                        + mapKey + ", item: " + item
                )
                false
            }
        }
        return isShouldShow
    }

    @JvmStatic
    fun isRestoreGuarding(): Boolean {
        return mIsRestoreGuarding
    }

    /**
     * Fails when the stored provider string is missing or cannot be unflattened. Otherwise it
     * fails only when all three hold: safe mode is off, the provider found by component and user
     * is not valid, and the unlocked-users map has true for the item's profile. For example, with
     * a null unlocked-users map, isUserUnavailable defaults to true, so the widget passes even
     * with no provider.
     */
    private fun isWidgetShouldShow(
            item: BackupItemInfo,
            unlockedUsersMap: LongSparseArray<Boolean>?,
            widgetProvidersMap: Map<ComponentKey?, AppWidgetProviderInfo?>?
    ): Boolean {
        var isShouldShow = true

        val appWidgetProvider = item.appWidgetProvider

        val component = appWidgetProvider?.let { ComponentName.unflattenFromString(it) }
        if (component == null) {
            ViewLostCheckUtils.logAndStatist(
                    TAG,
                    "can not find system validWidget: component or appWidgetProvider is null, item: $item"
            )
            isShouldShow = false
        } else {
            val componentKey = ComponentKey(
                    component,
                    UserHandle.of(item.userId)
            )
            val widgetInfo = widgetProvidersMap?.get(componentKey)
            val isProviderReady = WorkspaceItemProcessor.isValidProvider(widgetInfo)
            // A missing map or a missing profile entry counts as unavailable. A widget whose user
            // is locked or unknown is therefore kept rather than rejected.
            var isUserUnavailable = unlockedUsersMap?.get(item.profileId)?.let { !it } ?: true
            if (
            // When safe mode, the widget is not verified
                    !mIsSafeMode
                    // Not checked while the user is locked
                    && !isProviderReady && !isUserUnavailable
            ) {
                ViewLostCheckUtils.logAndStatist(
                        TAG, "can not find system validWidget: " +
                        "isProviderReady is false, item: $item"
                )
                isShouldShow = false
            }
        }
        return isShouldShow
    }

    /**
     * Entry point for the database pass. It marks guarding, keeps a copy of the list when the list
     * is not empty, reads the current mode's layout and safe mode, blocks the thread for
     * DELAY_DETACH_TIME, and then runs stage one, ignoring its result. Any error is logged and
     * swallowed. Guarding stays true and the stored fields stay set until recoverLostViewLayout
     * runs.
     */
    @JvmStatic
    fun recoverLostDbLayout(context: Context, restoreDataList: List<BackupDataModel?>, onlyHasStandardData: Boolean) {
        mIsRestoreGuarding = true
        try {
            if (restoreDataList.isNotEmpty()) {
                mRestoreDataList = CopyOnWriteArrayList(restoreDataList)
            }

            // The layout is taken from the mode that is current at this moment. detectLostItems
            // later compares models with the mode that is current when it runs.
            mDatabaseModeLayout =
                AbsLauncherMode.Builder(context)
                    .mode(LauncherModeManager.getInstance().curLauncherMode)
                    .build()
                    .getCurrentModeLayoutSetting()
            LogUtils.d(TAG, "recoverLostDbLayout mDatabaseModeLayout:" + mDatabaseModeLayout.contentToString())

            mIsSafeMode = PackageManagerHelper(context).isSafeMode
            // The delay blocks the current thread rather than suspending it, so the caller waits
            // the full five seconds.
            runBlocking {
                delay(DELAY_DETACH_TIME)
            }

            if (SIMULATE_DB_OR_VIEW_LOSE) {
                testRemovePackageInDb()
            }

            // StageOne: fix DB
            restoreLayoutStage1(context, onlyHasStandardData)
        } catch (e: Throwable) {
            LogUtils.e(TAG, "recoverLostDbLayout e:$e")
        }
    }

    /**
     * Ends a guard run started by recoverLostDbLayout. Stage three catches its own errors, so the
     * shared fields below are normally cleared. Guarding is reset even if something in the try
     * throws.
     */
    @JvmStatic
    fun recoverLostViewLayout(context: Context) {
        try {
            if (SIMULATE_DB_OR_VIEW_LOSE) {
                testRemovePackageExceptDb()
            }

            // stage three fix view
            restoreLayoutStage3(context)
            mLauncherRestoreHelper = null
            mRestoreDataList = null
            mDatabaseModeLayout = null
            mIsSafeMode = false
        } catch (e: Throwable) {
            LogUtils.e(TAG, "recoverLostViewLayout e:$e")
        }

        mIsRestoreGuarding = false
    }

    /**
     * Stage one. detectLostItems in database mode returns backed-up items that should show but
     * have no row; when there are none, the method returns false with that result. Otherwise a new
     * LayoutRestoreHelper re-runs the whole restore from mRestoreDataList, not just the lost
     * items. Any running loader task is stopped before setting the data, before onRestoreStart and
     * before onRestoring. onRestoring and onRestoringComplete run only when onRestoreStart returns
     * true, but once items were found the pair's first value is true either way.
     */
    private fun restoreLayoutStage1(
            context: Context,
            onlyHasStandardData: Boolean
    ): kotlin.Pair<Boolean, SparseArray<BackupItemInfo>?> {
        try {
            val allNeedReLoadBrokenItemList = detectLostItems(context, true)
            if (allNeedReLoadBrokenItemList == null || allNeedReLoadBrokenItemList.size() == 0) {
                return kotlin.Pair(false, allNeedReLoadBrokenItemList)
            }

            // restore broken items.
            LogUtils.d(TAG, "restoreLayoutStage1 reRestoreData!")
            mLauncherRestoreHelper = LayoutRestoreHelper()
            LayoutRestoreUtils.stopCurrentLoadTask(context)
            mLauncherRestoreHelper?.setRestoreData(mRestoreDataList)
            LayoutRestoreUtils.stopCurrentLoadTask(context)
            val isOnRestoreStartSuccess =
                mLauncherRestoreHelper?.onRestoreStart(context, onlyHasStandardData)
            if (isOnRestoreStartSuccess == true) {
                LayoutRestoreUtils.stopCurrentLoadTask(context)
                mLauncherRestoreHelper?.onRestoring(context)
                mLauncherRestoreHelper?.onRestoringComplete(context)
            }
            return kotlin.Pair(true, allNeedReLoadBrokenItemList)
        } catch (e: Throwable) {
            LogUtils.e(TAG, "restoreLayoutStage1 e:$e")
        }
        // Reached only when something above throws, so a null second value means detection or the
        // restore failed, not that nothing was lost.
        return kotlin.Pair(false, null)
    }

    /**
     * Stage two. It detects database losses again and reports which stage-one items are now
     * present. When items remain, it writes them with addLostItemsToDb, has
     * LaunchComponentAliasVerifier and LayoutRestoreHelper delete invalid applications and deep
     * shortcuts, and reports what this round recovered. Passing null as the new list in the second
     * report makes every item written here count as recovered.
     */
    private fun restoreLayoutStage2(
            context: Context,
            stage1LostItems: SparseArray<BackupItemInfo>?
    ) {
        try {
            // 1.stage1 restore result.
            val stage2LostItems = SparseArray<BackupItemInfo>()
            val stage2NeedReLoadBrokenItemList = detectLostItems(context, true)
            stage2NeedReLoadBrokenItemList?.let { list ->
                for (index in 0 until list.size()) {
                    val itemId = list.keyAt(index)
                    val itemInfo = list.valueAt(index)
                    stage2LostItems.set(itemId, itemInfo)
                }
            }
            statsRecoverLostItems(context, stage1LostItems, stage2LostItems)
            if (stage2NeedReLoadBrokenItemList == null || stage2NeedReLoadBrokenItemList.size() == 0) {
                return
            }

            // 2.add again.
            // fix db item.
            LogUtils.d(TAG, "restoreLayoutStage2 addLostItemsToDb!")
            // The loader task is stopped before rows are written, so the loader does not read a
            // half-updated table.
            LayoutRestoreUtils.stopCurrentLoadTask(context)
            addLostItemsToDb(context, stage2NeedReLoadBrokenItemList)
            LaunchComponentAliasVerifier.forceVerifyApplications(context)
            LaunchComponentAliasVerifier.deleteInvalidDeepShortcuts(context)
            LayoutRestoreHelper.deleteInvalidApplications(context, mRestoreDataList)
            statsRecoverLostItems(context, stage2NeedReLoadBrokenItemList, null)
        } catch (e: Throwable) {
            LogUtils.e(TAG, "restoreLayoutStage2 e:$e")
        }
    }

    /**
     * Stage three delegates to ViewLostCheckHelper.detectLostAppsAndForceReload and only logs its
     * failure.
     */
    private fun restoreLayoutStage3(context: Context) {
        try {
            ViewLostCheckHelper.detectLostAppsAndForceReload()
        } catch (e: Throwable) {
            LogUtils.e(TAG, "restoreLayoutStage3 e:$e")
        }
    }

    /**
     * Runs only when SIMULATE_DB_OR_VIEW_LOSE is set. It passes a fixed package list to the
     * helper's view-side removal routine.
     */
    private fun testRemovePackageExceptDb() {
        ViewLostCheckHelper.testRemovePackageExceptDb(
                arrayOf(
                        "",
                        "com.heytap.yoli",
                        "com.tencent.mm",
                        "com.sina.weibo",
                        "com.youku.phone"
                )
        )
    }

    /**
     * Database-side counterpart of the routine above, run before stage one under the same flag.
     */
    private fun testRemovePackageInDb() {
        ViewLostCheckHelper.testRemovePackageDb(
                arrayOf(
                        "",
                        "com.heytap.yoli",
                        "com.tencent.mm",
                        "com.sina.weibo",
                        "com.youku.phone"
                )
        )
    }

    /**
     * Adds newly added launcher items to every valid backup model whose mode equals targetMode, so
     * a later restore pass includes them. Each item is converted with generateBackupItemInfo, its
     * item type is mapped to a layout map key, it is adjusted by BackupRestoreUtils, and it is
     * appended to that key's list. Types with no mapping are skipped. A missing list for key 1 is
     * ignored, but for any other key it throws, and only that item is logged and skipped. Does
     * nothing while mRestoreDataList is null.
     */
    @JvmStatic
    fun updateBackupDataAddedCard(
            context: Context,
            addedItems: ArrayList<ItemInfo?>,
            targetMode: LauncherMode
    ) {
        // 0.init all pinned shortcuts
        val pinnedShortcutsMap: Map<ShortcutKey?, ShortcutInfo?> =
            ShortcutUtils.initAllUserPinnedShortcuts("AddCardManager", context)

        // 1.update
        mRestoreDataList?.forEach { backupDataModel ->
            try {
                // Models the filter returns true for are skipped. A null model throws on the
                // non-null assertion and is logged by the outer catch.
                if (LayoutRestoreUtils.filterInvalidBackupDataModel(backupDataModel!!)) {
                    return@forEach
                }
                if (backupDataModel.mode == targetMode) {
                    // Because of erasure, the cast is not checked at runtime.
                    @Suppress("UNCHECKED_CAST")
                    val backupDataModeLayoutMap =
                        backupDataModel.layoutMap as SparseArray<ArrayList<BackupItemInfo>>
                    for (itemInfo in addedItems) {
                        try {
                            val item = generateBackupItemInfo(
                                    itemInfo,
                                    targetMode,
                                    pinnedShortcutsMap
                            )
                            // item type to backup map key
                            var backupItemInfoMapKey: Int? = null
                            // Item type 99 shares key 4 with widgets, but generateBackupItemInfo
                            // has no branch for 99, so such an item carries base fields only. Type
                            // 225 has no key here, so shortcut containers are never added.
                            when (itemInfo!!.itemType) {
                                0 -> backupItemInfoMapKey = 1
                                1 -> backupItemInfoMapKey = 2
                                3 -> backupItemInfoMapKey = 3
                                5, 99 -> backupItemInfoMapKey = 4
                                6 -> backupItemInfoMapKey = 6
                                105 -> backupItemInfoMapKey = 7
                                100 -> backupItemInfoMapKey = 5
                            }
                            if (backupItemInfoMapKey != null) {
                                BackupRestoreUtils.adjustBackupDataModelItemInfo(
                                        context,
                                        backupItemInfoMapKey,
                                        item
                                )
                                val list: ArrayList<BackupItemInfo>? =
                                    backupDataModeLayoutMap[backupItemInfoMapKey]
                                if (backupItemInfoMapKey == 1) {
                                    list?.add(item)
                                } else {
                                    list!!.add(item)
                                }
                            }
                        } catch (e: Throwable) {
                            LogUtils.d(TAG, "updateBackupDataAddedCard add failed, e:$e")
                        }
                    }
                }
            } catch (e: Throwable) {
                LogUtils.e(TAG, "updateBackupDataAddedCard mode add failed, e:$e")
            }
        }
    }

    /**
     * Rewrites a replaced clock widget in the stored backup of targetMode. An item with id
     * originClockId, type 5, the trimmed originClockProvider and originClockSpanY gets the new
     * provider and span height. All of these must match; for example, the same id and provider
     * with a stored spanY of 2 against an originClockSpanY of 4 leaves the item untouched. Every
     * matching item is rewritten.
     */
    @JvmStatic
    fun updateBackupDataReplacedClock(
            originClockId: Int,
            originClockProvider: String,
            originClockSpanY: Int,
            replacedClockProvider: String,
            replacedClockSpanY: Int,
            targetMode: LauncherMode
    ) {
        mRestoreDataList?.forEach { backupDataModel ->
            try {
                if (LayoutRestoreUtils.filterInvalidBackupDataModel(backupDataModel!!)) {
                    return@forEach
                }
                if (backupDataModel.mode == targetMode) {
                    val backupDataModeLayoutMap = backupDataModel.layoutMap
                    for (index in 0 until backupDataModeLayoutMap.size()) {
                        val mapKey = backupDataModeLayoutMap.keyAt(index)
                        val list = backupDataModeLayoutMap.valueAt(index)
                        try {
                            // Key 0 is skipped here, as in detectLostItems.
                            if (mapKey == 0 || list.isNullOrEmpty()) {
                                continue
                            }

                            for (item in list) {
                                try {
                                    // List elements are typed loosely, so anything other than a
                                    // BackupItemInfo is passed over.
                                    if (item !is BackupItemInfo) continue
                                    val id = item.id
                                    // The stored long id is converted to Int before it is compared
                                    // with originClockId.
                                    if (id.toInt() != originClockId) continue
                                    if (item.itemType == 5 &&
                                            item.appWidgetProvider?.trim()?.toString() ==
                                            originClockProvider.trim() &&
                                            item.spanY == originClockSpanY
                                    ) {
                                        item.appWidgetProvider = replacedClockProvider
                                        item.spanY = replacedClockSpanY
                                    }
                                } catch (e: Throwable) {
                                    LogUtils.d(TAG, "updateBackupDataReplacedClock replace failed, e:$e")
                                }
                            }
                        } catch (e: Throwable) {
                            LogUtils.d(TAG, "updateBackupDataReplacedClock mapKey replace failed, e:$e")
                        }
                    }
                }
            } catch (e: Throwable) {
                LogUtils.e(TAG, "updateBackupDataReplacedClock mode replace failed, e:$e")
            }
        }
    }

    @JvmStatic
    fun testSimulateLoseWhenGuard() {
        SIMULATE_DB_OR_VIEW_LOSE = true
        LogUtils.d(TAG, "testSimulateLoseWhenGuard")
    }

    /**
     * Core detection over the stored models of the current mode. For each model it gathers items
     * from every key except 0. It loads pinned shortcuts with unlocked users when key 2 is present
     * and widget providers when key 4 is present. It prunes the list with
     * adjustBackupDataAliasComponent (a null alias map or user list throws and skips the model)
     * and keeps the items that should show. In database mode, every kept item is a candidate and
     * those whose id exists in the database are removed, leaving the items missing from it. In
     * view mode, only applications for which detectLostView returns null are candidates, and those
     * found in the database are returned. Null means there were no models or an unexpected
     * failure.
     */
    private fun detectLostItems(
            context: Context,
            detectDb: Boolean
    ): SparseArray<BackupItemInfo>? {
        try {
            if (mRestoreDataList.isNullOrEmpty()) {
                LogUtils.d(TAG, "detectLostItems failed, mRestoreDataList.isNullOrEmpty!")
                return null
            }

            // Attention: Redundancy items could appear, should carry out DB verification.
            val allNeedCheckItemMap = SparseArray<BackupItemInfo>()
            // This item previews the queryItemMap,
            // which stores the items existing in the db table.
            val allNeedReLoadExistButBrokenMap = SparseArray<BackupItemInfo>()
            mRestoreDataList?.forEach outer@{ backupDataModel ->
                try {
                    if (LayoutRestoreUtils.filterInvalidBackupDataModel(backupDataModel!!)) {
                        return@outer
                    }

                    if (backupDataModel.mode != LauncherModeManager.getInstance().curLauncherMode) return@outer
                    val needCheckItemList = ArrayList<BackupItemInfo?>()
                    val aliasConfigToComponent = LaunchComponentAliasVerifier
                            .getAllAliasConfigComponent(context)
                    val allUsers = LaunchComponentAliasVerifier.getAllUsers(context)
                    val backupDataModeLayoutMap = backupDataModel.layoutMap

                    // Both lookups are reset for every model. A model with no key 2 passes null to
                    // the checks, so its deep shortcuts fail and its widgets skip the provider
                    // check.
                    var pinnedShortcutsAndUnlockedUsers: kotlin.Pair<Map<ShortcutKey?, ShortcutInfo?>?,
                            LongSparseArray<Boolean>>? = null
                    var widgetProvidersMap: Map<ComponentKey?, AppWidgetProviderInfo?>? = null
                    for (index in 0 until backupDataModeLayoutMap.size()) {
                        val mapKey = backupDataModeLayoutMap.keyAt(index)
                        val list = backupDataModeLayoutMap.valueAt(index)
                        if (mapKey == 0) continue
                        // The lookups are loaded when the key exists, even if its list turns out
                        // to be empty.
                        if (mapKey == 2) {
                            pinnedShortcutsAndUnlockedUsers =
                                    ShortcutUtils.initAllUserPinnedShortcutsAndUnlockedUsers(
                                            TAG,
                                            context
                                    )
                        } else if (mapKey == 4) {
                            widgetProvidersMap = WidgetManagerHelper.getAllProvidersMap()
                        }
                        if (list.isNullOrEmpty()) continue

                        for (item in list) {
                            if (item is BackupItemInfo) {
                                needCheckItemList.add(item)
                            }
                        }
                    }

                    // 1.adjust backup app and deepShortcut CN
                    adjustBackupDataAliasComponent(context, needCheckItemList,
                            aliasConfigToComponent!!, allUsers!!
                    )

                    // 2.force verify app and deepShortcut
                    for (item in needCheckItemList) {
                        try {
                            if (item != null) {
                                val isItemShouldShow = isItemShouldShow(
                                            context,
                                            item.mapKey,
                                            item,
                                            pinnedShortcutsAndUnlockedUsers,
                                            widgetProvidersMap
                                    )

                                if (isItemShouldShow &&
                                        (detectDb || isAppViewNotVisible(item.mapKey, item))
                                ) {
                                    // Candidates are keyed by id converted to Int, so an item with
                                    // the same id in a later model replaces the earlier one.
                                    allNeedCheckItemMap.put(item.id.toInt(), item)
                                }
                            }
                        } catch (e: Throwable) {
                            LogUtils.d(TAG, "add needCheckItem e:$e")
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.d(TAG, "detectLostItems e:$e")
                }
            }
            LogUtils.d(TAG, "-------queryItemMap.size:" + allNeedCheckItemMap.size())
            if (allNeedCheckItemMap.size() != 0) {
                // Returns the ids of candidates that already have a row.
                val allExistItemIds = LauncherDBUtils.queryDbExistItemIds(
                        context,
                        allNeedCheckItemMap
                )
                for (itemId in allExistItemIds) {
                    if (detectDb) {
                        allNeedCheckItemMap.remove(itemId)
                    } else {
                        // In view mode, each existing id's item is copied into the broken map, and
                        // the candidate map is left as it is.
                        allNeedReLoadExistButBrokenMap.put(itemId, allNeedCheckItemMap[itemId])
                    }
                }
            }
            if (detectDb) {
                ViewLostCheckUtils.logAndStatist(
                        TAG,
                        "db lost.size:" + allNeedCheckItemMap.size()
                )
                for (index in 0 until allNeedCheckItemMap.size()) {
                    val item = allNeedCheckItemMap.valueAt(index)
                    ViewLostCheckUtils.logAndStatist(
                            TAG,
                            "db lost, can not find db item:$item"
                    )
                }
            } else {
                ViewLostCheckUtils.logAndStatist(
                        TAG,
                        "view lost.size:" + allNeedReLoadExistButBrokenMap.size()
                )
                for (index in 0 until allNeedReLoadExistButBrokenMap.size()) {
                    val item = allNeedReLoadExistButBrokenMap.valueAt(index)
                    ViewLostCheckUtils.logAndStatist(
                            TAG,
                            "view lost, find db item:$item"
                    )
                }
            }
            return if (detectDb) {
                // The items need to be verified.
                allNeedCheckItemMap
            } else {
                // Item that may not be able to fetch the view.
                allNeedReLoadExistButBrokenMap
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "detectLostItems e:$e")
        }
        return null
    }

    /**
     * Reports items that were lost before and are no longer lost. Both arrays are flattened to
     * lists, and removeAll drops every old item equal to any new one, so the result follows
     * BackupItemInfo.equals. A null or empty old array reports nothing; a null new array reports
     * every old item.
     */
    private fun statsRecoverLostItems(
            context: Context,
            oldLostItems: SparseArray<BackupItemInfo>?,
            newLostItems: SparseArray<BackupItemInfo>?
    ) {
        try {
            if (oldLostItems == null || oldLostItems.size() == 0) return
            val recoverItems = ArrayList<BackupItemInfo>()
            for (index in 0 until oldLostItems.size()) {
                oldLostItems.keyAt(index)
                recoverItems.add(oldLostItems.valueAt(index))
            }
            val stillLostItems = ArrayList<BackupItemInfo>()
            newLostItems?.let {
                for (index in 0 until it.size()) {
                    it.keyAt(index)
                    stillLostItems.add(it.valueAt(index))
                }
            }
            recoverItems.removeAll(stillLostItems)
            ViewLostCheckHelper.statsAppRecoverWhenBackupRestore(
                    context,
                    recoverItems
            )
        } catch (e: Throwable) {
            LogUtils.e(TAG, "statsRecoverLostItems e:$e")
        }
    }

    /**
     * Prunes backup items in place before they are checked. New components for aliased activities
     * are computed and logged. Each item's user is resolved: the multi-app handle when the id is a
     * multi-app user, multi-app is supported and this is the system user, and otherwise the handle
     * for its profile id. Items with no user, or whose component replaceComponent finds invalid,
     * are dropped, while items with a user but no component are kept. Invalid deep shortcuts go
     * next. Last, items for which LauncherModeUtil.getNeedDeleteIndex returns non-null are
     * removed. Each removal takes out the first equal entry.
     */
    private fun adjustBackupDataAliasComponent(
            context: Context,
            backupItemInfos: MutableList<BackupItemInfo?>,
            metaMap: HashMap<LauncherActivityInfo, Array<String>>,
            allUsers: LongSparseArray<UserHandle>
    ) {
        // 1.init all new component
        val allNewComponents = SparseArray<ComponentName>()
        val allInvalidItem: MutableList<String> = ArrayList()
        LaunchComponentAliasVerifier.getNewComponents(
                context,
                metaMap,
                allNewComponents,
                allInvalidItem,
                backupItemInfos
        )
        for (i in 0 until allNewComponents.size()) {
            val currentItemId = allNewComponents.keyAt(i)
            val replacedCn = allNewComponents.valueAt(i)
            ViewLostCheckUtils.logAndStatist(
                    TAG,
                    "adjustBackupDataAliasComponent found new cn, replaced " +
                            "currentItemId:$currentItemId, cn:$replacedCn"
            )
        }

        // 2.find invalid item
        val invalidItemList: MutableList<BackupItemInfo> = ArrayList()
        for (item in backupItemInfos) {
            try {
                if (item != null) {
                    val cn = LayoutDataLoaderCursor.parseIntentDescription(item.intent)?.component
                    // The multi-app handle is used only when all three conditions hold. Otherwise
                    // the handle comes from allUsers by profile id, and a missing entry gives
                    // null.
                    val user: UserHandle? =
                            if (MultiAppManager.getInstance().isMultiAppUserId(item.userId) &&
                                    FeatureOption.isSupportMultiApp &&
                                    UserCache.INSTANCE.get(context).isSystemUser
                            ) {
                                MultiAppManager.getInstance().getUserHandleById(item.userId)
                            } else {
                                allUsers[item.profileId]
                            }
                    // Remove the following items: invisible user items and items with invalid cn
                    when {
                        user == null -> {
                            invalidItemList.add(item)
                            ViewLostCheckUtils.logAndStatist(
                                    TAG,
                                    "adjustBackupDataAliasComponent userHandle is " +
                                            "null, deleted invalidItem:$item"
                            )
                        }
                        cn != null -> {
                            // check cn
                            val replaceInfo =
                                LaunchComponentAliasVerifier.replaceComponent(
                                        context,
                                        item,
                                        cn,
                                        user,
                                        backupItemInfos
                                )
                            // Only the first value decides removal; a non-null second value is
                            // only logged here.
                            val isValid = replaceInfo.first
                            val replacedCn = replaceInfo.second
                            if (replacedCn != null) {
                                ViewLostCheckUtils.logAndStatist(
                                        TAG, "adjustBackupDataAliasComponent found replace" +
                                            " cn, replaced currentItem:$item, cn:$replacedCn")
                            }
                            if (!isValid) {
                                invalidItemList.add(item)
                                ViewLostCheckUtils.logAndStatist(
                                        TAG, "adjustBackupDataAliasComponent can't" +
                                            " found cn, deleted invalidItem:$item"
                                )
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                LogUtils.e(TAG, "adjustBackupDataAliasComponent found replace cn, e:$e")
            }
        }

        // 3.remove invalid item
        for (invalidItem in invalidItemList) {
            backupItemInfos.remove(invalidItem)
        }

        // 4.remove invalid deep shortcuts
        val allInvalidDeepShortcuts = LaunchComponentAliasVerifier.getBackupInvalidDeepShortcuts(
                backupItemInfos
        )!!
        // A null result from getBackupInvalidDeepShortcuts throws on the assertion above, which
        // detectLostItems' per-model catch turns into skipping that model.
        for (item in allInvalidDeepShortcuts) {
            backupItemInfos.remove(item)
            ViewLostCheckUtils.logAndStatist(
                    TAG,
                    "adjustBackupDataAliasComponent can't found shortcuts, deleted invalidItem:$item"
            )
        }

        // 5. remove invalid containerIndex item
        val invalidPositionList: MutableList<BackupItemInfo> = ArrayList()
        val currentLauncherMode = LauncherModeManager.getInstance().curLauncherMode
        val overlay = OplusLauncherAppsCompat.getInstance(context)
        val downloadUtil = DownloadAppsManager.getInstance(context)
        for (item in backupItemInfos) {
            try {
                if (item != null) {
                    // The non-null assertions sit inside the per-item try, so a null mode, overlay
                    // or download manager throws, is logged, and leaves that item in the list.
                    val indexInteger = LauncherModeUtil.getNeedDeleteIndex(
                            context, currentLauncherMode!!, overlay!!, downloadUtil!!,
                            item.id, item.intent, item.profileId.toInt(),
                            item.userId, item.status
                    )
                    if (indexInteger != null) {
                        invalidPositionList.add(item)
                        ViewLostCheckUtils.logAndStatist(
                                TAG,
                                "adjustBackupDataAliasComponent get invalid index, deleted invalidItem:$item"
                        )
                    }
                }
            } catch (t: Throwable) {
                LogUtils.e(TAG, "adjustBackupDataAliasComponent get invalid index, e:$t")
            }
        }
        if (invalidPositionList.isNotEmpty()) {
            for (item in invalidPositionList) {
                backupItemInfos.remove(item)
            }
        }
    }

    /**
     * Check whether the corresponding position of the lost item can be placed
     * according to the occupation status of the database item on the desktop.
     *
     * @param lostItemList              Lost items list.
     * @param allDesktopScreenOccupiedMap All desktop database item screen occupancy.
     * @return Pair of the lost items that can be placed at the same position
     * and the lost items that cannot be placed at the same location.
     */
    private fun queryCanPlaceSamePositionItems(
            lostItemList: SparseArray<BackupItemInfo>?,
            allDesktopScreenOccupiedMap: HashMap<Int, kotlin.Pair<LogableGridOccupancy, LogableGridOccupancy?>>
    ): Pair<SparseArray<BackupItemInfo>, SparseArray<BackupItemInfo>> {
        val canPlaceSamePositionItems = SparseArray<BackupItemInfo>()
        val notPlaceSamePositionItems = SparseArray<BackupItemInfo>()
        // SparseArray iteration follows ascending ids. When two lost items want overlapping cells
        // on one screen, the one with the smaller id is checked and marked first and keeps its
        // place.
        for (index in 0 until lostItemList!!.size()) {
            val itemId = lostItemList.keyAt(index)
            val itemInfo = lostItemList.valueAt(index)
            // Only items in container -100 can keep their cell. Every other item goes to the
            // second list, and if the fallback places it, it is moved into container -100.
            var canPlaceSamePosition = false
            try {
                // 1.only workspace item can be placed in the same place
                if (itemInfo.container == -100) {
                    canPlaceSamePosition = true
                }
                if (canPlaceSamePosition) {
                    // 2.find occupancy
                    if (allDesktopScreenOccupiedMap[itemInfo.screenId] == null &&
                            mDatabaseModeLayout != null
                    ) {
                        val layout = mDatabaseModeLayout
                        // A screen with no database items gets an empty grid of the layout size,
                        // so its lost items can still keep their cells. The map passed in is
                        // modified, and the later fallback placement sees these grids.
                        allDesktopScreenOccupiedMap[itemInfo.screenId] = kotlin.Pair(
                                LogableGridOccupancy(layout!![0], layout[1]),
                                null
                        )
                    }
                    // The pair's first value is non-null by type, so it is missing only when the
                    // screen still has no entry, which happens when mDatabaseModeLayout is null;
                    // such an item goes to the second list.
                    if (allDesktopScreenOccupiedMap[itemInfo.screenId]?.first == null) {
                        canPlaceSamePosition = false
                    }
                }
                if (canPlaceSamePosition) {
                    // 3.can place same place
                    val tempFindVacantSpace = kotlin.IntArray(2)
                    // An item keeps its place only when findVacantCell's answer equals its
                    // backed-up cell. If the search reports another free cell, the item goes to
                    // the second list even though its own cell may be free. For example, a 1x1
                    // item backed up at (2,1) on a screen where the search returns (0,0) is not
                    // placed here.
                    if (allDesktopScreenOccupiedMap[itemInfo.screenId]?.first?.findVacantCell(
                                    tempFindVacantSpace,
                                    itemInfo.spanX,
                                    itemInfo.spanY
                            ) == true &&
                            tempFindVacantSpace[0] == itemInfo.cellX &&
                            tempFindVacantSpace[1] == itemInfo.cellY) {
                        // 3.1.mark cell as occupied.
                        allDesktopScreenOccupiedMap[itemInfo.screenId]
                                ?.first?.markCells(
                                itemInfo.cellX,
                                itemInfo.cellY,
                                itemInfo.spanX,
                                itemInfo.spanY,
                                true
                        )
                        // 3.2.add can places same place list
                        canPlaceSamePositionItems.put(itemId, itemInfo)
                        LogUtils.d(
                                TAG, "found space " + tempFindVacantSpace.contentToString() +
                                ", screenId:" + itemInfo.screenId + ", item:" + itemInfo)
                        continue
                    }
                }

                // 3.cannot find same space
                notPlaceSamePositionItems.put(itemId, itemInfo)
            } catch (e: java.lang.Exception) {
                // An exception drops the item from both lists, so it is neither placed nor
                // written.
                LogUtils.e(TAG, "queryDbSamePositionItemIds e:$e")
            }
        }
        LogUtils.d(
                TAG, "queryDbSamePositionItemIds canPlaceSamePositionItems.size: " +
                canPlaceSamePositionItems.size() +
                ", notPlaceSamePositionItems.size: " + notPlaceSamePositionItems.size()
        )
        // Returns android.util.Pair, so callers read its first and second fields.
        return Pair(canPlaceSamePositionItems, notPlaceSamePositionItems)
    }

    /**
     * Places the items that could not keep their cell, one at a time, each sharing occupancy with
     * the ones before it. It first tries findLastVacantCell on the last screen in the list. If
     * that fails, it creates a screen through the settings provider when the screen count is not
     * yet maxWorkspacePages, or else searches the screens from last to first. A placed item gets a
     * new cell, screen, container -100 and a new id from the provider. Finally the screen order is
     * saved, and every item, placed or not, is written with addLostDesktopItemsToDb. An unplaced
     * item keeps its backed-up id and position.
     */
    private fun addLostOtherItemsToDbLastPosition(
            context: Context,
            notPlaceSamePositionItems: SparseArray<BackupItemInfo>?,
            workspaceScreens: IntArray,
            allDesktopScreenOccupiedMap: HashMap<Int, kotlin.Pair<LogableGridOccupancy, LogableGridOccupancy?>>,
            sm: ShortcutManager
    ) {
        for (index in 0 until notPlaceSamePositionItems!!.size()) {
            val itemInfo = notPlaceSamePositionItems.valueAt(index)
            try {
                // 1.find the last place on the last screen,
                // if there is no empty space, add a new screen
                val screenCount = workspaceScreens.size()
                // For example, screens [3, 7, 9] give index 2 and screen 9. With no screens, index
                // 0 is not below count 0, so the item is skipped and no new screen is made.
                val preferredScreenIndex = if (workspaceScreens.isEmpty()) 0 else screenCount - 1
                LogUtils.d(TAG, "preferredScreenIndex:$preferredScreenIndex, screenCount:$screenCount")
                if (preferredScreenIndex < screenCount) {
                    // has other place.
                    val preferredScreen = workspaceScreens[preferredScreenIndex]
                    if (allDesktopScreenOccupiedMap[preferredScreen] == null &&
                            mDatabaseModeLayout != null
                    ) {
                        allDesktopScreenOccupiedMap[preferredScreen] = kotlin.Pair(
                                LogableGridOccupancy(
                                        mDatabaseModeLayout!![0],
                                        mDatabaseModeLayout!![1]
                                ),
                                null
                        )
                    }
                    // When the screen has no grid and mDatabaseModeLayout is null, continue leaves
                    // this item unplaced.
                    val mCurrentGridOccupancy: GridOccupancy =
                            allDesktopScreenOccupiedMap[preferredScreen]?.first ?: continue
                    val tempFindVacantSpace = kotlin.IntArray(2)
                    // A failure here falls through to creating a screen, or to the back-to-front
                    // search.
                    if (allDesktopScreenOccupiedMap[preferredScreen]?.first?.findLastVacantCell(
                                    tempFindVacantSpace,
                                    itemInfo.spanX,
                                    itemInfo.spanY
                            ) == true
                    ) {
                        // Set screen and place.
                        itemInfo.cellX = tempFindVacantSpace[0]
                        itemInfo.cellY = tempFindVacantSpace[1]
                        itemInfo.screenId = preferredScreen
                        itemInfo.container = -100

                        // update id.
                        val callId = LauncherSettings.Settings.call(
                                context.contentResolver,
                                "generate_new_item_id"
                        )
                        // The provider hands out a fresh id, so the row written later does not
                        // reuse the backed-up id.
                        val newItemId = callId.getInt(
                                "value"
                        )
                        itemInfo.id = newItemId.toLong()

                        // mark cell as occupied.
                        allDesktopScreenOccupiedMap[preferredScreen]?.first?.markCells(
                                itemInfo.cellX,
                                itemInfo.cellY,
                                itemInfo.spanX,
                                itemInfo.spanY,
                                true
                        )
                        LogUtils.d(
                                TAG, "found space " + tempFindVacantSpace.contentToString() +
                                ", screenId:" + preferredScreen + ", item:" + itemInfo)
                        continue
                    }
                } else {
                    continue
                }

                // 2.create new screen
                val realCurrentScreenCount: Int = screenCount
                val maxScreenCount = LauncherModeManager.getInstance().maxWorkspacePages
                // A screen is created only while the count differs from the maximum. With a
                // maximum of 3 and 2 screens a screen is created; with 3 screens the back-to-front
                // search runs instead.
                if (realCurrentScreenCount != maxScreenCount) {
                    // 2.1.create new screen
                    val callId = LauncherSettings.Settings.call(
                            context.contentResolver,
                            "generate_new_screen_id"
                    )
                    val newScreenId = callId.getInt(
                            "value"
                    )
                    // The new screen gets an empty grid. Without a layout there is no grid,
                    // placement fails, and the new screen id is still recorded.
                    if (allDesktopScreenOccupiedMap[newScreenId] == null &&
                            mDatabaseModeLayout != null
                    ) {
                        allDesktopScreenOccupiedMap[newScreenId] = kotlin.Pair(
                                LogableGridOccupancy(
                                        mDatabaseModeLayout!![0],
                                        mDatabaseModeLayout!![1]
                                ),
                                null
                        )
                    }
                    val mCurrentGridOccupancy: GridOccupancy? =
                            allDesktopScreenOccupiedMap[newScreenId]?.first
                    val tempFindVacantSpace = kotlin.IntArray(2)
                    // The first vacant cell is used on the new screen, unlike the last vacant cell
                    // used on existing screens.
                    if (mCurrentGridOccupancy?.findVacantCell(
                                    tempFindVacantSpace,
                                    itemInfo.spanX,
                                    itemInfo.spanY
                            ) == true
                    ) {
                        // Set screen and place.
                        itemInfo.cellX = tempFindVacantSpace[0]
                        itemInfo.cellY = tempFindVacantSpace[1]
                        itemInfo.screenId = newScreenId
                        itemInfo.container = -100

                        // update id.
                        val callId2 = LauncherSettings.Settings.call(
                                context.contentResolver,
                                "generate_new_item_id"
                        )
                        val newItemId = callId2.getInt(
                                "value"
                        )
                        itemInfo.id = newItemId.toLong()

                        // mark cell as occupied.
                        allDesktopScreenOccupiedMap[newScreenId]?.first?.markCells(
                                itemInfo.cellX,
                                itemInfo.cellY,
                                itemInfo.spanX,
                                itemInfo.spanY,
                                true
                        )
                        LogUtils.d(
                                TAG, "found space " + tempFindVacantSpace.contentToString() +
                                ", screenId:" + newScreenId + ", item:" + itemInfo
                        )
                    } else {
                        LogUtils.w(
                                TAG, "found fail2, screenId:" + newScreenId + ", item:" + itemInfo
                        )
                    }

                    // add new screen id.
                    workspaceScreens.add(newScreenId)
                    // The new screen id was appended just above, even when placement failed, so
                    // the next item tries this screen first as the last screen.
                    continue
                } else {
                    // 2.2.the screen count is at its maximum, try each screen from back to front
                    for (screenIndex in (maxScreenCount - 1) downTo 0) {
                        // Here the screen count equals the maximum, so every index from
                        // maxScreenCount - 1 down to 0 exists. A screen with no grid counts as
                        // having no space.
                        val screenId = workspaceScreens[screenIndex]
                        val mapFindSpace: GridOccupancy? =
                                allDesktopScreenOccupiedMap[screenId]?.first
                        val tempFindVacantSpace = kotlin.IntArray(2)
                        if (mapFindSpace?.findLastVacantCell(
                                        tempFindVacantSpace,
                                        itemInfo.spanX,
                                        itemInfo.spanY
                                ) == true
                        ) {
                            // Set screen and place.
                            itemInfo.cellX = tempFindVacantSpace[0]
                            itemInfo.cellY = tempFindVacantSpace[1]
                            itemInfo.screenId = screenId
                            itemInfo.container = -100

                            // update id.
                            val callId = LauncherSettings.Settings.call(
                                    context.contentResolver,
                                    "generate_new_item_id"
                            )
                            val newItemId = callId.getInt(
                                    "value"
                            )
                            itemInfo.id = newItemId.toLong()

                            // mark cell as occupied.
                            allDesktopScreenOccupiedMap[screenId]?.first?.markCells(
                                    itemInfo.cellX,
                                    itemInfo.cellY,
                                    itemInfo.spanX,
                                    itemInfo.spanY,
                                    true
                            )
                            LogUtils.d(
                                    TAG, "found space " + tempFindVacantSpace.contentToString() +
                                    ", screenId:" + screenId + ", item:" + itemInfo
                            )

                            // if space found, exit loop
                            break
                        } else {
                            // When every screen fails, the item is left with its backed-up cell,
                            // screen and id and is still written below.
                            LogUtils.w(
                                    TAG, "found fail1, screenId:" + screenId + ", item:" + itemInfo)
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                LogUtils.e(TAG, "addLostOtherItemsToDbLastPosition e:$e")
            }
        }
        // The screen order, including any screens created above, is saved before the rows are
        // written.
        AddCardUtils.updateWorkspaceScreenOrder(context, workspaceScreens)
        // All items go to the batch writer, including those whose placement failed or threw.
        addLostDesktopItemsToDb(context, notPlaceSamePositionItems, sm)
    }
}
