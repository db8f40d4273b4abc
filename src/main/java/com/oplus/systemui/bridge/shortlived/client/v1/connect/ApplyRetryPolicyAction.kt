/*
 * Wraps a Retry as a no-argument action that applies it to ConnectRecordHelper's current storage
 * through applyRetryFrom.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.systemui.connection.protocol.business.v1.Retry

/** [ConnectRecordHelper.updateRetryPolicyFromServer] 中将 [Retry] 应用到存储。 */
internal class ApplyRetryPolicyAction(
    private val retry: Retry
) : () -> Unit {
    override fun invoke() {
        ConnectRecordHelper.applyRetryFrom(retry, ConnectRecordHelper.storage)
    }
}
