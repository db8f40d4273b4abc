package com.oplus.systemui.bridge.shortlived.client.v1.connect

/**
 * [ConnectRecordHelper.updateMethodFailStats] 中写入该 method 的失败计数与最后失败原因。
 */
internal class PersistMethodFailStatsAction(
    private val method: String,
    private val newCount: Int,
    private val reason: String?
) : () -> Unit {
    override fun invoke() {
        try {
            // Count and last reason are written as a pair; a null reason is stored as "".
            val storage = ConnectRecordHelper.storage ?: return
            storage.putInt(ConnectRecordHelper.methodFailCountKey(method), newCount)
            storage.putString(ConnectRecordHelper.methodLastFailReasonKey(method), reason.orEmpty())
        } catch (e: Throwable) {
            ConnectRecordHelper.logW("methodStats.persist.err method=$method", e)
        }
    }
}
