/*
 * Caller installed by reset: each call logs a warning and returns a failure carrying an
 * IllegalStateException for the given context, without throwing.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.systemui.connection.CallResult
import com.oplus.systemui.connection.ClientCallContext

internal class ResetRetryCaller: ConnectRecordHelper.RetryCaller {
    override fun call(callContext: ClientCallContext): CallResult {
        val errorMsg = "default retryCaller called but need to register a real retryCaller"
        ConnectRecordHelper.logW(errorMsg)
        return CallResult.failure(callContext, IllegalStateException(errorMsg))
    }
}
