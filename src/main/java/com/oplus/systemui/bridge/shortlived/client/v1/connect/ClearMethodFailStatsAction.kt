/*
 * Deferred action that removes both the fail-count and last-fail-reason keys for one method from
 * ConnectRecordHelper's storage, skipping when storage is null and logging errors instead of
 * throwing.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

/** [ConnectRecordHelper.updateMethodFailStats] 中清空该 method 的失败统计。 */
internal class ClearMethodFailStatsAction(
    private val method: String
) : () -> Unit {
    override fun invoke() {
        try {
            val storage = ConnectRecordHelper.storage ?: return
            storage.remove(ConnectRecordHelper.methodFailCountKey(method))
            storage.remove(ConnectRecordHelper.methodLastFailReasonKey(method))
        } catch (e: Throwable) {
            ConnectRecordHelper.logW("methodStats.clear.err method=$method", e)
        }
    }
}
