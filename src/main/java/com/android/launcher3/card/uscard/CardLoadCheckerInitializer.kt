/*
 * Builds a new CardLoadChecker bound to the given container view on each invocation.
 */
package com.android.launcher3.card.uscard

import com.android.launcher3.card.utils.CardLoadChecker

private class CardLoadCheckerInitializer(
    private val view: USCardContainerView,
) : () -> CardLoadChecker {

    override fun invoke(): CardLoadChecker {
        return CardLoadChecker(view)
    }
}
