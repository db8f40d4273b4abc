/*
 * Loads persisted per-method failure totals and last reasons from the store into the shared
 * methodFailStates map, walking every protocol Method entry. Methods with nothing stored get no
 * new entry. A Throwable at any step stops the loop, keeps what was already restored, and is
 * logged.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.systemui.bridge.shortlived.storage.IStorage
import com.oplus.systemui.connection.protocol.business.v1.BusinessProtocolV1

/** 从 storage 恢复每 method 的失败统计（countTotal / lastFailReason）到内存 */
internal class RestoreMethodFailStatsAction(
    private val store: IStorage
): () -> Unit {
    override fun invoke() {
        try {
            for (m in BusinessProtocolV1.Method.entries) {
                // A negative stored count is treated as zero, so a stored -3 restores as 0.
                val total = store.getInt(ConnectRecordHelper.methodFailCountKey(m.method), 0).takeIf { it >= 0 } ?: 0
                val lastFailReason = store.getString(ConnectRecordHelper.methodLastFailReasonKey(m.method)) ?: ""
                // Skipping here leaves any state already in memory for this method untouched.
                if (total == 0 && lastFailReason.isEmpty()) continue
                // An existing state is reused, and its count and reason are overwritten with the
                // stored values.
                val state = ConnectRecordHelper.methodFailStates.computeIfAbsent(m.method) { NewMethodFailStateFactory(it) }
                state.countTotal.set(total)
                state.lastFailReason = lastFailReason
            }
            ConnectRecordHelper.logD("methodStats.restore.done size=${ConnectRecordHelper.methodFailStates.size}")
        } catch (t: Throwable) {
            ConnectRecordHelper.logW("methodStats.restore.err", t)
        }
    }
}
