/*
 * Keeps the hotseat's subscribe entries, item types 204, 205 and 206, in step with their taskbar
 * settings, and adds or removes the shared subscribe divider with them. Setting changes arrive
 * through onSubscribeItemStateChange. When the launcher does not match the folding mode, a change
 * is only flagged, and updateSubscribeItemIfNecessary later compares the settings with the
 * background data model and replays the difference. When the fold screen is unfolded and the
 * launcher matches the folding mode, enabling or disabling edits live hotseat views and shifts
 * their neighbours' cellX. Otherwise only the background data model changes, and
 * updateBgDataSubscribeAndExpandItemCellX renumbers it.
 */
package com.android.launcher3.hotseat.subscribe

import android.view.View
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.launcher.Launcher
import com.android.launcher3.Utilities
import com.android.launcher3.hotseat.HotseatDividerHelper
import com.android.launcher3.hotseat.HotseatDividerView
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.expand.ExpandSwitchHelper
import com.android.launcher3.hotseat.expand.ExpandUtils
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.taskbar.TaskbarSettingsConfig
import com.android.launcher3.taskbar.TaskbarUtils
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.JvmStatic

object SubscribeSwitchHelper {
    private const val TAG = "SubscribeSwitchHelper"

    /**
     * Set when a setting change is dropped because the launcher does not match the folding mode.
     * updateSubscribeItemIfNecessary reconciles only while this is true, then clears it.
     */
    var switchChangedDuringIdpNotMatchFlag = false
    /**
     * Setting keys not in this map are ignored by onSubscribeItemStateChange.
     */
    val settingKeyItemTypeMap: Map<String, Int> = mapOf(
        "enable_launcher_tools_breeno_entry" to 204,
        "enable_launcher_tools_allapps_entry" to 205,
        "enable_launcher_tools_filemanager_entry" to 206
    )
    /**
     * Fixed order used to sort subscribe and divider items. Type 203 has no setting key here and
     * always sorts last, at position 3. Any item passed through
     * updateBgDataSubscribeAndExpandItemCellX must have a type in this map, or the `!!` lookup
     * throws.
     */
    val subscribeTypePositionMap: Map<Int, Int> = mapOf(
        204 to 0,
        205 to 1,
        206 to 2,
        203 to 3
    )

    /**
     * Reads only TaskbarSettingsConfig, while getSwitchOnSubscribeItemList and isAllSwitchOff also
     * require the matching SubscribeItemStateHelper flag. A type whose flag is off but whose
     * setting is on is therefore in neither list.
     */
    @JvmStatic
    fun getSwitchOffSubscribeItemTypeList(): List<Int> {
        val removeItems = mutableListOf<Int>()
        val context = LauncherApplication.getAppContext()
        // Every switched-off type is returned, in the order 204, 205, 206.
        if (!TaskbarSettingsConfig.get(context).isTaskbarBreenoSettingEnable()) {
            removeItems.add(204)
        }
        if (!TaskbarSettingsConfig.get(context).isTaskbarAllAppsSettingEnable()) {
            removeItems.add(205)
        }
        if (!TaskbarSettingsConfig.get(context).isTaskbarFileManagerSettingEnable()) {
            removeItems.add(206)
        }
        return removeItems
    }

    /**
     * A type is included only when both its SubscribeItemStateHelper flag and its setting are on.
     * Each new item gets the current list size as its position, so positions stay consecutive:
     * with only 205 and 206 on, they get 0 and 1.
     */
    @JvmStatic
    fun getSwitchOnSubscribeItemList(): List<WorkspaceItemInfo> {
        val onItems = mutableListOf<WorkspaceItemInfo>()
        val context = LauncherApplication.getAppContext()
        if (SubscribeItemStateHelper.getInstance().isCUIEnable
            && TaskbarSettingsConfig.get(context).isTaskbarBreenoSettingEnable()
        ) {
            onItems.add(
                SubscribeItemHelper.createSubscribeItemInfo(
                    204, onItems.size
                )
            )
        }
        if (SubscribeItemStateHelper.getInstance().isAllAppsEnable
            && TaskbarSettingsConfig.get(context).isTaskbarAllAppsSettingEnable()
        ) {
            onItems.add(
                SubscribeItemHelper.createSubscribeItemInfo(
                    205, onItems.size
                )
            )
        }
        if (SubscribeItemStateHelper.getInstance().isFileManagerEnable
            && TaskbarSettingsConfig.get(context).isTaskbarFileManagerSettingEnable()
        ) {
            onItems.add(
                SubscribeItemHelper.createSubscribeItemInfo(
                    206, onItems.size
                )
            )
        }
        return onItems
    }

