/*
 * Function object that calls groupCardView.updateViewsForScale() on every invocation.
 */
package com.android.launcher3.card.groupcard

private class ScaleViewsUpdateAction2 constructor(
    private val groupCardView: GroupCardView
) : Function0<Unit> {
    override fun invoke() {
        groupCardView.updateViewsForScale()
    }
}
