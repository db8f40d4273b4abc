/*
 * Wraps OplusLooperExecutor factories in Rebuildable holders, eager or lazy, whose rebuild check
 * is true once the executor's thread is no longer alive. The internal entry points pass an empty
 * cleanup to the private overloads.
 */
@file:JvmName("OplusExecutorsKt")

package com.oplus.basecommon.thread

import com.oplus.basecommon.util.Rebuildable
import com.oplus.basecommon.util.rebuildableEager
import com.oplus.basecommon.util.rebuildableLazy

/**
 * 执行器的线程不再存活时重新创建
 */
internal fun executorRebuildableEager(initializer: () -> OplusLooperExecutor): Rebuildable<OplusLooperExecutor> {
    return executorRebuildableEager(initializer) {}
}

internal fun executorRebuildableLazy(initializer: () -> OplusLooperExecutor): Rebuildable<OplusLooperExecutor> {
    return executorRebuildableLazy(initializer) {}
}

private fun executorRebuildableEager(initializer: () -> OplusLooperExecutor, cleanup: (OplusLooperExecutor) -> Unit = {}): Rebuildable<OplusLooperExecutor> {
    // The lambda returns true once the looper thread has died, which is the condition the comment
    // above gives for recreating the executor.
    return rebuildableEager(initializer, { !it.thread.isAlive }, cleanup)
}

private fun executorRebuildableLazy(initializer: () -> OplusLooperExecutor, cleanup: (OplusLooperExecutor) -> Unit = {}): Rebuildable<OplusLooperExecutor> {
    return rebuildableLazy(initializer, { !it.thread.isAlive }, cleanup)
}
