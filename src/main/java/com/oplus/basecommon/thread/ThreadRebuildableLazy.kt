/*
 * Supplies a property delegate that caches the initializer's result and builds it again whenever
 * shouldRebuild rejects the cached value. Each read checks the volatile field first without
 * locking. Only if that fails does it recheck under the lock before calling initializer, so racing
 * readers normally share one build.
 */
package com.oplus.basecommon.thread

import kotlin.reflect.KProperty

/**
 * 线程安全的重建惰性对象
 */
class ThreadRebuildableLazy<T>(
    private val initializer: () -> T,
    private val shouldRebuild: (value: T) -> Boolean = { false }
) {
    @Volatile
    private var value: Any? = Uninitialized

    private val lock = this

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val initialValue = value
        if (initialValue !== Uninitialized) {
            initialValue as T
            if (shouldRebuild(initialValue).not()) {
                return initialValue
            }
        }
        // The second check stops a thread that waited on the lock from rebuilding a value another
        // thread has just stored.
        return synchronized(lock) {
            val value1 = value
            if (value1 !== Uninitialized) {
                value1 as T
                if (shouldRebuild(value1).not()) {
                    return value1
                }
            }
            val value2 = initializer()
            this.value = value2
            value2
        }
    }

    fun isInitialized(): Boolean = value !== Uninitialized

    companion object {
        object Uninitialized
    }
}
