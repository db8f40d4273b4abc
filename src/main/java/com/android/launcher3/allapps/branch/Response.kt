/*
 * Shared data-source contract that holds an app list, cancels queries and delivers one search
 * result at a time to a callback.
 */
package com.android.launcher3.allapps.branch

import com.android.launcher3.allapps.BaseAllAppsAdapter.AdapterItem
import com.android.launcher3.allapps.LauncherAlphabeticalAppsList
import com.android.launcher3.search.SearchCallback

/**
 * 共用后台数据提供接口
 *
 */
interface Response<T> {
    var mAppList: LauncherAlphabeticalAppsList?

    fun cancelQuery()
    fun searchResult(
        isBranch: Boolean,
        result: BranchCommonAppInfo?,
        type: Int,
        callback: SearchCallback<AdapterItem>,
        query: String?
    )

    /**
     * Data-type codes: 3 for remote Branch apps, 4 for local Branch apps and 5 for hero ad apps.
     */
    companion object {
        const val TYPE_DATA_BRANCH_LOCAL_APP: Int = 4
        const val TYPE_DATA_BRANCH_REMOTE_APP: Int = 3
        const val TYPE_DATA_SEARCH_HERO_ADS_APP: Int = 5
    }
}
