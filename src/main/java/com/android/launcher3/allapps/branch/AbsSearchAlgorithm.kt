/*
 * A skeleton DrawerSearchAlgorithm whose proxy, response and context start as null. Its
 * two-argument search and cancel do nothing, so subclasses override only what they need.
 */
package com.android.launcher3.allapps.branch

import android.content.Context
import com.android.launcher3.allapps.BaseAllAppsAdapter.AdapterItem
import com.android.launcher3.search.SearchAlgorithm
import com.android.launcher3.search.SearchCallback

/**
 * Search分支基类
 *
 */
abstract class AbsSearchAlgorithm<T> : DrawerSearchAlgorithm<T> {

    override var mSearchAlgorithmProxy: SearchAlgorithm<AdapterItem>? = null
    override var mBranchResponse: Response<T>? = null
    override var mContext: Context? = null

    override fun doSearch(query: String, callback: SearchCallback<AdapterItem>) {}

    override fun cancel(interruptActiveRequests: Boolean) {}
}
