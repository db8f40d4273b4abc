/*
 * Creates the value lazily with double-checked locking. The volatile read skips the lock once the
 * value is set, and the second check inside synchronized keeps racing threads from calling creator
 * twice.
 */
package com.oplus.quickstep.utils

open class SingletonHolder<T>(creator: () -> T) {

    @Volatile
    private var instance: T? = null

    private var creator: (() -> T)? = creator

    fun get(): T {
        val current = instance
        if (current != null) {
            return current
        }

        return synchronized(this) {
            val lockedInstance = instance
            if (lockedInstance != null) {
                lockedInstance
            } else {
                val created = creator!!()
                instance = created
                // Drops the lambda and whatever it captures once the result is stored.
                creator = null
                created
            }
        }
    }
}
