/*
 * Files each search-result callback into mAppList's branchDataMap under a fixed integer key (1
 * links, 2 hints, 3 auto-suggests, 4 app store, 5 local search, 6 suggested apps), then rebuilds
 * the adapter items and redraws. A new result replaces the old one in its slot. mAppList must be
 * set before any callback, because with it null the !! throws.
 */
package com.android.launcher3.allapps.branch

import com.android.common.debug.LogUtils

class BranchResponseImpl : AbsBranchResponse<BranchCommonAppInfo>() {

    /**
     * Items are rebuilt from the map before the notify, so the redraw already sees the changed
     * slots.
     */
    private fun refillAdapterItemsAndUpdate() {
        mAppList?.updateAdapterItems()
        if (mAppList?.adapter != null) {
            mAppList?.adapter?.notifyDataSetChanged()
        }
    }

    override fun cancelQuery() {
        LogUtils.d(TAG, "cancelQuery")
        // Drops only the app-store and local-search slots, so links, hints, auto-suggests and
        // suggested apps stay on screen.
        mAppList?.branchDataMap!!.remove(4)
        mAppList?.branchDataMap!!.remove(5)
        refillAdapterItemsAndUpdate()
    }

    override fun appStoreEmpty(noSearch: BranchCommonAppInfo) {
        LogUtils.d(TAG, "appStoreEmpty")
        // Shares key 4 with appStoreSearch, so the empty marker and a search result replace each
        // other.
        mAppList?.branchDataMap!!.put(4, noSearch)
        refillAdapterItemsAndUpdate()
    }

    override fun appStoreSearch(remoteSearch: BranchCommonAppInfo) {
        LogUtils.d(TAG, "appStoreSearch")
        mAppList?.branchDataMap!!.put(4, remoteSearch)
        refillAdapterItemsAndUpdate()
    }

    override fun hints(hints: BranchCommonAppInfo) {
        LogUtils.d(TAG, "hintsSuccess")
        mAppList?.branchDataMap!!.put(2, hints)
        refillAdapterItemsAndUpdate()
    }

    override fun searchAutoSuggests(result: BranchCommonAppInfo) {
        LogUtils.d(TAG, "autoSuggestSuccess")
        // A null entity clears slot 3, so an older suggestion is not left showing.
        if (result.entity == null) {
            mAppList?.branchDataMap!!.remove(3)
        } else {
            mAppList?.branchDataMap!!.put(3, result)
        }
        refillAdapterItemsAndUpdate()
    }

    override fun searchLocalApps(localSearch: BranchCommonAppInfo) {
        LogUtils.d(TAG, "compositeSearchLocal")
        mAppList?.branchDataMap!!.put(5, localSearch)
        refillAdapterItemsAndUpdate()
    }

    override fun searchLocalEmpty(result: BranchCommonAppInfo) {
        LogUtils.d(TAG, "localSearchEmpty")
        mAppList?.branchDataMap!!.put(5, result)
        refillAdapterItemsAndUpdate()
    }

    override fun suggestedApps(result: BranchCommonAppInfo) {
        LogUtils.d(TAG, "suggestedApps")
        mAppList?.branchDataMap!!.put(6, result)
        refillAdapterItemsAndUpdate()
    }

    override fun suggestedLinks(suggestedLink: BranchCommonAppInfo) {
        LogUtils.d(TAG, "suggestedLinksSuccess")
        mAppList?.branchDataMap!!.put(1, suggestedLink)
        refillAdapterItemsAndUpdate()
    }

    companion object {
        const val TAG = "BranchResponseImpl"
    }
}
