/*
 * Holds a launch outcome as a success flag plus error code, with a shared last-result code.
 */
package com.oplus.systemui.shared.system

data class LaunchResult(
    var isSuccess: Boolean,
    var errorCode: Int
) {
    companion object{
        /**
         * Shared mutable state across all instances; it starts at the same value as
         * RESULT_FAILED_BY_OTHER_REASON.
         */
        var lastResultCode = Integer.MIN_VALUE
        const val RESULT_FAILED_BY_OTHER_REASON = Integer.MIN_VALUE
    }

}
