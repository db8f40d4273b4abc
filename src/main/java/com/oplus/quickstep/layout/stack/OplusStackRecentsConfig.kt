/*
 * Decides whether the stacked recents layout is used. mEnable wraps a context-taking predicate
 * that needs device support, the grid layout being off, and the user's recent style being
 * "stacked". initialize hands a Context to mEnable and refresh calls mEnable's refresh; both log
 * the returned value.
 */
package com.oplus.quickstep.layout.stack

import android.content.Context

import com.android.common.util.AppFeatureUtils
import com.android.common.util.PlatformLevelUtils
import com.android.quickstep.OverviewComponentObserver
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.ContextDependentProperty
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.locksetting.ui.RecentStyleLayoutPreference

object OplusStackRecentsConfig  {

    private const val TAG = "OplusStackRecentsConfig"

    @JvmStatic
    val mEnable = ContextDependentProperty {
        isStackSupported() && !OplusGridRecentsConfig.isEnable() &&
                RecentStyleLayoutPreference.getCurrentRecentStyle(it) == "stacked"
    }

    @JvmStatic
    fun initialize(context: Context) {
        val init = mEnable.initialize(context)
        LogUtils.i("", TAG, "initialize, enable = $init")
    }

    @JvmStatic
    fun refresh() {
        val refresh = mEnable.refresh()
        LogUtils.i("", TAG, "refresh, enable = $refresh")
    }

    @JvmStatic
    fun getDefaultHome() = OverviewComponentObserver.getDefaultHome()

    @JvmStatic
    private fun isAnimLevelSupportedStack() =
        PlatformLevelUtils.isAnimationLevel(2) || PlatformLevelUtils.isAnimationLevel(1)

    @JvmStatic
    fun isOtherDesk() = OverviewComponentObserver.isOtherDesk()

    @JvmStatic
    fun isContextInitialized() = mEnable.isContextInitialized

    @JvmStatic
    fun isStackRecentsFeatureSupport() = AppFeatureUtils.supportStackRecents

    /**
     * Tablets and other desks are always excluded. Otherwise either check suffices: a phone on the
     * default desk at level 3 with the flag false gives false, and the same phone at level 2 gives
     * true.
     */
    @JvmStatic
    fun isStackSupported() = !AppFeatureUtils.isTablet
            && !isOtherDesk()
            && (isAnimLevelSupportedStack() || isStackRecentsFeatureSupport())
}
