package com.android.launcher3.stack.view

/**
 * A second shared, stateless action that does nothing when invoked.
 */
internal object NoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