    /**
     * True exactly when getSwitchOnSubscribeItemList would return an empty list, because each type
     * counts as off if either its state flag or its setting is off.
     */
    @JvmStatic
    val isAllSwitchOff: Boolean
        get() {
            val context = LauncherApplication.getAppContext()
            return (!SubscribeItemStateHelper.getInstance().isCUIEnable
                    || !TaskbarSettingsConfig.get(context).isTaskbarBreenoSettingEnable())
                    && (!SubscribeItemStateHelper.getInstance().isAllAppsEnable
                    || !TaskbarSettingsConfig.get(context).isTaskbarAllAppsSettingEnable())
                    && (!SubscribeItemStateHelper.getInstance().isFileManagerEnable
                    || !TaskbarSettingsConfig.get(context).isTaskbarFileManagerSettingEnable())
        }

    /**
     * The enable value is applied only when the launcher matches the folding mode. Otherwise it is
     * discarded, and updateSubscribeItemIfNecessary later rereads every setting rather than using
     * this value.
     */
    @JvmStatic
    fun onSubscribeItemStateChange(settingsKey: String, enable: Boolean) {
        settingKeyItemTypeMap[settingsKey]?.let { itemType ->
            if (!DisplayUtils.isLauncherMatchFoldingMode()) {
                switchChangedDuringIdpNotMatchFlag = true
                LogUtils.d(
                    "Taskbar",
                    TAG,
                    "onSubscribeItemStateChange !isLauncherMatchFoldingMode return"
                )
                return
            }
            if (enable) {
                onSubscribeItemEnable(itemType)
            } else {
                onSubscribeItemDisable(itemType)
            }
        }
    }

