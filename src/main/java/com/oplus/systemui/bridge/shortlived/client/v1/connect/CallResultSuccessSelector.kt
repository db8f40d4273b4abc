/*
 * Predicate that returns a CallResult's success flag, for filtering or counting results.
 */
package com.oplus.systemui.bridge.shortlived.client.v1.connect

import com.oplus.systemui.connection.CallResult

internal object CallResultSuccessSelector : (CallResult) -> Boolean {
    override fun invoke(r: CallResult): Boolean = r.success
}
