/*
 * Defers applying a list of retry results to the store until invoke, and holds the list by
 * reference; any Throwable is logged under a fixed tag instead of being rethrown to whatever runs
 * it.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.systemui.bridge.shortlived.storage.IStorage

/** 将重试结果应用到 store，异常时记录警告 */
internal class ApplyRetryResultsAction(
    private val store: IStorage,
    private val results: ArrayList<ConnectRecordHelper.RetryAppliedResult>,
) : () -> Unit {
    override fun invoke() {
        try {
            ConnectRecordHelper.applyRetryResults(store, results)
        } catch (t: Throwable) {
            ConnectRecordHelper.logW("retry.applyResults.err", t)
        }
    }
}
