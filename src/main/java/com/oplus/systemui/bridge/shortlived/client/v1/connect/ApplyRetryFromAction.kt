/*
 * Wraps clearing every pending record for one reason as a no-argument callable that can be posted
 * or run directly; any Throwable from the clear is caught and logged with that reason, so it never
 * reaches the caller.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.systemui.bridge.shortlived.storage.IStorage

/** 按 reason 清除所有待重试记录，异常时记录警告 */
internal class ApplyRetryFromAction(
    private val store: IStorage,
    private val reason: String,
) : () -> Unit {
    override fun invoke() {
        try {
            ConnectRecordHelper.clearAllPendingRecordsInternal(store, reason)
        } catch (t: Throwable) {
            ConnectRecordHelper.logW("policy.clearAllPendingRecords.err reason=$reason", t)
        }
    }
}
