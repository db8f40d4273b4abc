/*
 * Runs a launcher app search through the BranchSearch service and hands each kind of result to
 * mBranchResponse, falling back to mSearchAlgorithmProxy when the launcher or feature checks fail.
 * doSearch records the query in mQuery, then starts three independent requests (auto-suggest, app
 * store and local apps) whose callbacks may arrive in any order. Each callback delivers only if
 * its query still equals mQuery, so stale answers from earlier keystrokes are dropped. cancel
 * clears mQuery and stores the interrupt flag, which the store and local callbacks also check
 * before delivering.
 */
package com.android.launcher3.allapps.branch

import com.android.common.config.ConfigLogger
import com.android.common.debug.LogUtils
import com.android.common.util.PackageUtils
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.search.SearchCallback
import io.branch.search.BranchAppStoreRequest
import io.branch.search.BranchAutoSuggestRequest
import io.branch.search.BranchAutoSuggestResult
import io.branch.search.BranchError
import io.branch.search.BranchLocalError
import io.branch.search.BranchLocalSearchRequest
import io.branch.search.BranchLocalSearchResult
import io.branch.search.BranchSearch
import io.branch.search.BranchSearchError
import io.branch.search.IBranchAutoSuggestEvents
import io.branch.search.IBranchLocalSearchEvents
import x2.StoreSearchCallback
import x2.d_2

class BranchSearchAlgorithmImpl : AbsBranchSearchAlgorithm<BranchCommonAppInfo>() {

    /**
     * Written only by cancel; while true, app store and local search callbacks discard their
     * results, but auto-suggest callbacks do not read it.
     */
    var mInterruptActiveRequests: Boolean = false
    /**
     * Latest query; callbacks compare their query with it, so after typing "ca" then "cam", late
     * "ca" answers are ignored, and the "" set by cancel makes any non-empty pending query fail
     * the check.
     */
    private var mQuery: String = ""

    override fun cancel(interruptActiveRequests: Boolean) {
        ConfigLogger.log(interruptActiveRequests, "cancel interruptActiveRequest = ", TAG)
        mQuery = ""
        mInterruptActiveRequests = interruptActiveRequests
        // When the launcher lacks support, cancellation goes to the proxy and returns early, so
        // mBranchResponse.cancelQuery is skipped even for an interrupting cancel.
        mContext?.let {
            if (!BranchManager.launcherSupport(it)) {
                mSearchAlgorithmProxy?.cancel(interruptActiveRequests)
                return
            }
        }
        // A non-interrupting cancel only resets mQuery and the flag, leaving the response's query
        // running.
        if (interruptActiveRequests) mBranchResponse?.cancelQuery()
    }

