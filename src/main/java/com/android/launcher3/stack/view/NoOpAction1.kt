package com.android.launcher3.stack.view

/**
 * A shared, stateless action that does nothing when invoked.
 */
internal object NoOpAction1 : () -> Unit {
    override fun invoke() = Unit
}
