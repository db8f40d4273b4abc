/*
 * Runs one call with a fixed context through whichever retryCaller is set at invoke time, not at
 * construction; any thrown Throwable becomes a failure CallResult for that context, so a result
 * always comes back.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.systemui.connection.CallResult
import com.oplus.systemui.connection.ClientCallContext

internal class BatchCallAction(
    private val batchContext: ClientCallContext
): () -> CallResult {
    override fun invoke(): CallResult {
        return try {
            val r = ConnectRecordHelper.retryCaller.call(batchContext)
            r
        } catch (t: Throwable) {
            CallResult.failure(batchContext, t)
        }
    }
}
