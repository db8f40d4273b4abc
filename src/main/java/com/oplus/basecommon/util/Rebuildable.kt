/*
 * Property delegate that holds one non-null value. The value is built lazily or at construction,
 * rebuilt once shouldRebuild returns true for it, and passed to cleanup after it is replaced.
 * Reads use double-checked locking: a volatile fast path outside the lock, then a recheck and
 * build inside it. A null _value means "not built", so the initializer must never yield null.
 */
package com.oplus.basecommon.util

import kotlin.reflect.KProperty

class Rebuildable<T>(
    private val initializer: () -> T,
    private val shouldRebuild: (T) -> Boolean = { false },
    private val lazyInit: Boolean = true,
    private val cleanup: (T) -> Unit = {},
) {
    private val lock = Any()
    
    @Volatile
    private var _value: T? = null
    
    init {
        if (!lazyInit) {
            synchronized(lock) {
                this._value = initializer()
            }
        }
    }
    
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val currentValue = _value
        if (currentValue != null && !shouldRebuild(currentValue)) {
            return currentValue
        }
        
        // shouldRebuild can run twice per read, once outside the lock, so it may be called
        // concurrently from several threads.
        return synchronized(lock) {
            val recheckedValue = _value
            if (recheckedValue != null && !shouldRebuild(recheckedValue)) {
                return@synchronized recheckedValue
            }
            
            val newValue = requireNotNull(initializer()) { "Initializer must not return null" }
            _value = newValue
            
            // cleanup runs after the new value is stored and while the lock is still held, so
            // _value never refers to a value that has been passed to cleanup.
            if (recheckedValue != null) {
                cleanup(recheckedValue)
            }
            newValue
        }
    }
    
    // Never builds a value; returns null when the value is unbuilt or stale.
    fun getValueIfValid(): T? {
        return synchronized(lock) {
            val currentValue = _value
            if (currentValue != null && !shouldRebuild(currentValue)) currentValue else null
        }
    }
    
    fun isInitialized(): Boolean = _value != null
    
    fun rebuild(): T {
        synchronized(lock) {
            val oldValue = _value
            val newValue = requireNotNull(initializer()) { "Initializer must not return null" }
            _value = newValue
            
            if (oldValue != null) {
                cleanup(oldValue)
            }
            return newValue
        }
    }
    
    fun reset() {
        synchronized(lock) {
            val oldValue = _value
            _value = null
            if (oldValue != null) cleanup(oldValue)
        }
    }
}

/**
 * A cleanup written in receiver form, T.() -> Unit, is accepted where (T) -> Unit is expected, so
 * callers can write { close() }.
 */
fun <T> rebuildableLazy(
    initializer: () -> T,
    shouldRebuild: (T) -> Boolean = { false },
    cleanup: T.() -> Unit = {},
) = Rebuildable(initializer, shouldRebuild, true, cleanup)

fun <T> rebuildableEager(
    initializer: () -> T,
    shouldRebuild: (T) -> Boolean = { false },
    cleanup: T.() -> Unit = {},
) = Rebuildable(initializer, shouldRebuild, false, cleanup)
