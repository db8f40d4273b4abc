/*
 * No-op function object for places that need a Function0<Unit> callback.
 */
package com.android.launcher3.card.groupcard

private object EmptyStackAction1 : Function0<Unit> {
    override fun invoke() {

    }
}
