/*
 * Grid adapter for all-apps search. When built with isAnimateAdapterForSearch, it serves the app
 * list's searchAdapterItems instead of the parent's items. It always uses the search cell height
 * and the search header divider dimension.
 */
package com.android.launcher3.allapps.search

import android.view.LayoutInflater
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.android.launcher3.allapps.AlphabeticalAppsList
import com.android.launcher3.allapps.BaseAdapterProvider
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.allapps.LauncherAllAppsGridAdapter

class OplusAllAppsSearchAdapter @JvmOverloads constructor(
    context: Launcher,
    inflater: LayoutInflater,
    apps: AlphabeticalAppsList<*>,
    adapterProviders: Array<BaseAdapterProvider>,
    private val isAnimateAdapterForSearch: Boolean = false
) :
    LauncherAllAppsGridAdapter(
        context,
        inflater,
        apps,
        adapterProviders
    ) {
    override fun getAdapterItems(): List<BaseAllAppsAdapter.AdapterItem> {
        return if (isAnimateAdapterForSearch) {
            mApps.searchAdapterItems
        } else super.getAdapterItems()
    }

    override fun getAllAppsCellHeight(dp: DeviceProfile): Int {
        return dp.allapps().allAppsSearchCellHeight
    }

    override fun getEmptyHeaderHeight(): Int {
        return mActivityContext.resources.getDimensionPixelSize(R.dimen.all_apps_search_header_divider_height)
    }
}
