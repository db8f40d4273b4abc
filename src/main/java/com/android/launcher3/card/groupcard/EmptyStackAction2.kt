/*
 * A second no-op Function0<Unit>; invoking it has no effect.
 */
package com.android.launcher3.card.groupcard

private object EmptyStackAction2 : Function0<Unit> {
    override fun invoke() {

    }
}
