/*
 * Carries two boolean flags, both false unless set, as one immutable value.
 */
package com.oplus.quickstep.utils.tilecardfirst.policy

/**
 * Being a data class, two instances are equal when both flags match.
 */
data class TasksAppearedCallbackEvaluation(
    val ignoreStale: Boolean = false,
    val forceFinishRecents: Boolean = false
)
