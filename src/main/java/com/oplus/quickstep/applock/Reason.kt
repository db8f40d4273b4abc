package com.oplus.quickstep.applock

/**
 * Explain the reason for the return value of the permission query.
 */
enum class Reason {
    /**
     * NA means no specific reason applies.
     */
    NA,
    APP_SELF_CANNOT_LOCK,
    LOW_POWER_CANNOT_LOCK,
    LOCKED_COUNT_REACHED_LIMIT,
}