    @JvmStatic
    fun updateSubscribeItemIfNecessary() {
        val loggableDebug = LogUtils.isLoggableDebug()
        if (loggableDebug) {
            LogUtils.d(
                "Taskbar",
                TAG,
                "updateSubscribeItemIfNecessary:$switchChangedDuringIdpNotMatchFlag"
            )
        }
        // Reconciliation runs only on fold screens that support the taskbar with subscribe items
        // enabled. On other devices the flag stays set.
        if (!AppFeatureUtils.isFoldScreen() || !FeatureOption.sIsSupportTaskBar
            || AppFeatureUtils.isTaskbarSubscribeDisable) {
            return
        }
        if (!switchChangedDuringIdpNotMatchFlag) {
            LogUtils.d(
                "Taskbar",
                TAG,
                "no need updateSubscribeItem,return"
            )
            return
        }
        // Cleared before reconciling, so a later early return below still leaves it cleared.
        switchChangedDuringIdpNotMatchFlag = false
        val context = LauncherApplication.getAppContext()
        val config = TaskbarSettingsConfig.get(context)
        val isCuiSwitchOn =
            config.isTaskbarBreenoSettingEnable()
                    && SubscribeItemStateHelper.getInstance().isCUIEnable
        val isAllAppsSwitchOn =
            config.isTaskbarAllAppsSettingEnable()
                    && SubscribeItemStateHelper.getInstance().isAllAppsEnable
        val isFileManagerSwitchOn =
            config.isTaskbarFileManagerSettingEnable()
                    && SubscribeItemStateHelper.getInstance().isFileManagerEnable
        // One slot per type in the order 204, 205, 206, with 1 meaning on. Each slot is compared
        // with the matching slot of subscribeBgDataState below.
        val subscribeSettingState = intArrayOf(
            if (isCuiSwitchOn) 1 else 0,
            if (isAllAppsSwitchOn) 1 else 0,
            if (isFileManagerSwitchOn) 1 else 0
        )
        // Despite the name, this is true when any of the three types is on.
        val allAppsEnable = isCuiSwitchOn || isAllAppsSwitchOn || isFileManagerSwitchOn
        val subscribeBgDataState = intArrayOf(
            if (SubscribeUtils.bgDataHasThisSubscribeItem(204)) 1 else 0,
            if (SubscribeUtils.bgDataHasThisSubscribeItem(205)) 1 else 0,
            if (SubscribeUtils.bgDataHasThisSubscribeItem(206)) 1 else 0
        )
        if (loggableDebug) {
            LogUtils.d(
                "Taskbar",
                TAG,
                "updateSubscribeItemIfNecessary" +
                        ",subscribeSettingState[0]:" + subscribeSettingState[0] +
                        ",subscribeSettingState[1]:" + subscribeSettingState[1] +
                        ",subscribeSettingState[2]:" + subscribeSettingState[2] +
                        ",subscribeBgDataState[0]:" + subscribeBgDataState[0] +
                        ",subscribeBgDataState[1]:" + subscribeBgDataState[1] +
                        ",subscribeBgDataState[2]:" + subscribeBgDataState[2] + ","
            )
        }
        // Each type is handled only when the setting and the data disagree. If the setting is 1
        // and the data is 0, the item is added; if the setting is 0 and the data is 1, it is
        // removed.
        if (subscribeSettingState[0] != subscribeBgDataState[0]) {
            if (subscribeSettingState[0] > subscribeBgDataState[0]) {
                onSubscribeItemEnable(204)
            } else {
                onSubscribeItemDisable(204)
            }
        }
        if (subscribeSettingState[1] != subscribeBgDataState[1]) {
            if (subscribeSettingState[1] > subscribeBgDataState[1]) {
                onSubscribeItemEnable(205)
            } else {
                onSubscribeItemDisable(205)
            }
        }
        if (subscribeSettingState[2] != subscribeBgDataState[2]) {
            if (subscribeSettingState[2] > subscribeBgDataState[2]) {
                onSubscribeItemEnable(206)
            } else {
                onSubscribeItemDisable(206)
            }
        }
        // After the three passes, a subscribe divider still in the background data with every type
        // off is removed, and the remaining items are renumbered.
        if (!allAppsEnable && HotseatDividerHelper.hasSubscribeDividerInBgData()) {
            val launcher = TaskbarUtils.getOplusLauncher() ?: return
            removeSubscribeDivider(launcher)
            updateBgDataSubscribeAndExpandItemCellX()
        }
    }

