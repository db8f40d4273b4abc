package com.oplus.quickstep.utils.tilecardfirst.policy

/**
 * Every flag defaults to false, so a bare instance asks for no special handling of the appeared
 * task.
 */
data class TaskAppearedEvaluation(
    val ignoreStale: Boolean = false,
    val forceFinishRecents: Boolean = false,
    val shouldResetBeforeFinish: Boolean = false,
    /** The card-first launch commits the appeared task even though it was not the one asked for. */
    val forceCommitTaskAppeared: Boolean = false
)
