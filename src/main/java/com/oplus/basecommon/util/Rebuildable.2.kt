package com.oplus.basecommon.util

/**
 * Builds a Rebuildable whose instance is created on first use rather than up front; cleanup is
 * handed to it unchanged.
 */
fun <T> rebuildableLazy(
    initializer: () -> T,
    shouldRebuild: T.() -> Boolean = { false },
    cleanup: T.() -> Unit = {},
) = Rebuildable(initializer, shouldRebuild, true, cleanup)

/**
 * Same as rebuildableLazy, but the instance is created at construction time.
 */
fun <T> rebuildableEager(
    initializer: () -> T,
    shouldRebuild: T.() -> Boolean = { false },
    cleanup: T.() -> Unit = {},
) = Rebuildable(initializer, shouldRebuild, false, cleanup)
