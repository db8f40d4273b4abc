/*
 * Deferred action that clears one method's dropped counts in ConnectRecordHelper's storage and
 * writes a debug line when logging is enabled.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.common.log.SearchLog

/** [ConnectRecordHelper.updateMethodFailStats] 在直连成功后清空该 method 的 dropped 计数。 */
internal class ClearDroppedCountsAction(
    private val method: String
) : () -> Unit {
    override fun invoke() {
        try {
            // A null storage makes the action a silent no-op.
            val storage = ConnectRecordHelper.storage ?: return
            ConnectRecordHelper.clearDroppedCountsForMethod(storage, method)
            if (SearchLog.isLoggable()) {
                ConnectRecordHelper.logD("droppedCounts.cleared.onDirectSuccess method=$method")
            }
        } catch (e: Throwable) {
            // Any Throwable is caught and logged as a warning instead of reaching the caller.
            ConnectRecordHelper.logW("droppedCounts.clear.onDirectSuccess.err method=$method", e)
        }
    }
}