    /**
     * Adding a type that is already in the background data is a no-op, so repeated enable events
     * cannot create duplicates.
     */
    private fun onSubscribeItemEnable(itemType: Int) {
        if (SubscribeUtils.bgDataHasThisSubscribeItem(itemType)) {
            LogUtils.d(
                "Taskbar",
                TAG,
                "onSubscribeItemEnable,itemType:" + itemType + ",no need repeat add,return"
            )
            return
        }
        val launcher = TaskbarUtils.getOplusLauncher() ?: return
        val currentSubscribeItems = SubscribeUtils.getBgDataSubscribeItems(launcher)
        // The item's slot among the subscribe items is computed before any view moves;
        // getInsertCellX explains how.
        var insertCellX = getInsertCellX(itemType, currentSubscribeItems)
        val subscribeItemInfo = SubscribeItemHelper.createSubscribeItemInfo(itemType, insertCellX)
        val isFoldScreenFolded = OplusFoldStateHelper.isFoldScreenFoldedFromDisplay(launcher.resources.configuration.windowConfiguration.bounds)
        LogUtils.d(
            "Taskbar",
            TAG,
            "onSubscribeItemEnable,itemType:$itemType,insertCellX:$insertCellX,isFoldScreenFolded:$isFoldScreenFolded"
        )
        // Live views are edited only when the fold screen is unfolded and the launcher matches the
        // folding mode. In every other case only the data model is updated, in the else branch.
        if (!isFoldScreenFolded && DisplayUtils.isLauncherMatchFoldingMode()) {
            // The snapshot is taken before addView is inserted, so the shift below moves only
            // pre-existing views and never the new item.
            val originalViews = getOriginalViews(launcher)
            val addView = SubscribeItemHelper.createSubscribeItemView(launcher, subscribeItemInfo)
            launcher.hotseat.updateCountXForItemAdded()
            launcher.workspace.addInScreen(addView, subscribeItemInfo)
            launcher.model.mBgDataModel.addItem(
                launcher.applicationContext,
                subscribeItemInfo,
                true
            )
            val targetViews = ArrayList<View>()
            targetViews.addAll(originalViews)
            targetViews.add(addView)
            var addCount = 1
            // The divider goes directly after the new item.
            val dividerCellX = insertCellX + 1
            if (addSubscribeDividerIfNecessary(launcher, dividerCellX)) {
                val subscribeDividerView = HotseatDividerHelper.getSubscribeDividerView()
                if (subscribeDividerView != null) {
                    targetViews.add(subscribeDividerView)
                }
                addCount = 2
                //调整位置，留给divider
                insertCellX = dividerCellX
            }
            LogUtils.d(
                "Taskbar",
                TAG,
                "onSubscribeItemEnable,insertCellX:$insertCellX,insertCount:$addCount,originalViews.size:${originalViews.size},targetViews.size:${targetViews.size}"
            )
            // Example: insertCellX 1 with no divider shifts views at cellX 1 or more by 1. With a
            // divider, insertCellX becomes 2 and the count becomes 2, and the test cellX + 1 >= 2
            // still selects cellX 1 or more, now shifted by 2.
            updateCellXStateAfterInsert(launcher, originalViews, insertCellX, addCount)
            launcher.hotseat?.onSubscribeItemChange(addView.tag as ItemInfo)
        } else {
            // This branch writes only the data model. updateBgDataSubscribeAndExpandItemCellX then
            // rewrites every subscribe cellX, so insertCellX serves here only as the divider's
            // starting position.
            launcher.model.mBgDataModel.addItem(
                launcher.applicationContext,
                subscribeItemInfo,
                true
            )
            addSubscribeDividerIfNecessary(launcher, insertCellX + 1)
            updateBgDataSubscribeAndExpandItemCellX()
        }
    }

    /**
     * Removing a type that is absent from the background data is a no-op.
     */
    private fun onSubscribeItemDisable(itemType: Int) {
        if (!SubscribeUtils.bgDataHasThisSubscribeItem(itemType)) {
            LogUtils.d(
                "Taskbar",
                TAG,
                "onSubscribeItemDisable,itemType:" + itemType + ",no target item disable,return"
            )
            return
        }
        val launcher = TaskbarUtils.getOplusLauncher() ?: return
        val isFoldScreenFolded = OplusFoldStateHelper.isFoldScreenFoldedFromDisplay(launcher.resources.configuration.windowConfiguration.bounds)
        LogUtils.d(
            "Taskbar",
            TAG,
            "onSubscribeItemDisable,itemType:$itemType,isFoldScreenFolded:$isFoldScreenFolded"
        )
        // Read before the removal, so it still counts itemType. A result of 1 means this is the
        // last subscribe item, and the divider is removed with it.
        val bgDataSubscribeCount = SubscribeUtils.getBgDataSubscribeItemCount(launcher)
        if (!isFoldScreenFolded && DisplayUtils.isLauncherMatchFoldingMode()) {
            val removeView = SubscribeUtils.getHotseatSubscribeItemView(itemType)
            if (removeView == null) {
                LogUtils.d(
                    "Taskbar",
                    TAG,
                    "onSubscribeItemDisable,removeView is null,return"
                )
                return
            }
            // Saved before removal so that later views can be shifted left into the freed slot.
            val removeCellX = (removeView.tag as ItemInfo).cellX
            launcher.model.mBgDataModel.removeItem(launcher.applicationContext, removeView.tag as ItemInfo)
            launcher.hotseat?.removeView(removeView)

            var removeCount = 1
            //switch all off,remove divider
            if (bgDataSubscribeCount - removeCount <= 0) {
                // The divider's slot is freed as well, so later views move left by two.
                removeCount = 2
                removeSubscribeDivider(launcher)
            }
            // The snapshot is taken after the item and any divider have left the hotseat, so they
            // are not shifted.
            val originalViews = getOriginalViews(launcher)
            // Example: subscribe item at 0, divider at 1, normal items at 2 and 3; removing the
            // last subscribe item moves them to 0 and 1.
            updateCellXStateAfterRemove(launcher, originalViews, removeCellX, removeCount)
            launcher.hotseat?.onSubscribeItemChange(removeView.tag as ItemInfo)
        } else {
            // Returns without changes when the background data has no item of this type.
            val removeItemInfo = SubscribeUtils.getBgDataSubscribeItem(itemType)?: return
            launcher.model.mBgDataModel.removeItem(launcher.applicationContext, removeItemInfo)
            //switch all off,remove divider
            if (bgDataSubscribeCount - 1 <= 0) {
                removeSubscribeDivider(launcher)
            }
            updateBgDataSubscribeAndExpandItemCellX()
        }
    }

