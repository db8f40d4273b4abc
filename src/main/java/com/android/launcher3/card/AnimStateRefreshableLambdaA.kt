/*
 * Marks the given card view as refreshable when invoked and changes nothing else.
 */
package com.android.launcher3.card

/**
 * Lambda functions
 */
internal object AnimStateRefreshableLambdaA : Function1<LauncherCardView, Unit> {
    override fun invoke(cardView: LauncherCardView) {
        cardView.setRefreshable(true)
    }
}
