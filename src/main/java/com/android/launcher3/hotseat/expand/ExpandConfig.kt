/*
 * Computes how many icons the launcher dock may hold in its normal, expand and recent-task slots,
 * and decides whether an outside request to open the expand area may proceed. Each count depends
 * on the device form (fold screen, tablet or other), on whether a navigation bar is shown, on
 * simple mode and on the number of subscribe items. Tablet totals and expand limits come from
 * integer resources that are read again on every call, so results follow the current layout. On a
 * tablet, the normal slots are whatever remains of the dock total after expand and subscribe slots
 * are taken out.
 */
package com.android.launcher3.hotseat.expand

import android.os.Process
import android.text.TextUtils
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.BrandComponentUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.R
import com.android.launcher3.hotseat.subscribe.SubscribeDataManager
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils

object ExpandConfig {
    const val EXPAND_SOURCE_DEFAULT = 0
    const val EXPAND_TYPE_RECENT_TASK = 1
    const val EXPAND_TYPE_APP_CONNECT = 2
    const val EXPAND_TYPE_MULTI_RECOMMEND = 3
    const val EXPAND_TYPE_SPLIT_SCREEN = 4

    const val EXPAND_ITEM_MAX_COUNT = 5
    const val EXPAND_ITEM_MAX_COUNT_TABLET_NAV = 3
    const val EXPAND_ITEM_MAX_COUNT_TABLET_GES = 5
    const val EXPAND_ITEM_MAX_COUNT_FOLD_SCREEN = 5
    const val ALL_ICON_COUNT_6 = 6
    const val ALL_ICON_COUNT_7 = 7
    const val ALL_ICON_COUNT_8 = 8
    const val ALL_ICON_COUNT_9 = 9
    const val EXPAND_ICON_COUNT_1 = 1
    const val EXPAND_ICON_COUNT_2 = 2
    const val SMALL_TABLET_THRESHOLD = 10
    const val HOTSEAT_ITEM_MAX_DIVIDER_COUNT = 2
    const val GET_RECENT_TASK_MAX_COUNT = 10
    const val EXPAND_ITEM_START_TYPE_ACTIVITY = "startActivity"
    const val EXPAND_ITEM_START_TYPE_SERVICE = "startService"
    const val EXPAND_ITEM_START_TYPE_BROADCAST = "sendBroadcast"
    /**
     * Resolved once, when the object is first initialised, for the current process user. It is
     * null when the brand string lookup yields null, because ?.run then skips the call.
     */
    val appConnectPackageName = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_APP_CONNECT)?.run {
        ExpandUtils.getCompactPackageName(this, Process.myUserHandle().identifier)
    }
    val appConnectPackageNameNew = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_APP_CONNECT_NEW)?.run {
        ExpandUtils.getCompactPackageName(this, Process.myUserHandle().identifier)
    }

    private const val TAG = "ExpandConfig"

    /**
     * Reads navigation bar presence and simple mode on every access, so the count always matches
     * the current state.
     */
    @JvmStatic
    val hotseatNormalItemMaxCount: Int
        get() {
            return getHotseatNormalItemsMaxCountBy(
                DisplayController.hasNavigationBar(),
                LauncherModeManager.getInstance().isInSimpleMode()
            )
        }

    @JvmStatic
    @JvmOverloads
    fun getHotseatNormalItemsMaxCountBy(
        isNavi: Boolean, isSimpleMode: Boolean =
            LauncherModeManager.getInstance().isInSimpleMode()
    ): Int {
        // Simple mode caps normal slots at 3, and non-tablets get 5. On a tablet the count is the
        // remainder: a total of 9 with 2 expand slots and 1 subscribe item leaves 9 - 2 - 1 = 6.
        return if (isSimpleMode) 3 else {
            if (AppFeatureUtils.isTablet()) {
                getTabletDockerIconCount(isNavi) - getExpandItemMaxCount(isNavi) - SubscribeDataManager.getSubscribeItemCount()
            } else {
                5
            }
        }
    }

    /**
     * Checks run in this order: device support, then a non-empty calling package, then a non-empty
     * argument. The first failure logs its reason and returns false.
     */
    @JvmStatic
    fun isAvailableCallingHotseatExpand(callingPkg: String?, arg: String?): Boolean {
        if (!FeatureOption.sIsSupportDockerExpandDevice) {
            LogUtils.d("Hotseat_expand", TAG, "isAvailableCallingHotseatExpand false,not support hotseat expand")
            return false
        }
        if (!isLegalCallingSource(callingPkg)) {
            LogUtils.d("Hotseat_expand", TAG, "isAvailableCallingHotseatExpand false,not Legal calling pkg")
            return false
        }
        if (TextUtils.isEmpty(arg)) {
            LogUtils.d("Hotseat_expand", TAG, "isAvailableCallingHotseatExpand false,arg is null")
            return false
        }
        return true
    }

    @JvmStatic
    fun isLegalCallingSource(callingPkg: String?): Boolean {
        // Only emptiness is tested, so any non-empty package name passes.
        return !TextUtils.isEmpty(callingPkg)
    }

    /**
     * Fold screens allow the normal slots plus the expand slots, tablets allow the whole dock
     * total less subscribe items, and other devices get 0. Both branches use the current
     * navigation bar state.
     */
    fun getRecentTaskMaxCount(): Int {
        return when {
            AppFeatureUtils.isFoldScreen() -> {
                hotseatNormalItemMaxCount + getExpandItemMaxCount()
            }
            AppFeatureUtils.isTablet() -> {
                getTabletDockerIconCount() - SubscribeDataManager.getSubscribeItemCount()
            }
            else -> 0
        }
    }

    @JvmStatic
    @JvmOverloads
    fun getExpandItemMaxCount(isNavi: Boolean = DisplayController.hasNavigationBar()): Int {
        // Only fold screens and tablets have expand slots, and every other device gets 0. Fold
        // screens always take the resource value for the given bar mode.
        return when {
            AppFeatureUtils.isFoldScreen() -> {
                getExpandItemMaxCountForNormalDevice(isNavi)
            }
            AppFeatureUtils.isTablet() -> {
                val allIconCount = getTabletDockerIconCount(isNavi)
                when {
                    // Tablets whose dock total is below SMALL_TABLET_THRESHOLD take a fixed count
                    // derived from that total instead of the resource: a total of 9 gives 2 and a
                    // total of 8 gives 1. Totals of 10 or more use the resource.
                    allIconCount < SMALL_TABLET_THRESHOLD -> getExpandItemMaxCountForSmallTablet(allIconCount)
                    else -> getExpandItemMaxCountForNormalDevice(isNavi)
                }
            }
            else -> 0
        }
    }

    private fun getExpandItemMaxCountForNormalDevice(isNavi: Boolean): Int {
        val resources = LauncherApplication.getAppContext().resources
        // A navigation bar selects the nav resource and gesture mode selects the other. Both are
        // read afresh on every call.
        return if (isNavi) {
            resources.getInteger(R.integer.expand_item_max_count_tablet_nav)
        } else {
            resources.getInteger(R.integer.expand_item_max_count_tablet_ges)
        }
    }

    private fun getExpandItemMaxCountForSmallTablet(allIconCount: Int): Int {
        // Only a total of exactly 9 yields 2 expand icons. Every other total below the threshold
        // yields 1.
        return when (allIconCount) {
            ALL_ICON_COUNT_9 -> EXPAND_ICON_COUNT_2
            else -> EXPAND_ICON_COUNT_1
        }
    }

    /**
     * The default argument re-reads navigation bar presence, so callers that pass no flag get the
     * current layout.
     */
    private fun getTabletDockerIconCount(isNaviBar: Boolean =
                                             DisplayController.hasNavigationBar()):Int {
        return if (isNaviBar) {
            tabletHotseatIconMaxCountNavibar
        } else {
            tabletHotseatIconMaxCountGes
        }
    }

    /**
     * Exposed to Java as static getters, and each access reads the integer resource anew.
     */
    @JvmStatic
    val tabletHotseatIconMaxCountGes: Int
        get() {
            return LauncherApplication.getAppContext().resources.getInteger(R.integer.table_hotseat_max_icon_num_ges)
        }

    @JvmStatic
    val tabletHotseatIconMaxCountNavibar: Int
        get() {
            return LauncherApplication.getAppContext().resources.getInteger(R.integer.table_hotseat_max_icon_num_navi_bar)
        }
}