    /**
     * Rewrites cellX, screenId and rank in the background data in the order subscribe and divider
     * items, then normal items, then expand items. Normal items are not modified here.
     */
    @JvmStatic
    fun updateBgDataSubscribeAndExpandItemCellX() {
        val launcher = TaskbarUtils.getOplusLauncher() ?: return
        val subscribeAndDividerItems = SubscribeUtils.getBgDataSubscribeAndDividerItems(launcher)
        val expandAndDividerItems = ExpandUtils.getBgDataHotseatExpandAndDividerItems(launcher)
        val normalItemCount = SubscribeUtils.getBgDataNormalItems(launcher).size
        // First pass: give each item its fixed position from subscribeTypePositionMap so the sort
        // below yields 204, 205, 206, then 203.
        subscribeAndDividerItems.forEach {
            it.cellX = subscribeTypePositionMap[it.itemType]!!
            it.screenId = it.cellX
            it.rank = it.cellX
        }
        subscribeAndDividerItems.sortWith(ExpandUtils.CellXPositionComparator())
        LogUtils.d(
            "Taskbar",
            TAG,
            "updateBgDataSubscribeAndExpandItemCellX" +
                    ",subscribeAndDividerItems.size:" + subscribeAndDividerItems.size +
                    ",expandAndDividerItems.size:" + expandAndDividerItems.size +
                    ",normalItemCount:" + normalItemCount
        )
        // Second pass compacts the positions to 0..n-1: with only 206 and 203 present, map
        // positions 2 and 3 become 0 and 1.
        subscribeAndDividerItems.forEach {
            it.cellX = subscribeAndDividerItems.indexOf(it)
            it.screenId = it.cellX
            it.rank = it.cellX
            LogUtils.d(
                "Taskbar",
                TAG,
                "update subscribeAndDividerItems:$it"
            )
        }
        // Expand items follow the subscribe block and the normal items. With 2 subscribe or
        // divider items and 3 normal items, the first expand item gets cellX 5.
        for (i in 0 until expandAndDividerItems.size) {
            val itemInfo = expandAndDividerItems[i] as ItemInfo
            itemInfo.cellX = i + subscribeAndDividerItems.size + normalItemCount
            itemInfo.screenId = itemInfo.cellX
            itemInfo.rank = itemInfo.cellX
            LogUtils.d(
                "Taskbar",
                TAG,
                "update expandAndDividerItems:${expandAndDividerItems[i]}"
            )
        }
    }

