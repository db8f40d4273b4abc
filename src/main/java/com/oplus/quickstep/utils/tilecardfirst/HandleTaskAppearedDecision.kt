/*
 * Pairs a card-first state with a flag for counting card-first targets as handled, and with a
 * predicate that matches appeared animation targets.
 */
package com.oplus.quickstep.utils.tilecardfirst

import com.android.systemui.shared.system.RemoteAnimationTargetCompat

data class HandleTaskAppearedDecision(
    val state: HandleTaskAppearedCardFirstState,
    val includeCardFirstInHandled: Boolean = false,
    private val matchCardFirst: (RemoteAnimationTargetCompat) -> Boolean = { false }
) {
    // Delegates to the injected predicate, which by default returns false for every target.
    fun matchesCardFirstAppearedTask(target: RemoteAnimationTargetCompat): Boolean =
        matchCardFirst(target)
}
