/*
 * Returns ConnectRecordHelper's shared state to defaults: clears the init flag, installs a caller
 * that always fails, reloads retry limits from the default config, drops in-memory fail stats,
 * resets retry timing, then clears and detaches storage.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.systemui.connection.protocol.business.v1.BusinessProtocolV1

internal object ResetForTestAction: () -> Unit {
    override fun invoke() {
            ConnectRecordHelper.init.set(false)
            ConnectRecordHelper.retryCaller = ResetRetryCaller()
            val retry = BusinessProtocolV1.defaultConfig.retry
            ConnectRecordHelper.retryMaxCount = retry.maxCount
            ConnectRecordHelper.retryMaxDays = retry.maxDays
            ConnectRecordHelper.retryErrorInfoLevel = retry.errorInfoLevel
            ConnectRecordHelper.maxPendingRecords = retry.maxPendingRecords
            ConnectRecordHelper.methodFailStates.clear()
            // Zero means no kick yet and -1 means no override, so RetryAction skips its gap check
            // and falls back to 1000 ms.
            ConnectRecordHelper.lastRetryKickElapsedMs = 0L
            ConnectRecordHelper.minRetryIntervalMsOverride = -1L
            // 清空持久化存储
            ConnectRecordHelper.storage?.clear()
            ConnectRecordHelper.storage = null
    }
}
