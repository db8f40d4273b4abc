/*
 * Defers recording one CallResult until invoke; every Throwable from recordInternal is caught and
 * logged under a fixed tag, so the thread running it keeps going.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.systemui.connection.CallResult

/** 记录单条调用结果，异常时记录警告 */
internal class RecordAction(
    private val callResult: CallResult
): () -> Unit {
    override fun invoke() {
        try {
            ConnectRecordHelper.recordInternal(callResult)
        } catch (t: Throwable) {
            ConnectRecordHelper.logW("recordInternal.err", t)
        }
    }
}