    override fun doSearch(query: String, callback: SearchCallback<BaseAllAppsAdapter.AdapterItem>) {
        LogUtils.d(TAG, "query : $query")
        mQuery = query
        // With no context nothing is searched and callback is never invoked.
        mContext?.let { context ->
            if (BranchManager.launcherSupport(context) && BranchManager.featureAndRusSupport()) {
                BranchManager.setSearchCount(context, false)
                val search = BranchSearch.getInstance()
                //1. auto suggests result
                val autoSuggestRequest = BranchAutoSuggestRequest.create(query)
                // Records the query on the adapter before any request starts, so results arriving
                // later belong to it.
                mBranchResponse?.mAppList?.adapter?.setLastSearchQuery(query, null)
                search?.autoSuggest(autoSuggestRequest, object : IBranchAutoSuggestEvents {
                    override fun onBranchAutoSuggestError(error: BranchSearchError) {
                        LogUtils.d(TAG, "onBranchAutoSuggestError : ${error.errorMsg}")
                        // An error still reaches searchAutoSuggests, wrapped with null, so the
                        // response can show an empty suggestion state instead of keeping old
                        // suggestions.
                        if (mQuery == query) mBranchResponse?.searchAutoSuggests(
                            BranchCommonAppInfo(null))
                    }

                    override fun onBranchAutoSuggestResult(searchResult: BranchAutoSuggestResult) {
                        val empty = searchResult.suggestions.isNullOrEmpty()
                        ConfigLogger.log(!empty, "onBranchAutoSuggestResult = ", TAG)
                        if (mQuery == query) mBranchResponse?.searchAutoSuggests(
                            BranchCommonAppInfo(searchResult))
                    }
                })

                //2. app store result
                val appStoreRequest = BranchAppStoreRequest.create(query)
                search?.appStoreSearch(
                    appStoreRequest,
                    object : StoreSearchCallback {
                        // This query parameter is the one the store reports and shadows the outer
                        // query, so the staleness check below uses the reported value.
                        override fun onSearchComplete(
                            query: String,
                            searchResult: d_2?,
                            error: BranchError?
                        ) {
                            LogUtils.d(TAG, "appStoreSearch mQuery:$mQuery, query:$query result:" +
                                "$searchResult,error: $error")
                            if (!mInterruptActiveRequests && mQuery == query) {
                                // A null result and an empty b both take the appStoreEmpty path.
                                if (searchResult == null || searchResult.b.isEmpty()) {
                                    mBranchResponse?.appStoreEmpty(BranchCommonAppInfo(null))
                                } else {
                                    mBranchResponse?.appStoreSearch(
                                        BranchCommonAppInfo(searchResult.b))
                                }
                            }
                        }
                    })

                //3. local app result
                val localSearchRequest = BranchLocalSearchRequest.create(query)
                search?.localSearch(localSearchRequest, object : IBranchLocalSearchEvents {
                    override fun onBranchLocalSearchError(error: BranchLocalError) {
                        LogUtils.d(TAG, "onBranchLocalSearchError: $error")
                        if (!mInterruptActiveRequests && mQuery == query) {
                            // A local search error is handled the same way as an empty result
                            // list.
                            mBranchResponse?.searchLocalEmpty(BranchCommonAppInfo(null))
                        }
                    }

                    override fun onBranchLocalSearchResult(searchResult: BranchLocalSearchResult) {
                        //过滤包名
                        val results = searchResult.results
                        LogUtils.d(TAG, "onBranchLocalSearchResult: $results")
                        if (!mInterruptActiveRequests && mQuery == query) {
                            if (results.isNullOrEmpty()) {
                                mBranchResponse?.searchLocalEmpty(
                                    BranchCommonAppInfo(null))
                            } else {
                                // Each app is kept only if its package is not protected for its
                                // user handle.
                                results.filter {
                                    LogUtils.d(TAG, "name : ${it.appName}")
                                    var keep = !DeepProtectedAppsManager.getInstance(context)
                                        .isPackageProtected(it.packageName, it.userHandle)
                                    // Until the protection setting expires, only installed packages are kept
                                    if (!BranchManager.getPersonalizeSearchSettingProtectExpired()) {
                                        keep = keep && PackageUtils.isPackageInstalled(context, it.packageName)
                                    }
                                    keep
                                }.apply {
                                    // If filtering removes every app, the response gets the same
                                    // empty signal as when no results came back.
                                    if (isEmpty()) {
                                        mBranchResponse?.searchLocalEmpty(
                                            BranchCommonAppInfo(null))
                                    } else {
                                        // toList hands the response its own list rather than the
                                        // filtered one.
                                        mBranchResponse?.searchLocalApps(
                                            BranchCommonAppInfo(this.toList()))
                                    }
                                }
                            }
                        }
                    }
                })
            } else {
                // Fallback path; the proxy receives the original callback, which the search path
                // above does not use.
                mSearchAlgorithmProxy?.doSearch(query, callback)
            }
        }
    }

    companion object {
        const val TAG = "BranchSearchAlgorithmImpl"
    }
}
