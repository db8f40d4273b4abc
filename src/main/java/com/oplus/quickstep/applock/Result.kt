package com.oplus.quickstep.applock

/**
 * The return value of the judgment permission relationship in various scenarios
 */
sealed class Result(
    val reason: Reason
) {
    /**
     * Reason explains the outcome and defaults to NA.
     */
    class True(reason: Reason = Reason.NA) : Result(reason)
    class False(reason: Reason = Reason.NA) : Result(reason)
    override fun toString(): String {
        return "${javaClass.name}-$reason"
    }
}
