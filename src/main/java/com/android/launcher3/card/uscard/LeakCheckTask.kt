package com.android.launcher3.card.uscard

import com.android.launcher3.card.utils.CardCacheCleaner

/**
 * Uses the same AVOID_ANIM_TYPES as the animation wait, so both treat the same animations as busy.
 */
private class LeakCheckTask(
    private val validCards: List<t4.SdkCard?>,
) {
    suspend fun run() {
        CardCacheCleaner.checkAndClearLeakUSCard(
            validCards,
            USCardContainerView.AVOID_ANIM_TYPES,
        )
    }
}

/**
 * After a refresh changed the container's cards: the child cards registered for release that are
 * no longer shown are released (once no core animation runs).
 */
internal suspend fun onContentChanged(container: USCardContainerView) {
    val shownCards = (0 until container.childCount)
        .mapNotNull { (container.getChildAt(it) as? USCardView)?.cardModel?.cardModel?.card }
    LeakCheckTask(shownCards).run()
}
