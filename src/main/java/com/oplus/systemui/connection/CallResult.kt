/*
 * Carries the outcome of one client IPC call together with the context that issued it. The two
 * factories keep the fields consistent: success holds a bundle and no error, while failure holds
 * an error and no bundle.
 */
package com.oplus.systemui.connection

import android.os.Bundle

/**
 * 调用结果对象。
 */
data class CallResult(
    val clientCallContext: ClientCallContext,
    val success: Boolean,
    val result: Bundle?,
    val error: Throwable?,
) {
    companion object {
        fun success(clientCallContext: ClientCallContext, bundle: Bundle): CallResult {
            return CallResult(
                clientCallContext = clientCallContext,
                success = true,
                result = bundle,
                error = null,
            )
        }

        fun failure(clientCallContext: ClientCallContext, error: Throwable): CallResult {
            return CallResult(
                clientCallContext = clientCallContext,
                success = false,
                result = null,
                error = error,
            )
        }
    }
}