    /**
     * Returns true when itemInfo counts as switched off. A subscribe item is switched off when its
     * own setting is off, a divider when all three settings are off, and any other item always.
     * Only settings are read here, not SubscribeItemStateHelper flags. When removeDirtyData is
     * false, nothing is changed.
     */
    @JvmStatic
    fun subscribeItemSwitchOffAndRemoveDirtyData(itemInfo: ItemInfo?, removeDirtyData: Boolean): Boolean {
        val launcher = TaskbarUtils.getOplusLauncher()
        val config = TaskbarSettingsConfig.get(LauncherApplication.getAppContext())
        val switchOn = if (HotseatItemUtils.isSubscribeAllAppsItem(itemInfo)) {
            config.isTaskbarAllAppsSettingEnable()
        } else if (HotseatItemUtils.isSubscribeGlobalSearchItem(itemInfo)) {
            config.isTaskbarBreenoSettingEnable()
        } else if (HotseatItemUtils.isSubscribeFileManagerItem(itemInfo)) {
            config.isTaskbarFileManagerSettingEnable()
        } else {
            HotseatItemUtils.isSubscribeDividerItem(itemInfo) && (config.isTaskbarAllAppsSettingEnable()
                    || config.isTaskbarBreenoSettingEnable() || config.isTaskbarFileManagerSettingEnable())
        }
        if (!switchOn && removeDirtyData) {
            // Safe calls skip the removal when no launcher is available, but the return value is
            // the same.
            launcher?.model?.mBgDataModel?.removeItem(LauncherApplication.getAppContext(), itemInfo)
            if (HotseatItemUtils.isSubscribeDividerItem(itemInfo)) {
                HotseatDividerHelper.setSubscribeDividerView(null)
            }
        } else if (switchOn && removeDirtyData && HotseatItemUtils.isSubscribeDividerItem(itemInfo)) {
            // A divider whose settings are on is still removed and reported as off when no normal
            // items exist and the expand switch is off.
            val normalItemCount = HotseatItemUtils.getBgDataNormalItems(launcher).size
            val expandSwitchOn = ExpandSwitchHelper.isSwitchOn()
            // a divider with nothing left to separate is dirty data
            if (normalItemCount == 0 && !expandSwitchOn) {
                launcher?.model?.mBgDataModel?.removeItem(LauncherApplication.getAppContext(), itemInfo)
                HotseatDividerHelper.setSubscribeDividerView(null)
                return true
            }
        }
        return !switchOn
    }

    /**
     * Returns true only when a divider was actually added. onSubscribeItemEnable relies on this to
     * decide whether to shift views by two.
     */
    private fun addSubscribeDividerIfNecessary(launcher: Launcher, targetCellX: Int): Boolean {
        val subscribeDividerInfo = HotseatDividerHelper.buildSubscribeDividerItem(targetCellX)
        val isFoldScreenFolded = OplusFoldStateHelper.isFoldScreenFoldedFromDisplay(launcher.resources.configuration.windowConfiguration.bounds)
        LogUtils.d(
            "Taskbar",
            TAG,
            "addSubscribeDividerIfNecessary,hasSubscribeDividerInBgData:" + HotseatDividerHelper.hasSubscribeDividerInBgData() +
                    ",hasSubscribeDividerView:" + HotseatDividerHelper.hasSubscribeDividerView() +
                    ",targetCellX:" + targetCellX +
                    ",isFoldScreenFolded:" + isFoldScreenFolded
        )
        // In the folded state, only the data model is checked and written. The divider is skipped
        // if the data already holds one or if there are no normal or expand items to separate.
        if (isFoldScreenFolded) {
            if (HotseatDividerHelper.hasSubscribeDividerInBgData()) {
                return false
            }
            val itemCount = HotseatItemUtils.getBgDataNormalAndExpandItemCount()
            if (itemCount < 1) {
                return false
            }
            launcher.model.mBgDataModel.addItem(
                launcher.applicationContext,
                subscribeDividerInfo,
                true
            )
        } else {
            // In the unfolded state, presence is judged by the view held in HotseatDividerHelper.
            // That view is registered before addInScreen so that later lookups find it.
            if (HotseatDividerHelper.hasSubscribeDividerView()) {
                return false
            }
            if (!HotseatItemUtils.hasExceptSubscribeItemInRightArea()) {
                return false
            }
            val dividerItemView = HotseatDividerView(launcher.applicationContext)
            dividerItemView.tag = subscribeDividerInfo
            HotseatDividerHelper.setSubscribeDividerView(dividerItemView)
            launcher.hotseat.updateCountXForItemAdded()
            launcher.workspace.addInScreen(dividerItemView, subscribeDividerInfo)
            launcher.model.mBgDataModel.addItem(
                launcher.applicationContext,
                subscribeDividerInfo,
                true
            )
        }
        return true
    }

