/*
 * Function object that calls groupCardView.updateViewsForScale() each time it is invoked.
 */
package com.android.launcher3.card.groupcard

private class ScaleViewsUpdateAction1 constructor(
    private val groupCardView: GroupCardView
) : Function0<Unit> {
    override fun invoke() {
        groupCardView.updateViewsForScale()
    }
}
