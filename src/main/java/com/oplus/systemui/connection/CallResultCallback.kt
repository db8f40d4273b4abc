package com.oplus.systemui.connection

/**
 * 调用结果回调。
 *
 * 约束：
 * 1. onResult 由 ClientContentResolver 在调用线程同步执行。
 * 2. 业务侧实现时应保证耗时最小化，避免阻塞调用线程。
 */
fun interface CallResultCallback {
    /**
     * Runs synchronously on the caller's thread; any exception it throws is caught and logged by
     * ClientContentResolver.
     */
    fun onResult(result: CallResult)
}