    /**
     * The divider is found by the same fold-state split as in addSubscribeDividerIfNecessary: from
     * the data model when folded, from the held view when unfolded. If nothing is found, the
     * method returns before clearing the held view.
     */
    private fun removeSubscribeDivider(launcher: Launcher) {
        val subscribeDividerInfo: Any?
        if (OplusFoldStateHelper.isFoldScreenFoldedFromDisplay(launcher.resources.configuration.windowConfiguration.bounds)) {
            subscribeDividerInfo = HotseatDividerHelper.getSubscribeDividerInBgData() ?: return
            launcher.model.mBgDataModel.removeItem(launcher.applicationContext, subscribeDividerInfo)
        } else {
            val subscribeDividerView = HotseatDividerHelper.getSubscribeDividerView() ?: return
            subscribeDividerInfo = subscribeDividerView.tag ?: return
            launcher.model.mBgDataModel.removeItem(
                launcher.applicationContext,
                subscribeDividerInfo as ItemInfo
            )
            launcher.hotseat.removeView(subscribeDividerView)
        }
        LogUtils.d(
            "Taskbar",
            TAG, "removeSubscribeDivider,subscribeDividerInfo:$subscribeDividerInfo"
        )
        // Clears the held view on both paths, so hasSubscribeDividerView reports false afterwards.
        HotseatDividerHelper.setSubscribeDividerView(null)
    }

    /**
     * Copies the hotseat's current children into a new list, so later adds and removes do not
     * change it. Returns an empty list when the launcher, hotseat or container is null.
     */
    fun getOriginalViews(launcher: Launcher?): ArrayList<View> {
        val originalViews = ArrayList<View>()
        val hotseat = launcher?.hotseat ?: return originalViews
        val shortcutsAndWidgets = hotseat.mShortcutsAndWidgets ?: return originalViews
        val originalViewCount = shortcutsAndWidgets.childCount
        for (i in 0 until originalViewCount) {
            originalViews.add(shortcutsAndWidgets.getChildAt(i))
        }
        return originalViews
    }

    /**
     * The slot is the type's index after sorting by type number, with RTL reversing the order.
     * Example: with 204 and 206 present, 205 sorts to index 1 in either direction. With only 205
     * present, 204 gets index 0, or 1 under RTL.
     */
    private fun getInsertCellX(itemType: Int, subscribeItems: ArrayList<ItemInfo>): Int {
        val itemTypes = subscribeItems.map { it.itemType }.toMutableList()
        if (!itemTypes.contains(itemType)) {
            itemTypes.add(itemType)
        }
        itemTypes.sort()
        if (Utilities.isRtl(LauncherApplication.getAppContext().resources)) {
            itemTypes.reverse()
        }
        return itemTypes.indexOf(itemType)
    }

    /**
     * Shifts each view whose cellX + insertCount - 1 is at least insertCellX right by insertCount.
     * Views whose tag is not an ItemInfo are left in place.
     */
    fun updateCellXStateAfterInsert(
        launcher: Launcher,
        originalViews: ArrayList<View>,
        insertCellX: Int,
        insertCount: Int
    ) {
        originalViews.forEach {
            if (it.tag !is ItemInfo) {
                return@forEach
            }
            val targetItemInfo = (it.tag as ItemInfo)
            if (targetItemInfo.cellX + insertCount - 1 >= insertCellX) {
                launcher.hotseat.updateItemCellXState(it, targetItemInfo.cellX + insertCount)
                return@forEach
            }
        }
    }

    private fun updateCellXStateAfterRemove(
        launcher: Launcher,
        originalViews: ArrayList<View>,
        removeCellX: Int,
        removeCount: Int
    ) {
        originalViews.forEach {
            if (it.tag !is ItemInfo) {
                return@forEach
            }
            val targetItemInfo = (it.tag as ItemInfo)
            // Only views to the right of the removed slot move, each left by removeCount. Views
            // whose tag is not an ItemInfo are skipped.
            if (targetItemInfo.cellX > removeCellX) {
                launcher.hotseat.updateItemCellXState(it, targetItemInfo.cellX - removeCount)
                return@forEach
            }
        }
    }

}
