/*
 * Factory that wraps the given initializer and rebuild check in a ThreadRebuildableLazy delegate.
 */
@file:JvmName("ThreadRebuildableLazyKt")

package com.oplus.basecommon.thread

fun <T> rebuildableLazy(
    initializer: () -> T,
    shouldRebuild: (value: T) -> Boolean = { false }
): ThreadRebuildableLazy<T> {
    return ThreadRebuildableLazy(initializer, shouldRebuild)
}
