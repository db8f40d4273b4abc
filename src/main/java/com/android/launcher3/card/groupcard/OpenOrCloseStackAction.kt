/*
 * Forwards a Boolean flag and an optional Stack.OpenStackType to groupCardView.openOrCloseStack,
 * as a two-argument function object.
 */
package com.android.launcher3.card.groupcard

import com.android.launcher3.stack.view.Stack

private class OpenOrCloseStackAction constructor(
    private val groupCardView: GroupCardView
) : Function2<Boolean, Stack.OpenStackType?, Unit> {
    override fun invoke(p1: Boolean, p2: Stack.OpenStackType?) {
        groupCardView.openOrCloseStack(p1, p2)
    }
}
