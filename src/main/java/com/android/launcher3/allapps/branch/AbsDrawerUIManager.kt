/*
 * Abstract base for drawer UI managers. It pairs an optional search UI manager with an optional
 * typed Response data source, and both can be set after construction. Subclasses must supply
 * showing, data fetching, hide-state reset, view pre-measurement and clone-app item replacement.
 * Hide status and content comparison have permissive defaults.
 */
package com.android.launcher3.allapps.branch

import android.util.SparseIntArray
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.allapps.SearchUiManager

abstract class AbsDrawerUIManager<T> @JvmOverloads constructor(
    var mSearchUiManager: SearchUiManager? = null,
    var mBranchResponse: Response<T>? = null)  : IBaseDrawer {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////// 抽屉页面 UI 回调///////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    abstract fun showByBranch(onSearchBarClick: () -> Unit)

    abstract fun fetchBranchData(unInstallPackage: String? = null)

    abstract fun resetHideStatus()

    abstract fun preMeasureViews(viewHeights: SparseIntArray?, iconHeight: Int)

    /**
     * Defaults to false, so a subclass that does not override this never reports a hidden state.
     */
    open fun getHideStatus(): Boolean {
        return false
    }

    open fun isContentSame(
        adapterItem: BaseAllAppsAdapter.AdapterItem,
        other: BaseAllAppsAdapter.AdapterItem,
        isChangeAppSortRule: Boolean
    ): Boolean {
        // The default treats any two items as having the same content, whatever the sort-rule flag
        // says.
        return true
    }

    abstract fun replaceAdapterItemWithCloneAppInfoForPackage(
        packageName: String,
        adapterItem: BaseAllAppsAdapter.AdapterItem?
    )

    /**
     * Integer keys for the resource types, numbered 1 through 9 with no repeats.
     */
    companion object {
        const val RES_TYPE_USER_AGREEMENT_TITLE = 1
        const val RES_TYPE_BRANCH_USER_PROTOCOL = 2
        const val RES_TYPE_USER_PRIVACY_POLICY = 3
        const val RES_TYPE_PERSONALIZE_SEARCH = 4
        const val RES_TYPE_ALL_APPS_SEARCH_BAR_HINT = 5
        const val RES_TYPE_PANEL_USER_AGREEMENT_TITLE = 6
        const val RES_TYPE_BRANCH_SEARCH_NOTIFICATION = 7
        const val RES_TYPE_BRANCH_SEARCH_EMPTY_OPLUS_MARKET = 8
        const val RES_TYPE_BRANCH_SEARCH_EMPTY_GP = 9
    }
}
