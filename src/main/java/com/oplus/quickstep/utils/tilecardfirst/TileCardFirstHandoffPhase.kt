package com.oplus.quickstep.utils.tilecardfirst

/**
 * Handoff phase of a card-first light interrupt / launch session.
 *
 * - [NONE]: no handoff in progress.
 * - [INTERRUPTED_BY_SWIPE]: a swipe interrupted an active card-first session.
 * - [PENDING_FOCUS]: focused task pending.
 */
enum class TileCardFirstHandoffPhase {
    /**
     * Default phase; no handoff is in progress.
     */
    NONE,
    INTERRUPTED_BY_SWIPE,
    PENDING_FOCUS,
}
