/*
 * Builds the taskbar subscribe entries and reports how many there are, using enable flags from
 * SubscribeItemStateHelper and the taskbar settings held in mSettingsConfig.
 * getValidSubscribeItems and getValidSubscribeItemsSize apply the same checks in the same order to
 * pick the ids 204, 205 and 206. The first turns those ids into item infos and may add a divider;
 * the second returns only the number of ids. getBgDataSubscribeAndDividerItemCount instead counts
 * subscribe and divider items already present in the launcher's background workspace data.
 */
package com.android.launcher3.hotseat.subscribe

import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogger
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Launcher
import com.android.launcher3.hotseat.HotseatDividerHelper
import com.android.launcher3.hotseat.HotseatItemUtils
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.taskbar.TaskbarSettingsConfig

/**
 * manager to create subscribe items, such as all apps, breeno and file manager
 */
object SubscribeDataManager {
    private const val TAG = "SubscribeDataManager"
    /**
     * Equals the number of ids the id-selection code can add.
     */
    const val SUBSCRIBE_ITEM_MAX_COUNT = 3
    /**
     * Fetched on first use and reused by every later settings check.
     */
    val mSettingsConfig by lazy {
        TaskbarSettingsConfig.get(LauncherApplication.getAppContext())
    }

    @JvmStatic
    fun getBgDataSubscribeAndDividerItemCount(launcher: Launcher?): Int {
        val itemsShowOnHotseat = mutableListOf<ItemInfo>().apply {
            // A null launcher, model or data model leaves the list empty, so the count is 0.
            launcher?.model?.mBgDataModel?.workspaceItems?.let { itemInfos ->
                val filterItems = itemInfos.filter { itemInfo ->
                    HotseatItemUtils.isSubscribeItem(itemInfo)
                            || HotseatItemUtils.isSubscribeDividerItem(itemInfo)
                }
                this.addAll(filterItems)
            }
        }
        return itemsShowOnHotseat.size
    }

    @JvmStatic
    fun getSubscribeItemCount(): Int {
        // Returns 3 when CUI is enabled and 2 otherwise, without reading the taskbar settings that
        // getValidSubscribeItems also checks.
        return if (SubscribeItemStateHelper.getInstance().isCUIEnable) 3 else 2
    }

    @JvmStatic
    fun getValidSubscribeItems(): ArrayList<WorkspaceItemInfo> {
        val subscribeItems = ArrayList<WorkspaceItemInfo>()
        // If the taskbar is unsupported or subscribe is disabled, an empty list is returned and no
        // divider is built.
        if (!FeatureOption.sIsSupportTaskBar || AppFeatureUtils.isTaskbarSubscribeDisable) {
            return subscribeItems
        }
        val validSubscribeRid = mutableListOf<Int>().apply {
            if (SubscribeItemStateHelper.getInstance().isCUIEnable && mSettingsConfig.isTaskbarBreenoSettingEnable()) {
                add(204)
            }

            if (SubscribeItemStateHelper.getInstance().isAllAppsEnable && mSettingsConfig.isTaskbarAllAppsSettingEnable()) {
                add(205)
            }

            if (SubscribeItemStateHelper.getInstance().isFileManagerEnable && mSettingsConfig.isTaskbarFileManagerSettingEnable()) {
                add(206)
            }
        }
        // Each id is added at most once, so indexOf gives its position: with only 204 and 206
        // enabled, they get positions 0 and 1.
        for (subscribeRid in validSubscribeRid) {
            subscribeItems.add(
                SubscribeItemHelper.createSubscribeItemInfo(
                    subscribeRid,
                    validSubscribeRid.indexOf(subscribeRid)
                )
            )
        }
        // A divider follows the subscribe items only if other hotseat items exist or expand items
        // were last shown; in the example above the result has 3 entries and the divider is built
        // with size 2.
        if (subscribeItems.isNotEmpty()
            && (HotseatItemUtils.getBgDataNormalAndExpandItemCount() > 0 || ExpandDataManager.lastFinalShownExpandDataList
                .isNotEmpty())
        ) {
            subscribeItems.add(HotseatDividerHelper.buildSubscribeDividerItem(validSubscribeRid.size))
        }
        ConfigLogger.logValue(
            "getValidSubscribeItems,subscribeItems.size:",
            subscribeItems.size,
            "Taskbar",
            TAG
        )
        return subscribeItems
    }

    @JvmStatic
    fun getValidSubscribeItemsSize(): Int {
        // This must stay in step with getValidSubscribeItems, but it counts ids only, so the
        // divider is never included.
        if (!FeatureOption.sIsSupportTaskBar || AppFeatureUtils.isTaskbarSubscribeDisable) {
            return 0
        }
        val validSubscribeRid = mutableListOf<Int>().apply {
            if (SubscribeItemStateHelper.getInstance().isCUIEnable && mSettingsConfig.isTaskbarBreenoSettingEnable()) {
                add(204)
            }

            if (SubscribeItemStateHelper.getInstance().isAllAppsEnable && mSettingsConfig.isTaskbarAllAppsSettingEnable()) {
                add(205)
            }

            if (SubscribeItemStateHelper.getInstance().isFileManagerEnable && mSettingsConfig.isTaskbarFileManagerSettingEnable()) {
                add(206)
            }
        }
        return validSubscribeRid.size
    }
}
