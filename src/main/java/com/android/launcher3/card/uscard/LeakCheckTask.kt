package com.android.launcher3.card.uscard

import com.android.launcher3.card.utils.CardCacheCleaner

/**
 * Uses the same AVOID_ANIM_TYPES as the animation wait, so both treat the same animations as busy.
 */
private class LeakCheckTask(
    private val validCards: List<t4.a_2?>,
) {
    suspend fun run() {
        CardCacheCleaner.checkAndClearLeakUSCard(
            validCards,
            USCardContainerView.AVOID_ANIM_TYPES,
        )
    }
}
